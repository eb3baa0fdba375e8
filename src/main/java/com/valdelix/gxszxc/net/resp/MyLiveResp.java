package com.valdelix.gxszxc.net.resp;

/**
 * The user's own live, if any (id > 0).
 */
public class MyLiveResp extends BaseResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int field defaults to 0, and 0 counts as no live.
         */
        private int id;

        public int getId() {
            return id;
        }
    }
}
