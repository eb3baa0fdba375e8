/*
 * Holds the name, id and channel type of a recommended channel inside nested static beans. The
 * outer classes carry no fields of their own, so the only data is in the innermost bean. Its
 * setters let an entry be filled or changed after parsing.
 */
package com.valdelix.gxszxc.net.resp;

/**
 * Channel data; only the recommended channel entry is used.
 */
public class ChannelDataResp {

    public static class DataBean {

        public static class RecommendedChannelsBean {
            private String name;
            private int id;
            private int channel_type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getChannel_type() {
                return channel_type;
            }

            public void setChannel_type(int channel_type) {
                this.channel_type = channel_type;
            }
        }
    }
}
