/*
 * Binds one row of the item_related_commodity layout to a ListBean. This class holds the row's
 * checkbox, collect icon, image, name and price views, plus the current row in mAdapterData. Its
 * subclass implements setAdapterData and the refresh of the views. The static inflate and bind
 * methods either inflate the layout or attach to a view that is already inflated, both with the
 * default binding component.
 */
package com.valdelix.gxszxc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.net.resp.RelatedCommodityResp;

public abstract class RelatedCommodityAdapterBinding extends ViewDataBinding {
    /**
     * The checkbox, collect icon and image are exposed as fields, but the subclass's bound
     * expressions write only the name and price views; callers must set the others.
     */
    @NonNull
    public final CheckBox itemRelatedCommodityCheckbox;

    @NonNull
    public final ImageView itemRelatedCommodityCollect;

    @NonNull
    public final ImageView itemRelatedCommodityImg;

    @NonNull
    public final TextView itemRelatedCommodityName;

    @NonNull
    public final TextView itemRelatedCommodityPrice;

    /**
     * The subclass's setAdapterData writes this field; getAdapterData returns the last value set,
     * which may be null.
     */
    @Bindable
    protected RelatedCommodityResp.DataBean.ListBean mAdapterData;

    /**
     * The views arrive in field order, alphabetical by field name, and the subclass passes each
     * one cast from its bindings slot.
     */
    protected RelatedCommodityAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CheckBox itemRelatedCommodityCheckbox, ImageView itemRelatedCommodityCollect,
            ImageView itemRelatedCommodityImg, TextView itemRelatedCommodityName,
            TextView itemRelatedCommodityPrice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemRelatedCommodityCheckbox = itemRelatedCommodityCheckbox;
        this.itemRelatedCommodityCollect = itemRelatedCommodityCollect;
        this.itemRelatedCommodityImg = itemRelatedCommodityImg;
        this.itemRelatedCommodityName = itemRelatedCommodityName;
        this.itemRelatedCommodityPrice = itemRelatedCommodityPrice;
    }

    public abstract void setAdapterData(@Nullable RelatedCommodityResp.DataBean.ListBean adapterData);

    @Nullable
    public RelatedCommodityResp.DataBean.ListBean getAdapterData() {
        return mAdapterData;
    }

    /**
     * When attachToRoot is false, root only supplies layout params and the caller adds the view
     * itself, as list adapters expect.
     */
    @NonNull
    public static RelatedCommodityAdapterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<RelatedCommodityAdapterBinding>inflateInternal(inflater, R.layout.item_related_commodity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RelatedCommodityAdapterBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<RelatedCommodityAdapterBinding>inflateInternal(inflater, R.layout.item_related_commodity, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must come from the item_related_commodity layout, because the result is cast to
     * this binding type.
     */
    public static RelatedCommodityAdapterBinding bind(@NonNull View view) {
        return (RelatedCommodityAdapterBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_related_commodity);
    }
}
