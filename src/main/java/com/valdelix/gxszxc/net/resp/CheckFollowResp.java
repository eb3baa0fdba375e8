package com.valdelix.gxszxc.net.resp;

/**
 * Whether the user follows a ronghehao account.
 */
public class CheckFollowResp {
    /**
     * This does not extend BaseResp, so no code or msg comes with this response.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 0 means not followed. */
        private int is_subscribe;

        public int getIs_subscribe() {
            return is_subscribe;
        }
    }
}
