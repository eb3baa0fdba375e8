/*
 * Turns sort-tab taps, pull-to-refresh, load-more and star taps into RelatedCommodityModel
 * requests, and hands the results to the RelatedCommodityListener. The last requested page and
 * order are kept in fields, so refresh and load-more repeat the current query with the right price
 * direction. Replies for page 1 replace the list and later pages append to it; failures show the
 * empty view or step the page back.
 */
package com.valdelix.gxszxc.ui.shop;

import android.view.View;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.net.RespCallBack;
import com.valdelix.gxszxc.net.resp.BaseResp;
import com.valdelix.gxszxc.net.resp.CollectGoodsResp;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;
import com.valdelix.gxszxc.ui.base.BaseActivityViewModel;
import com.valdelix.gxszxc.utils.LogUtil;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import java.util.Calendar;

/**
 * 关联商品的viewModel
 */
public class RelatedCommodityViewModel extends BaseActivityViewModel<RelatedCommodityListener> {
    public RelatedCommodityModel model;
    private int site_id;
    /**
     * Sort field of the last list request: empty for the default tab, or sale_num, date or
     * discount_price. onRefresh and onLoadMore read it.
     */
    private String order;
    /**
     * Price direction, which starts as true. Each price-tab tap flips it before the request, so
     * the first tap sorts asc and the second desc.
     */
    private boolean isDesc = true;
    /**
     * Last page requested. onLoadMore asks for the page after it.
     */
    private int page;

    public RelatedCommodityViewModel(RxAppCompatActivity activity, ViewDataBinding binding) {
        super(activity, binding);
        model = new RelatedCommodityModel();
        model.title.set("关联商品");
        model.currentItem.set(0);
    }

    @Override
    public void handleLogic() {
        // Loads page 1 in the default order, which also sets order to "" for later refresh and
        // load-more calls.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getRelatedCommodityList(1, "", "");
    }

    public void setSite_id(int site_id) {
        this.site_id = site_id;
    }

    public int getSite_id() {
        return site_id;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.related_commodity_zhpx) { //综合排序
            model.currentItem.set(0);
            if (listener != null)
                listener.iconSelected(false);
            getRelatedCommodityList(1, "", "");
        } else if (id == R.id.related_commodity_xl) { //销量
            model.currentItem.set(1);
            if (listener != null)
                listener.iconSelected(false);
            getRelatedCommodityList(1, "sale_num", "");
        } else if (id == R.id.related_commodity_sxsj) { //上新时间
            model.currentItem.set(2);
            if (listener != null)
                listener.iconSelected(false);
            getRelatedCommodityList(1, "date", "");
        } else if (id == R.id.related_commodity_jg_ll) { //价格升序、降序
            model.currentItem.set(3);
            // The other tabs do not reset isDesc, so going back to the price tab carries on from
            // the last direction.
            isDesc = !isDesc;
            if (listener != null)
                listener.iconSelected(true);
            getRelatedCommodityList(1, "discount_price", isDesc ? "desc" : "asc");
        } else if (id == R.id.related_commodity_toolbar_confirm) { //确定并返回
            if (listener != null)
                listener.setActivityResult();
        }
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Only discount_price carries a direction; every other order sends an empty sort. Example:
        // after two price taps, isDesc is true and the sort is desc.
        getRelatedCommodityList(1, order, order.equals("discount_price") ? (isDesc ? "desc" : "asc") : "");
    }

    /**
     * 加载下一页
     */
    public void onLoadMore() {
        // Example: with page 2 shown, this requests page 3 in the same order and direction.
        getRelatedCommodityList(page + 1, order, order.equals("discount_price") ? (isDesc ? "desc" : "asc") : "");
    }

    /**
     * 网络请求-商品列表
     *
     * @param page  页数
     * @param order 排序字段 如价格discount_price，销量sale_num，时间date
     * @param sort  排序方式  asc升序，desc降序
     */
    private void getRelatedCommodityList(int page, String order, String sort) {
        // Stored before sending, so that refresh, load-more and the failure handler all see the
        // query in flight.
        this.order = order;
        this.page = page;
        model.getRelatedCommodityList(String.valueOf(page), "10", order, sort, new RespCallBack<RelatedCommodityResp>() {
            @Override
            public void onSuccess(RelatedCommodityResp resp) {
                if (listener != null) {
                    // The page captured by this call, not the field, decides between replace and
                    // append.
                    if (page == 1)
                        listener.refreshData(resp);
                    else
                        listener.loadData(resp);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (listener != null) {
                    // A failed first page shows the empty view; a failed later page keeps the rows.
                    // Either way the indicators stop, and load-more asks for the failed page again.
                    if (page == 1) {
                        listener.showEmptyView();
                    } else if (RelatedCommodityViewModel.this.page == page) {
                        RelatedCommodityViewModel.this.page = page - 1;
                    }
                    listener.hideLoading();
                }
            }
        });
    }

    /**
     * 收藏商品
     *
     * @param goods_id 商品id
     * @param sku_id   skuid
     * @param site_id  站点id
     * @param position 点击的item位置
     */
    public void collectGoods(int goods_id, int sku_id, int site_id, int position) {
        model.collectGoods(String.valueOf(goods_id), String.valueOf(sku_id), String.valueOf(site_id), new RespCallBack<CollectGoodsResp>() {
            @Override
            public void onSuccess(CollectGoodsResp collectGoodsResp) {
                if (listener != null) {
                    // The reply's data string is parsed as the new collect id; a non-numeric value
                    // makes Integer.parseInt throw NumberFormatException.
                    listener.collectGoods(Integer.parseInt(collectGoodsResp.getData()), position);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure the row is left unchanged and only a toast appears.
                Toast.makeText(activity, "收藏失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消收藏商品
     *
     * @param collect_id collect_id
     */
    public void cancelCollectGoods(int collect_id, int position) {
        model.cancelCollectGoods(String.valueOf(collect_id), new RespCallBack<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                // Only code 1 counts as removed; any other code shows a toast and the row stays
                // starred.
                if (baseResp.getCode() != 1) {
                    Toast.makeText(activity, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    listener.cancelCollectGoods(position);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(activity, "取消收藏失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getTime(boolean isTomorrow) {
        Calendar calendar = Calendar.getInstance();
        String data = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + (isTomorrow ? String.valueOf(calendar.get(Calendar.DATE) + 1) : String.valueOf(calendar.get(Calendar.DATE))) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        LogUtil.i(tag, "getTime=" + data);
        return data;
    }
}
