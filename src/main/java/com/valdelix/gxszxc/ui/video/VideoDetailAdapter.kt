/*
 * Binds a vertical list of video entries, one full row each, where every row owns a player from
 * VideoPlayerManager, a cover image, like, comment and share counts, a follow button and a
 * horizontal strip of related goods. A full bind creates the row's player on first use, rewinds
 * it, loads the entry's video and starts playback. A partial bind keyed by one of the PAY_LOAD
 * constants refreshes just one part of a row. Clicks on like, comment, write-comment, share and
 * follow go to the listener with the bound position, so setOnItemClickListener must run before any
 * click. Detaching a row stops its player and clears its media.
 */
package com.valdelix.gxszxc.ui.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.valdelix.gxszxc.R
import com.valdelix.gxszxc.manager.VideoPlayerManager
import com.valdelix.gxszxc.net.OkHttpUtil
import com.valdelix.gxszxc.net.resp.CheckFollowResp
import com.valdelix.gxszxc.net.resp.VideoDetailResp
import com.valdelix.gxszxc.utils.GlideUtil
import com.valdelix.gxszxc.utils.ItemDecorationUtil
import com.valdelix.gxszxc.utils.PixelUtil
import com.valdelix.gxszxc.widget.StrokeTextView

import java.util.HashMap

class VideoDetailAdapter : RecyclerView.Adapter<VideoDetailAdapter.ItemViewHolder> {

    /**
     * Payload tokens for notifyItemChanged; the three-argument onBindViewHolder checks only the
     * first payload in the list.
     */
    companion object {
        const val PAY_LOAD_REFRESH_LIKE = "refresh_like"
        const val PAY_LOAD_REFRESH_COMMENT = "refresh_comment"
        const val PAY_LOAD_REFRESH_FOLLOW = "refresh_follow"
        const val PAY_LOAD_REFRESH_SHARE = "refresh_share"
        const val PAY_LOAD_REFRESH_PLAYER = "refresh_player"
    }

    private lateinit var context: Context
    /**
     * Indexed by adapter position on every bind and payload refresh, so a changed count or flag
     * appears only after a matching notify call.
     */
    private val data: List<VideoDetailResp.DataBean.ListRowsBean>
    private val tag = javaClass.simpleName
    interface OnItemClickListener {
        fun onLikeClick(position: Int)
        fun onCommentClick(position: Int)
        fun onWriteCommentClick(position: Int)
        fun onShareClick(position: Int)
        fun onFollowClick(position: Int)
    }

