/*
 * Shows a two-column grid of goods that the user can tick and return to the calling screen, and
 * lets them star or unstar each one. Pull-to-refresh, load-more, search edits and the sort tabs
 * all go through RelatedCommodityViewModel. It answers through the RelatedCommodityListener
 * methods here: refreshData replaces the rows of list, loadData appends to them, and each change
 * ends with an adapter notify call. Ticks are kept in each row's is_selected flag, and the toolbar
 * confirm path gathers the ticked rows into the result intent.
 */
package com.valdelix.gxszxc.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.databinding.RelatedCommodityAdapterBinding;
import com.valdelix.gxszxc.databinding.RelatedCommodityBinding;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;
import com.valdelix.gxszxc.ui.base.BaseAdapter;
import com.valdelix.gxszxc.ui.base.BaseMVVMActivity;
import com.valdelix.gxszxc.ui.dialog.LoadingDialog;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.PixelUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联商品
 */
public class RelatedCommodityActivity extends BaseMVVMActivity<RelatedCommodityViewModel, RelatedCommodityBinding> implements RelatedCommodityListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Rows of the grid, handed to the adapter in initView. refreshData clears and refills them,
     * loadData appends, and the collect callbacks edit single entries by position; each change is
     * followed by a notify call on the adapter.
     */
    private final List<RelatedCommodityResp.DataBean.ListBean> list = new ArrayList<>();
    private RelatedCommodityAdapter mRelatedCommodityAdapter;
    private LoadingDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_related_commodity;
    }

    @Override
    public boolean isNeedToolbar() {
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return dataBinding.relatedCommodityToolbar;
    }

    @Override
    public void initView() {
        // Until this runs, dialog is null, and the null checks in showLoading and hideLoading turn
        // those calls into no-ops.
        dialog = new LoadingDialog(this);
        // Two spans put adapter positions 0, 2, 4 and so on in the left column, which is what
        // MyItemDecoration's even-position test relies on.
        dataBinding.relatedCommodityRecyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        dataBinding.relatedCommodityRecyclerview.addItemDecoration(new MyItemDecoration(this));
        mRelatedCommodityAdapter = new RelatedCommodityAdapter(this, list);
        dataBinding.relatedCommodityRecyclerview.setAdapter(mRelatedCommodityAdapter);
        dataBinding.relatedCommodityRefreshLayout.setOnRefreshListener(this);
        dataBinding.relatedCommodityRefreshLayout.setOnLoadMoreListener(this);

        dataBinding.relatedCommoditySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the search box, such as each typed character, asks the ViewModel
                // for page 1 again with the current order and price direction.
                viewModel.onRefresh();
            }
        });

        // Star taps. A row with is_collect 1 is unstarred through its collect_id; -1 there means
        // no id is known, so only a toast appears. A row with 0 is starred. Any other value does
        // nothing.
        mRelatedCommodityAdapter.setOnItemClickListener(position -> {
            if (list.get(position).getIs_collect() == 1) {
                if (list.get(position).getCollect_id() != -1) {
                    viewModel.cancelCollectGoods(list.get(position).getCollect_id(), position);
                } else {
                    Toast.makeText(this, "抱歉，数据出错！收藏失败", Toast.LENGTH_SHORT).show();
                }
            } else if (list.get(position).getIs_collect() == 0) {
                viewModel.collectGoods(list.get(position).getGoods_id(), list.get(position).getSku_id(), list.get(position).getSite_id(), position);
            }
        });
    }

    @Override
    public void initData(Intent intent) {
        // site_id is 0 when the caller passes no such extra.
        int site_id = intent.getIntExtra("site_id", 0);
        viewModel.setSite_id(site_id);
    }

    @Override
    public void initViewModel() {
        // The listener must be set here, because every ViewModel reply reaches this screen only
        // through it.
        viewModel = new RelatedCommodityViewModel(this, dataBinding);
        viewModel.setListener(this);
    }

    @Override
    public void showLoading() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Both indicators are stopped because this also runs after a failed first page or a failed
        // load-more, and either one may be running.
        dataBinding.relatedCommodityRefreshLayout.finishRefresh();
        dataBinding.relatedCommodityRefreshLayout.finishLoadMore();
    }

    @Override
    public void showEmptyView() {
        dataBinding.relatedCommodityEmptyRl.setVisibility(View.VISIBLE);
        dataBinding.relatedCommodityEmptyText.setText("暂无可关联的商品");
    }

    @Override
    public void hideEmptyView() {
        dataBinding.relatedCommodityEmptyRl.setVisibility(View.GONE);
        dataBinding.relatedCommodityEmptyText.setText("");
    }

    @Override
    public void refreshData(RelatedCommodityResp resp) {
        dataBinding.relatedCommodityRefreshLayout.finishRefresh();
        // On an empty page the list is still cleared and notified before the empty view shows, so
        // rows from the previous query do not stay visible under it.
        List<RelatedCommodityResp.DataBean.ListBean> data = resp.getData().getList();
        list.clear();
        if (data.size() == 0) {
            mRelatedCommodityAdapter.notifyDataSetChanged();
            showEmptyView();
        } else {
            hideEmptyView();
            list.addAll(resp.getData().getList());
            mRelatedCommodityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData(RelatedCommodityResp resp) {
        // Appends the page after the rows already shown. An empty page adds nothing and leaves the
        // empty view as it was.
        dataBinding.relatedCommodityRefreshLayout.finishLoadMore();
        list.addAll(resp.getData().getList());
        mRelatedCommodityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        viewModel.onLoadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        viewModel.onRefresh();
    }

    @Override
    public void iconSelected(boolean selected) {
        if (selected) {
            // The price tab's icon shows as selected only while price sorting is active; the other
            // tabs pass false.
            dataBinding.relatedCommodityJgIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_prize_selected, null));
        } else {
            dataBinding.relatedCommodityJgIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_prize_unselected, null));
        }
    }

    @Override
    public void setActivityResult() {
        // The ticked rows go back under related_commodity_data. This requires ListBean to be
        // Parcelable, since putParcelableArrayListExtra accepts only such lists.
        ArrayList<RelatedCommodityResp.DataBean.ListBean> resultList = mRelatedCommodityAdapter.getSelectedData();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("related_commodity_data", resultList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void collectGoods(int collectId, int position) {
        // collectId is the id the server returned for the new star. It is kept so that a later tap
        // can unstar the row through cancelCollectGoods.
        list.get(position).setCollect_id(collectId);
        list.get(position).setIs_collect(1);
        mRelatedCommodityAdapter.notifyItemChanged(position);
    }

    @Override
    public void cancelCollectGoods(int position) {
        // -1 marks the row as having no collect id; the star-tap handler in initView checks for
        // it.
        list.get(position).setCollect_id(-1);
        list.get(position).setIs_collect(0);
        mRelatedCommodityAdapter.notifyItemChanged(position);
    }

    /**
     * Adds a 9 dp gap to the right of each left-column item to separate the two columns. The
     * context is held weakly and is used only for the dp-to-pixel conversion.
     */
    private static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private final WeakReference<Context> mRef;

        public MyItemDecoration(Context context) {
            mRef = new WeakReference<>(context);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            //位置序号为偶数（左列）的项设置右边的间隔
            if (parent.getChildAdapterPosition(view) % 2 == 0)
                outRect.right = PixelUtil.dip2px(mRef.get(), 9);
        }
    }

    /**
     * Binds each row's image, tick box and star. A tap on the row toggles is_selected in the row
     * data, and a tap on the star passes the row position to the OnItemClickListener.
     */
    public static class RelatedCommodityAdapter extends BaseAdapter<RelatedCommodityAdapter.ItemViewHolder, RelatedCommodityAdapterBinding, RelatedCommodityResp.DataBean.ListBean> {
        private OnItemClickListener listener;

        public RelatedCommodityAdapter(Context context, List<RelatedCommodityResp.DataBean.ListBean> data) {
            super(context, data);
        }

        @Override
        public ItemViewHolder getViewHolder(View itemView) {
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_related_commodity;
        }

        @Override
        public void onBindViewHolder(RelatedCommodityAdapterBinding binding, int position) {

            GlideUtil.load4dRadius(mContext.get(), binding.itemRelatedCommodityImg, data.get(position).getSku_image(),
                    15, 0, 15, 0);
            // The box is disabled and not clickable, so it only shows state; ticking goes through
            // the root click listener below.
            binding.itemRelatedCommodityCheckbox.setEnabled(false);
            binding.itemRelatedCommodityCheckbox.setClickable(false);
            binding.itemRelatedCommodityCheckbox.setChecked(data.get(position).getIs_selected() != 0);
            binding.getRoot().setOnClickListener(v -> {
                RelatedCommodityResp.DataBean.ListBean item = data.get(position);
                // Toggle: 0 becomes 1, and any non-zero value becomes 0. Because of this,
                // getSelectedData's check for exactly 1 finds every ticked row.
                int selected = item.getIs_selected() == 0 ? 1 : 0;
                item.setIs_selected(selected);
                // Only the checkbox is updated here; each bind sets it from is_selected again.
                binding.itemRelatedCommodityCheckbox.setChecked(item.getIs_selected()!= 0);
            });

            // The star icon follows is_collect. The activity's collect callbacks change that flag
            // and then rebind the row with notifyItemChanged.
            if (data.get(position).getIs_collect() == 1) {
                GlideUtil.load(mContext.get(), binding.itemRelatedCommodityCollect, R.mipmap.connect_shop_star_pressed);
            } else {
                GlideUtil.load(mContext.get(), binding.itemRelatedCommodityCollect, R.mipmap.connect_shop_star);
            }

            binding.itemRelatedCommodityCollect.setOnClickListener(v->{
                if (listener != null) listener.onItemClick(position);
            });
        }

        /**
         * Walks all rows in order and keeps those whose is_selected is 1; with nothing ticked it
         * returns an empty list.
         */
        public ArrayList<RelatedCommodityResp.DataBean.ListBean> getSelectedData() {
            ArrayList<RelatedCommodityResp.DataBean.ListBean> resultList = new ArrayList<>();
            for (int i = 0; i < this.data.size(); i++) {
                if (data.get(i).getIs_selected() == 1) {
                    resultList.add(data.get(i));
                }
            }
            return resultList;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
