/*
 * Drives a music screen with a category list and a track list, whose selections are kept on the
 * shared MusicManager singleton, plus a header showing the selected track's artwork, name,
 * play/pause button and a sleep-timer picker. findSubviews wires every view, then starts and binds
 * StopMusicService; the binder is given a Handler through which the service pushes remaining-time
 * values back into the header. showTopViews switches the header among artwork, picker and
 * countdown states. A category of type 4 opens a popup of other player apps instead of switching
 * lists.
 */
package com.melvelin.az.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.MusicManager;
import com.melvelin.az.R;
import com.melvelin.az.adapter.ZnzMusicListAdapter;
import com.melvelin.az.adapter.ZnzMusicTypeAdapter;
import com.melvelin.az.model.ZnzMusic;
import com.melvelin.az.model.ZnzMusicType;
import com.melvelin.az.service.StopMusicService;
import com.melvelin.az.views.MusicTimingView;
import com.melvelin.az.views.PopMusicAppView;

public class GwzZnzMusicFragment extends BaseFragment {

    ImageView imgMusicLogo;
    ImageView imgPlayOrPause;
    ImageView imgClock;
    TextView tvMusicName;
    TextView tvMusicTime;
    MusicTimingView musicTimingView;
    RecyclerView recyclerViewType;
    RecyclerView recyclerViewList;
    ZnzMusicTypeAdapter typeAdapter;
    ZnzMusicListAdapter listAdapter;

    /**
     * Null until onServiceConnected runs; the timer picker uses it to start or cancel the
     * countdown.
     */
    public StopMusicService.StopMusicBinder stopMusicBinder;

    /**
     * Holds the last mode passed to showTopViews, using the same 0, 1, 2 values handled there.
     */
    int showMode = 0;       // 0:显示图片 1：TimeView 2：stop Time
    boolean openTime = false;

    @Override
    public int getContentLayout() {
        return R.layout.fragment_gwz_znz_music;
    }

