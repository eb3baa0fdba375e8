// Stand-in for the in-house media picker's video item
// (com.aeolou.digital.media.android.tmediapicke.models.VideoInfo); the picker is published nowhere.
package com.aeolou.digital.media.android.tmediapicke.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video picked from the device's MediaStore.
 */
public class VideoInfo implements Parcelable {

    private final String data;
    private final long duration;
    private final String thumbnailsData;

    public VideoInfo(String data, long duration, String thumbnailsData) {
        this.data = data;
        this.duration = duration;
        this.thumbnailsData = thumbnailsData;
    }

    /** The video's file path. */
    public String getData() {
        return data;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** Path of a JPEG cover frame. */
    public String getThumbnailsData() {
        return thumbnailsData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeLong(duration);
        dest.writeString(thumbnailsData);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in.readString(), in.readLong(), in.readString());
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
