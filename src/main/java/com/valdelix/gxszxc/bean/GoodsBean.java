package com.valdelix.gxszxc.bean;

/**
 * A goods item attached to a video or a live: image, page URL and price.
 */
public class GoodsBean {
    private String gimg;
    private String gurl;
    /**
     * The price stays the string that was sent and is never parsed.
     */
    private String gprice;

    public String getGimg() {
        return gimg;
    }

    public String getGurl() {
        return gurl;
    }

    public String getGprice() {
        return gprice;
    }
}
