/*
 * Maps one page of a video's comments: data holds list_rows, and each row carries the comment
 * text, its update time and the commenting user's nickname and avatar. The beans expose only
 * getters, so they are read-only after parsing.
 */
package com.valdelix.gxszxc.net.resp;

import java.util.List;

/**
 * One page of a video's comments.
 */
public class CommentListResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * No default is set here, so it stays null unless the parsed response fills it.
         */
        private List<ListRowsBean> list_rows;

        public List<ListRowsBean> getList_rows() {
            return list_rows;
        }

        public static class ListRowsBean {
            private String content;
            /** Time of the comment in seconds. */
            private long updatetime;
            private UserBean user;

            public String getContent() {
                return content;
            }

            public long getUpdatetime() {
                return updatetime;
            }

            public UserBean getUser() {
                return user;
            }

            public static class UserBean {
                private String nickname;
                private String avatar;

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
