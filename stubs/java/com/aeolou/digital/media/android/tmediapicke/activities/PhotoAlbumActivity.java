// Stand-in for the in-house media picker's picture album
// (com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity); published nowhere.
package com.aeolou.digital.media.android.tmediapicke.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;

/**
 * Picks pictures; returns ArrayList&lt;PhotoInfo&gt; under "photo".
 */
public class PhotoAlbumActivity extends AlbumActivity {

    @Override
    Uri contentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    String[] columns() {
        return new String[]{MediaStore.MediaColumns.DATA};
    }

    @Override
    Parcelable read(Cursor cursor) {
        return new PhotoInfo(cursor.getString(0));
    }

    @Override
    String pathOf(Parcelable item) {
        return ((PhotoInfo) item).getData();
    }

    @Override
    String resultKey() {
        return "photo";
    }
}
