/*
 * Turns DownloadTool's three callbacks into a single pass/fail call tagged with this task's key,
 * so one listener can tell several tasks apart. Progress is dropped, and only the end result
 * reaches the listener. The listener should be set before the download ends.
 */
package com.lz.common.handler;

import com.lz.common.tools.DownloadTool;

import java.io.File;

/**
 * One download of url to savePath, reported by key when it ends (on a worker thread).
 */
public class DownloadTask {
    private final String key;
    private final String url;
    private final String savePath;
    /**
     * Read only when the download ends, so it can be set or replaced after execute until then.
     * While null, the result is dropped.
     */
    private DownloadListener downloadListener;

    public interface DownloadListener {
        void complete(String key, boolean success);
    }

    public DownloadTask(String key, String url, String savePath) {
        this.key = key;
        this.url = url;
        this.savePath = savePath;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void execute() {
        File file = new File(savePath);
        // savePath is split into its folder and file name, because DownloadTool takes them
        // separately.
        DownloadTool.get().download(url, file.getParent(), file.getName(), new DownloadTool.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                if (downloadListener != null) {
                    downloadListener.complete(key, true);
                }
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onFailed(Exception e) {
                if (downloadListener != null) {
                    downloadListener.complete(key, false);
                }
            }
        });
    }
}
