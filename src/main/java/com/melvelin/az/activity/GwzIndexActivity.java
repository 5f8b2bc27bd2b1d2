/*
 * Runs the app's home screen: it loads the user's bound devices from the server, connects them
 * over Bluetooth LE, and turns their replies into list updates, server reports and broadcasts.
 * onCreate sets up the shared LzBleManager with this activity as its listener, builds the views,
 * registers the Bluetooth-state and weather receivers, and starts the device, music and location
 * requests. requestDevices fills deviceListAll, and handleSelectCategory hands a filtered or full
 * list to gridAdapter. From then on, enableNotify and receivedValue drive each device: every
 * real-temperature reply re-arms a one-second per-device timer in timerMap, and the device is
 * disconnected if no further reading arrives. The search screen pauses these timers through
 * scanMode, and onResume enables them again.
 */
package com.melvelin.az.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.weather.LocalWeatherLive;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ClickTool;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.PermissionTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.AlertCommon;
import com.lz.common.views.UpdateDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.melvelin.az.AppConst;
import com.melvelin.az.BaseActivity;
import com.melvelin.az.CommandUtils;
import com.melvelin.az.LzApplication;
import com.melvelin.az.MusicManager;
import com.melvelin.az.MyLocationClient;
import com.melvelin.az.R;
import com.melvelin.az.adapter.GwzIndexDeviceAdapter;
import com.melvelin.az.ble.LzBleManageListener;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.handler.BlueToothBdr;
import com.melvelin.az.handler.MyBleBdr;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.User;
import com.melvelin.az.service.DownloadMusicService;
import com.melvelin.az.service.WeatherService;
import com.melvelin.az.views.SearchFailAlert;
import com.melvelin.az.views.TempFloatControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GwzIndexActivity extends BaseActivity implements LzBleManageListener {

    /**
     * Text shown in the nickname field when getCurUser() returns null.
     */
    private final String nick_logged_out = "登录/注册";

    LinearLayout llTabbar;
    LinearLayout llTabItem1;
    LinearLayout llTabItem2;
    ImageView imgTabItem1;
    ImageView imgTabItem2;
    TextView tvTabItem1;
    TextView tvTabItem2;
    ImageView imgAddCenter;


    RelativeLayout llHome;
    private ImageView imgHeadSmall;
    private TextView tvCommon;
    private TextView tvClothes;
    private TextView tvHomeTool;
    private TextView tvBaby;
    private TextView tvOthers;
    private RelativeLayout rlWeather;
    private ImageView imgWeather;
    private TextView tvAddressWeather;
    private TextView tvSupportTemp;
    private TextView tvUserDevice;


    SmartRefreshLayout smartRefreshLayout;

    RecyclerView recyclerGrid;
    RelativeLayout llRecyclerNull;
    /**
     * Holds either the whole deviceListAll or a category-filtered copy of it; every cell position
     * used in this class comes from indexOf or lastIndexOf on the adapter's current list.
     */
    GwzIndexDeviceAdapter gridAdapter;
    TempFloatControlView floatControl;

    LinearLayout llMine;
    private ImageView imgUserHead;
    private TextView tvNick;
    private TextView tvTip;

    // 删除所有
    LinearLayout llDelAll;
    TextView tvDelAll;
    /**
     * Server ids of the devices ticked in delete mode; it is rebuilt on each confirm tap and then
     * serialised by deleteAll.
     */
    List<Integer> delArr = new ArrayList<>();



    /**
     * Request code for the search screen; onActivityResult only passes results to super.
     */
    private final int code_search = 101;
    /**
     * Starts at 1 so that the selectTabbarPosition(0) call in onCreate is not skipped by its
     * equal-position guard: 0 differs from 1, so the home tab is drawn on first start.
     */
    int selectedTabPosition = 1;
    /**
     * Set in initBle and cleared the first time timeout shows the connect-failure popup, so
     * timeout shows that popup at most once per activity instance.
     */
    private boolean showOnce;
    private final String TAG = "GwzIndexActivity";
    /**
     * Set when the centre button had to switch Bluetooth on first; onStateOn reads it to open the
     * search screen instead of reconnecting.
     */
    private boolean isJump2Search ;



    @Override
    protected void onDestroy() {
        // Unregisters the two receivers that onCreate registers.
        super.onDestroy();
        removeWeatherReceiver();
        removeBTBdr();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // File.mkdir creates only the last path element, so this succeeds only if the parent
        // directory of AppConst.path already exists.
        File file=new File(AppConst.path);
        if(!file.exists()){
            file.mkdir();
        }


        setContentView(R.layout.activity_gwz_index);

        // initBle runs before the receivers and requests so that bleManager exists before
        // requestDevices or Bluetooth-state callbacks use it, and findViews must run before the
        // next two calls because they touch recyclerGrid, rlWeather, smartRefreshLayout and
        // floatControl.
        initBle();
        findViews();
        // Shows the empty-list state until the asynchronous device request returns.
        showOrHideRecycleView(0);
        selectTabbarPosition(0);
        addWeatherReceiver();
        startService(new Intent(this, WeatherService.class));
        registerBTBdr();


        requestDevices();

        initMusic();

        startLoc();

    }

    // 初始化音乐
    DownloadMusicService.DownloadMusicBinder downloadMusicBinder;

    MusicManager musicManager;

    /**
     * Keeps the service binder once it connects; bindService with flag 0 does not create the
     * service, which is why initMusic calls startService first.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            downloadMusicBinder = (DownloadMusicService.DownloadMusicBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Loads the music list through the MusicManager singleton and, when the list request finishes,
     * hands the list to the download service. If the list arrives before the binder has connected,
     * or the list is null, this callback starts no download.
     */
    void initMusic() {
        Intent intent = new Intent(this, DownloadMusicService.class);
        startService(intent);
        bindService(intent, serviceConnection, 0);

        musicManager = MusicManager.getSingleton();

        musicManager.setMusicListRequestListener(new MusicManager.MusicListRequestListener() {
            @Override
            public void finish() {
                if(downloadMusicBinder!=null&&musicManager.musicListAll!=null){
                    downloadMusicBinder.startDownload(musicManager.musicListAll);
                }
            }
        });
        musicManager.http2GetAllList(this);
    }

    /**
     * Location needs both the system location switch and runtime permissions. When the switch is
     * off, a popup offers the location settings and the method returns without starting. On API 23
     * and later, a null result from shiftNoGrantPermission means nothing is missing and location
     * starts at once; otherwise the missing permissions are requested with code 102. Older
     * versions start directly.
     */
    void startLoc() {

        if (!MyLocationClient.isOpen(this)) {
            new AlertCommon(this, "请开启位置服务", null, null, null, "去开启", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 101);
                }
            }).showPopupWindow();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = PermissionTool.shiftNoGrantPermission(PermissionTool.need_loc, this);
            if (perms == null) {
                MyLocationClient.getSingleton().startLocation(false);
                return;
            } else {
                PermissionTool.requestPermissions(perms, 102, this);
            }
        } else {
            MyLocationClient.getSingleton().startLocation(false);
        }
    }

    /**
     * Sends the ids in delArr as a JSON body and reloads the device list on success; on failure
     * the raw result text is shown as a toast. The response callback is moved to the UI thread
     * because both branches touch the UI.
     */
    void deleteAll() {

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // 参数
        builder.addFormDataPart("idArr", JSONArray.toJSONString(delArr));

        // The body is built by hand: for delArr [3, 7] the loop produces {"idArr":[3,7]}, with a
        // comma after every id except the last, and an empty list gives {"idArr":[]}.
        StringBuilder sb = new StringBuilder("{\"idArr\":[");
        for (int i = 0; i < delArr.size(); i++) {
            sb.append("" + delArr.get(i));
            if (i != delArr.size() - 1)
                sb.append(",");
        }
        sb.append("]}");

        String path = "/deviceManage/delByIdArrRtnList";
        OkHttpTool.post(path, RequestBody.create(MediaType.parse("application/json"), sb.toString()),
                this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == OkHttpTool.ResultType.success) {
                            requestDevices();
                        } else
                            ToastUtils.show(result);
                    }
                });
            }
        });

    }


    BlueToothBdr btBdr;

    /**
     * The receiver listens for adapter state changes and calls back into this activity through
     * onStateTurningOff, onStateOff and onStateOn.
     */
    void registerBTBdr() {
        btBdr = new BlueToothBdr();
        btBdr.setOnBlueToothStateListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(btBdr, filter);
    }

    /**
     * Guarded because btBdr is only set once registerBTBdr has run.
     */
    void removeBTBdr() {
        if (btBdr != null)
            unregisterReceiver(btBdr);
    }


    @Override
    public void enable(boolean enable) {

    }

    /**
     * If the adapter is off it is switched on, and the reconnect then happens in onStateOn once
     * the adapter reports STATE_ON; if it is already on, the device list is reloaded directly.
     */
    @Override
    public void openBT() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (!bluetoothManager.getAdapter().isEnabled()) {
            bluetoothManager.getAdapter().enable();
        } else {
            requestDevices();
        }
    }


    /**
     * One-shot watchdog for one device. It is restarted on every real-temperature reading, and
     * onFinish runs only when no new reading came within the timer's span. onFinish then treats
     * the device as lost: it clears the sleep flag, disconnects it, marks it disconnected, redraws
     * its cell and notifies the detail screen.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public LzDevice myBleDevice;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, LzDevice myBleDevice) {
            super(millisInFuture, countDownInterval);
            this.myBleDevice = myBleDevice;
        }

        @Override
        public void onFinish() {
            myBleDevice.setSleep(false);
            bleManager.disconnect(myBleDevice);
            myBleDevice.setConnStatus(BluetoothProfile.STATE_DISCONNECTED);
            // lastIndexOf relies on LzDevice equality and looks only in the adapter's current,
            // possibly filtered, list.
            int position = gridAdapter.getList().lastIndexOf(myBleDevice);
            gridAdapter.notifyItemChanged(position);
            broadcastBleDeice(myBleDevice);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Two timers are equal when their devices share a device name, the same key that addTimer
         * uses in timerMap.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MyCountDownTimer that = (MyCountDownTimer) o;
            return Objects.equals(myBleDevice.getDeviceName(), that.myBleDevice.getDeviceName());
        }

        @Override
        public int hashCode() {
            return Objects.hash(myBleDevice);
        }
    }

    /**
     * Keeps one live timer per device name: the old timer is cancelled before the new 1000 ms
     * timer replaces it. For readings at 0 ms, 600 ms and 1200 ms, each reading restarts the
     * countdown; if the next reading takes longer than 1000 ms after 1200 ms, onFinish runs at
     * 2200 ms.
     */
    private void addTimer(LzDevice bleDevice) {

        // From stopAllTimer until onResume, no new countdowns start, so readings can no longer
        // lead to the disconnect in onFinish.
        if (scanMode == true)
            return;

        // The timer is created on the main thread, so its onFinish also runs there, where it
        // touches the adapter, and timerMap is only changed from that thread.
        runOnUiThread(() -> {
            // The 50 ms tick interval has no effect here because onTick is empty; only the total
            // span of 1000 ms matters.
            MyCountDownTimer countDown = new MyCountDownTimer(1000L, 50L, bleDevice);
            if (timerMap.containsKey(bleDevice.getDeviceName()))
                ((MyCountDownTimer) timerMap.get(bleDevice.getDeviceName())).cancel();
            timerMap.put(bleDevice.getDeviceName(), countDown);
            countDown.start();
        });

    }

    private boolean scanMode = false;
    private void stopAllTimer() {

        // Cancels every pending watchdog and blocks new ones, so devices are not disconnected
        // while the search screen is in front (onResume lets them start again).
        scanMode = true;
        for (Object timer : timerMap.values()) {
            if(timer instanceof MyCountDownTimer)
                ((MyCountDownTimer) timer).cancel();
        }
    }

    /**
     * Used as a map from device name to MyCountDownTimer; its values come back as Object, hence
     * the casts and the instanceof check in stopAllTimer.
     */
    JSONObject timerMap = new JSONObject();

    @Override
    public void onStateTurningOff() {
        bleManager.disconnectAll();
    }

    @Override
    public void onStateOff() {
        showBleDialog();
    }

    @Override
    public void onStateOn() {


        if (isJump2Search) {
            jump2SearchBle();
        } else {
            if (!bleManager.bleEnable)
                bleManager.setupBle(this);
            bleManager.scanAndConnect();

        }

    }

    UpdateDialog dialogBle;

    /**
     * The cancel button sets the inherited canBack flag to true; the confirm button clears canBack
     * and calls openBT. Both buttons drop the dialogBle reference.
     */
    void showBleDialog() {
        dialogBle = new UpdateDialog(this, UpdateDialog.DialogMode.find,
                "缺少蓝牙相关权限", "请打开蓝牙和定位权限，否则无法连接设备和使用", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = true;
                dialogBle = null;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBack = false;
                dialogBle = null;
                openBT();
            }
        });
        dialogBle.showPopupWindow();
    }

    /**
     * Asks the server which step records the device is missing for its server id. With code 100,
     * each returned hex string is appended to the step-count command and written to the device.
     * The writes are staggered i * 50 + 200 ms, so three entries go out at 200, 250 and 300 ms.
     * Replies come back through receivedValue under step_count_cb.
     */
    void requestLostStepData(LzDevice bleDevice) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", String.valueOf(bleDevice.getId()));

        OkHttpTool.jsonGet(jsonObject, "/motionLog/getMotionLogs", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String ex) {

                if (type == OkHttpTool.ResultType.success) {

                    TypeReference<CommonResponse<List<String>>> typeReference =
                            new TypeReference<CommonResponse<List<String>>>() {
                            };
                    CommonResponse<List<String>> response = JSONObject.parseObject(result, typeReference);
                    if (response.getCode() == 100) {
                        List<String> list = response.getData();

                        Log.d("devlog", "------------------查询缺少的运动数据: " + list.size());

                        for (int i = 0; i < list.size(); i++) {
                            String hexStr = CommandUtils.step_count + list.get(i);
                            bleManager.write(bleDevice, ConvertTool.hexStr2Bytes(hexStr), i * 50 + 200);
                        }
                    }

                }
            }
        });

    }

    /**
     * Same pattern as requestLostStepData, but the query uses today's date from DateTool.date2YMD,
     * the device's deviceId and the current user's id, and each returned string is appended to the
     * sleep-data command. Replies arrive in receivedValue under data_sleep_cb.
     */
    public void requestLostSleepData(LzDevice bleDevice) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("actualTime", DateTool.date2YMD(new Date()));
        jsonObject.put("deviceId", bleDevice.getDeviceId());
        jsonObject.put("userId", getCurUser().getId());

        OkHttpTool.jsonGet(jsonObject, "/sleepLog/getHavingHoursThreeDays", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String ex) {

                Log.d(TAG, "------------------查询缺少的睡眠数据 " + type );

                if (type == OkHttpTool.ResultType.success) {

                    TypeReference<CommonResponse<List<String>>> typeReference =
                            new TypeReference<CommonResponse<List<String>>>() {
                            };
                    CommonResponse<List<String>> response = JSONObject.parseObject(result, typeReference);
                    if (response.getCode() == 100) {
                        List<String> list = response.getData();

                        for (int i = 0; i < list.size(); i++) {
                            String hexStr = CommandUtils.data_sleep + list.get(i);
                            bleManager.write(bleDevice, ConvertTool.hexStr2Bytes(hexStr), i * 50 + 200);
                        }

                    }

                }
            }
        });

    }


    /**
     * The tab, home and mine views must be found first because the delete-bar handler below uses
     * llTabbar, imgAddCenter and gridAdapter.
     */
    void findViews() {


        findTabs();

        findHome();

        findMine();


        llDelAll = findViewById(R.id.ll_del_all);
        tvDelAll = findViewById(R.id.tv_del_all);
        // Confirming the delete bar always leaves delete mode and restores the tab bar and centre
        // button. It then collects the ids of items flagged isDelAll, but only from the adapter's
        // current list, so devices hidden by the category filter are never included. With no
        // ticked devices the grid is just redrawn; otherwise deleteAll runs and reloads the list
        // on success.
        tvDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDelAll.setVisibility(View.GONE);
                llTabbar.setVisibility(View.VISIBLE);
                imgAddCenter.setVisibility(View.VISIBLE);


                delArr.clear();
                List<LzDevice> list = gridAdapter.getList();
                for (LzDevice myBleDevice : list) {
                    if (myBleDevice.isDelAll()) {
                        delArr.add(myBleDevice.getId());
                    }
                }


                gridAdapter.delMode = false;

                if (delArr.size() == 0) {
                    gridAdapter.notifyDataSetChanged();
                    return;
                }

                deleteAll();


            }
        });


    }

    /**
     * The weather card is shown only when there is at least one device to list.
     */
    private void showOrHideRecycleView(int size) {

        if (size > 0) {
            recyclerGrid.setVisibility(View.VISIBLE);
            llRecyclerNull.setVisibility(View.GONE);
            rlWeather.setVisibility(View.VISIBLE);
        } else {
            recyclerGrid.setVisibility(View.GONE);
            llRecyclerNull.setVisibility(View.VISIBLE);
            rlWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Categories 1 to 4 give the adapter a new filtered list; any other value, such as 0 from the
     * first chip, gives the adapter the deviceListAll instance itself. For devices with categories
     * [1, 2, 2], category 2 gives two cells and category 0 gives three.
     */
    private void handleSelectCategory(int category) {
        if (category == 1 || category == 2 || category == 3 || category == 4) {

            List<LzDevice> list = new ArrayList<>();

            for (LzDevice myBleDevice : deviceListAll) {
                if (myBleDevice.getCategory() == category)
                    list.add(myBleDevice);
            }


            gridAdapter.setList(list);
            gridAdapter.notifyDataSetChanged();

            showOrHideRecycleView(list.size());
        } else {
            gridAdapter.setList(deviceListAll);
            gridAdapter.notifyDataSetChanged();

            showOrHideRecycleView(deviceListAll.size());
        }

    }

    void findHome() {

        // 顶部
        llHome = findViewById(R.id.ll_home);

        // The top margin equals the status-bar height so that the header starts below the status
        // bar. The cast assumes llHome's parent is the SmartRefreshLayout; any other parent would
        // make it throw ClassCastException.
        int top = DeviceTool.getStatusBarHeight(this);
        SmartRefreshLayout.LayoutParams params = (SmartRefreshLayout.LayoutParams) llHome.getLayoutParams();
        params.topMargin = top;
        llHome.setLayoutParams(params);


        // 头像
        imgHeadSmall = llHome.findViewById(R.id.img_head_small);
        imgHeadSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabbarPosition(1);
            }
        });
        tvUserDevice = llHome.findViewById(R.id.tv_user_device);


        tvCommon = llHome.findViewById(R.id.tv_common);
        tvClothes = llHome.findViewById(R.id.tv_clothes);
        tvHomeTool = llHome.findViewById(R.id.tv_home_tool);
        tvBaby = llHome.findViewById(R.id.tv_baby);
        tvOthers = llHome.findViewById(R.id.tv_others);

        // The five chips act as one single-choice group that selects categories 0 to 4: a tap on
        // the chip that is already selected is ignored, and every other tap selects only the
        // tapped chip.
        tvCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tvCommon.isSelected()) return;

                tvCommon.setSelected(true);
                tvClothes.setSelected(false);
                tvHomeTool.setSelected(false);
                tvBaby.setSelected(false);
                tvOthers.setSelected(false);

                handleSelectCategory(0);


            }
        });

        tvClothes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvClothes.isSelected()) return;

                tvCommon.setSelected(false);
                tvClothes.setSelected(true);
                tvHomeTool.setSelected(false);
                tvBaby.setSelected(false);
                tvOthers.setSelected(false);

                handleSelectCategory(1);


            }
        });

        tvHomeTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvHomeTool.isSelected()) return;

                tvCommon.setSelected(false);
                tvClothes.setSelected(false);
                tvHomeTool.setSelected(true);
                tvBaby.setSelected(false);
                tvOthers.setSelected(false);

                handleSelectCategory(2);


            }
        });

        tvBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvBaby.isSelected()) return;

                tvCommon.setSelected(false);
                tvClothes.setSelected(false);
                tvHomeTool.setSelected(false);
                tvBaby.setSelected(true);
                tvOthers.setSelected(false);

                handleSelectCategory(3);


            }
        });

        tvOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvOthers.isSelected()) return;

                tvCommon.setSelected(false);
                tvClothes.setSelected(false);
                tvHomeTool.setSelected(false);
                tvBaby.setSelected(false);
                tvOthers.setSelected(true);

                handleSelectCategory(4);


            }
        });


        int[] colors = {Color.WHITE, 0xff999999};
        ViewTool.addSelectedTextColor(tvCommon, colors);
        ViewTool.addSelectedTextColor(tvClothes, colors);
        ViewTool.addSelectedTextColor(tvHomeTool, colors);
        ViewTool.addSelectedTextColor(tvBaby, colors);
        ViewTool.addSelectedTextColor(tvOthers, colors);

        // Marking the first chip selected matches the unfiltered list that handleSelectCategory(0)
        // shows after each load.
        tvCommon.setSelected(true);


        // 正中

        rlWeather = llHome.findViewById(R.id.rl_weather);
        imgWeather = llHome.findViewById(R.id.img_weather);
        tvAddressWeather = llHome.findViewById(R.id.tv_address_weather);
        tvSupportTemp = llHome.findViewById(R.id.tv_support_temp);


        llRecyclerNull = findViewById(R.id.lll_recycler_null);
        recyclerGrid = findViewById(R.id.recycler);

        gridAdapter = new GwzIndexDeviceAdapter(activity, new GwzIndexDeviceAdapter.ClickListener() {
            @Override
            public void clickAt(LzDevice bleDevice, int pos, GwzIndexDeviceAdapter.DoType type) {


                if (bleDevice.getId() != null) {

                    if (type == GwzIndexDeviceAdapter.DoType.detail) {
                        LzBleManager.getInstance().setSelectedDevice(bleDevice);
                        ClickTool.startActivity(activity, GwzBleActivity.class);
                    } else if (type == GwzIndexDeviceAdapter.DoType.power) {
                        if (bleDevice.isConnected()) {
                            ToastUtils.show("即将断开连接...");
                            bleManager.disconnect(bleDevice);
                            bleDevice.setConnStatus(BluetoothProfile.STATE_DISCONNECTED);
                            gridAdapter.notifyDataSetChanged();

                            broadcastBleDeice(bleDevice);

                        } else {
                            ToastUtils.show("即将连接设备...");
                            bleManager.connect(bleDevice);
                        }

                    }


                } else {
                    ViewTool.toast(activity, "您还没有购买该设备呢!");
                }

            }

            @Override
            public void longPress(LzDevice bleDevice, int pos) {
                if (gridAdapter.delMode == false) {
                    gridAdapter.delMode = true;
                    gridAdapter.notifyDataSetChanged();

                    llDelAll.setVisibility(View.VISIBLE);
                    llTabbar.setVisibility(View.GONE);
                    imgAddCenter.setVisibility(View.GONE);

                }
            }

            @Override
            public void select(LzDevice bleDevice, int pos) {
                gridAdapter.notifyDataSetChanged();
            }
        });

        ViewTool.configRecylerView(recyclerGrid, gridAdapter, 2);

        // Pull-to-refresh reloads the device list and, if the music list has not loaded yet,
        // requests it again.
        smartRefreshLayout = findViewById(R.id.refresh_layout);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            requestDevices();

            if(musicManager.musicListAll==null){
                musicManager.http2GetAllList(this);
            }
        });


        floatControl = findViewById(R.id.float_control);
        floatControl.setTemp(36);
        // Each value change is sent to all connected devices. If a tap had expanded the control
        // (big is true), it is shrunk two seconds later, unless its seek bar is already hidden by
        // then.
        floatControl.setOnTempChangeListener(new TempFloatControlView.OnTempChangeListener() {
            @Override
            public void change(int itemValue) {

                // 修改所有已连接设备的目标温度
                changeAllDefTem(itemValue);


                if (big == true) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (floatControl.isShowSeek()) {
                                floatControl.shrink();
                                big = false;
                            }
                        }
                    }, 2000);
                }


            }
        });
        floatControl.setOnClickListener(new TempFloatControlView.OnClickListener() {
            @Override
            public void onClick(int sTemp) {
                big = true;
            }
        });
        floatControl.shrink();


    }

    private boolean big = false;


    /**
     * Works on the adapter's current list, so only devices in the selected category are changed.
     * Values below 37 send the sleep command. Otherwise the value is written as two hex digits
     * after the target-temperature command: 40 becomes "28" and 45 becomes "2d", and a single
     * digit is padded with "0". A sleeping device first gets the run command and the temperature
     * 50 ms later; a running device gets only the temperature.
     */
    void changeAllDefTem(int sTemp) {
        Log.d("changeDefTem", "-----》》》》 修改目标温度");

        List<LzDevice> list = gridAdapter.getList();

        if (sTemp < 37) {

            for (int i = 0; i < list.size(); i++) {
                LzDevice bleDevice = list.get(i);
                if (bleDevice.isConnected())
                    bleManager.write(bleDevice, ConvertTool.hexStr2Bytes(CommandUtils.sleep));
            }


        } else {
            String si = Integer.toHexString(sTemp);
            si = si.length() == 1 ? "0" + si : si;

            byte[] tem = ConvertTool.hexStr2Bytes(CommandUtils.target_temp + si);

            for (int i = 0; i < list.size(); i++) {
                LzDevice bleDevice = list.get(i);

                if (bleDevice.isConnected()) {
                    if (bleDevice.isSleep()) {
                        LzBleManager.getInstance().write(bleDevice, ConvertTool.hexStr2Bytes(CommandUtils.run));
                        LzBleManager.getInstance().write(bleDevice, tem, 50L);
                    } else {
                        LzBleManager.getInstance().write(bleDevice, tem);
                    }
                }
            }

        }

    }

    private SearchFailAlert connectFailAlert;

    /**
     * Called from onResume so that a popup left over from an earlier timeout does not stay open.
     */
    void removeConnectFailDialog() {
        if (connectFailAlert != null) {
            connectFailAlert.dismiss();
            connectFailAlert = null;
        }
    }

    /**
     * The popup is built once and reused for later calls. Its cancel button does nothing extra,
     * and its retry button rescans and reconnects.
     */
    void showConnectFailDialog() {
        runOnUiThread(() -> {
            if (connectFailAlert == null) {
                connectFailAlert = new SearchFailAlert(activity, "连接失败", "取消连接", "重新连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bleManager.scanAndConnect();
                    }
                });
            }
            connectFailAlert.showPopupWindow();
        });

    }

    /**
     * Here the cast is to RelativeLayout.LayoutParams, so llMine must sit in a RelativeLayout. The
     * avatar and the user row both open the user screen with request code 101.
     */
    void findMine() {

        // 顶部
        llMine = findViewById(R.id.ll_mine);

        int top = DeviceTool.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llMine.getLayoutParams();
        params.topMargin = top;
        llMine.setLayoutParams(params);


        // 去点击的view
        imgUserHead = findViewById(R.id.img_user_head);
        imgUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTool.startActivity(activity, GwzUserActivity.class, 101);
            }
        });

        tvNick = findViewById(R.id.tv_nick);

        tvTip = findViewById(R.id.tv_tip);

        View llUser = findViewById(R.id.ll_user);
        llUser.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ClickTool.startActivity(activity, GwzUserActivity.class, 101);
            }
        });


        findViewById(R.id.ll_setting).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ClickTool.startActivity(activity, GwzSetActivity.class);
            }
        });


        findViewById(R.id.ll_feedback).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ClickTool.startActivity(activity, GwzHelpActivity.class);
            }
        });


        llMine.findViewById(R.id.ll_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump2WebPageWithOperate();
            }
        });

        llMine.findViewById(R.id.ll_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jump2WebPageWithPrivacy();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();


        removeConnectFailDialog();

        // Back from the search screen: the watchdogs start again with the next readings.
        scanMode = false;

        displayDeviceNums();

        displayUser();


        LzBleManager.getInstance().setSelectedDevice(null);


        if (LzApplication.getInstance().shouldRequestBondBleDevice) {
            LzApplication.getInstance().shouldRequestBondBleDevice = false;
            requestDevices();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
    }


    /**
     * Counts only devices that have a server id; the temperature control is shown when that count
     * is at least 1 and hidden when it is 0.
     */
    void displayDeviceNums() {

        int onlineSize = 0;

        for (LzDevice myBleDevice : deviceListAll) {
            if (myBleDevice.getId() != null) {
                onlineSize++;
            }
        }

        String ret = onlineSize + "个智能设备";
        tvTip.setText(ret);

        if (onlineSize == 0) {
            floatControl.setVisibility(View.GONE);
        } else {
            floatControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Avatars are loaded only for a logged-in user; with no user, only the nickname text changes
     * and the views keep whatever they already showed.
     */
    void displayUser() {

        User user = getCurUser();
        if (user != null) {
            tvNick.setText(user.getNickName());
            tvUserDevice.setText(user.getNickName() + "的智能设备");
            Glide.with(this).load(user.getAvatarUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.gwz_logo_login)).into(imgHeadSmall);
            Glide.with(this).load(user.getAvatarUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.gwz_logo_login)).into(imgUserHead);
        } else {
            tvNick.setText(nick_logged_out);
        }
    }


    void findTabs() {

        llTabbar = findViewById(R.id.ll_tabbar);

        llTabItem1 = findViewById(R.id.ll_tab_item1);
        llTabItem2 = findViewById(R.id.ll_tab_item2);

        imgTabItem1 = findViewById(R.id.tab_item1_img);
        imgTabItem2 = findViewById(R.id.tab_item2_img);
        tvTabItem1 = findViewById(R.id.tab_item1_text);
        tvTabItem2 = findViewById(R.id.tab_item2_text);


        imgAddCenter = findViewById(R.id.img_tab_center);


        llTabItem1.setOnClickListener(view -> {
            selectTabbarPosition(0);
        });

        llTabItem2.setOnClickListener(view -> {
            selectTabbarPosition(1);
        });

        // With Bluetooth off, the button sets isJump2Search and switches the adapter on, and
        // onStateOn then opens the search screen; with Bluetooth on, it goes straight to
        // jump2SearchBle.
        imgAddCenter.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {


                BluetoothManager bluetoothManager =
                        (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                if (!bluetoothManager.getAdapter().isEnabled()) {
                    isJump2Search = true;
                    bluetoothManager.getAdapter().enable();
                } else {
                    jump2SearchBle();
                }


            }
        });

    }


    /**
     * A repeated position returns early. Position 0 shows the home view, enables pull-to-refresh
     * and recomputes the control's visibility; position 1 shows the mine view, disables refresh
     * and hides the temperature control. Any other value only updates selectedTabPosition.
     */
    void selectTabbarPosition(int pos) {

        if (pos == selectedTabPosition) {
            return;
        }

        if (pos == 0) {
            imgTabItem1.setImageResource(R.drawable.menu1_active);
            imgTabItem2.setImageResource(R.drawable.menu2);
            tvTabItem1.setTextColor(getResources().getColor(R.color.main));
            tvTabItem2.setTextColor(getResources().getColor(R.color.black_9));
            smartRefreshLayout.setEnableRefresh(true);

            llHome.setVisibility(View.VISIBLE);
            llMine.setVisibility(View.GONE);

            displayDeviceNums();

        } else if (pos == 1) {
            imgTabItem1.setImageResource(R.drawable.menu1);
            imgTabItem2.setImageResource(R.drawable.menu2_active);
            tvTabItem1.setTextColor(getResources().getColor(R.color.black_9));
            tvTabItem2.setTextColor(getResources().getColor(R.color.main));
            smartRefreshLayout.setEnableRefresh(false);

            llHome.setVisibility(View.GONE);
            llMine.setVisibility(View.VISIBLE);


            floatControl.setVisibility(View.GONE);
        }

        selectedTabPosition = pos;
    }


    /**
     * Replaced by the server's list on each successful load; the category filter and the device
     * count both read from it.
     */
    private List<LzDevice> deviceListAll = new ArrayList<>();

    /**
     * Parses the response with Gson on the callback thread and moves all view work to the UI
     * thread. Every branch finishes the refresh spinner and updates the device count. Only a
     * response with code 100 replaces the device list, redraws it as category 0 and then connects
     * all devices, or shows the Bluetooth dialog when BLE is unavailable. Other codes show the
     * server message, and transport failures show the result text.
     */
    void requestDevices() {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("miniState", "app");

        OkHttpTool.jsonGet(jsonObject, "/deviceManage/getList", activity, (url, result, type, ex) -> {
            if (type == OkHttpTool.ResultType.success) {


                CommonResponse<List<LzDevice>> commonResponse =
                        new Gson().fromJson(result, new TypeToken<CommonResponse<List<LzDevice>>>() {
                        }.getType());

                if (commonResponse.getCode() == 100) {


                    runOnUiThread(() -> {
                        smartRefreshLayout.finishRefresh();

                        // clear() empties the old list object, which the adapter may still hold if
                        // it was showing all devices, before the field is pointed at the new
                        // server list.
                        deviceListAll.clear();
                        deviceListAll = commonResponse.getData();

                        handleSelectCategory(0);

                        if (bleManager.bleEnable) {
                            bleManager.connect(deviceListAll);
                        } else {
                            showBleDialog();
                        }

                        displayDeviceNums();

                    });

                } else {
                    runOnUiThread(() -> {
                        smartRefreshLayout.finishRefresh();
                        ViewTool.toast(activity, commonResponse.getMsg());
                        displayDeviceNums();
                    });
                }
            } else {
                runOnUiThread(() -> {
                    smartRefreshLayout.finishRefresh();
                    displayDeviceNums();
                    ViewTool.toast(activity, result);
                });
            }
        });


    }

    /**
     * Opening the search screen requires BLE to be available and, on API 23 and later, all BLE
     * permissions, where a null or empty result both mean none are missing. All watchdog timers
     * are stopped first so that connected devices are not dropped while their readings may stop.
     */
    void jump2SearchBle() {

        if (bleManager.bleEnable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = PermissionTool.shiftNoGrantPermission(PermissionTool.need_ble, activity);
                if (perms == null || perms.length == 0) {

                    stopAllTimer();

                    ClickTool.startActivity(activity, GwzSearchBleActivity.class, code_search);

                } else {
                    showBleDialog();
                }
            } else {

                stopAllTimer();

                ClickTool.startActivity(activity, GwzSearchBleActivity.class, code_search);
            }


        } else {
            showBleDialog();
        }
    }


    private LzBleManager bleManager = null;


    private void initBle() {

        // Uses the shared manager instance, so the same state is visible through
        // LzBleManager.getInstance() elsewhere in this class.
        bleManager = LzBleManager.getInstance();
        bleManager.setDuration(20).setShowLog(true).setListener(this).setupBle(this);

        showOnce = true;

    }


    /**
     * The failure popup needs three things: at least one device waiting to reconnect, the popup
     * not yet shown by this instance, and this activity in front. Separately, if the device open
     * on the detail screen timed out, a broadcast tells that screen about the disconnect.
     */
    @Override
    public void timeout(List<LzDevice> reconnectArr) {

        if (reconnectArr.size() > 0 && showOnce == true && LzApplication.getInstance().getCurrentActivity() instanceof GwzIndexActivity) {
            showOnce = false;
            showConnectFailDialog();
        }


        // 如果当前选中的蓝牙中 包含超时设备，则发广播
        if (reconnectArr.contains(LzBleManager.getInstance().getSelectedDevice())) {
            Intent intent = new Intent(MyBleBdr.action_dialog_disconnect);
            sendBroadcast(intent);
        }
    }

    /**
     * Only disconnections redraw a cell here; other connection states are not redrawn by this
     * callback.
     */
    @Override
    public void connectionChange(LzDevice bleDevice) {


        if (bleDevice.isDisconnected()) {
            runOnUiThread(() -> {
                int position = gridAdapter.getList().lastIndexOf(bleDevice);
                gridAdapter.notifyItemChanged(position);
            });

        }
    }

    /**
     * Once notifications are enabled the device can exchange data. The time sync goes out at once
     * and the temperature-status query 50 ms later. Device type 2 then backfills sleep data, types
     * 1 and 7 backfill step data, and other types skip the backfill.
     */
    @Override
    public void enableNotify(LzDevice bleDevice, boolean isNotifyEnable) {
        if (isNotifyEnable == true) {

            // 使能表示蓝牙已经打通，可以读写通讯
            bleManager.write(bleDevice, ConvertTool.hexStr2Bytes(CommandUtils.getTimeCmd()));


            // 读取预设温度
            bleManager.write(bleDevice, ConvertTool.hexStr2Bytes(CommandUtils.tem_status), 50L);


            // 同步睡眠、运动数据

            if (bleDevice.getXiaocType() == 2) {
                requestLostSleepData(bleDevice);
            } else if (bleDevice.getXiaocType() == 7 || bleDevice.getXiaocType() == 1) {
                requestLostStepData(bleDevice);
            }
        }
    }

    /**
     * Replies are told apart by their hex prefix, checked in this order, so the first matching
     * branch wins if one prefix starts with another. The cell position is looked up once in the
     * adapter's current list before any branch runs.
     */
    @Override
    public void receivedValue(LzDevice bleDevice, byte[] value) {

        String hexStr = ConvertTool.bytes2HexStrNoSpace(value);

        int position = gridAdapter.getList().indexOf(bleDevice);


        // A read of the target temperature also clears out-mode, reports the value to the server
        // and refreshes the detail screen; a confirmed set in the next branch does the same except
        // for out-mode.
        if (hexStr.startsWith(CommandUtils.get_target_temp_cb)) {
            int temDef = CommandUtils.intResult(hexStr);
            showLog("读取预设温度：" + temDef + ", 蓝牙外设= " + bleDevice.getProductName());
            bleDevice.setTemDef(temDef);
            bleDevice.setOutMode(false);
            runOnUiThread(() -> {
                gridAdapter.notifyItemChanged(position);
            });


            reportTemDef(bleDevice);

            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.target_temp_cb)) {
            int temDef = CommandUtils.intResult(hexStr);
            showLog("设置预设温度：" + temDef + ", 蓝牙外设= " + bleDevice.getProductName());
            bleDevice.setTemDef(temDef);
            runOnUiThread(() -> {
                gridAdapter.notifyItemChanged(position);
            });


            reportTemDef(bleDevice);

            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.real_temp_cb)) {
            // Every reading re-arms the watchdog, even when the value is unchanged; the cell
            // redraw and the broadcast happen only when the value changes.
            int temReal = CommandUtils.intResult(hexStr);

            int oldTem = bleDevice.getTemReal();
            bleDevice.setTemReal(temReal);
            addTimer(bleDevice);
            if (oldTem != temReal) {
                runOnUiThread(() -> {
                    gridAdapter.notifyItemChanged(position);
                });
                broadcastBleDeice(bleDevice);
            }
        } else if (hexStr.startsWith(CommandUtils.run_status_cb)) {
            boolean state = CommandUtils.boolResult(hexStr);
            showLog("读取运行状态：" + state + ", 蓝牙外设= " + bleDevice.getProductName());
            bleDevice.setSleep(!state);
            runOnUiThread(() -> {
                gridAdapter.notifyItemChanged(position);
            });
            broadcastBleDeice(bleDevice);

        } else if (hexStr.startsWith(CommandUtils.tem_status_cb)) {
            showLog("读取温度，预设温度，状态: " + hexStr + ", 蓝牙外设= " + bleDevice.getProductName());

            // Only the last hex digit is read: 0 marks the device as sleeping, and any other
            // digit, such as 1, marks it as running.
            int state = Integer.parseInt(hexStr.substring(hexStr.length() - 1), 16);
            bleDevice.setSleep((state == 0) ? true : false);

            runOnUiThread(() -> {
                gridAdapter.notifyItemChanged(position);
            });


        } else if (hexStr.startsWith(CommandUtils.dingshi_time_left_cb)) {

            // Hex characters 10 to 11 are the sixth byte and hold the heating flag; everything
            // from character 12 on is read as one hex number for the time left, so a tail of
            // "003C" gives 60.
            Integer enableHeat = ConvertTool.hexStr2Int(hexStr.substring(10, 12));
            Long heatLeftTime = Long.parseLong(hexStr.substring(12), 16);

            showLog("定时加热: " + ((enableHeat > 0) ? "已开启" : "已关闭") + "， 剩余时间: " + heatLeftTime + ", 蓝牙外设=" + bleDevice.getProductName());

            bleDevice.setHeatOpen((enableHeat > 0) ? true : false);
            bleDevice.setHeatLeftTime(heatLeftTime);

            broadcastBleDeice(bleDevice);

        } else if (hexStr.startsWith(CommandUtils.data_sleep_cb)) {


            Log.d(TAG, "---------------------睡眠数据" + hexStr + ", 设备：" + bleDevice.getProductName());
            // The raw hex reply is passed on unchanged to the server under the device's deviceId.
            reportSleepData(bleDevice.getDeviceId(), hexStr);

        }
        else if (hexStr.startsWith(CommandUtils.step_count_cb)) {

            Log.d("devlog", ">>>>>> 步数返回： " + hexStr + ", 设备：" + bleDevice.getProductName());
            // Step replies are reported under the server id, while sleep replies use deviceId.
            reportMotionData(String.valueOf(bleDevice.getId()), hexStr);

        } else if (hexStr.startsWith(CommandUtils.huandang_read_cb)) {

            boolean state = CommandUtils.boolResult(hexStr);
            Log.d(TAG, "---------- 读取换挡： " + (state == false ? "关闭" : "开启"));
            bleDevice.setHuandang(state);
            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.huandang_cb)) {
            Log.d(TAG, "---------- 设置换挡： ");
            bleDevice.setHuandang(CommandUtils.boolResult(hexStr));
            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.tuoyi_read_cb)) {
            boolean state = CommandUtils.boolResult(hexStr);
            Log.d(TAG, "---------- 读取脱衣： " + (state == false ? "关闭" : "开启"));
            bleDevice.setTuoyi(state);
            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.tuoyi_cb)) {
            Log.d(TAG, "---------- 设置脱衣： ");
            bleDevice.setTuoyi(CommandUtils.boolResult(hexStr));
            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.tangshang_read_cb)) {
            boolean state = CommandUtils.boolResult(hexStr);
            Log.d(TAG, "---------- 读取烫伤： " + (state == false ? "关闭" : "开启"));
            bleDevice.setTangshang(state);
            broadcastBleDeice(bleDevice);
        } else if (hexStr.startsWith(CommandUtils.tangshang_cb)) {
            Log.d(TAG, "---------- 设置烫伤： ");
            bleDevice.setTangshang(CommandUtils.boolResult(hexStr));
            broadcastBleDeice(bleDevice);
        }


    }


    /**
     * Only the device currently open on the detail screen causes a broadcast, and the intent
     * carries no extras.
     */
    private void broadcastBleDeice(LzDevice bleDevice) {

        if (bleDevice.equals(LzBleManager.getInstance().getSelectedDevice())) {
            Intent intent = new Intent(MyBleBdr.action_ble_device);

            activity.sendBroadcast(intent);
        }

    }

    /**
     * The result is only logged; a failed report is not retried.
     */
    private void reportMotionData(String deviceId, String result) {
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("motionData", result);
        OkHttpTool.jsonPost(json, "/motionLog/savaMotionData", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String ex) {
                Log.d("devlog", "上报运动数据 type = " + type);
            }
        });
    }


    private void reportSleepData(String deviceId, String result) {
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("sleepData", result);
        OkHttpTool.jsonPost(json, "/sleepLog/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String ex) {
                Log.d(TAG, "上报睡眠数据 type = " + type);
            }
        });
    }


    /**
     * Reports nothing for a device that is not connected; otherwise it saves the target
     * temperature as a string under "estimate" for the device's server id.
     */
    private void reportTemDef(LzDevice bleDevice) {

        if (!bleDevice.isConnected()) return;

        ViewTool.debugToast(activity, "上报 目标温度");

        JSONObject json = new JSONObject();
        json.put("estimate", String.valueOf(bleDevice.getTemDef()));
        json.put("id", bleDevice.getId());
        OkHttpTool.jsonPost(json, "/deviceManage/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String ex) {

                Log.d("devlog", "上报目标温度： " + type);

            }
        });
    }


    private WeatherReceiver weatherReceiver;

    /**
     * The action registered here is the same action string that WeatherReceiver checks before
     * reading the extra.
     */
    private void addWeatherReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // 天气指令
        intentFilter.addAction("com.zjy.m.service.weather");

        weatherReceiver = new WeatherReceiver();
        registerReceiver(weatherReceiver, intentFilter);

    }

    private void removeWeatherReceiver() {
        if (weatherReceiver != null) {
            unregisterReceiver(weatherReceiver);
        }
    }


    /**
     * Receives live-weather broadcasts and ignores any intent without a "weather" parcelable
     * extra.
     */
    class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.zjy.m.service.weather".equals(intent.getAction())) {
                LocalWeatherLive weatherLive = intent.getParcelableExtra("weather");
                if(weatherLive==null)
                    return;

                changeWeatherDisplay(weatherLive);
            }
        }
    }

    /**
     * Nothing changes until a current location exists. The text reads city, district, then the
     * temperature, for example "city district  |  26℃". The temperature string goes through
     * Integer.parseInt, so a non-integer value would throw NumberFormatException before the
     * suggested temperature is set.
     */
    private void changeWeatherDisplay(LocalWeatherLive weatherLive) {

        AMapLocation location= MyLocationClient.getSingleton().getCurLoc();
        if(location==null)
            return;

        String text = location.getCity() + " " + location.getDistrict() + "  |  " + weatherLive.getTemperature() + "℃";

        tvAddressWeather.setText(text);

        imgWeather.setImageResource(AppConst.getImgResource(weatherLive.getWeather()));

        int tem = AppConst.getSupportTempByWeather(Integer.parseInt(weatherLive.getTemperature()));

        String temText = tem + "℃";
        String supportText = "建议温度 " + temText;
        SpannableString span = new SpannableString(supportText);
        // The prefix "建议温度 " is five characters, so the span starts at the space (index 4) and
        // ends at 5 + temText.length(), which is the end of the text. For 26 the text is "建议温度 26℃",
        // eight characters long, and indices 4 to 8 are drawn 1.8 times larger.
        span.setSpan(new RelativeSizeSpan(1.8f), 4, 5 + temText.length(), 0);

        tvSupportTemp.setText(span);

    }


}
