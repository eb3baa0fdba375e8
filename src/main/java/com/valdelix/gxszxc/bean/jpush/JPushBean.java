package com.valdelix.gxszxc.bean.jpush;

/**
 * Push extras: the link to open and its type.
 */
public class JPushBean {
    private String permalink;
    /**
     * Kept as a string, and null when the extras omit it.
     */
    private String type;

    public String getPermalink() {
        return permalink;
    }

    public String getType() {
        return type;
    }
}
