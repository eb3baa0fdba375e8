// Stand-in for the in-house media picker's picture item
// (com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo); the picker is published nowhere.
package com.aeolou.digital.media.android.tmediapicke.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture picked from the device's MediaStore.
 */
public class PhotoInfo implements Parcelable {

    private final String data;

    public PhotoInfo(String data) {
        this.data = data;
    }

    /** The picture's file path. */
    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in.readString());
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
