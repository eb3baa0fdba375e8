package com.valdelix.gxszxc.manager;

import android.app.Activity;

import com.valdelix.gxszxc.ui.web.WebActivity;

/**
 * Login entry. The operator one-key sign-in is not available here, so it always opens the login
 * page; the page hands the token back through the JS bridge (getSsoToken).
 */
public class OneKeyLoginManager {

    private static class SingleHolder {
        private final static OneKeyLoginManager instance = new OneKeyLoginManager();
    }

    public static OneKeyLoginManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * activity is only the context that starts the page. The login result comes back through the
     * page, not from this call.
     */
    public void init(Activity activity, String redirectUrl) {
        WebActivity.startWebActivity(activity, redirectUrl, true);
    }
}
