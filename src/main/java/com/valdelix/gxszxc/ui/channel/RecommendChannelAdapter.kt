/*
 * Lists recommended channels in a RecyclerView, with one inflated row per entry of data showing
 * that entry's name. Taps are reported by position to a listener given through
 * setOnItemClickListener; the field is lateinit, so a tap before that call throws.
 */
package com.valdelix.gxszxc.ui.channel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.gxszxc.R
import com.valdelix.gxszxc.net.resp.ChannelDataResp

class RecommendChannelAdapter(
    private val context: Context,
    private val data: ArrayList<ChannelDataResp.DataBean.RecommendedChannelsBean>
) :
    RecyclerView.Adapter<RecommendChannelAdapter.ItemViewHolder>() {

    private lateinit var listener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_recommend_channel, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.name.text = data[position].name
        // Reports the position this row was bound at, which is an index into data.
        holder.itemView.setOnClickListener { listener.onItemClick(position) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so rebinding a recycled row skips the view search.
         */
        val name: TextView = itemView.findViewById(R.id.recommend_channel_name)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }
}
