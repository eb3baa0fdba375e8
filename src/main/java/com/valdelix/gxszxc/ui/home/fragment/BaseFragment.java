package com.valdelix.gxszxc.ui.home.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

    /**
     * A link away from the app's own sites (https://*.example) opens with the system, so the page
     * never gets the tab's JavaScript bridge; returns false for the app's own pages.
     */
    protected boolean openOutside(String url) {
        // Uri.parse does not throw. A malformed url only yields a null host, which is opened
        // outside.
        Uri uri = Uri.parse(url);
        if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // If no app can open the link, it is dropped but still reported as handled.
            e.printStackTrace();
        }
        return true;
    }

    public abstract void setMenusBean(ConfigResponse.DataBean.MenusBean menusBean);

    public abstract void setTabSelectWithId(int id);
}
