package com.valdelix.gxszxc.bean.pay;

/**
 * Order config sent by the H5 placeOrder call.
 */
public class YPLBean {
    /**
     * Kept as the string the page sent and not checked here.
     */
    private String payAmount;

    public String getPayAmount() {
        return payAmount;
    }
}
