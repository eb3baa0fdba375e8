package com.valdelix.gxszxc.ui.base;

import androidx.databinding.ViewDataBinding;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

/**
 * View model of a BaseMVVMActivity. It reports back to the screen through the listener.
 */
public abstract class BaseActivityViewModel<L extends BaseListener> {

    protected String tag = getClass().getSimpleName();
    protected RxAppCompatActivity activity;
    protected ViewDataBinding binding;
    /**
     * This stays null until setListener is called. handleLogic runs inside onCreate, so set the
     * listener in initViewModel if the first load calls back.
     */
    protected L listener;

    public BaseActivityViewModel(RxAppCompatActivity activity, ViewDataBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * First load of the screen, called from the activity's initLogic.
     */
    public abstract void handleLogic();
}
