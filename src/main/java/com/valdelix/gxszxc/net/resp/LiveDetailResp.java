/*
 * Maps the live-detail response on top of BaseResp's code and msg. data pairs the live room (id,
 * name, cover, push address, pushing flag, linked goods) with the host's user info, including
 * userId and userSig. CreateLiveActivity reads these after checking for code 1 and hands them to
 * the push screen.
 */
package com.valdelix.gxszxc.net.resp;

import com.valdelix.gxszxc.bean.GoodsBean;

import java.util.List;

/**
 * A live room with its host's user info.
 */
public class LiveDetailResp extends BaseResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private LiveBean live;
        private UserInfoBean user_info;
        /**
         * Typed as raw objects, so its entries are not mapped to any bean here.
         */
        private List<Object> hkList;

        public LiveBean getLive() {
            return live;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public List<Object> getHkList() {
            return hkList;
        }

        public static class LiveBean {
            private int id;
            private String name;
            private String thumb;
            /**
             * The stream push address, passed to the push screen together with userSig.
             */
            private String pushurl;
            /** 0 means the stream is not being pushed. */
            private int pushing;
            private List<GoodsBean> goods;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getThumb() {
                return thumb;
            }

            public String getPushurl() {
                return pushurl;
            }

            public int getPushing() {
                return pushing;
            }

            public List<GoodsBean> getGoods() {
                return goods;
            }
        }

        public static class UserInfoBean {
            private String userId;
            private String nickname;
            private String avatar;
            /**
             * Sent on unchanged, with userId, when the push screen is opened.
             */
            private String userSig;

            public String getUserId() {
                return userId;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getUserSig() {
                return userSig;
            }
        }
    }
}
