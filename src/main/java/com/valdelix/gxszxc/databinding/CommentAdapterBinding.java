/*
 * Binds one comment row of the adapter_comment layout to a ListRowsBean. This class holds the four
 * row views and the current row in mAdapterData. Its subclass implements setAdapterData and
 * decides when the views refresh. The static inflate and bind methods either inflate the layout or
 * attach to a view that is already inflated, both with the default binding component.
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
import com.valdelix.gxszxc.net.resp.CommentListResp;

public abstract class CommentAdapterBinding extends ViewDataBinding {
    @NonNull
    public final ImageView commentAvatar;

    @NonNull
    public final TextView commentContent;

    @NonNull
    public final TextView commentNickname;

    @NonNull
    public final TextView commentTime;

    /**
     * The subclass's setAdapterData writes this field; getAdapterData returns the last value set,
     * which may be null.
     */
    @Bindable
    protected CommentListResp.DataBean.ListRowsBean mAdapterData;

    protected CommentAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView commentAvatar, TextView commentContent, TextView commentNickname, TextView commentTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.commentAvatar = commentAvatar;
        this.commentContent = commentContent;
        this.commentNickname = commentNickname;
        this.commentTime = commentTime;
    }

    public abstract void setAdapterData(@Nullable CommentListResp.DataBean.ListRowsBean adapterData);

    @Nullable
    public CommentListResp.DataBean.ListRowsBean getAdapterData() {
        return mAdapterData;
    }

    /**
     * When attachToRoot is false, root only supplies layout params and the caller adds the view
     * itself, as list adapters expect.
     */
    @NonNull
    public static CommentAdapterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<CommentAdapterBinding>inflateInternal(inflater, R.layout.adapter_comment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CommentAdapterBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<CommentAdapterBinding>inflateInternal(inflater, R.layout.adapter_comment, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must come from the adapter_comment layout, because the result is cast to this
     * binding type.
     */
    public static CommentAdapterBinding bind(@NonNull View view) {
        return (CommentAdapterBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.adapter_comment);
    }
}
