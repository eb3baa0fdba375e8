/*
 * Holds the views of the activity_related_commodity screen and the RelatedCommodityViewModel bound
 * to it as mVMode. The screen's views are a toolbar with title and confirm views, a search
 * EditText, a RecyclerView inside a SmartRefreshLayout, an empty-state layout with its text, and
 * the remaining text and icon views under their given names. Its subclass implements setVMode and
 * the rebinding. The static inflate and bind methods either inflate the layout or attach to an
 * inflated view, both with the default binding component.
 */
package com.valdelix.gxszxc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.ui.shop.RelatedCommodityViewModel;

public abstract class RelatedCommodityBinding extends ViewDataBinding {
    /**
     * The empty-state layout and its text are exposed so that callers can show them in place of
     * the list.
     */
    @NonNull
    public final RelativeLayout relatedCommodityEmptyRl;

    @NonNull
    public final TextView relatedCommodityEmptyText;

    @NonNull
    public final ImageView relatedCommodityJgIcon;

    @NonNull
    public final LinearLayout relatedCommodityJgLl;

    /**
     * The list sits inside relatedCommodityRefreshLayout; both are exposed so callers can set the
     * adapter and drive refreshing themselves.
     */
    @NonNull
    public final RecyclerView relatedCommodityRecyclerview;

    @NonNull
    public final SmartRefreshLayout relatedCommodityRefreshLayout;

    /**
     * The search field is only exposed here; this class attaches no listener to it.
     */
    @NonNull
    public final EditText relatedCommoditySearch;

    @NonNull
    public final TextView relatedCommoditySxsj;

    @NonNull
    public final Toolbar relatedCommodityToolbar;

    @NonNull
    public final TextView relatedCommodityToolbarConfirm;

    @NonNull
    public final TextView relatedCommodityToolbarTitle;

    @NonNull
    public final TextView relatedCommodityXl;

    @NonNull
    public final TextView relatedCommodityZhpx;

    /**
     * setVMode writes this field; getVMode returns the last model set, or null before any model is
     * set.
     */
    @Bindable
    protected RelatedCommodityViewModel mVMode;

    /**
     * The views arrive in field order, alphabetical by field name, and the subclass must pass each
     * one cast from its bindings slot, or a field will hold the wrong view.
     */
    protected RelatedCommodityBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout relatedCommodityEmptyRl, TextView relatedCommodityEmptyText,
            ImageView relatedCommodityJgIcon, LinearLayout relatedCommodityJgLl,
            RecyclerView relatedCommodityRecyclerview, SmartRefreshLayout relatedCommodityRefreshLayout,
            EditText relatedCommoditySearch, TextView relatedCommoditySxsj, Toolbar relatedCommodityToolbar,
            TextView relatedCommodityToolbarConfirm, TextView relatedCommodityToolbarTitle,
            TextView relatedCommodityXl, TextView relatedCommodityZhpx) {
        super(_bindingComponent, _root, _localFieldCount);
        this.relatedCommodityEmptyRl = relatedCommodityEmptyRl;
        this.relatedCommodityEmptyText = relatedCommodityEmptyText;
        this.relatedCommodityJgIcon = relatedCommodityJgIcon;
        this.relatedCommodityJgLl = relatedCommodityJgLl;
        this.relatedCommodityRecyclerview = relatedCommodityRecyclerview;
        this.relatedCommodityRefreshLayout = relatedCommodityRefreshLayout;
        this.relatedCommoditySearch = relatedCommoditySearch;
        this.relatedCommoditySxsj = relatedCommoditySxsj;
        this.relatedCommodityToolbar = relatedCommodityToolbar;
        this.relatedCommodityToolbarConfirm = relatedCommodityToolbarConfirm;
        this.relatedCommodityToolbarTitle = relatedCommodityToolbarTitle;
        this.relatedCommodityXl = relatedCommodityXl;
        this.relatedCommodityZhpx = relatedCommodityZhpx;
    }

    /**
     * The subclass stores the model and requests a rebind, so the layout's expressions pick it up
     * on the next pass.
     */
    public abstract void setVMode(@Nullable RelatedCommodityViewModel VMode);

    @Nullable
    public RelatedCommodityViewModel getVMode() {
        return mVMode;
    }

    /**
     * When attachToRoot is false, root only supplies layout params and the caller adds the view,
     * for example with setContentView.
     */
    @NonNull
    public static RelatedCommodityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<RelatedCommodityBinding>inflateInternal(inflater, R.layout.activity_related_commodity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With no root, the inflated views get no parent layout params until they are attached.
     */
    @NonNull
    public static RelatedCommodityBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<RelatedCommodityBinding>inflateInternal(inflater, R.layout.activity_related_commodity, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must come from the activity_related_commodity layout, because the result is cast to
     * this binding type.
     */
    public static RelatedCommodityBinding bind(@NonNull View view) {
        return (RelatedCommodityBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_related_commodity);
    }
}
