package com.valdelix.gxszxc.bean;

import java.util.List;

/**
 * Share targets read from assets/local_data.json.
 */
public class LocalDataBean {
    /**
     * This is null when the JSON has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One share target. A key missing from the JSON leaves its field null.
     */
    public static class DataBean {
        private String name;
        /** Drawable name of the target's icon. */
        private String resourceName;

        public String getName() {
            return name;
        }

        public String getResourceName() {
            return resourceName;
        }
    }
}
