/*
 * Binds the related-commodity screen to a RelatedCommodityViewModel. It sets the toolbar title
 * from vMode.model.title, colours four sort tabs from vMode.model.currentItem, and sends clicks on
 * five views to vMode.onClick. Setters and observable changes only set bits in mDirtyFlags and
 * request a rebind; executeBindings later takes and clears those bits and updates only the views
 * whose bits are set. Registration slot 0 watches the title field and slot 1 the current item, and
 * onFieldChange maps each slot back to its bit.
 */
package com.valdelix.gxszxc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.BR;
import com.valdelix.gxszxc.R;

public class RelatedCommodityBindingImpl extends RelatedCommodityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views with no binding expression to slots 7 to 13 of the bindings array; the
     * other slots are filled from the views' binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.related_commodity_toolbar, 7);
        sViewsWithIds.put(R.id.related_commodity_search, 8);
        sViewsWithIds.put(R.id.related_commodity_jg_icon, 9);
        sViewsWithIds.put(R.id.related_commodity_refresh_layout, 10);
        sViewsWithIds.put(R.id.related_commodity_recyclerview, 11);
        sViewsWithIds.put(R.id.related_commodity_empty_rl, 12);
        sViewsWithIds.put(R.id.related_commodity_empty_text, 13);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView14;
    // listeners
    @Nullable
    private OnClickListenerImpl mVModeOnClickAndroidViewViewOnClickListener;

    public RelatedCommodityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 15-slot array, indices 0 to 14, which
        // the private constructor then reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private RelatedCommodityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots this binding can register: the title and the
        // current item.
        super(bindingComponent, root, 2
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[10]
            , (android.widget.EditText) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings used to find this view.
        this.mboundView0.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.relatedCommodityJgLl.setTag(null);
        this.relatedCommoditySxsj.setTag(null);
        this.relatedCommodityToolbarConfirm.setTag(null);
        this.relatedCommodityToolbarTitle.setTag(null);
        this.relatedCommodityXl.setTag(null);
        this.relatedCommodityZhpx.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views show the model's state before any field
        // changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 belongs to no property, but every mask tested in executeBindings (0xf,
                // 0x6, 0x7, 0xe) contains it, so setting it alone rebinds every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter, a field change or invalidateAll, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vMode variable is known here; for any other id the value is ignored, and false
        // tells the caller it was not set.
        if (BR.vMode == variableId) {
            setVMode((com.valdelix.gxszxc.ui.shop.RelatedCommodityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVMode(@Nullable com.valdelix.gxszxc.ui.shop.RelatedCommodityViewModel VMode) {
        this.mVMode = VMode;
        synchronized(this) {
            // Bit 0x2 reaches the listener block (0x6), the title (0x7) and the tab colours (0xe),
            // because a new view model can bring a new model with new observables.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vMode);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // These slot numbers match the updateRegistration calls in executeBindings: 0 for
                // the title field and 1 for the current item.
                return onChangeVModeModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVModeModelCurrentItem((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVModeModelTitle(androidx.databinding.ObservableField<java.lang.String> VModeModelTitle, int fieldId) {
        // Only BR._all is acted on; an observable reports this id when its value is set.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVModeModelCurrentItem(androidx.databinding.ObservableInt VModeModelCurrentItem, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x8 passes only the 0xe test, so a tab change recolours the tabs but
                    // leaves the title and the click listeners alone.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock, so a change that arrives while the
            // views are updating sets fresh bits and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.valdelix.gxszxc.ui.shop.RelatedCommodityModel vModeModel = null;
        java.lang.String vModeModelTitleGet = null;
        com.valdelix.gxszxc.ui.shop.RelatedCommodityViewModel vMode = mVMode;
        OnClickListenerImpl vModeOnClickAndroidViewViewOnClickListener = null;
        int vModeModelCurrentItemGet = 0;

        if ((dirtyFlags & 0xfL) != 0) {

                androidx.databinding.ObservableField<java.lang.String> vModeModelTitle = null;
                // The chain vMode.model.title is read one link at a time. Any null link leaves the
                // title null and the item 0.
                if (vMode != null) {
                    // read vMode.model
                    vModeModel = vMode.model;
                }
                if (vModeModel != null) {
                    // read vMode.model.title
                    vModeModelTitle = vModeModel.title;
                }
                // Registering even a null field removes the listener from whatever field slot 0
                // watched before, so an old model stops triggering rebinds.
                updateRegistration(0, vModeModelTitle);
                if (vModeModelTitle != null) {
                    vModeModelTitleGet = vModeModelTitle.get();
                }

                // 0xe covers the vMode, forced and item bits but not the title bit, so a
                // title-only change (dirty 0x1) does not re-read the item.
                if ((dirtyFlags & 0xeL) != 0) {

                        androidx.databinding.ObservableInt vModeModelCurrentItem = null;
                        if (vModeModel != null) {
                            // read vMode.model.currentItem
                            vModeModelCurrentItem = vModeModel.currentItem;
                        }
                        updateRegistration(1, vModeModelCurrentItem);
                        if (vModeModelCurrentItem != null) {
                            vModeModelCurrentItemGet = vModeModelCurrentItem.get();
                        }
                }
                if ((dirtyFlags & 0x6L) != 0) {

                        if (vMode != null) {
                            // One listener object is kept, and only the view model it points to is
                            // swapped on later binds.
                            if (mVModeOnClickAndroidViewViewOnClickListener == null) {
                                mVModeOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                            }
                            // read vMode::onClick
                            vModeOnClickAndroidViewViewOnClickListener = mVModeOnClickAndroidViewViewOnClickListener.setValue(vMode);
                        }
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // When vMode is null, setValue is never reached and null is set here, so the five
            // views lose their click listener.
            this.relatedCommodityJgLl.setOnClickListener(vModeOnClickAndroidViewViewOnClickListener);
            this.relatedCommoditySxsj.setOnClickListener(vModeOnClickAndroidViewViewOnClickListener);
            this.relatedCommodityToolbarConfirm.setOnClickListener(vModeOnClickAndroidViewViewOnClickListener);
            this.relatedCommodityXl.setOnClickListener(vModeOnClickAndroidViewViewOnClickListener);
            this.relatedCommodityZhpx.setOnClickListener(vModeOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: dirty 0x8 alone, meaning the item changed, fails the 0x7 test, so the title
            // text is left as it is even though it was read above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.relatedCommodityToolbarTitle, vModeModelTitleGet);
        }
        // Example: currentItem 2 makes only relatedCommoditySxsj red, and a value outside 0 to 3
        // leaves all four tabs dark.
        if ((dirtyFlags & 0xeL) != 0) {
            // the current order's tab is red, the others dark
            this.relatedCommodityZhpx.setTextColor(getColorFromResource(this.relatedCommodityZhpx, vModeModelCurrentItemGet == 0 ? R.color.binding_price_red : R.color.binding_text_dark));
            this.relatedCommodityXl.setTextColor(getColorFromResource(this.relatedCommodityXl, vModeModelCurrentItemGet == 1 ? R.color.binding_price_red : R.color.binding_text_dark));
            this.relatedCommoditySxsj.setTextColor(getColorFromResource(this.relatedCommoditySxsj, vModeModelCurrentItemGet == 2 ? R.color.binding_price_red : R.color.binding_text_dark));
            // mboundView14 is the tab matched by value 3. It has no public field and no click
            // listener, so this class holds it itself.
            this.mboundView14.setTextColor(getColorFromResource(this.mboundView14, vModeModelCurrentItemGet == 3 ? R.color.binding_price_red : R.color.binding_text_dark));
        }
    }
    /**
     * One instance serves all five clickable views and passes each click, with the clicked view,
     * to the current view model's onClick.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.valdelix.gxszxc.ui.shop.RelatedCommodityViewModel value;
        public OnClickListenerImpl setValue(com.valdelix.gxszxc.ui.shop.RelatedCommodityViewModel value) {
            this.value = value;
            // Returning null for a null model makes the caller install no listener, rather than
            // one that holds no model.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vMode.model.title
        flag 1 (0x2L): vMode
        flag 2 (0x4L): null
        flag 3 (0x8L): vMode.model.currentItem
    flag mapping end*/
}
