package com.valdelix.gxszxc.ui.home.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.gxszxc.response.ConfigResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the home tabs. Each tab receives EventBus events from onCreate to onDestroy, so every
 * subclass must declare at least one @Subscribe method.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public abstract void setMenusBean(ConfigResponse.DataBean.MenusBean menusBean);

    public abstract void setTabSelectWithId(int id);
}
