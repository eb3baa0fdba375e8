package com.valdelix.gxszxc.net.resp;

/**
 * Hot-news float button: its image and the page it opens.
 */
public class FloatViewDataResp {
    /**
     * This does not extend BaseResp, so no success code is parsed.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
