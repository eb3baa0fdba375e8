/*
 * Declares the views of the item_related_goods layout, an ImageView and a price TextView, plus the
 * GoodsBean item bound to them. It offers inflate and bind factories that return the concrete
 * binding for that layout.
 */
package com.valdelix.gxszxc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.GoodsBean;

public abstract class RelatedGoodsAdapterBinding extends ViewDataBinding {
    @NonNull
    public final ImageView itemRelatedGoodsImg;

    @NonNull
    public final TextView itemRelatedGoodsPrice;

    /**
     * Holds the item last passed to setAdapterData; getAdapterData returns it, and it is null
     * until set.
     */
    @Bindable
    protected GoodsBean mAdapterData;

    protected RelatedGoodsAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView itemRelatedGoodsImg, TextView itemRelatedGoodsPrice) {
        // _localFieldCount tells the base class how many observable slots to reserve.
        super(_bindingComponent, _root, _localFieldCount);
        this.itemRelatedGoodsImg = itemRelatedGoodsImg;
        this.itemRelatedGoodsPrice = itemRelatedGoodsPrice;
    }

    public abstract void setAdapterData(@Nullable GoodsBean adapterData);

    @Nullable
    public GoodsBean getAdapterData() {
        return mAdapterData;
    }

    @NonNull
    public static RelatedGoodsAdapterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates item_related_goods with the default binding component; when attachToRoot is
        // false, root is used only for layout parameters.
        return ViewDataBinding.<RelatedGoodsAdapterBinding>inflateInternal(inflater, R.layout.item_related_goods, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RelatedGoodsAdapterBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<RelatedGoodsAdapterBinding>inflateInternal(inflater, R.layout.item_related_goods, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static RelatedGoodsAdapterBinding bind(@NonNull View view) {
        // The cast holds only for a view whose layout is item_related_goods.
        return (RelatedGoodsAdapterBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_related_goods);
    }
}
