package com.valdelix.gxszxc.net.resp;

/**
 * Collect result; data is the new collect id as a string.
 */
public class CollectGoodsResp extends BaseResp {
    /**
     * This is kept as a string, while ListBean.collect_id is an int.
     */
    private String data;

    public String getData() {
        return data;
    }
}
