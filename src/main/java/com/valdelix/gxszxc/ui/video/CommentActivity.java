/*
 * Shows a paged list of comments for one content item, using the content id and comment count
 * passed in the launching intent. onCreate reads the extras and builds the views in initView, then
 * handleLogic asks for page 1. Pulling up on the refresh layout asks for the page after
 * currentPage. Every response lands in the one list the adapter was built with, so
 * notifyDataSetChanged is enough to show new rows. Tapping the close icon or the root layout ends
 * the screen.
 */
package com.valdelix.gxszxc.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.net.OkHttpUtil;
import com.valdelix.gxszxc.net.resp.CommentListResp;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity {
    private final String tag = getClass().getSimpleName();

    private LinearLayout mCommontRootRl;
    private TextView commentCount;
    private ImageView close;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private int currentPage = 1;
    private List<CommentListResp.DataBean.ListRowsBean> list = new ArrayList<>();
    private int mContentId;
    private int commentNum;
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as 0, so a launch without CONTENT_ID requests comments for id 0.
        mContentId = intent.getIntExtra("CONTENT_ID", 0);
        commentNum = intent.getIntExtra("COMMENT_NUM", 0);
        position = intent.getIntExtra("POSITION", 0);
        setContentView(R.layout.activity_comment);

        // initView must run after setContentView, because its findViewById calls need the inflated
        // layout. It must also run before handleLogic, because the response handler writes through
        // the adapter and refresh layout that initView sets up.
        initView();
        handleLogic();
    }

    public void showInput(final EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initView() {
        mCommontRootRl = findViewById(R.id.commont_root_rl);
        commentCount = findViewById(R.id.comment_count);
        close = findViewById(R.id.comment_close);
        refreshLayout = findViewById(R.id.comment_refresh_layout);
        recyclerView = findViewById(R.id.comment_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter keeps this same list instance, so getCommentList only ever mutates list and
        // never replaces it.
        adapter = new CommentAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // The header shows the count the caller passed in, not the number of rows loaded; for
        // example, 25 becomes "25条".
        commentCount.setText(commentNum + "条");
        close.setOnClickListener(v -> {
            finish();
        });
        // Only load-more is active, so page 1 is requested just once, from handleLogic.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            getCommentList(mContentId, currentPage + 1);
        });
        mCommontRootRl.setOnClickListener(v -> {
            finish();
        });
    }

    private void handleLogic() {
        getCommentList(mContentId, 1);
    }

    private void getCommentList(int info_id, int page) {
        // currentPage moves to the requested page before the response arrives; for example, the
        // first pull-up sets it from 1 to 2.
        currentPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("info_id", String.valueOf(info_id));
        map.put("page", String.valueOf(page));
        // Ten rows per page.
        map.put("size", "10");
        OkHttpUtil.Companion.getInstance().post("https://api.countryside.example/v2/comment/index", map, CommentListResp.class, new OkHttpUtil.RespCallBack<CommentListResp>() {
            @Override
            public void onSuccess(CommentListResp resp) {
                // Page 1 replaces all rows. Later pages close the load-more spinner and append
                // after the rows already shown.
                if (page == 1) {
                    list.clear();
                } else {
                    refreshLayout.finishLoadMore();
                }
                list.addAll(resp.getData().getList_rows());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {
                // a failed later page stops the spinner, and the next pull asks for it again
                if (page != 1) {
                    refreshLayout.finishLoadMore(false);
                    currentPage = page - 1;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
