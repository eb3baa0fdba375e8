/*
 * Runs the channel editing screen, showing the user's selected channels in one three-column grid
 * and channels they have removed in a second grid. Selected channels come from the CHANNEL_DATA
 * intent extra, and the recommended list starts empty. Tapping the edit button turns on edit mode.
 * In edit mode, tapping a row's close icon moves the channel between the two lists, and a long
 * press drags movable rows to reorder them. Tapping the button again saves the selected order to
 * the server and posts a RefreshTabEvent. Leaving the screen returns RESULT_OK with a flag that
 * tells the caller whether a save was attempted.
 */
package com.valdelix.gxszxc.ui.channel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.gxszxc.R
import com.valdelix.gxszxc.bean.eventbus.RefreshTabEvent
import com.valdelix.gxszxc.bean.net.MenuBean
import com.valdelix.gxszxc.manager.PreferenceManager
import com.valdelix.gxszxc.net.resp.ChannelDataResp
import com.valdelix.gxszxc.ui.base.BaseActivity
import com.valdelix.gxszxc.utils.ItemDecorationUtil
import com.valdelix.gxszxc.utils.LogUtil
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

class ChannelDataActivity : BaseActivity() {

    companion object {
        //需要重新刷新Tab界面
        const val INTENT_IS_REFRESH = "is_refresh"
        //频道数据
        const val CHANNEL_DATA = "channel_data"

        const val REQUEST_CODE_CHANNEL_DATA = 101
    }
    private val tag = javaClass.simpleName

    private lateinit var toolbar: Toolbar

    private lateinit var myRecyclerView: RecyclerView

    private lateinit var recommendRecyclerView: RecyclerView

    //是否进入编辑界面
    private var isEditing: Boolean = false

    //数据是否已经改变
    private var hasEdited = false

    //已经选择的频道
    private lateinit var myAdapter: MyChannelAdapter

    //未选择的频道
    private lateinit var recommendAdapter: RecommendChannelAdapter

    /**
     * Starts empty and only fills with channels removed from the selected grid.
     * RecommendChannelAdapter holds this same list, so changes made here appear after a notify.
     */
    private val recommendList = ArrayList<ChannelDataResp.DataBean.RecommendedChannelsBean>()

    /**
     * Shared by reference with MyChannelAdapter and the drag callback. Its order at save time is
     * the order sent to the server.
     */
    private var menusBeans = ArrayList<MenuBean.DataBean.PagesBean>()

    private lateinit var edit: Button

