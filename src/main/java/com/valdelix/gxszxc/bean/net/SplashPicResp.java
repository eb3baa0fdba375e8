package com.valdelix.gxszxc.bean.net;

import java.util.List;

/**
 * Splash ad pictures, each with its display time.
 */
public class SplashPicResp {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String img_path;
        /** Display time in seconds, as a decimal string. */
        private String duration;

        public String getImg_path() {
            return img_path;
        }

        /**
         * The value is not parsed. For example, "2.5" means 2.5 seconds, and callers must cope
         * with null or malformed text.
         */
        public String getDuration() {
            return duration;
        }
    }
}
