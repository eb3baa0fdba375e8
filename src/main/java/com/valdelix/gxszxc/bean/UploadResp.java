package com.valdelix.gxszxc.bean;

/**
 * File upload result: the URL of the stored file.
 */
public class UploadResp {
    /**
     * data may be absent, so getData() can return null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
