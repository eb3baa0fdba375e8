/*
 * Base RecyclerView adapter that inflates getLayoutId() through data binding and sets each row's
 * item as the adapterData variable. It then lets the subclass finish binding before pending
 * bindings run. Subclasses supply the ViewHolder, the layout and the per-row binding.
 */
package com.valdelix.gxszxc.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gxszxc.BR;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * RecyclerView adapter over a data-binding row layout. Each row gets its item as "adapterData".
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, B extends ViewDataBinding, D> extends RecyclerView.Adapter<VH> {

    /**
     * Weak so that the adapter does not keep a finished screen alive.
     */
    protected WeakReference<Context> mContext;
    /**
     * Held by reference rather than copied, so changes to the caller's list show up after notify
     * calls; it must not be null because getItemCount calls size().
     */
    protected List<D> data;

    public BaseAdapter(Context context, List<D> data) {
        this.mContext = new WeakReference<>(context);
        this.data = data;
    }

    public abstract VH getViewHolder(View view);

    public abstract void onBindViewHolder(B dataBinding, int position);

    public abstract int getLayoutId();

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return getViewHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        B binding = DataBindingUtil.getBinding(holder.itemView);
        binding.setVariable(BR.adapterData, data.get(position));
        onBindViewHolder(binding, position);
        // Applies bindings now rather than on the next frame, so the row has its final content
        // before layout.
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
