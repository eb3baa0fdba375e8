/*
 * Binds the selected channel list into two kinds of rows. The first two positions use a plain
 * name-only layout. Later positions use a layout with a close icon whose background turns red in
 * edit mode. The list object is the one the activity mutates, so the activity must call notify
 * after each change. Close taps report the row's current adapter position to the listener, which
 * removes that entry.
 */
package com.valdelix.gxszxc.ui.channel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.gxszxc.R
import com.valdelix.gxszxc.bean.net.MenuBean

class MyChannelAdapter(private val context: Context, private val data: ArrayList<MenuBean.DataBean.PagesBean>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Fixed rows inflate adapter_my_channel, and every other row inflates
         * adapter_recommend_channel.
         */
        private const val TYPE_NOT_MOVE = 1
        private const val TYPE_MOVE = 2
    }
    private lateinit var listener: OnItemClickListener
    private var isEdit = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_NOT_MOVE) {
            holder = NormalItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_my_channel, parent, false))
        } else {
            holder = MoveItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.adapter_recommend_channel, parent, false))
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NormalItemViewHolder) {
            // Fixed rows get no click handler and no edit styling, so they cannot be removed.
            holder.name.text = data[position].name
        } else if (holder is MoveItemViewHolder) {
            holder.name.text = data[position].name
            // isEdit is only read at bind time, so after setIsEdit the caller must notify for
            // existing rows to change background.
            if (isEdit) {
                holder.itemView.background = ResourcesCompat.getDrawable(context.resources, R.drawable.recommend_channel_item_red_bg, null)
            } else {
                holder.itemView.background = ResourcesCompat.getDrawable(context.resources, R.drawable.recommend_channel_item_bg, null)
            }
            // listener is lateinit, so it must be set before any close icon is tapped, or the tap
            // throws.
            holder.close.setOnClickListener {
                // The click reports the row's current position (a drag moves rows without
                // rebinding them), and the listener uses it as an index into the shared list.
                listener.onItemClick(holder.adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    public fun setIsEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun getItemViewType(position: Int): Int {
        // The literal 2 must match notMoveItemCount in the activity, so that non-draggable rows
        // are exactly the rows without a close icon.
        if (position < 2) {
            return TYPE_NOT_MOVE
        }
        return TYPE_MOVE
    }

    class NormalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val name: TextView = itemView.findViewById(R.id.my_channel_name)
    }

    class MoveItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val name: TextView = itemView.findViewById(R.id.recommend_channel_name)
        val close: ImageView = itemView.findViewById(R.id.recommend_channel_close)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }
}
