package com.valdelix.gxszxc.bean;

import android.graphics.Bitmap;

/**
 * Share content sent by an H5 page as JSON.
 */
public class ShareContentBean {
    private String url;
    private String title;
    private String thumbUrl;
    private String shareObjectDesc;
    /** Downloaded thumbnail; transient so Gson leaves it out. */
    private transient Bitmap thumbBitmap;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getShareObjectDesc() {
        return shareObjectDesc;
    }

    /**
     * This is the only setter. The bitmap is filled in after parsing, once the image at thumbUrl
     * has been fetched.
     */
    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }
}
