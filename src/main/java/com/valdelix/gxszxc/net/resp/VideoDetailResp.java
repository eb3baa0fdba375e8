/*
 * Maps one page of the short-video feed. data holds list_rows, and each row is a video entry with
 * a title, a description, section ids, a like flag and an info block. The info block holds the
 * counts, the publishing account, the video address and the linked goods. Only is_like, like_num,
 * share_num and the local preload flag have setters, so these are the only values that can be
 * changed in place after parsing.
 */
package com.valdelix.gxszxc.net.resp;

import com.valdelix.gxszxc.bean.GoodsBean;

import java.util.List;

/**
 * One page of the short-video feed.
 */
public class VideoDetailResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * No default is set here, so it stays null unless the parsed page fills it.
         */
        private List<ListRowsBean> list_rows;

        public List<ListRowsBean> getList_rows() {
            return list_rows;
        }

        public static class ListRowsBean {
            private int infoid;
            private int section_id;
            private int section_content_id;
            private String title;
            private String description;
            /** 1 means liked by the user. */
            private int is_like;
            private InfoBean info;
            /** Set locally once the video has been handed to the preloader. */
            private boolean preload;

            public int getInfoid() {
                return infoid;
            }

            public int getSection_id() {
                return section_id;
            }

            public int getSection_content_id() {
                return section_content_id;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public int getIs_like() {
                return is_like;
            }

            public void setIs_like(int is_like) {
                this.is_like = is_like;
            }

            public InfoBean getInfo() {
                return info;
            }

            /**
             * Starts false for every parsed row because a boolean field defaults to false.
             * isPreload and setPreload form a flag that a caller can test before handing the row
             * to the preloader and set afterwards.
             */
            public boolean isPreload() {
                return preload;
            }

            public void setPreload(boolean preload) {
                this.preload = preload;
            }

            /**
             * The nested payload of a row: counters, ronghehao_id with its account bean, the video
             * bean and the goods list.
             */
            public static class InfoBean {
                private int id;
                private String thumb;
                private int comment_num;
                private int like_num;
                private int share_num;
                private int ronghehao_id;
                private RonghehaoBean ronghehao;
                private VideoBean video;
                /**
                 * Uses the shared GoodsBean type, the same one LiveDetailResp uses for a live's
                 * goods.
                 */
                private List<GoodsBean> goods;

                public int getId() {
                    return id;
                }

                public String getThumb() {
                    return thumb;
                }

                public int getComment_num() {
                    return comment_num;
                }

                public int getLike_num() {
                    return like_num;
                }

                public void setLike_num(int like_num) {
                    this.like_num = like_num;
                }

                public int getShare_num() {
                    return share_num;
                }

                public void setShare_num(int share_num) {
                    this.share_num = share_num;
                }

                public int getRonghehao_id() {
                    return ronghehao_id;
                }

                public RonghehaoBean getRonghehao() {
                    return ronghehao;
                }

                public VideoBean getVideo() {
                    return video;
                }

                public List<GoodsBean> getGoods() {
                    return goods;
                }

                /**
                 * The account that published the video.
                 */
                public static class RonghehaoBean {
                    /**
                     * Image and name of the publishing account, read-only here.
                     */
                    private String image;
                    private String name;

                    public String getImage() {
                        return image;
                    }

                    public String getName() {
                        return name;
                    }
                }

                /**
                 * Wraps the playable address in its own object, so reaching it takes
                 * info.getVideo().getVideo().
                 */
                public static class VideoBean {
                    private String video;

                    public String getVideo() {
                        return video;
                    }
                }
            }
        }
    }
}
