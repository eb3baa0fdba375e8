package com.valdelix.gxszxc.ui.base;

import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.BR;

/**
 * Data-binding screen driven by a view model: the model is created and bound as "vMode" before
 * initView, and its handleLogic runs as the screen's logic.
 */
public abstract class BaseMVVMActivity<VM extends BaseActivityViewModel<?>, B extends ViewDataBinding> extends BaseDataBindingActivity<B> {

    protected VM viewModel;

    /**
     * Must assign viewModel.
     */
    public abstract void initViewModel();

    @Override
    public void beforeInitView() {
        initViewModel();
        // The model is bound before initView, so the layout's vMode expressions see it from the
        // start.
        dataBinding.setVariable(BR.vMode, viewModel);
    }

    @Override
    public void initLogic() {
        // This runs last in onCreate, after initData.
        viewModel.handleLogic();
    }
}
