package com.valdelix.gxszxc.bean.eventbus;

/**
 * APK download progress in percent, posted by DownLoadService.
 */
public class DownloadProgressEvent {
    /**
     * The field is final, so each progress step posts a new event.
     */
    private final int progress;

    public DownloadProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
