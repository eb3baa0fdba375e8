/*
 * Shows related goods as rows, each with a rounded image and a price, and opens the good's link in
 * WebActivity when its row is tapped. The base adapter holds the data list, the context and the
 * binding; this class supplies the layout and binds each row.
 */
package com.valdelix.gxszxc.ui.video;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.GoodsBean;
import com.valdelix.gxszxc.databinding.RelatedGoodsAdapterBinding;
import com.valdelix.gxszxc.ui.base.BaseAdapter;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.GlideUtil;

import java.util.List;

/**
 * 相关商品列表
 */
public class RelatedGoodsAdapter extends BaseAdapter<RelatedGoodsAdapter.ItemViewHolder, RelatedGoodsAdapterBinding, GoodsBean> {

    public RelatedGoodsAdapter(Context context, List<GoodsBean> data) {
        super(context, data);
    }

    @Override
    public ItemViewHolder getViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedGoodsAdapterBinding dataBinding, int position) {
        GoodsBean goods = data.get(position);
        // Passes 8 for each of the four corner radii.
        GlideUtil.load4dRadiusFit(mContext.get(), dataBinding.itemRelatedGoodsImg, goods.getGimg(), 8, 8, 8, 8);
        // A null price is shown as "¥0".
        dataBinding.itemRelatedGoodsPrice.setText("¥" + (goods.getGprice() != null ? goods.getGprice() : 0));
        // The click handler captures the good bound at this position. A recycled row therefore
        // opens whichever good it was last bound to.
        dataBinding.getRoot().setOnClickListener(v -> WebActivity.startWebActivity(mContext.get(), goods.getGurl(), true, true));
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_related_goods;
    }

    public interface OnItemClickListener {
        void onItemClick(int id, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
