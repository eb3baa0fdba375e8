/*
 * Shows short videos as a full-screen vertical pager, one page per clip, and loads further pages
 * from the server as the user swipes. A RecyclerView with a PagerSnapHelper displays the shared
 * `list`, and network callbacks append items to it or change single items before notifying the
 * adapter. When a swipe settles, the scroll listener preloads a clip further ahead, refreshes the
 * snapped page's player and may request the next page. Comment, like, follow and share actions
 * post to the server, then patch the matching list item and refresh only that row with a payload.
 * The screen also takes audio focus, pauses any playing broadcast while open and restores it when
 * destroyed.
 */
package com.valdelix.gxszxc.ui.video

import android.annotation.SuppressLint
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.valdelix.gxszxc.R
import com.valdelix.gxszxc.manager.DialogManager
import com.valdelix.gxszxc.manager.FloatViewManager
import com.valdelix.gxszxc.manager.OneKeyLoginManager
import com.valdelix.gxszxc.manager.PreferenceManager
import com.valdelix.gxszxc.manager.VideoPlayerManager
import com.valdelix.gxszxc.net.OkHttpUtil
import com.valdelix.gxszxc.net.resp.BaseResp
import com.valdelix.gxszxc.net.resp.VideoDetailResp
import com.valdelix.gxszxc.ui.base.BaseActivity
import com.valdelix.gxszxc.utils.FloatViewUtil
import com.valdelix.gxszxc.utils.LogUtil

/**
 * Handles its own toolbar and comment-panel clicks through View.OnClickListener. The adapter
 * reports per-item actions back through its OnItemClickListener.
 */
class VideoDetailActivity : BaseActivity(), View.OnClickListener {

    private val tag = javaClass.simpleName

    private lateinit var root: ConstraintLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: VideoDetailAdapter
    private lateinit var snapHelper: PagerSnapHelper
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * The adapter gets this same instance in initView, so rows fetched later are appended here and
     * then announced with a notify call rather than handed to the adapter.
     */
    private val list = arrayListOf<VideoDetailResp.DataBean.ListRowsBean>()
    /**
     * Position of the page the pager last settled on, starting at 0. Settling again on the same
     * page skips the preload and paging work.
     */
    private var currentPosition = 0
    /**
     * Content id from the launching intent, used only for the first page request.
     */
    private lateinit var videoId: String
    /**
     * Sent as video_show_type on every page request; stays 1 when the intent carries no value.
     */
    private var videoShowType = 1

    private lateinit var close: ImageView
    private lateinit var menu: ImageView
    private lateinit var dismissCommentLayout: View
    private lateinit var commentLayout: LinearLayout
    private lateinit var commentEdit: EditText
    private lateinit var commentSend: Button

    /**
     * Set only in initLogic when a broadcast was playing and this screen paused it. onDestroy
     * resumes the broadcast only in that case.
     */
    private var isPlayingBroadcast = false // 是否有音乐电台正在播放
    private var audioManager: AudioManager? = null
    /**
     * Kept on API 26+ so abandonAudioFocus can release the same request object.
     */
    private var audioRequest: AudioFocusRequest? = null
    /**
     * Row the comment panel was opened for. The send button posts the comment against this row's
     * infoid.
     */
    private var commentPos = 0

    private lateinit var inputMethodManager: InputMethodManager

    private lateinit var floatUtil: FloatViewUtil

    /**
     * Set by the share dialog callback and read in onResume, which shows one success toast and
     * clears it.
     */
    private var isReadyShare = false

