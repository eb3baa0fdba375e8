/*
 * Binds a RoadConditionActivity variable to the road-condition layout, showing the activity's
 * observable address text in one TextView and making the activity the click handler of four views.
 * Setters and observable callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes a snapshot of those bits, clears them under a lock, and updates only
 * the views whose bits are set. Observable slot 0 follows vMode.address, so a change to the
 * address text alone triggers another pass.
 */
package com.valdelix.gxszxc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.BR;
import com.valdelix.gxszxc.R;

public class RoadConditionBindingImpl extends RoadConditionBinding {

    /**
     * There are no included layouts, so mapBindings receives null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding expressions get fixed indices 6 to 11 in the bindings
     * array, while the lower indices are filled from the tagged views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.road_condition_toolbar, 6);
        sViewsWithIds.put(R.id.road_condition_toolbar_title, 7);
        sViewsWithIds.put(R.id.road_condition_preview, 8);
        sViewsWithIds.put(R.id.road_condition_focusview, 9);
        sViewsWithIds.put(R.id.road_condition_take, 10);
        sViewsWithIds.put(R.id.road_condition_take_tips, 11);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private OnClickListenerImpl mVModeOnClickAndroidViewViewOnClickListener;

    public RoadConditionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 12 entries, which matches indices 0 to 11 that the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private RoadConditionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots this binding can register, and it matches the
        // single slot 0 used for vMode.address.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (com.valdelix.gxszxc.widget.camera.FocusImageView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (com.valdelix.gxszxc.widget.camera.CustomPreviewView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags removes the markers that mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.roadConditionAddress.setTag(null);
        this.roadConditionAddressLayout.setTag(null);
        this.roadConditionChoosePhoto.setTag(null);
        this.roadConditionPassTake.setTag(null);
        this.roadConditionSwitch.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills the views even if no
        // variable was ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2, and both the 0x7 and the 0x6 masks include it, so the next pass
                // refreshes both the text and the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only vMode is accepted, and any other id returns false so the caller knows this layout
        // does not use that variable.
        if (BR.vMode == variableId) {
            setVMode((com.valdelix.gxszxc.ui.road.RoadConditionActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVMode(@Nullable com.valdelix.gxszxc.ui.road.RoadConditionActivity VMode) {
        this.mVMode = VMode;
        synchronized(this) {
            // Flag 1 lies inside both masks, so replacing vMode refreshes the address text and all
            // four click listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vMode);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only slot ever registered, by updateRegistration(0, ...) in
        // executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeVModeAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVModeAddress(androidx.databinding.ObservableField<java.lang.String> VModeAddress, int fieldId) {
        // Only a BR._all notification, which ObservableField sends when its whole value changes,
        // sets flag 0; any other field id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the snapshot and resetting under the lock means a change that arrives during
        // binding sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vModeAddressGet = null;
        com.valdelix.gxszxc.ui.road.RoadConditionActivity vMode = mVMode;
        OnClickListenerImpl vModeAndroidViewViewOnClickListener = null;

        // 0x7 covers flag 0 (address changed), flag 1 (vMode replaced) and flag 2 (full
        // invalidate).
        if ((dirtyFlags & 0x7L) != 0) {

                androidx.databinding.ObservableField<java.lang.String> vModeAddress = null;
                if (vMode != null) {
                    // read vMode.address
                    vModeAddress = vMode.address;
                }
                // Moves the change listener to the current address field, or clears it when vMode
                // or its address is null.
                updateRegistration(0, vModeAddress);
                if (vModeAddress != null) {
                    vModeAddressGet = vModeAddress.get();
                }

                // Listeners are rebuilt only for flags 1 or 2; for example dirtyFlags 0x1 gives
                // 0x1 & 0x6 = 0, so an address-only change skips this block.
                if ((dirtyFlags & 0x6L) != 0) {

                        if (vMode != null) {
                            // One listener instance is created lazily and reused, and only its
                            // target activity is replaced.
                            if (mVModeOnClickAndroidViewViewOnClickListener == null) {
                                mVModeOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                            }
                            // read vMode::onClick
                            vModeAndroidViewViewOnClickListener = mVModeOnClickAndroidViewViewOnClickListener.setValue(vMode);
                        }
                }
        }
        // With a null vMode or a null address, the text is set to null.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.roadConditionAddress, vModeAddressGet);
        }
        // When vMode is null the listener variable stays null, so all four views lose their click
        // handler.
        if ((dirtyFlags & 0x6L) != 0) {

            this.roadConditionAddressLayout.setOnClickListener(vModeAndroidViewViewOnClickListener);
            this.roadConditionChoosePhoto.setOnClickListener(vModeAndroidViewViewOnClickListener);
            this.roadConditionPassTake.setOnClickListener(vModeAndroidViewViewOnClickListener);
            this.roadConditionSwitch.setOnClickListener(vModeAndroidViewViewOnClickListener);
        }
    }
    /**
     * Forwards each click to the held activity's onClick.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.valdelix.gxszxc.ui.road.RoadConditionActivity value;
        public OnClickListenerImpl setValue(com.valdelix.gxszxc.ui.road.RoadConditionActivity value) {
            this.value = value;
            // Returns null for a null target, so the caller installs no listener at all rather
            // than one with nothing to forward to.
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
        flag 0 (0x1L): vMode.address
        flag 1 (0x2L): vMode
        flag 2 (0x4L): null
    flag mapping end*/
}
