package com.valdelix.gxszxc.response;

/**
 * App config response; only the menu entry type is referenced, in the fragments' setMenusBean.
 */
public class ConfigResponse {

    public static class DataBean {

        /**
         * This declares no fields. It only serves as the parameter type of setMenusBean.
         */
        public static class MenusBean {
        }
    }
}
