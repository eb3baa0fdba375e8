package com.valdelix.gxszxc.bean.eventbus;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * A web video left full screen: HomeActivity removes the view, then tells the callback.
 */
public class VideoCloseFullScreenEvent {
    private View view;
    /**
     * Set this together with the view before posting. HomeActivity calls it only after removing
     * the view.
     */
    private IX5WebChromeClient.CustomViewCallback callback;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Invoke only after the view has left the layout, matching the order in the class comment.
     */
    public IX5WebChromeClient.CustomViewCallback getCallback() {
        return callback;
    }

    public void setCallback(IX5WebChromeClient.CustomViewCallback callback) {
        this.callback = callback;
    }
}
