// Stand-in for the in-house media picker's video album
// (com.aeolou.digital.media.android.tmediapicke.activities.VideoAlbumActivity); published nowhere.
package com.aeolou.digital.media.android.tmediapicke.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.aeolou.digital.media.android.tmediapicke.models.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks videos; returns ArrayList&lt;VideoInfo&gt; under "video". A picked video's cover frame is
 * written as a JPEG into the cache dir (the file stays absent when no frame can be read).
 */
public class VideoAlbumActivity extends AlbumActivity {

    @Override
    Uri contentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    String[] columns() {
        return new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION};
    }

    @Override
    Parcelable read(Cursor cursor) {
        String path = cursor.getString(0);
        File thumb = new File(getCacheDir(), new File(path).getName() + ".jpg");
        return new VideoInfo(path, cursor.getLong(1), thumb.getAbsolutePath());
    }

    @Override
    String pathOf(Parcelable item) {
        return ((VideoInfo) item).getData();
    }

    @Override
    String resultKey() {
        return "video";
    }

    @Override
    void onPicked(Parcelable item) {
        VideoInfo video = (VideoInfo) item;
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getData(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(video.getThumbnailsData())) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
