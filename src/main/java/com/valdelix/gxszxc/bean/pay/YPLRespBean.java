/*
 * Read-only holder for returnCode, outTradeNo and orderToken strings. It declares getters only, so
 * callers cannot change these values.
 */
package com.valdelix.gxszxc.bean.pay;

/**
 * Order created by the payment API.
 */
public class YPLRespBean {
    private String returnCode;
    private String outTradeNo;
    private String orderToken;

    public String getReturnCode() {
        return returnCode;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getOrderToken() {
        return orderToken;
    }
}
