/*
 * Maps one page of linkable goods on top of BaseResp. Each ListBean is one SKU that can travel
 * between screens through a Parcel, so writeToParcel and the Parcel constructor must read and
 * write the same nine fields in the same order. The setters for collect state and selection let
 * screens change an entry after parsing. CreateLiveActivity receives the picked entries as a
 * parcelable list.
 */
package com.valdelix.gxszxc.net.resp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of goods that can be linked to a video.
 */
public class RelatedCommodityResp extends BaseResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One goods SKU; Parcelable so the picked ones can be returned in an Intent.
         */
        public static class ListBean implements Parcelable {
            private int goods_id;
            private int sku_id;
            private int site_id;
            private String sku_name;
            private String sku_image;
            private String discount_price;
            /** 1 means collected, 0 not. */
            private int is_collect;
            /** -1 means no collect record. */
            private int collect_id;
            /** 1 means picked in the list. */
            private int is_selected;

            /**
             * Needed alongside the Parcel constructor so the bean can be created with no
             * arguments.
             */
            public ListBean() {
            }

            /**
             * Reads fields in exactly the order writeToParcel writes them: three ints, three
             * strings, three ints. A new field must go at the same position in both methods, or
             * every later field is read from the wrong slot.
             */
            protected ListBean(Parcel in) {
                goods_id = in.readInt();
                sku_id = in.readInt();
                site_id = in.readInt();
                sku_name = in.readString();
                sku_image = in.readString();
                discount_price = in.readString();
                is_collect = in.readInt();
                collect_id = in.readInt();
                is_selected = in.readInt();
            }

            /**
             * Lets Intent.getParcelableArrayListExtra rebuild ListBean entries; Parcel finds it
             * only as a public static field under this name.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };

            @Override
            public int describeContents() {
                // No file descriptors are written, so no special content flags are reported.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order here defines the layout that the Parcel constructor reads back.
                dest.writeInt(goods_id);
                dest.writeInt(sku_id);
                dest.writeInt(site_id);
                dest.writeString(sku_name);
                dest.writeString(sku_image);
                dest.writeString(discount_price);
                dest.writeInt(is_collect);
                dest.writeInt(collect_id);
                dest.writeInt(is_selected);
            }

            public int getGoods_id() {
                return goods_id;
            }

            public int getSku_id() {
                return sku_id;
            }

            public int getSite_id() {
                return site_id;
            }

            public String getSku_name() {
                return sku_name;
            }

            public String getSku_image() {
                return sku_image;
            }

            public String getDiscount_price() {
                return discount_price;
            }

            public int getIs_collect() {
                return is_collect;
            }

            public void setIs_collect(int is_collect) {
                this.is_collect = is_collect;
            }

            public int getCollect_id() {
                return collect_id;
            }

            public void setCollect_id(int collect_id) {
                this.collect_id = collect_id;
            }

            public int getIs_selected() {
                return is_selected;
            }

            public void setIs_selected(int is_selected) {
                // Also written to the parcel, so the receiving screen sees the picked state.
                this.is_selected = is_selected;
            }
        }
    }
}