    /**
     * Lateinit, so a click that arrives before setOnItemClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnItemClickListener

    constructor(context: Context, data: List<VideoDetailResp.DataBean.ListRowsBean>) {
        this.context = context
        this.data = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_video_detail, parent, false)
        return ItemViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A holder keeps its player across rebinds, so a player is created only the first time.
        // The listener shows the cover while idle and hides it once ready, and leaves it unchanged
        // while buffering or ended.
        if (holder.playerView.player == null) {
            val exoPlayer = VideoPlayerManager.instance.newPlayer(context)
            exoPlayer.addListener(object : Player.Listener{
                override fun onPlaybackStateChanged(state: Int) {
                    Log.i(tag, "onPlaybackStateChanged!!! state=$state")
                    when (state) {
                        Player.STATE_IDLE-> {
                            holder.cover.visibility = View.VISIBLE
                        }
                        Player.STATE_READY-> {
                            holder.cover.visibility = View.GONE
                        }
                    }
                }
            })
            holder.playerView.player = exoPlayer
        }
        // Rewind before loading the new media so the row starts from zero and not from where the
        // recycled player stopped.
        holder.playerView.player?.seekTo(0)
        playVideo(holder, position)
        GlideUtil.load(context, holder.cover, data[position].info.thumb)
        holder.title.text = data[position].title
        holder.detail.text = data[position].description
        // a reused holder starts collapsed
        holder.moreDetailArrow.rotation = 0f
        holder.moreDetailCover.visibility = View.GONE
        holder.detail.maxLines = 1
        // Measured only after the text and the one-line limit are set, because the arrow decision
        // depends on this row's description.
        calTextWidth(holder)
        refreshLike(holder, position)
        holder.comment.text = data[position].info.comment_num.toString()
        GlideUtil.loadRound(context, holder.avatar, data[position].info.ronghehao.image,
            PixelUtil.dip2px(context, 20f))
        holder.name.text = data[position].info.ronghehao.name
        refreshFollow(position, holder)

        holder.share.text = data[position].info.share_num.toString()
        // A null list and an empty list both hide the goods strip.
        if (data[position].info.goods != null && data[position].info.goods.size > 0) {
            holder.recyclerView.visibility = View.VISIBLE
            holder.recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The holder is reused, so the spacing decoration is added only once; adding it on
            // every bind would stack the gaps.
            if (holder.recyclerView.itemDecorationCount == 0) {
                holder.recyclerView.addItemDecoration(
                    ItemDecorationUtil.LinearItemDecoration(context, 10f))
            }
            // A fresh adapter is made on each bind, so the strip always shows this entry's goods.
            val adapter = RelatedGoodsAdapter(context, data[position].info.goods)
            holder.recyclerView.adapter = adapter
        } else {
            holder.recyclerView.visibility = View.GONE
        }
        // Each listener captures the position from this bind; it is not read again at click time.
        holder.likeBtn.setOnClickListener {
            listener.onLikeClick(position)
        }
        holder.commentBtn.setOnClickListener {
            listener.onCommentClick(position)
        }
        holder.writeComment.setOnClickListener {
            listener.onWriteCommentClick(position)
        }
        holder.shareBtn.setOnClickListener {
            listener.onShareClick(position)
        }
        // The play state decides the action. Without a player neither branch runs, and a player
        // that is buffering reports not playing, so a tap calls play().
        holder.playControl.setOnClickListener {
            if (holder.playerView.player?.isPlaying == true) {
                holder.playerView.player?.pause()
                holder.playIcon.visibility = View.VISIBLE
            } else if (holder.playerView.player?.isPlaying == false) {
                holder.playerView.player?.play()
                holder.playIcon.visibility = View.GONE
            }
        }
        holder.follow.setOnClickListener {
            listener.onFollowClick(position)
        }
        // The arrow's rotation holds the expand state: 0 means collapsed to one line, and 180
        // means expanded to at most 20 lines with the cover shown.
        holder.moreDetailArrow.setOnClickListener {
            if (holder.moreDetailArrow.rotation == 0f) {
                holder.moreDetailArrow.rotation = 180f
                holder.moreDetailCover.visibility = View.VISIBLE
                holder.detail.maxLines = 20
            } else if (holder.moreDetailArrow.rotation == 180f) {
                holder.moreDetailArrow.rotation = 0f
                holder.moreDetailCover.visibility = View.GONE
                holder.detail.maxLines = 1
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up every child view once per inflated row, so binds never search the layout again.
     */
    class ItemViewHolder : RecyclerView.ViewHolder {
        val playerView: PlayerView
        val cover: ImageView
        val playIcon: ImageView
        val playControl: View
        val moreDetailCover: View
        val writeComment: TextView
        val commentBtn: LinearLayout
        val comment: StrokeTextView
        val likeBtn: LinearLayout
        val likeIcon: ImageView
        val like: StrokeTextView
        val shareBtn: LinearLayout
        val share: StrokeTextView
        val recyclerView: RecyclerView
        val detail: TextView
        val moreDetailArrow: ImageView
        val title: TextView
        val avatar: ImageView
        val name: TextView
        val follow: TextView

        constructor(itemView: View) : super(itemView) {
            playerView = itemView.findViewById(R.id.video_detail_playerview)
            cover = itemView.findViewById(R.id.video_detail_cover)
            playIcon = itemView.findViewById(R.id.video_detail_play_icon)
            playControl = itemView.findViewById(R.id.video_detail_play_control)
            moreDetailCover = itemView.findViewById(R.id.video_detail_more_detail_cover)
            writeComment = itemView.findViewById(R.id.video_detail_write_comment)
            commentBtn = itemView.findViewById(R.id.video_detail_comment_btn)
            comment = itemView.findViewById(R.id.video_detail_comment)
            likeBtn = itemView.findViewById(R.id.video_detail_like_btn)
            likeIcon = itemView.findViewById(R.id.video_detail_like_icon)
            like = itemView.findViewById(R.id.video_detail_like)
            shareBtn = itemView.findViewById(R.id.video_detail_share_btn)
            share = itemView.findViewById(R.id.video_detail_share)
            recyclerView = itemView.findViewById(R.id.video_detail_shop_recyclerview)
            detail = itemView.findViewById(R.id.video_detail_detail)
            moreDetailArrow = itemView.findViewById(R.id.video_detail_more_detail)
            title = itemView.findViewById(R.id.video_detail_title)
            avatar = itemView.findViewById(R.id.video_detail_user_avatar)
            name = itemView.findViewById(R.id.video_detail_user_name)
            follow = itemView.findViewById(R.id.video_detail_user_follow)
        }
    }

