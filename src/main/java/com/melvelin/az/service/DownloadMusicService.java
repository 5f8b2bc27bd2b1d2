/*
 * Downloads a list of music files into a musics folder under the app's base path, and bound
 * clients reach it through a binder. The binder's startDownload builds a local path for each track
 * and skips tracks whose file already exists. For each remaining track it starts one DownloadTask,
 * keeps it in a map keyed by file name and attaches the shared completion listener.
 */
package com.melvelin.az.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lz.common.handler.DownloadTask;
import com.melvelin.az.AppConst;
import com.melvelin.az.model.ZnzMusic;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DownloadMusicService extends Service {

    /**
     * Keyed by file name, so a later track with the same name replaces the earlier entry.
     */
    HashMap<String, DownloadTask> downloadMap = new HashMap<>();

    public DownloadMusicService() {
    }

    private final DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public void complete(String key, boolean success) {

        }
    };
    DownloadMusicBinder binder = new DownloadMusicBinder();


    public class DownloadMusicBinder extends Binder {
        public void startDownload(List<ZnzMusic> list) {
            String path = AppConst.path + "musics/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            for (ZnzMusic music : list) {
                String url = music.getMusicUrl();
                // The tail of the URL from its last slash is both the map key and the file name; a
                // URL with no slash makes lastIndexOf return -1, and substring then throws.
                String fileName = url.substring(url.lastIndexOf("/"));
                String localPath = path + fileName;
                File file = new File(localPath);
                // Any existing file at this path, whatever its size, counts as downloaded and is
                // not fetched again.
                if (!file.exists()) {
                    DownloadTask downloadTask = new DownloadTask(fileName, url, localPath);
                    downloadTask.setDownloadListener(downloadListener);
                    downloadMap.put(fileName, downloadTask);
                    downloadTask.execute();
                }
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
