/*
 * Implements the comment row binding with a dirty-flag bitmask. setAdapterData and invalidateAll
 * set bits in mDirtyFlags and request a rebind. Later, executeBindings takes and clears those bits
 * under the object lock, then writes the row's content and its user's nickname into the two text
 * views. Bit 0x1 marks a new row and bit 0x2 a full invalidate, and either one runs the same text
 * update. The avatar and time views are mapped by id, but this binding never writes them.
 */
package com.valdelix.gxszxc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.BR;
import com.valdelix.gxszxc.R;

public class CommentAdapterBindingImpl extends CommentAdapterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by id fill slot 3 (avatar) and slot 4 (time). Slots 0 to 2 hold the root,
        // the nickname and the content, which are found by their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.comment_avatar, 3);
        sViewsWithIds.put(R.id.comment_time, 4);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CommentAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The number 5 is the size of the bindings array, one slot for each mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CommentAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that were used to locate these views during mapping.
        this.mboundView0.setTag(null);
        this.commentContent.setTag(null);
        this.commentNickname.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first pass writes the texts even before a row is set; with no row,
        // both texts are set to null and show empty.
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
            setAdapterData((com.valdelix.gxszxc.net.resp.CommentListResp.DataBean.ListRowsBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapterData(@Nullable com.valdelix.gxszxc.net.resp.CommentListResp.DataBean.ListRowsBean AdapterData) {
        this.mAdapterData = AdapterData;
        synchronized(this) {
            // The OR keeps a pending 0x2 bit and adds the row bit 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adapterData);
        // requestRebind queues executeBindings rather than running it at once, so several quick
        // sets lead to a single pass.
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
        java.lang.String adapterDataContent = null;
        com.valdelix.gxszxc.net.resp.CommentListResp.DataBean.ListRowsBean.UserBean adapterDataUser = null;
        java.lang.String adapterDataUserNickname = null;
        com.valdelix.gxszxc.net.resp.CommentListResp.DataBean.ListRowsBean adapterData = mAdapterData;

        // Mask 0x3 covers both bits. For example, the constructor leaves 0x2, and a setAdapterData
        // before the first pass makes it 0x3; both are non-zero, so the texts are read.
        if ((dirtyFlags & 0x3L) != 0) {

                if (adapterData != null) {
                    // read adapterData.content
                    adapterDataContent = adapterData.getContent();
                    // read adapterData.user
                    adapterDataUser = adapterData.getUser();
                }
                // A row without a user leaves the nickname null, so the view is cleared rather
                // than keeping the previous row's name.
                if (adapterDataUser != null) {
                    // read adapterData.user.nickname
                    adapterDataUserNickname = adapterDataUser.getNickname();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commentContent, adapterDataContent);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.commentNickname, adapterDataUserNickname);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapterData
        flag 1 (0x2L): null
    flag mapping end*/
}
