package com.valdelix.gxszxc.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Screen whose content view is a data-binding layout. onCreate runs the hooks in this order:
 * beforeInitView, initView, initData, initLogic.
 */
public abstract class BaseDataBindingActivity<B extends ViewDataBinding> extends BaseActivity {

    protected String tag = getClass().getSimpleName();
    protected B dataBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before any hook, because getToolbar and the hooks reach views through
        // dataBinding.
        dataBinding = DataBindingUtil.setContentView(this, getLayoutId());
        // getToolbar is only called when this is true, so it may return null otherwise.
        if (isNeedToolbar()) {
            Toolbar toolbar = getToolbar();
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationOnClickListener(v -> finish());
            }
        }
        beforeInitView();
        initView();
        // initData receives the launch intent after initView, so the views already exist.
        initData(getIntent());
        initLogic();
    }

    /**
     * Whether getToolbar() is installed as the action bar, with a back arrow that finishes.
     */
    public abstract boolean isNeedToolbar();

    /**
     * Runs after the content view is bound, before initView.
     */
    public abstract void beforeInitView();

    public abstract void initView();

    public abstract void initData(Intent intent);

    public abstract void initLogic();

    public abstract int getLayoutId();

    public abstract Toolbar getToolbar();
}
