package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载（不依赖 Glide）：网络和文件图片在后台线程解码，回到主线程显示。
 * 同一个 ImageView 只显示最后一次请求的图片，适用于列表复用。
 */
public class GlideUtil {
    private static final String tag = "GlideUtil";
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /** 每个 ImageView 最后一次请求的图片来源，只在主线程读写 */
    private static final Map<ImageView, Object> requests = new WeakHashMap<>();

    public interface CallBack {
        void onResourceReady(Drawable resource);

        void onResourceFail();
    }

    public static void load(Context context, ImageView imageView, String url) {
        loadUrl(imageView, url, null, false);
    }

    public static void load(Context context, ImageView imageView, int resId) {
        requests.remove(imageView);
        imageView.setImageResource(resId);
    }

    public static void load(Context context, ImageView imageView, File file) {
        loadWithCallBack(context, imageView, file, null);
    }

    /**
     * 圆角图片（居中裁剪），radius 单位 px
     */
    public static void loadRound(Context context, ImageView imageView, String url, int radius) {
        loadUrl(imageView, url, radii(radius, radius, radius, radius), true);
    }

    /**
     * 四个角分别设置圆角（居中裁剪），单位 dp，顺序：左上、右上、左下、右下
     */
    public static void load4dRadius(Context context, ImageView imageView, String url,
                                    int topLeft, int topRight, int bottomLeft, int bottomRight) {
        loadUrl(imageView, url, dpRadii(context, topLeft, topRight, bottomLeft, bottomRight), true);
    }

    /**
     * 同 load4dRadius，但完整显示图片（不裁剪）
     */
    public static void load4dRadiusFit(Context context, ImageView imageView, String url,
                                       int topLeft, int topRight, int bottomLeft, int bottomRight) {
        loadUrl(imageView, url, dpRadii(context, topLeft, topRight, bottomLeft, bottomRight), false);
    }

    public static void loadGif(Context context, ImageView imageView, int resId) {
        load(context, imageView, resId);
    }

    /**
     * 加载本地图片，成功/失败（含 file 为 null）时回调 callBack（可为 null）
     */
    public static void loadWithCallBack(Context context, ImageView imageView, File file, CallBack callBack) {
        requests.put(imageView, file);
        executor.execute(() -> {
            Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (requests.get(imageView) != file) {
                    return;
                }
                requests.remove(imageView);
                if (bitmap == null) {
                    if (callBack != null) {
                        callBack.onResourceFail();
                    }
                    return;
                }
                Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
                imageView.setImageDrawable(drawable);
                if (callBack != null) {
                    callBack.onResourceReady(drawable);
                }
            });
        });
    }

    /**
     * 下载 url 到 out，失败时抛出异常。需在后台线程调用。
     */
    public static void saveImage(Context context, String url, File out) throws IOException {
        try (InputStream in = new URL(url).openStream(); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    /**
     * 后台下载解码，主线程显示；radii 不为 null 时按 ImageView 尺寸裁剪/缩放后加圆角。
     */
    private static void loadUrl(ImageView imageView, String url, float[] radii, boolean centerCrop) {
        requests.put(imageView, url);
        imageView.setImageDrawable(null);
        executor.execute(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                LogUtil.e(tag, "load failed: " + url, e);
                return;
            }
            if (bitmap == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (requests.get(imageView) != url) {
                    return;
                }
                requests.remove(imageView);
                imageView.setImageBitmap(radii == null ? bitmap : round(bitmap, radii, centerCrop,
                        imageView.getWidth(), imageView.getHeight()));
            });
        });
    }

    /**
     * 把 src 画到目标尺寸（居中裁剪填满，或完整缩放进去）并裁出圆角。目标尺寸未知（0）时用原图尺寸。
     */
    private static Bitmap round(Bitmap src, float[] radii, boolean centerCrop, int width, int height) {
        if (width <= 0 || height <= 0) {
            width = src.getWidth();
            height = src.getHeight();
        }
        float scaleX = (float) width / src.getWidth();
        float scaleY = (float) height / src.getHeight();
        float scale = centerCrop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        if (!centerCrop) {
            width = Math.round(src.getWidth() * scale);
            height = Math.round(src.getHeight() * scale);
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - src.getWidth() * scale) / 2, (height - src.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawPath(path, paint);
        return out;
    }

    /** Path.addRoundRect 的顺序：左上、右上、右下、左下，每个角 x/y 两个值 */
    private static float[] radii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        return new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    private static float[] dpRadii(Context context, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        return radii(PixelUtil.dip2px(context, topLeft), PixelUtil.dip2px(context, topRight),
                PixelUtil.dip2px(context, bottomLeft), PixelUtil.dip2px(context, bottomRight));
    }
}
