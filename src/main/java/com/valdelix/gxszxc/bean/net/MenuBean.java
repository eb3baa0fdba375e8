/*
 * Holds the menu config as a list of tab entries, each with its channel pages, and each page with
 * optional sub-channels. Only the two channel types, PagesBean and NextListBean, implement
 * Parcelable; the outer menu and tab entries do not. Each channel type reads from a Parcel in
 * exactly the order it writes: id, name, target and then the sub-list for a page, and name then
 * target for a sub-channel. Changing one side without the other shifts every later read.
 */
package com.valdelix.gxszxc.bean.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Menu config: each entry holds the channel pages of one tab.
 */
public class MenuBean {
    /**
     * Getters return the stored list itself, so a caller that edits it changes this object.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<PagesBean> pages;

        public List<PagesBean> getPages() {
            return pages;
        }

        /**
         * One channel; Parcelable so fragments and ChannelDataActivity can pass it in Bundles and
         * Intents.
         */
        public static class PagesBean implements Parcelable {
            private int id;
            private String name;
            /** Page URL, absolute or relative to the H5 host. */
            private String target;
            private List<NextListBean> next_list;

            public PagesBean() {
            }

            /**
             * Reads in the same order that writeToParcel writes; a mismatch makes every later
             * field read the wrong bytes.
             */
            protected PagesBean(Parcel in) {
                id = in.readInt();
                name = in.readString();
                target = in.readString();
                // A null list written by writeTypedList comes back as null, so next_list keeps its
                // null state through a Parcel.
                next_list = in.createTypedArrayList(NextListBean.CREATOR);
            }

            /**
             * Parcel and Bundle readers rebuild a page through this creator; Parcelable requires
             * the field to be named CREATOR.
             */
            public static final Creator<PagesBean> CREATOR = new Creator<PagesBean>() {
                @Override
                public PagesBean createFromParcel(Parcel in) {
                    return new PagesBean(in);
                }

                @Override
                public PagesBean[] newArray(int size) {
                    return new PagesBean[size];
                }
            };

            /**
             * No file descriptors are written, so no content flags are reported.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(name);
                dest.writeString(target);
                // Each sub-channel writes itself through its own writeToParcel, so NextListBean's
                // order must match its Parcel constructor.
                dest.writeTypedList(next_list);
            }

            public int getId() {
                return id;
            }

            /**
             * Only id and name have setters; target and next_list are set only by the Parcel
             * constructor or by field-level population.
             */
            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public String getTarget() {
                return target;
            }

            public List<NextListBean> getNext_list() {
                return next_list;
            }

            /**
             * A sub-channel of a page.
             */
            public static class NextListBean implements Parcelable {
                private String name;
                private String target;

                public NextListBean() {
                }

                /**
                 * The order is name then target, matching writeToParcel below.
                 */
                protected NextListBean(Parcel in) {
                    name = in.readString();
                    target = in.readString();
                }

                public static final Creator<NextListBean> CREATOR = new Creator<NextListBean>() {
                    @Override
                    public NextListBean createFromParcel(Parcel in) {
                        return new NextListBean(in);
                    }

                    @Override
                    public NextListBean[] newArray(int size) {
                        return new NextListBean[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(name);
                    dest.writeString(target);
                }

                public String getName() {
                    return name;
                }

                public String getTarget() {
                    return target;
                }
            }
        }
    }
}
