/*
 * Streams a file over HTTP with Retrofit and RxJava, writes it to a local path, and reports start,
 * whole-percent progress, completion or failure to one Listener. download fetches on an IO thread
 * and writeFile copies the body on a computation thread. Only after that copy does onNext or
 * onError reach the listener, on the main thread. So startDownload and onProgress are called from
 * the computation thread, while finishDownLoad and onFail come from the main thread.
 */
package com.valdelix.gxszxc.net.download;

import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownLoadLoader {
    private final String tag = this.getClass().getSimpleName();

    private final Retrofit retrofit;
    /**
     * Seconds, applied only to connecting; the read timeout is left at OkHttp's default.
     */
    private static final int DEFAULT_TIME_OUT = 15;
    private final DownloadService downloadService;
    private final Listener downLoadListener;

    public interface DownloadService {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    public interface Listener {
        void startDownload(long contentLength);

        void onProgress(int progress);

        void finishDownLoad(String path);

        void onFail(String errMsg);
    }

    public DownLoadLoader(Listener listener) {
        this.downLoadListener = listener;
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .build();
        // Retrofit's builder requires a base URL, but the full URL passed through @Url replaces
        // it, so downloads can come from any host.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("https://download.example/")
                .build();
        downloadService = retrofit.create(DownloadService.class);
    }

    /**
     * The subscription is not kept, so a running download cannot be cancelled here. When writeFile
     * finds a complete file it skips the copy, yet onNext still reports finishDownLoad, with no
     * startDownload before it.
     */
    public void download(String apkUrl, String path) {
        downloadService.download(apkUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnNext((responseBody) -> {
                    writeFile(path, responseBody);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        if (downLoadListener != null) {
                            downLoadListener.finishDownLoad(path);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (downLoadListener != null) {
                            downLoadListener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Treats an existing file whose size equals the Content-Length as already downloaded. An
     * unknown length is -1, which no file size matches, so the file is rewritten; the percentage
     * then comes out negative and no progress is ever reported.
     */
    private void writeFile(String path, ResponseBody responseBody) throws IOException {
        File file = new File(path);
        if (file.exists() && file.length() == responseBody.contentLength()) {
            responseBody.close();
            return;
        }
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        InputStream is = null;
        try {
            long totalSize = responseBody.contentLength();
            is = responseBody.byteStream();
            fos = new FileOutputStream(file);

            // Called without the null check used for onProgress, so the listener given to the
            // constructor must not be null.
            downLoadListener.startDownload(totalSize);
            byte[] buffer = new byte[1024];
            int len;
            long sum = 0;
            int percentage = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                sum += len;
                // Whole percent, truncated. With totalSize 2500 and full 1024-byte reads, the
                // first read gives 102400/2500 = 40 and the second, at 2048 bytes, gives 81.
                // Multiplying in long keeps large files from overflowing before the division.
                int current = (int) (sum * 100 / totalSize);
                // only report when the percentage actually changes
                if (current > 0 && current != percentage) {
                    Log.i(tag, "progress=" + current);
                    if (downLoadListener != null) {
                        downLoadListener.onProgress(current);
                    }
                }
                percentage = current;
            }
        } catch (Exception e) {
            // onError reports it, and no finishDownLoad follows a partial file
            throw new IOException("write file fail", e);
        } finally {
            // Runs whether copying succeeded or not. A close failure thrown here replaces any
            // exception from the try block.
            try {
                is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                throw new IOException("close file fail", e);
            }
        }
    }
}
