/*
 * Sends the three network calls of the related-goods screen as xUtils POST requests: a page of the
 * goods list, starring a good, and removing a star. Each call adds the stored user token and its
 * own body fields, and logs the body with the token value masked. A reply is parsed from JSON into
 * its response class and passed on; a failed request reaches the RespCallBack as code -10000 with
 * the exception text. The observable fields hold screen state that the ViewModel sets.
 */
package com.valdelix.gxszxc.ui.shop;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.net.RespCallBack;
import com.valdelix.gxszxc.net.resp.BaseResp;
import com.valdelix.gxszxc.net.resp.CollectGoodsResp;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 关联商品的model
 */
public class RelatedCommodityModel {
    /**
     * The log tag is taken from the runtime class name.
     */
    private final String tag = this.getClass().getSimpleName();
    public ObservableField<String> title = new ObservableField<>();
    /**
     * Index of the active sort tab, from 0 to 3, set by RelatedCommodityViewModel.onClick.
     */
    public ObservableInt currentItem = new ObservableInt();
    /**
     * Holds the search box text for the bound layout; the list request below does not read it.
     */
    public ObservableField<String> searchText = new ObservableField<>();

    /**
     * 商品列表
     *
     * @param page       页数
     * @param pageSize   每页条数
     * @param order      排序字段 销量绑定sale_num，时间绑定date
     * @param sort       排序方式 asc or desc
     * @param respCallBack callBack
     */
    public void getRelatedCommodityList(String page, String pageSize, String order, String sort, RespCallBack<RelatedCommodityResp> respCallBack) {
        RequestParams params = new RequestParams("https://shop-api.example/fenxiao/api/goods/list");
        // The token is read from preferences under user_token, with the given default used when
        // nothing is stored.
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        params.addBodyParameter("page", page);
        params.addBodyParameter("page_size", pageSize);
        params.addBodyParameter("order", order);
        params.addBodyParameter("sort", sort);

        // Builds one key=value line for the log, with the token written as *** so its value stays
        // out of this line. For example, page 2 appears as "page=2 ".
        StringBuilder sb = new StringBuilder();
        for (KeyValue kv : params.getBodyParams()) {
            sb.append(kv.key).append("=").append("sso_token".equals(kv.key) ? "***" : kv.value).append(" ");
        }
        LogUtil.i(tag, "logger-->getRelatedCommodityList url=https://shop-api.example/fenxiao/api/goods/list");
        LogUtil.i(tag, "logger-->getRelatedCommodityList params:" + sb.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->getRelatedCommodityList-->onSuccess-->result=" + result);
                // No result code is checked here. The parsed object goes straight to the callback,
                // and the ViewModel decides what counts as success.
                RelatedCommodityResp resp = JsonUtil.fromJson(result, RelatedCommodityResp.class);
                respCallBack.onSuccess(resp);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "logger-->getRelatedCommodityList-->onError-->result=" + ex.toString());
                // Every transport error reaches the caller with the same code, -10000, so callers
                // can tell errors apart only by the message.
                respCallBack.onFail(-10000, ex.toString());
            }

            // Cancel and finish do nothing, so a cancelled request calls neither onSuccess nor
            // onFail on the RespCallBack.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 收藏商品
     * @param goods_id goods_id
     * @param sku_id sku_id
     * @param site_id site_id
     * @param respCallBack 响应
     */
    public void collectGoods(String goods_id, String sku_id, String site_id, RespCallBack<CollectGoodsResp> respCallBack) {
        // Same flow as the list call, posting goods_id, sku_id and site_id plus action set to app.
        // The reply's data carries the collect id that the ViewModel parses.
        RequestParams params = new RequestParams("https://shop-api.example/fenxiao/api/goodscollect/add");
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        params.addBodyParameter("goods_id", goods_id);
        params.addBodyParameter("sku_id", sku_id);
        params.addBodyParameter("site_id", site_id);
        params.addBodyParameter("action", "app");

        StringBuilder sb = new StringBuilder();
        for (KeyValue kv : params.getBodyParams()) {
            sb.append(kv.key).append("=").append("sso_token".equals(kv.key) ? "***" : kv.value).append(" ");
        }
        LogUtil.i(tag, "logger-->collectGoods url=https://shop-api.example/fenxiao/api/goodscollect/add");
        LogUtil.i(tag, "logger-->collectGoods params:" + sb.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->collectGoods-->onSuccess-->result=" + result);
                CollectGoodsResp resp = JsonUtil.fromJson(result, CollectGoodsResp.class);
                respCallBack.onSuccess(resp);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "logger-->collectGoods-->onError-->result=" + ex.toString());
                respCallBack.onFail(-10000, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 取消收藏商品
     * @param collect_id collect_id
     * @param respCallBack 响应
     */
    public void cancelCollectGoods(String collect_id, RespCallBack<BaseResp> respCallBack) {
        // Removes a star by the collect_id saved when the good was starred.
        RequestParams params = new RequestParams("https://shop-api.example/fenxiao/api/goodscollect/delete");
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        params.addBodyParameter("collect_id", collect_id);

        StringBuilder sb = new StringBuilder();
        for (KeyValue kv : params.getBodyParams()) {
            sb.append(kv.key).append("=").append("sso_token".equals(kv.key) ? "***" : kv.value).append(" ");
        }
        LogUtil.i(tag, "logger-->cancelCollectGoods url=https://shop-api.example/fenxiao/api/goodscollect/delete");
        LogUtil.i(tag, "logger-->cancelCollectGoods params:" + sb.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->cancelCollectGoods-->onSuccess-->result=" + result);
                // Parsed only as BaseResp; the ViewModel treats code 1 as success.
                BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
                respCallBack.onSuccess(resp);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "logger-->cancelCollectGoods-->onError-->result=" + ex.toString());
                respCallBack.onFail(-10000, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
