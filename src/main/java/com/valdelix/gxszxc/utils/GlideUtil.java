/*
 * Thin wrappers over Glide that load a URL, resource, GIF or file into an ImageView. Some variants
 * crop or fit the image and round its corners, one reports the load result through CallBack, and
 * one downloads a URL and copies it to a file. Corner radii in dp are converted to px by corners,
 * which also reorders them into the order Glide expects.
 */
package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载，基于 Glide
 */
public class GlideUtil {

    /**
     * Lets callers react to loadWithCallBack without depending on Glide's RequestListener types.
     */
    public interface CallBack {
        void onResourceReady(Drawable resource);

        void onResourceFail();
    }

    public static void load(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void load(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void load(Context context, ImageView imageView, File file) {
        Glide.with(context).load(file).into(imageView);
    }

    /**
     * 圆角图片（居中裁剪），radius 单位 px
     */
    public static void loadRound(Context context, ImageView imageView, String url, int radius) {
        // Cropping comes first, so the rounded corners sit on the cropped frame rather than on the
        // original image's edges.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    /**
     * 四个角分别设置圆角（居中裁剪），单位 dp，顺序：左上、右上、左下、右下
     */
    public static void load4dRadius(Context context, ImageView imageView, String url,
                                    int topLeft, int topRight, int bottomLeft, int bottomRight) {
        Glide.with(context).load(url).transform(new CenterCrop(),
                corners(context, topLeft, topRight, bottomLeft, bottomRight)).into(imageView);
    }

    /**
     * 同 load4dRadius，但完整显示图片（不裁剪）
     */
    public static void load4dRadiusFit(Context context, ImageView imageView, String url,
                                       int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // FitCenter keeps the whole image, so the corners are rounded on the scaled image, which
        // may be smaller than the view.
        Glide.with(context).load(url).transform(new FitCenter(),
                corners(context, topLeft, topRight, bottomLeft, bottomRight)).into(imageView);
    }

    public static void loadGif(Context context, ImageView imageView, int resId) {
        Glide.with(context).asGif().load(resId).into(imageView);
    }

    /**
     * 加载本地图片，成功/失败（含 file 为 null）时回调 callBack
     */
    public static void loadWithCallBack(Context context, ImageView imageView, File file, CallBack callBack) {
        // Both methods return false, so Glide still shows the image, or its failure state, in
        // imageView after the callback runs.
        Glide.with(context).load(file).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                callBack.onResourceFail();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                callBack.onResourceReady(resource);
                return false;
            }
        }).into(imageView);
    }

    /**
     * 下载 url 到 out，失败时抛出异常。需在后台线程调用。
     */
    public static void saveImage(Context context, String url, File out) throws IOException {
        File file;
        try {
            // submit().get() blocks until Glide has the file in its cache, which is why this
            // method must not run on the main thread.
            file = Glide.with(context).downloadOnly().load(url).submit().get();
        } catch (ExecutionException | InterruptedException e) {
            // Failure and interruption both reach the caller as IOException, which keeps the
            // method to a single checked exception.
            throw new IOException(e);
        }
        // Copies Glide's cached file into out in 8 KB chunks. try-with-resources closes both
        // streams even when a read or write fails.
        try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    /** Glide 的顺序：左上、右上、右下、左下 */
    private static GranularRoundedCorners corners(Context context, int topLeft, int topRight,
                                                  int bottomLeft, int bottomRight) {
        // Callers pass top-left, top-right, bottom-left, bottom-right, while Glide takes the
        // bottom pair in reverse. For example, (4, 4, 0, 1) becomes (4, 4, 1, 0) before conversion
        // to px.
        return new GranularRoundedCorners(PixelUtil.dip2px(context, topLeft), PixelUtil.dip2px(context, topRight),
                PixelUtil.dip2px(context, bottomRight), PixelUtil.dip2px(context, bottomLeft));
    }
}
