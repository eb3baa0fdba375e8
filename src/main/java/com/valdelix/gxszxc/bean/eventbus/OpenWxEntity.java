package com.valdelix.gxszxc.bean.eventbus;

import com.valdelix.gxszxc.bean.pay.WxDataBean;

/**
 * Asks HomeActivity to open the WeChat pay mini program with this order.
 */
public class OpenWxEntity {
    /**
     * Set the order before posting. Until then getWxDataBean() returns null.
     */
    private WxDataBean wxDataBean;

    public WxDataBean getWxDataBean() {
        return wxDataBean;
    }

    public void setWxDataBean(WxDataBean wxDataBean) {
        this.wxDataBean = wxDataBean;
    }
}
