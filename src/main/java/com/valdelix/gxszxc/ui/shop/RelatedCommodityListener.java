package com.valdelix.gxszxc.ui.shop;

import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;
import com.valdelix.gxszxc.ui.base.BaseListener;

/**
 * 关联商品的接口
 */
public interface RelatedCommodityListener extends BaseListener{
    /**
     * 显示加载中dialog
     */
    void showLoading();

    /**
     * 隐藏加载dialog
     */
    void hideLoading();

    /**
     * 显示空视图
     */
    void showEmptyView();

    /**
     * 隐藏空视图
     */
    void hideEmptyView();

    /**
     * 刷新数据
     */
    void refreshData(RelatedCommodityResp resp);

    /**
     * 加载数据
     */
    void loadData(RelatedCommodityResp resp);

    /**
     * 价格图标选择
     */
    void iconSelected(boolean selected);

    /**
     * 返回给上个界面
     */
    void setActivityResult();

    /**
     * 收藏商品
     * @param collect_id
     * @param position
     */
    void collectGoods(int collect_id, int position);

    /**
     * 取消收藏
     * @param position
     */
    void cancelCollectGoods(int position);
}
