/*
 * Holds the four order values customerCode, outTradeNo, orderToken and amount as plain strings,
 * each with a getter and a setter. Nothing here checks or converts a value, so null or empty
 * strings pass through exactly as set.
 */
package com.valdelix.gxszxc.bean.pay;

/**
 * Order data handed to the WeChat pay mini program.
 */
public class WxDataBean {
    private String customerCode;
    private String outTradeNo;
    private String orderToken;
    private String amount;

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount stays a string; no number format or range is enforced.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
