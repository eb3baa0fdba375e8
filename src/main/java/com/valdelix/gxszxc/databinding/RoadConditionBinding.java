/*
 * Declares the views of the activity_road_condition layout and holds a RoadConditionActivity as
 * the bound variable. The views are a CustomPreviewView, a FocusImageView, three ImageViews, four
 * TextViews, a LinearLayout and a Toolbar. A concrete subclass passes these views from the
 * inflated layout to the constructor. Callers get an instance from inflate or bind and can then
 * call setVMode.
 */
package com.valdelix.gxszxc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.ui.road.RoadConditionActivity;
import com.valdelix.gxszxc.widget.camera.CustomPreviewView;
import com.valdelix.gxszxc.widget.camera.FocusImageView;

public abstract class RoadConditionBinding extends ViewDataBinding {
    @NonNull
    public final TextView roadConditionAddress;

    @NonNull
    public final LinearLayout roadConditionAddressLayout;

    @NonNull
    public final ImageView roadConditionChoosePhoto;

    @NonNull
    public final FocusImageView roadConditionFocusview;

    @NonNull
    public final TextView roadConditionPassTake;

    /**
     * CustomPreviewView and FocusImageView come from the app's camera widget package; this binding
     * only keeps references to them.
     */
    @NonNull
    public final CustomPreviewView roadConditionPreview;

    @NonNull
    public final ImageView roadConditionSwitch;

    @NonNull
    public final ImageView roadConditionTake;

    @NonNull
    public final TextView roadConditionTakeTips;

    @NonNull
    public final Toolbar roadConditionToolbar;

    @NonNull
    public final TextView roadConditionToolbarTitle;

    /**
     * The variable's type is the activity class itself. It is null until setVMode sets it, and
     * getVMode returns it.
     */
    @Bindable
    protected RoadConditionActivity mVMode;

    protected RoadConditionBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView roadConditionAddress, LinearLayout roadConditionAddressLayout,
            ImageView roadConditionChoosePhoto, FocusImageView roadConditionFocusview,
            TextView roadConditionPassTake, CustomPreviewView roadConditionPreview,
            ImageView roadConditionSwitch, ImageView roadConditionTake, TextView roadConditionTakeTips,
            Toolbar roadConditionToolbar, TextView roadConditionToolbarTitle) {
        // The views are assigned after the base constructor runs, each from the matching argument
        // the subclass passes.
        super(_bindingComponent, _root, _localFieldCount);
        this.roadConditionAddress = roadConditionAddress;
        this.roadConditionAddressLayout = roadConditionAddressLayout;
        this.roadConditionChoosePhoto = roadConditionChoosePhoto;
        this.roadConditionFocusview = roadConditionFocusview;
        this.roadConditionPassTake = roadConditionPassTake;
        this.roadConditionPreview = roadConditionPreview;
        this.roadConditionSwitch = roadConditionSwitch;
        this.roadConditionTake = roadConditionTake;
        this.roadConditionTakeTips = roadConditionTakeTips;
        this.roadConditionToolbar = roadConditionToolbar;
        this.roadConditionToolbarTitle = roadConditionToolbarTitle;
    }

    public abstract void setVMode(@Nullable RoadConditionActivity VMode);

    @Nullable
    public RoadConditionActivity getVMode() {
        return mVMode;
    }

    @NonNull
    public static RoadConditionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Both inflate overloads use the default binding component; this one attaches the layout
        // to root only when attachToRoot is true.
        return ViewDataBinding.<RoadConditionBinding>inflateInternal(inflater, R.layout.activity_road_condition, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RoadConditionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the inflated layout is returned unattached.
        return ViewDataBinding.<RoadConditionBinding>inflateInternal(inflater, R.layout.activity_road_condition, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static RoadConditionBinding bind(@NonNull View view) {
        // The cast holds only for a view whose layout is activity_road_condition.
        return (RoadConditionBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_road_condition);
    }
}
