/*
 * Implements the related-commodity row binding with a dirty-flag bitmask. setAdapterData and
 * invalidateAll set bits in mDirtyFlags and request a rebind. Later, executeBindings takes and
 * clears the bits under the object lock, reads the row's sku name and discount price, prefixes the
 * price with "¥", and writes both to the two text views. Bit 0x1 marks a new row and bit 0x2 a
 * full invalidate, and either one runs the same update. The image, checkbox and collect views are
 * mapped by id but never written here.
 */
package com.valdelix.gxszxc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.BR;
import com.valdelix.gxszxc.R;

public class RelatedCommodityAdapterBindingImpl extends RelatedCommodityAdapterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by id fill slot 3 (image), slot 4 (checkbox) and slot 5 (collect). Slots 0
        // to 2 hold the root, the name and the price, which are found by their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_related_commodity_img, 3);
        sViewsWithIds.put(R.id.item_related_commodity_checkbox, 4);
        sViewsWithIds.put(R.id.item_related_commodity_collect, 5);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RelatedCommodityAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The number 6 is the size of the bindings array, one slot for each mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RelatedCommodityAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that were used to locate these views during mapping.
        this.mboundView0.setTag(null);
        this.itemRelatedCommodityName.setTag(null);
        this.itemRelatedCommodityPrice.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first pass writes the name and price even before a row is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so it replaces any pending bits with the
                // full-refresh bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the adapterData id is accepted; any other id returns false and changes nothing. A
        // value of the wrong type fails the cast.
        if (BR.adapterData == variableId) {
            setAdapterData((com.valdelix.gxszxc.net.resp.RelatedCommodityResp.DataBean.ListBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapterData(@Nullable com.valdelix.gxszxc.net.resp.RelatedCommodityResp.DataBean.ListBean AdapterData) {
        this.mAdapterData = AdapterData;
        synchronized(this) {
            // The OR keeps a pending 0x2 bit and adds the row bit 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adapterData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are tracked and no change is ever
        // reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a set that arrives during this pass
        // keeps its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String adapterDataSkuName = null;
        java.lang.String adapterDataDiscountPrice = null;
        java.lang.String javaLangStringAdapterDataDiscountPrice = null;
        com.valdelix.gxszxc.net.resp.RelatedCommodityResp.DataBean.ListBean adapterData = mAdapterData;

        // Mask 0x3 covers both bits. For example, after setAdapterData the flags are 0x1, and 0x1
        // & 0x3 is non-zero, so the row is read. A discount price of "9.90" then becomes "¥9.90".
        if ((dirtyFlags & 0x3L) != 0) {

                if (adapterData != null) {
                    // read adapterData.sku_name
                    adapterDataSkuName = adapterData.getSku_name();
                    // read adapterData.discount_price
                    adapterDataDiscountPrice = adapterData.getDiscount_price();
                }
                // read ("¥") + (adapterData.discount_price)
                javaLangStringAdapterDataDiscountPrice = ("¥") + (adapterDataDiscountPrice);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The sku name is written as is; if there is no row, it is null and the name view is
            // cleared.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemRelatedCommodityName, adapterDataSkuName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemRelatedCommodityPrice, javaLangStringAdapterDataDiscountPrice);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapterData
        flag 1 (0x2L): null
    flag mapping end*/
}