    //不进行拖动的条目数
    private var notMoveItemCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_data)
        //状态栏使用深色图标
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // initView must run before initLogic, because getChannelData notifies myAdapter and
        // moveItem attaches to myRecyclerView, and both are lateinit properties set in initView.
        initToolBar()
        initView()
        initLogic()

    }

    private fun initToolBar() {
        toolbar = findViewById(R.id.channel_data_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            // The toolbar's up arrow returns the same result as the back key, so the caller sees
            // the refresh flag either way.
            toolbar.setNavigationOnClickListener {
                val mIntent = Intent()
                mIntent.putExtra(INTENT_IS_REFRESH, hasEdited)
                setResult(Activity.RESULT_OK, mIntent)
                finish()
            }
        }
    }

    private fun initView() {

        myRecyclerView = findViewById(R.id.channel_data_my_recyclerview)
        recommendRecyclerView = findViewById(R.id.channel_data_recommend_recyclerview)

        myRecyclerView.layoutManager = GridLayoutManager(this, 3)
        myRecyclerView.addItemDecoration(ItemDecorationUtil.GridItemDecoration(
            this, 10f, 5f, 5f, 3))

        myAdapter = MyChannelAdapter(this, menusBeans)
        myRecyclerView.adapter = myAdapter
        myAdapter.setOnItemClickListener(object : MyChannelAdapter.OnItemClickListener{
            // pos is the row's current position, and it indexes menusBeans directly.
            override fun onItemClick(pos: Int) {
                //处于编辑状态才可以删除
                if (!isEditing) return


                // The removed channel is appended to the recommended list with channel_type 1, and
                // both grids are refreshed as a whole.
                val menuBean = menusBeans[pos]
                menusBeans.removeAt(pos)


                var recommendBean = ChannelDataResp.DataBean.RecommendedChannelsBean()
                recommendBean.channel_type = 1
                recommendBean.id = menuBean.id
                recommendBean.name = menuBean.name

                recommendList.add(recommendBean)

                myAdapter.notifyDataSetChanged()
                recommendAdapter.notifyDataSetChanged()
            }
        })


        recommendRecyclerView.layoutManager = GridLayoutManager(this, 3)
        recommendRecyclerView.addItemDecoration(ItemDecorationUtil.GridItemDecoration(
            this, 10f, 5f, 5f, 3))
        recommendAdapter = RecommendChannelAdapter(this, recommendList)
        recommendRecyclerView.adapter = recommendAdapter
        recommendAdapter.setOnItemClickListener(object : RecommendChannelAdapter.OnItemClickListener {
            // While editing, the tapped channel goes back to the end of the selected channels.
            override fun onItemClick(pos: Int) {
                if (!isEditing) return
                val recommendBean = recommendList.removeAt(pos)
                // Only id and name are copied back, so the channel_type given on removal is
                // dropped.
                val menuBean = MenuBean.DataBean.PagesBean()
                menuBean.id = recommendBean.id
                menuBean.name = recommendBean.name
                menusBeans.add(menuBean)
                myAdapter.notifyDataSetChanged()
                recommendAdapter.notifyDataSetChanged()
            }
        })

        edit = findViewById(R.id.channel_data_edit)
        edit.setOnClickListener {
            // The mode is tracked by the button's label text. Entering edit mode sets isEditing,
            // which also enables long-press dragging. Leaving edit mode always marks the data as
            // edited and saves, even if nothing moved.
            if (edit.text.toString() == "编辑") {
                edit.text = "完成"
                isEditing = true
                myAdapter.setIsEdit(true)
            } else if (edit.text.toString() == "完成") {
                edit.text = "编辑"
                isEditing = false
                myAdapter.setIsEdit(false)

                hasEdited = true
                saveData()
            }
            // Notifying the whole list rebinds every movable row, so its background switches
            // between the edit and normal drawables.
            myAdapter.notifyDataSetChanged()
        }
    }

    private fun initLogic() {
        //获取频道信息
        getChannelData()
        //让已选中的频道可以拖动
        moveItem()
    }

    private fun moveItem() {
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // This callback is only attached to myRecyclerView, which uses a grid, so the
                // four-direction branch is the one taken. Swiping is disabled in both branches.
                if (recyclerView.layoutManager is GridLayoutManager) {
                    val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    val swipeFlags = 0
                    return makeMovementFlags(dragFlags, swipeFlags)
                } else {
                    val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    val swipeFlags = 0
                    return makeMovementFlags(dragFlags, swipeFlags)
                }
            }
            override fun isLongPressDragEnabled(): Boolean {
                // This is queried each time a long press starts, so dragging follows the current
                // edit mode without reattaching the helper.
                return isEditing
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition

                // The first notMoveItemCount positions are fixed. Dragging them, or dropping onto
                // them, reports the move as handled but changes nothing. This count must match the
                // position < 2 check in MyChannelAdapter.getItemViewType.
                if (toPosition < notMoveItemCount || fromPosition < notMoveItemCount) {
                    return true
                }

                // Adjacent swaps walk the item to its target. For example, moving 2 to 5 swaps
                // (2,3), (3,4), (4,5), and moving 4 to 2 swaps (4,3), (3,2).
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition){
                        //将list中的位置操作
                        Collections.swap(menusBeans, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(menusBeans, i, i - 1)
                    }
                }
                // A move notification, rather than a full refresh, keeps the dragged view attached
                // so the gesture continues.
                myAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }
        })
        itemTouchHelper.attachToRecyclerView(myRecyclerView)
    }

    /**
     * 获取频道数据
     */
    private fun getChannelData() {
        // The caller must supply this extra, otherwise the !! throws and creation fails.
        menusBeans.addAll(intent.getParcelableArrayListExtra(CHANNEL_DATA)!!)
        myAdapter.notifyDataSetChanged()
    }

    /**
     * 使用网络接口，将数据保存
     */
    private fun saveData() {
        // The ids are joined with commas and no trailing comma. For example, ids 3, 7, 9 become
        // "3,7,9".
        val channelIds = StringBuilder()
        val size = menusBeans.size

        if (size > 0) {
            var index = 0
            do {
                if (index != menusBeans.size - 1) {
                    channelIds.append(menusBeans[index].id).append(",")
                } else {
                    channelIds.append(menusBeans[index].id)
                }
            }while ((++index) < size)
        }

        // An empty selection still triggers a request, with an empty channel_ids value.
        saveChannelData(channelIds.toString())

    }

    private fun saveChannelData(channel_ids: String) {
        val requestParams = RequestParams("https://api.example//v2/user_channel/updateChannelConfig")
        // The token is read from preferences, and an empty string is sent when no user_token is
        // stored.
        requestParams.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""))
        requestParams.addBodyParameter("channel_ids", channel_ids)

        val params = StringBuilder()
        for (entity in requestParams.bodyParams) {
            //不在日志中输出登录凭证
            if (entity.key == "sso_token") continue
            params.append(entity.key).append("=").append(entity.value).append(" ")
        }

        LogUtil.i(tag, "logger-->" + "saveChannelData url=" + requestParams.uri)
        LogUtil.i(tag, "logger-->" + "saveChannelData params:" + params)

        // This is an asynchronous post, and xUtils delivers the callbacks afterwards. hasEdited
        // has already been set, so the result flag is true whether the request succeeds or fails.
        x.http().post(requestParams, object: Callback.CommonCallback<String>{
            override fun onSuccess(result: String?) {
                // Any response body counts as success here. The toast and RefreshTabEvent follow
                // without inspecting the result content.
                LogUtil.i(tag, "logger-->" + "saveChannelData onSuccess--> result=" + result)

                Toast.makeText(this@ChannelDataActivity, "保存成功！", Toast.LENGTH_SHORT).show()
                //重新获取数据
                EventBus.getDefault().post(RefreshTabEvent())
            }

            override fun onCancelled(cex: Callback.CancelledException?) {

            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                // On failure only a toast is shown. The local lists keep the edited order, and no
                // retry is made.
                LogUtil.e(tag, "logger-->" + "saveChannelData onError--> ex=" + ex, ex)
                Toast.makeText(this@ChannelDataActivity, "保存失败！", Toast.LENGTH_SHORT).show()
            }

            override fun onFinished() {

            }
        })
    }

    /**
     * The result is set before super.onBackPressed, which finishes the activity, so the flag
     * reaches the caller.
     */
    override fun onBackPressed() {
        val mIntent = Intent()
        mIntent.putExtra(INTENT_IS_REFRESH, hasEdited)
        setResult(Activity.RESULT_OK, mIntent)
        super.onBackPressed()
    }
}
