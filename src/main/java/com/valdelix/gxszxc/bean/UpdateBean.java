package com.valdelix.gxszxc.bean;

/**
 * Latest app version from the update check.
 */
public class UpdateBean {
    /**
     * This is null when the response has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 1 means the update is forced. */
        private int is_forced;
        private String version;
        private String subject;
        /** APK download URL. */
        private String url;

        /**
         * Compare with 1. A missing field leaves the int default 0, which is not forced.
         */
        public int getIs_forced() {
            return is_forced;
        }

        public String getVersion() {
            return version;
        }

        public String getSubject() {
            return subject;
        }

        public String getUrl() {
            return url;
        }
    }
}