    /**
     * Stops and clears the media so an off-screen row does not keep playing or holding its stream;
     * the player stays attached for the next bind.
     */
    override fun onViewDetachedFromWindow(holder: ItemViewHolder) {
        holder.playerView.player?.stop()
        holder.playerView.player?.clearMediaItems()
        super.onViewDetachedFromWindow(holder)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * An empty payload list goes to super, which calls the full two-argument bind. Only
     * payloads[0] is compared, so an unknown token changes nothing.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (payloads[0] == PAY_LOAD_REFRESH_PLAYER) {
                // Every player from the manager is stopped first, so only this row plays once it
                // restarts from zero.
                VideoPlayerManager.instance.stopAll()
                holder.playerView.player?.seekTo(0)
                playVideo(holder, position)
            } else if (payloads[0] == PAY_LOAD_REFRESH_COMMENT) {
                holder.comment.text = data[position].info.comment_num.toString()
            } else if (payloads[0] == PAY_LOAD_REFRESH_LIKE) {
                refreshLike(holder, position)
            } else if (payloads[0] == PAY_LOAD_REFRESH_FOLLOW) {
                // Hides the button without querying the server, unlike the full bind, which asks
                // refreshFollow.
                holder.follow.visibility = View.GONE
            } else if (payloads[0] == PAY_LOAD_REFRESH_SHARE) {
                holder.share.text = data[position].info.share_num.toString()
            }
        }
    }

    private fun calTextWidth(holder: ItemViewHolder) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        holder.detail.measure(widthSpec, widthSpec)
        // An UNSPECIFIED spec lets the text lay out on one line at its natural width. The arrow
        // appears when that width reaches the pixel value of 300dp minus 2. For example, if 300dp
        // converts to 900, a width of 898 shows the arrow and 897 hides it.
        if (holder.detail.measuredWidth >= PixelUtil.dip2px(context, 300f) - 2) {
            holder.moreDetailArrow.visibility = View.VISIBLE
        } else {
            holder.moreDetailArrow.visibility = View.GONE
        }
    }

    private fun refreshLike(holder: ItemViewHolder, position: Int) {
        holder.like.text = data[position].info.like_num.toString()
        // Only is_like == 1 gets the pressed icon; any other value gets the plain one.
        if (data[position].is_like == 1) {
            holder.likeIcon.setImageResource(R.mipmap.video_detail_v2_like_pressed)
        } else {
            holder.likeIcon.setImageResource(R.mipmap.video_detail_v2_like)
        }
    }

    private fun refreshFollow(position: Int, holder: ItemViewHolder) {
        val params = HashMap<String, String>()
        params["ronghehao_id"] = data[position].info.ronghehao_id.toString()
        // Runs on every full bind. Until the reply arrives, the button keeps the visibility left
        // from the holder's previous item.
        OkHttpUtil.getInstance().post(
            "https://api.example/v2/ronghehao/subscribeInfo", params,
            CheckFollowResp::class.java,
            object : OkHttpUtil.RespCallBack<CheckFollowResp>() {
                override fun onSuccess(resp: CheckFollowResp) {
                    // is_subscribe == 0 means not yet followed, so the follow button is offered.
                    // On failure the visibility stays as it was, and a reply that comes after the
                    // holder was bound to another item is dropped.
                    if (holder.adapterPosition != position) {
                        return
                    }
                    if (resp.data.is_subscribe == 0) {
                        holder.follow.visibility = View.VISIBLE
                    } else {
                        holder.follow.visibility = View.GONE
                    }
                }

                // Failures are ignored, so the button stays as it was.
                override fun onFail(code: Int, msg: String) {

                }
            })
    }

    private fun playVideo(holder: ItemViewHolder, position: Int) {
        // The entry's video address goes through the manager's proxy before playback.
        val videoUrl = VideoPlayerManager.instance.getProxyUrl(
            context, data[position].info.video.video)
        val exoPlayer = holder.playerView.player
        // Hidden because playback starts at once, even when the holder has no player and the calls
        // below are skipped.
        holder.playIcon.visibility = View.GONE
        exoPlayer?.setMediaItem(MediaItem.fromUri(videoUrl))
        exoPlayer?.prepare()
        exoPlayer?.play()
    }
}
