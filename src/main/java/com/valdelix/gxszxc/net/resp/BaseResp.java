package com.valdelix.gxszxc.net.resp;

/**
 * Common response envelope: code 1 means success, msg explains a failure.
 */
public class BaseResp {
    private int code;
    /**
     * This is appended to the failure toast when code is not 1.
     */
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