    @Override
    public void findSubviews() {
        imgMusicLogo = findSub(R.id.img_music_icon);
        imgPlayOrPause = findSub(R.id.img_music_play);
        imgPlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPauseMusic();
            }
        });
        imgClock = findSub(R.id.img_music_clock);
        tvMusicName = findSub(R.id.tv_music_name);

        tvMusicTime = findSub(R.id.tv_music_time);
        imgClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopViews(1);
            }
        });

        //  时间显示 Start
        musicTimingView = findSub(R.id.mtv_music);
        musicTimingView.setChooseListener(new MusicTimingView.ChooseListener() {
            @Override
            public void selected(int index) {
                // Index 0 cancels the countdown and returns the header to artwork. Indices 1 to 6
                // pass 5, 10, 30, 45, 60 or 90 to startDownTimer and switch to the countdown
                // header; for example index 3 starts a countdown of 30 and shows mode 2.
                openTime = index > 0;
                if (index == 0) {
                    stopMusicBinder.cancelTimer();
                    showTopViews(0);
                } else if (index == 1) {
                    stopMusicBinder.startDownTimer(5);
                    showTopViews(2);
                } else if (index == 2) {
                    stopMusicBinder.startDownTimer(10);
                    showTopViews(2);
                } else if (index == 3) {
                    stopMusicBinder.startDownTimer(30);
                    showTopViews(2);
                } else if (index == 4) {
                    stopMusicBinder.startDownTimer(45);
                    showTopViews(2);
                } else if (index == 5) {
                    stopMusicBinder.startDownTimer(60);
                    showTopViews(2);
                } else if (index == 6) {
                    stopMusicBinder.startDownTimer(90);
                    showTopViews(2);
                }
            }
        });
        //  时间显示 End

        //  音乐分类 Start
        recyclerViewType = findSub(R.id.recycler_music_type);
        recyclerViewList = findSub(R.id.recycler_music_list);
        typeAdapter = new ZnzMusicTypeAdapter(new ZnzMusicTypeAdapter.SelectedListener() {
            @Override
            public void selected(ZnzMusicType musicType, int index) {
                // Type 4 is not a list category: it opens the app popup and leaves lastMusicType
                // unchanged. Picking the category already selected does nothing; otherwise the new
                // one is stored on the singleton and both adapters are redrawn.
                if (musicType.getType() == 4) {
                    showAppPopView();
                } else if (!musicType.equals(MusicManager.getSingleton().lastMusicType)) {// 未选
                    MusicManager.getSingleton().lastMusicType = musicType;
                    typeAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        ViewTool.configRecyclerView(recyclerViewType, typeAdapter, 4);
        // 音乐分类 End

        //  音乐集合 Start
        listAdapter = new ZnzMusicListAdapter(new ZnzMusicListAdapter.SelectedListener() {
            @Override
            public void selected(ZnzMusic music, int index) {
                // Tapping the already selected track is ignored; a new track is stored as
                // lastMusic on the singleton, the list is redrawn, and selectMusic refreshes the
                // header.
                if (!music.equals(MusicManager.getSingleton().lastMusic)) {
                    MusicManager.getSingleton().lastMusic = music;
                    listAdapter.notifyDataSetChanged();
                    selectMusic();
                }
            }
        });
        ViewTool.configRecyclerView(recyclerViewList, listAdapter, 4);
        // 音乐集合 End
        selectMusic();
        showTopViews(0);

        // 开启服务
        Intent stopIntent = new Intent(bleActivity, StopMusicService.class);
        bleActivity.startService(stopIntent);
        bleActivity.bindService(stopIntent, serviceConnection, 0);

        // viewPageRoot belongs to the activity; willAppear sets the same colour again each time
        // this page shows.
        bleActivity.viewPageRoot.setBackgroundColor(getResources().getColor(R.color.bg_music));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view binds anew in findSubviews, so each view's end unbinds.
        bleActivity.unbindService(serviceConnection);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only when the service hands back a StopMusicBinder in this process;
            // giving it the handler lets the service report remaining time here.
            stopMusicBinder = (StopMusicService.StopMusicBinder) service;
            stopMusicBinder.setHandler(stopMusicHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    StopMusicHandler stopMusicHandler = new StopMusicHandler();

    /**
     * msg.obj must be a boxed Integer; it is unboxed and formatted as HH:MM:SS, and a value of 0
     * or less hides the time text. The view change is posted through runOnUiThread.
     */
    class StopMusicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time = (int) msg.obj;
            String timeStr = formatSecStr(time);
            bleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (time > 0) {
                        tvMusicTime.setVisibility(View.VISIBLE);
                    } else {
                        tvMusicTime.setVisibility(View.GONE);
                    }
                    tvMusicTime.setText(timeStr);
                }
            });
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds, padding each part below 10 with a
     * leading zero. For example 3725 gives hour 1, minute 62 % 60 = 2 and second 5, so "01:02:05";
     * hours above 99 print with more digits.
     */
    String formatSecStr(int totalSecond) {
        String hourStr, minStr, secStr;
        int second = totalSecond % 60;
        int minute = (totalSecond / 60) % 60;
        int hour = totalSecond / 3600;
        if (second > 9) {
            secStr = String.valueOf(second);
        } else {
            secStr = "0" + second;
        }
        if (minute > 9) {
            minStr = String.valueOf(minute);
        } else {
            minStr = "0" + minute;
        }
        if (hour > 9) {
            hourStr = String.valueOf(hour);
        } else {
            hourStr = "0" + hour;
        }
        return hourStr + ":" + minStr + ":" + secStr;
    }

    private void showAppPopView() {
        PopMusicAppView appView = new PopMusicAppView(bleActivity);
        appView.setListener(new PopMusicAppView.OpenAppListener() {
            @Override
            public void clickAt(int index) {
                openApp(index);
            }
        });
        appView.showPopupWindow();
    }

    void openApp(int position) {
        // Each position from 0 to 3 maps to one fixed package name: if DeviceTool.get finds it the
        // app is opened, otherwise a toast says it is not installed. Other positions do nothing.
        if (position == 0) {
            if (DeviceTool.get("com.netease.cloudmusic", bleActivity) != null) {
                DeviceTool.openApp("com.netease.cloudmusic", bleActivity);
            } else {
                ToastUtils.show("您还没有安装网易云音乐App哦");
            }
        } else if (position == 1) {
            if (DeviceTool.get("com.tencent.qqmusic", bleActivity) != null) {
                DeviceTool.openApp("com.tencent.qqmusic", bleActivity);
            } else {
                ToastUtils.show("您还没有安装QQ音乐App哦");
            }
        } else if (position == 2) {
            if (DeviceTool.get("com.kugou.android", bleActivity) != null) {
                DeviceTool.openApp("com.kugou.android", bleActivity);
            } else {
                ToastUtils.show("您还没有安装酷狗音乐App哦");
            }
        } else if (position == 3) {
            if (DeviceTool.get("com.ximalaya.ting.android", bleActivity) != null) {
                DeviceTool.openApp("com.ximalaya.ting.android", bleActivity);
            } else {
                ToastUtils.show("您还没有安装喜马拉雅App哦");
            }
        }
    }

    private void playOrPauseMusic() {
        // When the selected track is the one the manager holds for playback, the button toggles
        // pause and play; otherwise playMusic is called and the icon shows pause. The pause icon
        // means playing, the play icon paused.
        MusicManager musicManager = MusicManager.getSingleton();
        if (musicManager.lastMusic.equals(musicManager.playMusic)) {
            if (musicManager.isPlaying()) {
                musicManager.pauseMusic();
                imgPlayOrPause.setImageResource(R.drawable.music_play);
            } else {
                musicManager.playMusic();
                imgPlayOrPause.setImageResource(R.drawable.music_pause);
            }
        } else {
            musicManager.playMusic();
            imgPlayOrPause.setImageResource(R.drawable.music_pause);
        }
    }

    // 每次出现重新设置颜色
    @Override
    public void willAppear() {
        bleActivity.viewPageRoot.setBackgroundColor(getResources().getColor(R.color.bg_music));
    }

    // 选择音乐
    void selectMusic() {
        MusicManager musicManager = MusicManager.getSingleton();
        ZnzMusic lastMusic = musicManager.lastMusic;
        if (lastMusic != null) {
            Glide.with(this).load(lastMusic.getMusicLogo3()).into(imgMusicLogo);
            tvMusicName.setText(lastMusic.getMusicName());
        }
        // The icon reflects only whether the selected track is the playback track, not whether it
        // is playing now.
        if (musicManager.lastMusic.equals(musicManager.playMusic)) {
            imgPlayOrPause.setImageResource(R.drawable.music_pause);
        } else {
            imgPlayOrPause.setImageResource(R.drawable.music_play);
        }
    }

    // 显示方式切换
    void showTopViews(int mode) {           // 0 显示图片  1 选择界面  2 剩余时间
        if (mode == 0) {            // 显示图片
            musicTimingView.setVisibility(View.GONE);
            tvMusicTime.setVisibility(View.GONE);
            imgClock.setVisibility(View.VISIBLE);
        } else if (mode == 1) {     // 选择界面
            musicTimingView.setVisibility(View.VISIBLE);
            imgClock.setVisibility(View.GONE);
            tvMusicTime.setVisibility(View.GONE);
        } else if (mode == 2) {     // 剩余时间
            musicTimingView.setVisibility(View.GONE);
            imgClock.setVisibility(View.VISIBLE);
            tvMusicTime.setVisibility(View.VISIBLE);
        }
        showMode = mode;
    }
}