    /**
     * Only a permanent loss acts. It clicks the current page's play control, so the adapter's own
     * handler toggles playback. Transient losses, with or without ducking, are only logged.
     */
    val listener = AudioManager.OnAudioFocusChangeListener {
        when (it) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                LogUtil.i(tag, "VideoPlayerManager-->AUDIOFOCUS_GAIN")
            }
            AudioManager.AUDIOFOCUS_LOSS -> { // 完全失去焦点，切换播放状态
                LogUtil.i(tag, "VideoPlayerManager-->AUDIOFOCUS_LOSS")
                getHolder()?.playControl?.performClick()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> { // 短暂失去焦点
                LogUtil.i(tag, "VideoPlayerManager-->AUDIOFOCUS_LOSS_TRANSIENT")
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> { // 短暂失去焦点，可压低音量
                LogUtil.i(tag, "VideoPlayerManager-->AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)

        // Views and the adapter must exist before initLogic starts the first request, because its
        // callback calls adapter.notifyDataSetChanged.
        initView()
        initData()
        initLogic()
    }

    private fun initView() {
        root = findViewById(R.id.video_detail_root)
        close = findViewById(R.id.video_detail_close)
        menu = findViewById(R.id.video_detail_menu)

        recyclerView = findViewById(R.id.video_detail_recyclerview)
        dismissCommentLayout = findViewById(R.id.video_detail_dismiss_comment_layout)
        commentLayout = findViewById(R.id.video_detail_comment_layout)
        commentEdit = findViewById(R.id.video_detail_comment_edit)
        commentSend = findViewById(R.id.video_detail_comment_send)
        close.setOnClickListener(this)
        menu.setOnClickListener(this)
        dismissCommentLayout.setOnClickListener(this)
        commentSend.setOnClickListener(this)

        // The snap helper stops every fling on exactly one page. The scroll listener and the menu
        // button ask it which view is the current page.
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        adapter = VideoDetailAdapter(this, list)
        recyclerView.adapter = adapter

        setFloatView()
        onScrollListener()
        adapterClickListener()
    }

    /**
     * Gets the input method service used by hideComment. It also hands the root and the comment
     * panel to FloatViewUtil, which onDestroy clears again.
     */
    private fun setFloatView() {
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        floatUtil = FloatViewUtil(this)
        floatUtil.setFloatView(root, commentLayout)
    }

    private fun onScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }

            // Runs only once a scroll comes to rest. If no view is snapped, it returns without
            // changing currentPosition.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val snapView = snapHelper.findSnapView(layoutManager) ?: return
                    val position = recyclerView.getChildAdapterPosition(snapView)

                    // Work happens only for a new page. For example, settling twice on page 4 runs
                    // the block once.
                    if (currentPosition != position) {
                        // 预加载后面第二个视频
                        if (position + 2 < list.size && !list[position + 2].isPreload) {
                            // Preloads the clip two pages ahead when it exists and is not yet
                            // flagged. For example, settling on page 3 with 10 rows preloads row
                            // 5. Rows 0 to 2 are flagged during the first load, so settling on
                            // page 1 starts no duplicate preload for row 3.
                            Log.i(tag, "Preload Video!!! position=${position + 2}")
                            list[position + 2].isPreload = true
                            VideoPlayerManager.instance.preload(this@VideoDetailActivity, list[position + 2].info.video.video)
                        }

                        // The player-refresh payload lets the adapter rebind only the player of
                        // the newly snapped item instead of the whole row.
                        adapter.notifyItemChanged(position, VideoDetailAdapter.PAY_LOAD_REFRESH_PLAYER)


                        // 判断是否需要请求下一页数据
                        if (list.size - 1 - position == 2) {
                            // Fetches the next page only when exactly two rows remain after the
                            // snapped one. For example, with 10 rows, settling on page 7 gives 10
                            // - 1 - 7 = 2.
                            getVideoData(false)
                        }
                    }

                    currentPosition = position
                }
            }
        })
    }

    private fun adapterClickListener() {
        adapter.setOnItemClickListener(object : VideoDetailAdapter.OnItemClickListener {
            // Guests are sent to one-key login and the panel stays hidden. Otherwise the input
            // panel and its dismiss layer are shown and the row is remembered for sending.
            override fun onWriteCommentClick(position: Int) {
                if (!PreferenceManager.getInstance().isUserLogin) {
                    OneKeyLoginManager.getInstance()
                        .init(
                            this@VideoDetailActivity,
                            "https://h5.portal.example/user/account/login"
                        )
                    return
                }
                commentLayout.visibility = View.VISIBLE
                dismissCommentLayout.visibility = View.VISIBLE
                commentPos = position
            }

            override fun onCommentClick(position: Int) {
                val intent = Intent(this@VideoDetailActivity, CommentActivity::class.java)
                intent.putExtra("CONTENT_ID", list[position].info.id)
                intent.putExtra("COMMENT_NUM", list[position].info.comment_num)
                intent.putExtra("POSITION", position)
                // Passes the content id, current comment count and row position to the comment
                // screen, using the companion request code.
                startActivityForResult(intent, COMMENT_REQUEST_CODE)
            }

            override fun onShareClick(position: Int) {
                share(position)
            }

            override fun onLikeClick(position: Int) {
                // Chooses between the two requests from the cached is_like flag. The flag changes
                // only after the server confirms the request.
                if (list[position].is_like == 1) { // 已点过赞
                    unlike(list[position].infoid.toString(), position)
                } else {
                    like(list[position].infoid.toString(), position)
                }
            }

            override fun onFollowClick(position: Int) {
                followMember(position)
            }
        })
    }

    private fun initData() {
        // getStringExtra returns null when the extra is absent, and toString then turns that into
        // the text "null".
        videoId = intent.getStringExtra(VIDEO_ID).toString()
        videoShowType = intent.getIntExtra(VIDEO_SHOW_TYPE, 1)
    }

    private fun initLogic() {
        // Keeps the screen awake for the whole time the activity is alive.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        getVideoData(true)

        // A broadcast that is playing is paused, and its floating view hidden, for the lifetime of
        // this screen.
        if (VideoPlayerManager.instance.getIsBroadcastPlaying()) {
            isPlayingBroadcast = true
            FloatViewManager.getInstance().hideMusicFloatView(false)
            VideoPlayerManager.instance.pauseBroadcast()
        }

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        requestAudioFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.video_detail_close -> {
                finish()
            }

            R.id.video_detail_menu -> {
                // Shares whichever page is snapped at the moment of the click. It does nothing if
                // no page is snapped.
                val snapView = snapHelper.findSnapView(layoutManager) ?: return
                val position = recyclerView.getChildAdapterPosition(snapView)
                share(position)
            }

            R.id.video_detail_dismiss_comment_layout -> {
                hideComment()
            }

            R.id.video_detail_comment_send -> {
                sendComment(list[commentPos].infoid.toString(), commentEdit.text.toString())
            }
        }
    }

    // 获取短视频数据
    private fun getVideoData(isFirstIn: Boolean) {
        // The first page is looked up by the content id from the intent. Later pages reuse the
        // section and ronghehao ids of row 0, so they require at least one loaded row.
        val params: HashMap<String, String> = HashMap()
        if (isFirstIn) {
            params["section_content_id"] = videoId
        } else {
            params["section_id"] = list[0].section_id.toString()
            params["ronghehao_id"] = list[0].info.ronghehao_id.toString()

        }
        params["video_show_type"] = videoShowType.toString()
        params["page_size"] = "10"
        params["client_type"] = "app"
        OkHttpUtil.getInstance()
            .post(
                "https://api.portal.example/v3/page/short_video_list",
                params,
                VideoDetailResp::class.java,
                object :
                    OkHttpUtil.RespCallBack<VideoDetailResp>() {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(resp: VideoDetailResp) {
                        // New rows are appended. The whole list is then redrawn because row
                        // positions before the new rows stay the same.
                        list.addAll(resp.data.list_rows)

                        adapter.notifyDataSetChanged()
                        // Preloads the rows after the first one. With 10 rows, i runs over 0..2:
                        // rows 0, 1 and 2 are flagged and rows 1 and 2 are preloaded. With one row
                        // only row 0 is flagged. An empty response skips the loop, since 0..-1 is
                        // empty.
                        if (isFirstIn) {
                            // 首次进入预加载前几个视频
                            for (i in 0..minOf(2, list.size - 1)) {
                                Log.i(tag, "i=$i")
                                list[i].isPreload = true
                                if (i != 2 && i + 1 < list.size) VideoPlayerManager.instance.preload(
                                    this@VideoDetailActivity,
                                    list[i + 1].info.video.video
                                )
                            }
                        }
                    }

                    override fun onFail(code: Int, msg: String) {

                    }

                })
    }

    /**
     * 发表评论
     */
    private fun sendComment(id: String, text: String) {
        // Posts a top-level comment with the given text. On success it toasts and closes the
        // panel, which also hides the keyboard.
        val params: HashMap<String, String> = HashMap()
        params["info_id"] = id
        params["parent_id"] = "0"
        params["content"] = text
        OkHttpUtil.getInstance()
            .post("https://api.portal.example/v2/comment/publish", params, BaseResp::class.java, object :
                OkHttpUtil.RespCallBack<BaseResp>() {
                override fun onSuccess(resp: BaseResp) {
                    Toast.makeText(this@VideoDetailActivity, "发表评论成功！", Toast.LENGTH_SHORT)
                        .show()
                    hideComment()
                }

                override fun onFail(code: Int, msg: String) {
                    Toast.makeText(this@VideoDetailActivity, "发表评论失败！", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    private fun like(id: String, position: Int) {
        // Guests get the login flow and no request is sent. The same guard appears in unlike.
        if (!PreferenceManager.getInstance().isUserLogin) {
            OneKeyLoginManager.getInstance()
                .init(
                    this@VideoDetailActivity,
                    "https://h5.portal.example/user/account/login"
                )
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["info_id"] = id
        OkHttpUtil.getInstance()
            .post("https://api.portal.example/v2/like/opt", params, BaseResp::class.java, object : OkHttpUtil.RespCallBack<BaseResp>() {
                override fun onSuccess(resp: BaseResp) {
                    // 更改按钮状态
                    list[position].is_like = 1
                    // Applies the change locally after success, so the count moves by exactly one
                    // per confirmed like. The like payload lets the adapter update only the like
                    // controls.
                    list[position].info.like_num += 1
                    adapter.notifyItemChanged(position, VideoDetailAdapter.PAY_LOAD_REFRESH_LIKE)
                }

                override fun onFail(code: Int, msg: String) {
                    Toast.makeText(this@VideoDetailActivity, "点赞失败！", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun unlike(id: String, position: Int) {
        if (!PreferenceManager.getInstance().isUserLogin) {
            OneKeyLoginManager.getInstance()
                .init(
                    this@VideoDetailActivity,
                    "https://h5.portal.example/user/account/login"
                )
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["info_id"] = id
        OkHttpUtil.getInstance()
            .post("https://api.portal.example/v2/like/unopt", params, BaseResp::class.java, object : OkHttpUtil.RespCallBack<BaseResp>() {
                override fun onSuccess(resp: BaseResp) {
                    // 更改按钮状态
                    list[position].is_like = 0
                    // Mirrors like: clears the flag and lowers the cached count by one after the
                    // server confirms.
                    list[position].info.like_num -= 1
                    adapter.notifyItemChanged(position, VideoDetailAdapter.PAY_LOAD_REFRESH_LIKE)
                }

                override fun onFail(code: Int, msg: String) {
                    Toast.makeText(this@VideoDetailActivity, "取消点赞失败！", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun followMember(position: Int) {
        val params: HashMap<String, String> = HashMap()
        // Subscribes to the ronghehao that owns this row. On success only the follow payload is
        // sent to the adapter, and no list field changes.
        params["ronghehao_id"] = list[position].info.ronghehao_id.toString()
        OkHttpUtil.getInstance()
            .post("https://api.portal.example/v2/ronghehao/subscribe", params, BaseResp::class.java, object : OkHttpUtil.RespCallBack<BaseResp>() {
                override fun onSuccess(resp: BaseResp) {
                    Toast.makeText(this@VideoDetailActivity, "关注成功！", Toast.LENGTH_SHORT).show()
                    adapter.notifyItemChanged(position, VideoDetailAdapter.PAY_LOAD_REFRESH_FOLLOW)
                }

                override fun onFail(code: Int, msg: String) {
                    Toast.makeText(this@VideoDetailActivity, "关注失败！", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun hideComment() {
        commentLayout.visibility = View.GONE
        dismissCommentLayout.visibility = View.GONE
        // HIDE_NOT_ALWAYS asks the input method to hide the keyboard unless it was shown
        // explicitly.
        inputMethodManager.hideSoftInputFromWindow(commentEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) // 隐藏键盘
    }

    override fun onDestroy() {
        super.onDestroy()
        // Audio focus is given back before the broadcast resumes, and all players are released
        // afterwards.
        abandonAudioFocus()
        if (isPlayingBroadcast) {
            FloatViewManager.getInstance().showMusicFloatView()
            VideoPlayerManager.instance.resumeBroadcast()
        }
        VideoPlayerManager.instance.releaseAll()
        floatUtil.clearFloatView()
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested again and playback resumed only when a page holder is attached. This
        // call runs in addition to the request made in initLogic.
        getHolder()?.let {
            requestAudioFocus()
            it.playerView.player?.play()
        }

        DialogManager.getInstance().hideLoadingDialog()
        // When the share callback ran while the user was away, the success toast appears here
        // once, on return.
        if (isReadyShare) {
            Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show()
            isReadyShare = false
        }


    }


    override fun onPause() {
        super.onPause()
        getHolder()?.let {
            it.playerView.player?.pause()
        }
    }

    /**
     * Takes the first child the layout manager has attached as the current page. It returns null
     * when no child is attached or the child is not an ItemViewHolder.
     */
    private fun getHolder(): VideoDetailAdapter.ItemViewHolder? {
        layoutManager.getChildAt(0)?.let {
            val holder = recyclerView.getChildViewHolder(it)
            if (holder is VideoDetailAdapter.ItemViewHolder) {
                return holder
            }
        }
        return null
    }

    private fun share(position: Int) {
        // The share link is built from the row's section_content_id. The dialog's callback counts
        // the share locally and sets isReadyShare for onResume.
        DialogManager.getInstance()
            .showShareDialog(
                this,
                list[position].title,
                "https://h5.portal.example/look/video-host/${list[position].section_content_id}",
                list[position].info.thumb,
                list[position].info.id.toString()
            ) {
                LogUtil.i(tag, "share!!! callback!!!")
                isReadyShare = true

                // 分享数+1
                list[position].info.share_num += 1

                adapter.notifyItemChanged(position, VideoDetailAdapter.PAY_LOAD_REFRESH_SHARE)
            }
    }

    /**
     * On API 26+ it builds a new media-usage request for full gain on every call and stores it, so
     * abandonAudioFocus releases the most recent one. Older versions register the listener on the
     * music stream.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request =
                AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(listener)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    .build()
            audioRequest = request
            audioManager?.requestAudioFocus(request)
        } else {
            audioManager?.requestAudioFocus(
                listener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
    }

    /**
     * Clears the stored request after abandoning it, so a second call on API 26+ does nothing.
     */
    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
                audioRequest = null
            }
        } else {
            audioManager?.abandonAudioFocus(listener)
        }
    }

    companion object {
        /**
         * Intent extra keys read in initData, plus the request code used when opening the comment
         * screen.
         */
        const val VIDEO_ID = "video_id"
        const val VIDEO_SHOW_TYPE = "video_show_type"
        const val COMMENT_REQUEST_CODE = 31
    }
}
