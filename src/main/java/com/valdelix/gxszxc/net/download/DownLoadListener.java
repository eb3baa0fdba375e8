/*
 * Callbacks for one download: start with total length, percent progress, saved path, or failure
 * message.
 */
package com.valdelix.gxszxc.net.download;

public interface DownLoadListener {

    void startDownload(long contentLength);

    void onProgress(int progress);

    void finishDownLoad(String path);

    void onFail(String errMsg);
}
