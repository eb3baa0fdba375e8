/*
 * Concrete binding for one related-goods list item. It finds the root LinearLayout, the image and
 * the price text through mapBindings, and keeps the GoodsBean passed in. Its dirty flags are set
 * and cleared, but executeBindings writes nothing to the views.
 */
package com.valdelix.gxszxc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.BR;
import com.valdelix.gxszxc.R;

public class RelatedGoodsAdapterBindingImpl extends RelatedGoodsAdapterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The image and the price go to slots 1 and 2 of a 3-slot array; slot 0 holds the root
        // layout.
        sViewsWithIds.put(R.id.item_related_goods_img, 1);
        sViewsWithIds.put(R.id.item_related_goods_price, 2);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RelatedGoodsAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RelatedGoodsAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With 0 observable slots nothing is ever registered, so onFieldChange receives no calls
        // from a field.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the forced-rebind bit; executeBindings clears it without touching any
                // view.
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
        // Only adapterData is accepted; any other id returns false and the value is dropped.
        if (BR.adapterData == variableId) {
            setAdapterData((com.valdelix.gxszxc.bean.GoodsBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapterData(@Nullable com.valdelix.gxszxc.bean.GoodsBean AdapterData) {
        // Only stores the item. No dirty bit is set and no rebind is requested.
        this.mAdapterData = AdapterData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags is the whole pass, so afterwards hasPendingBindings
            // returns false.
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapterData
        flag 1 (0x2L): null
    flag mapping end*/
}
