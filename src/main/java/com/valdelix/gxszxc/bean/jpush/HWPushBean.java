package com.valdelix.gxszxc.bean.jpush;

/**
 * Huawei push payload from the intent data; the extras sit under n_extras.
 */
public class HWPushBean {
    /**
     * The field name must match the n_extras key for the parser to fill it.
     */
    private JPushBean n_extras;

    public JPushBean getN_extras() {
        return n_extras;
    }
}
