/*
 * Keeps the app's music catalogue and a single MediaPlayer in one shared instance. getSingleton
 * fills four fixed music types on first creation, and http2GetAllList replaces the track list from
 * the server and notifies the registered listener. playMusic plays lastMusic from its saved file
 * when present; otherwise it streams the track's URL while downloadMusic fetches a copy. An
 * unknown playback error also starts a download. pauseMusic and stopMusic act on the player only
 * while it is playing.
 */
package com.melvelin.az;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lz.common.handler.DownloadTask;
import com.lz.common.tools.OkHttpTool;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.ZnzMusic;
import com.melvelin.az.model.ZnzMusicType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicManager {
    private final  String TAG="MusicManager";
    /**
     * Declared volatile, as the double-checked lock in getSingleton requires.
     */
    private volatile static MusicManager instance;

    private MusicManager() {

    }

    /**
     * 音乐列表
     */
    public List<ZnzMusic> musicListAll = new ArrayList<>();
    public List<ZnzMusicType> musicTypeList = new ArrayList<>();
    /**
     * lastMusic is the chosen track. playMusic is the track handed to the player, and stopMusic
     * clears it.
     */
    public ZnzMusic lastMusic;
    public ZnzMusic playMusic;
    public ZnzMusicType lastMusicType;

    public static MusicManager getSingleton() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                    instance.generateMusicTypeList();
                }
            }
        }
        return instance;
    }
MusicListRequestListener musicListRequestListener;

    public MusicListRequestListener getMusicListRequestListener() {
        return musicListRequestListener;
    }

    public void setMusicListRequestListener(MusicListRequestListener musicListRequestListener) {
        this.musicListRequestListener = musicListRequestListener;
    }

    public void http2GetAllList(Activity activity) {
        OkHttpTool.jsonGet(new JSONObject(), "/musicConfig/getByType", activity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String json, OkHttpTool.ResultType resultType, String msg) {
                // Any result other than success leaves the list unchanged and the listener
                // uncalled.
                if (resultType == OkHttpTool.ResultType.success) {
                    CommonResponse<List<ZnzMusic>> commonResponse = JSONObject.parseObject(json, new TypeReference<CommonResponse<List<ZnzMusic>>>() {
                    }.getType());
                    // Replaces the whole list. lastMusic is only set when none was chosen, so an
                    // earlier choice survives a reload; an empty list leaves it unset.
                    musicListAll.clear();
                    musicListAll.addAll(commonResponse.getData());
                    if (lastMusic == null && !musicListAll.isEmpty()) {
                        lastMusic = musicListAll.get(0);
                    }
                    if (musicListRequestListener != null) {
                        musicListRequestListener.finish();
                    }
                }
            }
        });
    }

    private void generateMusicTypeList() {
        musicTypeList.clear();
        musicTypeList.add(new ZnzMusicType(1, "脑波"));
        musicTypeList.add(new ZnzMusicType(2, "自然"));
        musicTypeList.add(new ZnzMusicType(3, "生命"));
        musicTypeList.add(new ZnzMusicType(4, "更多"));
        // lastMusicType starts on the first type, id 1.
        lastMusicType = musicTypeList.get(0);
    }

    private MediaPlayer mediaPlayer;

    public boolean isPlaying() {

        // Reports false when no player exists, such as before the first playMusic or after
        // stopMusic releases it.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void playMusic() {
        playMusic = lastMusic;
        //准备完成后在onPrepared中开始播放
        if (mediaPlayer == null) {
            // The player and its two listeners are created once and reused on later calls.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    //准备完成
                    player.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Only MEDIA_ERROR_UNKNOWN starts a download. Returning false tells
                    // MediaPlayer this listener did not handle the error.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        //播放错误，下载音乐
                        Log.d(TAG, "----------------音乐解析失败。。。。。");
                        downloadMusic();
                    }
                    return false;
                }
            });
        }
        String savePath = playMusic.getSavePath();
        try {
            // reset returns the player to the idle state that setDataSource requires when the
            // player has been used before.
            mediaPlayer.pause();
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            File f = new File(savePath);
            if (f.exists()) {
                mediaPlayer.setDataSource(savePath);
            } else {
                //文件不存在，就使用url
                mediaPlayer.setDataSource(playMusic.getMusicUrl());
                // Streams from the URL for this play and downloads a copy at the same time.
                downloadMusic();
            }
            // prepareAsync returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void downloadMusic() {
        String url = playMusic.getMusicUrl();
        // The file name keeps its leading slash, so a URL ending in "/a.mp3" gives "/a.mp3".
        String fileName = url.substring(url.lastIndexOf("/"));
        String savePath = AppConst.path + "musics/" + fileName;
        File file = new File(savePath);
        // Any existing file at that path is deleted before the download starts.
        if (file.exists()) {
            file.delete();
        }
        DownloadTask downloadTask = new DownloadTask(fileName, url, savePath);
        downloadTask.setDownloadListener(new DownloadTask.DownloadListener() {
            @Override
            public void complete(String fileName, boolean success) {
                if (success) {
                    //下载完成
                    Log.d(TAG, "-------------下载完成-------------");
                } else {
                    Log.d(TAG, "-------------下载失败-------------");
                }
            }
        });
        downloadTask.execute();
        Log.d(TAG, "---------------------下载音乐------------------");
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopMusic() {
        // A paused player is not stopped or released here and is kept for reuse; playMusic is
        // cleared either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            //停止播放音乐
            mediaPlayer.stop();
            mediaPlayer.release();// 释放资源
            mediaPlayer = null;
        }
        playMusic = null;
    }

    public interface MusicListRequestListener {
        void finish();
    }
}
