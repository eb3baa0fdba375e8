package com.valdelix.gxszxc.bean.eventbus;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * A web video entered full screen: HomeActivity shows its custom view.
 */
public class VideoFullScreenEvent {
    /**
     * The full-screen view from the web engine. Set it before posting so HomeActivity has
     * something to show.
     */
    private View view;
    private IX5WebChromeClient.CustomViewCallback callback;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setCallback(IX5WebChromeClient.CustomViewCallback callback) {
        this.callback = callback;
    }
}
