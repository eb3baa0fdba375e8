package com.valdelix.gxszxc.bean;

import java.io.Serializable;

/**
 * Radio parameters from the H5 startBroadcast call; Serializable so it can travel in the service
 * Intent.
 */
public class BroadcastBean implements Serializable {
    /**
     * There are no setters, so each field keeps what the payload gave it, possibly null.
     */
    private String cover;
    private String title;
    private String url;

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
