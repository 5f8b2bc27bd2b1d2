/*
 * Shows the user's Bluetooth devices as a grid on the home screen, fetched from the server and
 * filtered by five category tabs, and drives them through the shared LzBleManager, which calls
 * this fragment back as its listener. requestDevices loads the list, shows every device and
 * connects to all of them; once notifications are enabled, each device is sent the time and is
 * resent any data the server reports as missing. receivedValue sorts incoming notifications by
 * their hex prefix, updates the device object and its grid row, and reports values to the server
 * or to an open GwzBleActivity. A per-device one-second countdown, restarted by each
 * actual-temperature reading while scanMode is false, marks a device disconnected when readings
 * stop. A floating control writes one target temperature to every connected device in the shown
 * list, and a broadcast receiver fills in the weather panel.
 */
package com.melvelin.az.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.lz.common.tools.ClickTool;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.melvelin.az.AppConst;
import com.melvelin.az.CommandUtils;
import com.melvelin.az.LzApplication;
import com.melvelin.az.MyLocationClient;
import com.melvelin.az.R;
import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzMainActivity;
import com.melvelin.az.adapter.GwzIndexDeviceAdapter;
import com.melvelin.az.ble.LzBleManageListener;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.handler.MyBleBdr;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.User;
import com.melvelin.az.service.WeatherService;
import com.melvelin.az.views.SearchFailAlert;
import com.melvelin.az.views.TempFloatControlView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * View updates made from the listener callbacks below are posted through
 * mainActivity.runOnUiThread, and grid positions are always looked up in gridAdapter.getList(),
 * the list currently shown.
 */
public class GwzIndexFragment extends Fragment implements LzBleManageListener {
    
    SmartRefreshLayout smartRefreshLayout;
    TempFloatControlView floatControl;
    
    RecyclerView recyclerGrid;
    GwzIndexDeviceAdapter gridAdapter;
    
    /**
     * The five category tabs behave as one exclusive group; exactly one of them is selected at a
     * time, starting with tvCommon.
     */
    private TextView tvUserDevice, tvCommon, tvClothes, tvHomeTool, tvBaby, tvOthers;
    private TextView tvAddressWeather, tvSupportTemp;
    
    /**
     * 用户所有的蓝牙设备
     */
    private List<LzDevice> deviceListAll = new ArrayList<>();
    private ImageView imgWeather;
    RelativeLayout rlWeather;
    RelativeLayout llRecyclerNull;
    /**
     * True after the floating control is clicked; the next temperature change then schedules the
     * control to shrink after 2000 ms.
     */
    private boolean big = false;
    
    /**
     * The host activity: set by this constructor, and again in onCreate for a fragment the system
     * recreates with the no-argument constructor. View setup, BLE setup and every request use it.
     */
    GwzMainActivity mainActivity;
    List<Integer> delArr = new ArrayList<>(); // 要删除的设备id
    View root;
    /**
     * Once stopAllTimer sets this to true, addTimer starts no more timers, until onResume sets it
     * back to false.
     */
    public boolean scanMode = false;
    /**
     * A fastjson JSONObject used as a map from device name to that device's running
     * MyCountDownTimer, so at most one timer per name is kept.
     */
    JSONObject timerMap = new JSONObject();
    ImageView imgHeadSmall;
    
    /**
     * Used when the system recreates the fragment; mainActivity is then set in onCreate.
     */
    public GwzIndexFragment() {
    }
    
    public GwzIndexFragment(GwzMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any activity passed to the constructor with the attached host; the cast throws
        // ClassCastException if the host is not a GwzMainActivity.
        mainActivity = (GwzMainActivity) getActivity();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_gwz_index, null);
        // bleManager must be set up before requestDevices, whose callback calls
        // bleManager.connect.
        initBle();
        findSub();
        // Starts with the empty-state layout until the device list arrives; this needs the views
        // that findSub has just looked up.
        showOrHideRecycleView(0);
        requestDevices();
        return root;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // With no selected device, broadcastBleDeice forwards nothing and timeout sends no
        // broadcast, until a grid click on a device selects it again.
        LzBleManager.getInstance().setSelectedDevice(null);
        // Back from the search screen: the timers start again with the next readings.
        scanMode = false;
        // The flag is cleared before refetching, so each time it is raised the list is requested
        // once.
        if (LzApplication.getInstance().shouldRequestBondBleDevice) {
            LzApplication.getInstance().shouldRequestBondBleDevice = false;
            requestDevices();
        }
        showUserInfo();
    }
    
    void showUserInfo() {
        User curUser = LzApplication.getInstance().getCurUser();
        tvUserDevice.setText(curUser.getNickName() + "的智能设备");
        Glide.with(this).load(curUser.getAvatarUrl())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.gwz_logo_login))
                .into(imgHeadSmall);
    }
    
    /**
     * Looks up every view in root and wires its listeners; it must run after root is inflated,
     * because the other view methods use the fields it sets.
     */
    void findSub() {
        imgHeadSmall = root.findViewById(R.id.img_head_small);
        imgHeadSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.selectTabPosition(1);
            }
        });
        
        tvUserDevice = root.findViewById(R.id.tv_user_device);
        tvCommon = root.findViewById(R.id.tv_common);
        tvClothes = root.findViewById(R.id.tv_clothes);
        tvHomeTool = root.findViewById(R.id.tv_home_tool);
        tvBaby = root.findViewById(R.id.tv_baby);
        tvOthers = root.findViewById(R.id.tv_others);
        
        // Each tab acts only when it is not already selected: it selects itself, deselects the
        // other four and refilters the grid, passing 0 for all devices or 1 to 4 to keep devices
        // whose getCategory equals that number.
        tvCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCommon.isSelected() == false) {
                    tvCommon.setSelected(true);
                    tvClothes.setSelected(false);
                    tvHomeTool.setSelected(false);
                    tvBaby.setSelected(false);
                    tvOthers.setSelected(false);
                    handleSelectCategory(0);
                }
            }
        });
        tvClothes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvClothes.isSelected() == false) {
                    tvCommon.setSelected(false);
                    tvClothes.setSelected(true);
                    tvHomeTool.setSelected(false);
                    tvBaby.setSelected(false);
                    tvOthers.setSelected(false);
                    handleSelectCategory(1);
                }
            }
        });
        tvHomeTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvHomeTool.isSelected() == false) {
                    tvCommon.setSelected(false);
                    tvClothes.setSelected(false);
                    tvHomeTool.setSelected(true);
                    tvBaby.setSelected(false);
                    tvOthers.setSelected(false);
                    handleSelectCategory(2);
                }
            }
        });
        tvBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvBaby.isSelected() == false) {
                    tvCommon.setSelected(false);
                    tvClothes.setSelected(false);
                    tvHomeTool.setSelected(false);
                    tvBaby.setSelected(true);
                    tvOthers.setSelected(false);
                    handleSelectCategory(3);
                }
            }
        });
        tvOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvOthers.isSelected() == false) {
                    tvCommon.setSelected(false);
                    tvClothes.setSelected(false);
                    tvHomeTool.setSelected(false);
                    tvBaby.setSelected(false);
                    tvOthers.setSelected(true);
                    handleSelectCategory(4);
                }
            }
        });
        ViewTool.addSelectedTextColor(tvCommon, new int[]{0xffffffff, 0xff999999});
        ViewTool.addSelectedTextColor(tvClothes, new int[]{0xffffffff, 0xff999999});
        ViewTool.addSelectedTextColor(tvHomeTool, new int[]{0xffffffff, 0xff999999});
        ViewTool.addSelectedTextColor(tvBaby, new int[]{0xffffffff, 0xff999999});
        ViewTool.addSelectedTextColor(tvOthers, new int[]{0xffffffff, 0xff999999});
        
        // The initial tab matches requestDevices, which shows the full list through
        // handleSelectCategory(0).
        tvCommon.setSelected(true);
        
        
        rlWeather = root.findViewById(R.id.rl_weather);
        tvAddressWeather = root.findViewById(R.id.tv_address_weather);
        imgWeather = root.findViewById(R.id.img_weather);
        tvSupportTemp = root.findViewById(R.id.tv_support_temp);
        
        llRecyclerNull = root.findViewById(R.id.lll_recycler_null);
        recyclerGrid = root.findViewById(R.id.recycler);
        // A device with a null id only shows a toast. For the others, the detail action selects
        // the device and opens GwzBleActivity, and any other action disconnects a connected device
        // or, for a disconnected one, offers the reconnect dialog.
        gridAdapter = new GwzIndexDeviceAdapter(mainActivity, new GwzIndexDeviceAdapter.ClickListener() {
            @Override
            public void clickAt(LzDevice device, int position, GwzIndexDeviceAdapter.DoType type) {
                if (device.getId() != null) {
                    if (type == GwzIndexDeviceAdapter.DoType.detail) {
                        LzBleManager.getInstance().setSelectedDevice(device);
                        ClickTool.startActivity(mainActivity, GwzBleActivity.class);
                    } else {
                        if (device.isConnected()) {
                            bleManager.disconnect(device);
                        } else {
                            showConnectFailDialog();
                        }
                    }
                } else {
                    ViewTool.toast(mainActivity, "您还没有购买该设备呢!");
                }
            }
            
            @Override
            public void longPress(LzDevice device, int position) {
                // Delete mode is entered once per long press; deleteAll is what turns it off
                // again.
                if (gridAdapter.delMode == false) {
                    gridAdapter.delMode = true;
                    gridAdapter.notifyDataSetChanged();
                    mainActivity.showDeleteMode(true);
                }
            }
            
            @Override
            public void select(LzDevice device, int position) {
                // Redraws all rows so the adapter shows the device's new delete mark.
                gridAdapter.notifyDataSetChanged();
            }
        });
        ViewTool.configRecylerView(recyclerGrid, gridAdapter, 2);
        
        
        smartRefreshLayout = root.findViewById(R.id.refresh_layout);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        // Content is blocked while refreshing; every branch of the requestDevices callback calls
        // finishRefresh, which releases it.
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            requestDevices();
        });
        
        floatControl = root.findViewById(R.id.float_control);
        // The control starts at 36, the value below 37 that changeAllDefTem sends as its fixed
        // command.
        floatControl.setTemp(36);
        floatControl.setOnTempChangeListener(new TempFloatControlView.OnTempChangeListener() {
            @Override
            public void change(int tempature) {
                // The new value is written at once; if the control was opened by a click, it is
                // shrunk 2000 ms later, but only if its seek bar is still showing then.
                changeAllDefTem(tempature);
                if (big) {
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
            public void onClick(int tempature) {
                big = true;
            }
        });
        
        // The control starts collapsed; a click expands it and sets big.
        floatControl.shrink();
    }
    
    /**
     * 修改所有已连接设备的目标温度
     */
    void changeAllDefTem(int tempature) {
        // Writes only to connected devices in the adapter's current, possibly category-filtered
        // list. Values below 37 all send the same fixed command; from 37 up the value is appended
        // as hex, e.g. 40 gives "28" and the command "434704010128".
        Log.d("changeDefTem", "-----》》》》 修改目标温度");
        List<LzDevice> list = gridAdapter.getList();
        if (tempature < 37) {
            for (int i = 0; i < list.size(); i++) {
                LzDevice device = list.get(i);
                if (device.isConnected()) {
                    bleManager.write(device, ConvertTool.hexStr2Bytes("434705010100"));
                }
            }
        } else {
            String hex = Integer.toHexString(tempature);
            // The padding keeps a one-digit hex result two characters wide, so the appended field
            // always has an even number of characters before conversion to bytes.
            String s = "4347040101" + (hex.length() == 1 ? ("0" + hex) : hex);
            for (int i = 0; i < list.size(); i++) {
                LzDevice device = list.get(i);
                if (device.isConnected()) {
                    bleManager.write(device, ConvertTool.hexStr2Bytes(s));
                }
            }
        }
    }
    
    SearchFailAlert connectFailAlert;
    
    /**
     * 显示连接失败弹窗
     */
    void showConnectFailDialog() {
        mainActivity.runOnUiThread(() -> {
            // The alert is built on first use and reused afterwards. Its left button does nothing
            // and its right button calls bleManager.scanAndConnect.
            if (connectFailAlert == null) {
                connectFailAlert = new SearchFailAlert(mainActivity, "连接失败", "取消连接", "重新连接", view -> {
                }, view -> {
                    bleManager.scanAndConnect();
                });
            }
            connectFailAlert.showPopupWindow();
        });
    }
    
    /**
     * 请求接口删除所有选中的设备
     */
    public void deleteAll() {
        // The devices marked in delete mode, from the list the grid shows; delete mode ends here.
        delArr.clear();
        // Only devices in the list currently shown are checked, so under a category tab only the
        // marked devices of that category are collected.
        for (LzDevice device : gridAdapter.getList()) {
            if (device.isDelAll()) {
                delArr.add(device.getId());
            }
        }
        // Delete mode ends before the request is sent, whether or not it succeeds.
        gridAdapter.delMode = false;
        gridAdapter.notifyDataSetChanged();
        new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("idArr", JSONArray.toJSONString(delArr));
        // Builds the JSON body by hand, e.g. ids 3 and 7 give {"idArr":[3,7]}, and an empty
        // selection gives {"idArr":[]}.
        String idArrStr = "{\"idArr\":[";
        for (int i = 0; i < delArr.size(); i++) {
            idArrStr += delArr.get(i);
            if (i != delArr.size() - 1) {
                idArrStr += ",";
            }
        }
        idArrStr += "]}";
        OkHttpTool.post("/deviceManage/delByIdArrRtnList",
                RequestBody.create(MediaType.parse("application/json"), idArrStr), mainActivity, new OkHttpTool.Callback() {
                    @Override
                    public void onResult(String url, String body, OkHttpTool.ResultType resultType, String errorMsg) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the list is reloaded from the server rather than
                                // edited locally; on failure the raw response body is shown as the
                                // toast.
                                if (resultType == OkHttpTool.ResultType.success) {
                                    requestDevices();
                                } else {
                                    ToastUtils.show(body);
                                }
                            }
                        });
                    }
                });
        
    }
    
    /**
     * Acts as a watchdog for the device: each call cancels the timer stored under the same device
     * name and starts a new 1000 ms one, so onFinish marks the device disconnected only if no
     * further call comes within a second. Nothing happens while scanMode is true.
     */
    private void addTimer(LzDevice device) {
        if (scanMode == false) {
            // CountDownTimer delivers its callbacks through a Handler on the thread that creates
            // it, so building it on the UI thread makes onFinish run there, where it touches the
            // adapter.
            mainActivity.runOnUiThread(() -> {
                // The 50 ms tick interval has no effect, because onTick is empty.
                MyCountDownTimer myCountDownTimer = new MyCountDownTimer(1000, 50, device);
                if (timerMap.containsKey(device.getDeviceName())) {
                    ((MyCountDownTimer) timerMap.get(device.getDeviceName())).cancel();
                }
                timerMap.put(device.getDeviceName(), myCountDownTimer);
                myCountDownTimer.start();
            });
        }
    }
    
    /**
     * Watchdog for one device, started by addTimer; its only work is in onFinish. Two timers are
     * equal when their devices have equal names.
     */
    private class MyCountDownTimer extends CountDownTimer {
        
        public LzDevice myBleDevice;
        
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MyCountDownTimer that = (MyCountDownTimer) o;
            return Objects.equals(myBleDevice.getDeviceName(), that.myBleDevice.getDeviceName());
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(myBleDevice);
        }
        
        public MyCountDownTimer(long millisInFuture, long countDownInterval, LzDevice bleDevice) {
            super(millisInFuture, countDownInterval);
            this.myBleDevice = bleDevice;
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
        }
        
        @Override
        public void onFinish() {
            // When readings stop, the device is disconnected, set to status 0, and its row
            // redrawn. lastIndexOf uses LzDevice.equals and searches the shown list.
            bleManager.disconnect(myBleDevice);
            myBleDevice.setConnStatus(0);
            int i = gridAdapter.getList().lastIndexOf(myBleDevice);
            gridAdapter.notifyItemChanged(i);
        }
    }
    
    /**
     * 取消所有计时器
     */
    public void stopAllTimer() {
        // scanMode is set first, so addTimer starts no new timers; the cancelled timers stay in
        // timerMap, and addTimer cancels and replaces them later.
        scanMode = true;
        Iterator<Object> it = timerMap.values().iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof MyCountDownTimer) {
                ((MyCountDownTimer) next).cancel();
            }
        }
    }
    
    /**
     * 请求接口获取所有设备
     */
    void requestDevices() {
        JSONObject obj = new JSONObject();
        // Sent as the "miniState" query value "app", with the other requests below, through
        // OkHttpTool.
        obj.put("miniState", "app");
        OkHttpTool.jsonGet(obj, "/deviceManage/getList", mainActivity, (requestUrl, body, resultType, errorMsg) -> {
            Gson gson = new Gson();
            if (resultType == OkHttpTool.ResultType.success) {
                // Gson parses the whole response; throughout this class, code 100 marks a
                // successful response.
                CommonResponse<List<LzDevice>> res = gson.fromJson(body, new TypeToken<CommonResponse<List<LzDevice>>>() {
                }.getType());
                if (res.getCode() == 100) {
                    mainActivity.runOnUiThread(() -> {
                        smartRefreshLayout.finishRefresh();
                        deviceListAll.clear();
                        // The old list is cleared and then replaced by the server's list object,
                        // so the adapter gets a fresh reference through handleSelectCategory.
                        deviceListAll = res.getData();
                        handleSelectCategory(0);
                        //连接设备
                        bleManager.connect(deviceListAll);
                    });
                } else {
                    mainActivity.runOnUiThread(() -> {
                        smartRefreshLayout.finishRefresh();
                        ViewTool.toast(mainActivity, res.getMsg());
                    });
                }
            } else {
                mainActivity.runOnUiThread(() -> {
                    smartRefreshLayout.finishRefresh();
                    ViewTool.toast(mainActivity, body);
                });
            }
        });
    }
    
    /**
     * 0, or any value outside 1 to 4, hands the adapter deviceListAll itself. Values 1 to 4 build
     * a new list of matching devices, e.g. 3 keeps only devices with getCategory() == 3. The
     * adapter therefore holds either the shared list or a filtered copy.
     */
    private void handleSelectCategory(int selected) {
        if (selected != 1 && selected != 2 && selected != 3 && selected != 4) {
            gridAdapter.setList(deviceListAll);
            gridAdapter.notifyDataSetChanged();
            showOrHideRecycleView(deviceListAll.size());
        } else {
            List<LzDevice> bleDevices = new ArrayList<>();
            for (LzDevice bleDevice : deviceListAll) {
                if (bleDevice.getCategory() == selected) {
                    bleDevices.add(bleDevice);
                }
            }
            gridAdapter.setList(bleDevices);
            gridAdapter.notifyDataSetChanged();
            showOrHideRecycleView(bleDevices.size());
        }
    }
    
    /**
     * 如果没有设备就应该显示空列表，如果有设备就应该隐藏空列表
     */
    private void showOrHideRecycleView(int size) {
        // An empty list also hides the weather panel and the temperature control, since neither
        // has anything to act on without devices.
        if (size > 0) {
            recyclerGrid.setVisibility(View.VISIBLE);
            llRecyclerNull.setVisibility(View.GONE);
            rlWeather.setVisibility(View.VISIBLE);
            floatControl.setVisibility(View.VISIBLE);
        } else {
            recyclerGrid.setVisibility(View.GONE);
            llRecyclerNull.setVisibility(View.VISIBLE);
            rlWeather.setVisibility(View.GONE);
            floatControl.setVisibility(View.GONE);
        }
    }
    
    /**
     * Passes on an update only for the device that is currently selected, matched by
     * LzDevice.equals. The selection is replaced with the updated object, and only when
     * getCurrentActivity is a GwzBleActivity is an action_ble_device broadcast sent. The intent
     * carries no extras, so the device is read from LzBleManager.getSelectedDevice.
     */
    private void broadcastBleDeice(LzDevice bleDevice) {
        LzDevice selected = LzBleManager.getInstance().getSelectedDevice();
        if (selected == null || selected.equals(bleDevice) == false) {
            return;
        }
        LzBleManager.getInstance().setSelectedDevice(bleDevice);
        if (LzApplication.getInstance().getCurrentActivity() instanceof GwzBleActivity) {
            Intent intent = new Intent(MyBleBdr.action_ble_device);
            mainActivity.sendBroadcast(intent);
        }
    }
    
    /**
     * Motion data is keyed by the device's numeric id as a string, while sleep data uses
     * getDeviceId; the raw hex notification is sent unchanged.
     */
    private void reportMotionData(String clothId, String motionData) {
        JSONObject obj = new JSONObject();
        obj.put("deviceId", clothId);
        obj.put("motionData", motionData);
        OkHttpTool.jsonPost(obj, "/motionLog/savaMotionData", mainActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String body, OkHttpTool.ResultType resultType, String errorMsg) {
                Log.d("dev", "上报运动数据 type = " + resultType);
                // 上传不成功不作处理,也不提示
            }
        });
    }
    
    private void reportSleepData(String clothId, String sleepData) {
        JSONObject obj = new JSONObject();
        obj.put("deviceId", clothId);
        obj.put("sleepData", sleepData);
        OkHttpTool.jsonPost(obj, "/sleepLog/saveOrUpdate", mainActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String body, OkHttpTool.ResultType resultType, String errorMsg) {
                // 上传不成功不作处理,也不提示
            }
        });
    }
    
    private void reportTemDef(LzDevice bleDevice) {
        // Only connected devices report; the target temperature is sent as the "estimate" string
        // for this device's id.
        if (bleDevice.isConnected() == false) {
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("estimate", String.valueOf(bleDevice.getTemDef()));
        obj.put("id", bleDevice.getId());
        OkHttpTool.jsonPost(obj, "/deviceManage/saveOrUpdate", mainActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String body, OkHttpTool.ResultType resultType, String errorMsg) {
                Log.d("dev", "上报目标温度： " + resultType);
                // 上传不成功不作处理，也不提示
            }
        });
    }
    
    /**
     * 请求缺少的运动数据，用蓝牙发送过去更新
     */
    void requestLostStepData(LzDevice myBleDevice) {
        // Asks the server for missing step records by device id. Each returned string is appended
        // to a fixed prefix and written to the device, with a third write argument of i*50+200,
        // e.g. 200, 250 and 300 for the first three items. Non-success responses or codes other
        // than 100 are ignored.
        JSONObject obj = new JSONObject();
        obj.put("deviceId", String.valueOf(myBleDevice.getId()));
        OkHttpTool.jsonGet(obj, "/motionLog/getMotionLogs", mainActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String body, OkHttpTool.ResultType resultType, String errorMsg) {
                if (resultType == OkHttpTool.ResultType.success) {
                    TypeReference<CommonResponse<List<String>>> typeReference = new TypeReference<CommonResponse<List<String>>>() {
                    };
                    CommonResponse<List<String>> response = JSONObject.parseObject(body, typeReference);
                    if (response.getCode() == 100) {
                        List<String> data = response.getData();
                        Log.d("dev", "------------------查询缺少的运动数据: " + data.size());
                        for (int i = 0; i < data.size(); i++) {
                            String str = "4347580103" + data.get(i);
                            bleManager.write(myBleDevice, ConvertTool.hexStr2Bytes(str), i * 50 + 200);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 如果有丢失的睡眠数据，应该请求服务器，然后以一定间隔通过蓝牙写入设备
     */
    void requestLostSleepData(LzDevice myBleDevice) {
        JSONObject obj = new JSONObject();
        // Sends today's date, the device's getDeviceId value and the current user's id; the reply
        // is replayed to the device with the same spacing as requestLostStepData, but with its own
        // prefix.
        obj.put("actualTime", DateTool.date2YMD(new Date()));
        obj.put("deviceId", myBleDevice.getDeviceId());
        obj.put("userId", LzApplication.getInstance().getCurUser().getId());
        OkHttpTool.jsonGet(obj, "/sleepLog/getHavingHoursThreeDays", mainActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String body, OkHttpTool.ResultType resultType, String errorMsg) {
                if (resultType == OkHttpTool.ResultType.success) {
                    TypeReference<CommonResponse<List<String>>> typeReference =
                            new TypeReference<CommonResponse<List<String>>>() {
                            };
                    CommonResponse<List<String>> response = JSONObject.parseObject(body, typeReference);
                    if (response.getCode() == 100) {
                        List<String> data = response.getData();
                        for (int i = 0; i < data.size(); i++) {
                            String str = "4347100103" + data.get(i);
                            bleManager.write(myBleDevice, ConvertTool.hexStr2Bytes(str), i * 50 + 200);
                        }
                    }
                }
            }
        });
    }
    
    // ----------------------- 蓝牙相关功能 -------------------------------
    private LzBleManager bleManager = null;
    
    
    // 先初始化
    private void initBle() {
        // The shared manager is configured and given this fragment as its listener before
        // setupBle, so callbacks from the devices connected later arrive here.
        bleManager = LzBleManager.getInstance();
        bleManager.setDuration(20).setShowLog(false).setListener(this).setupBle(mainActivity);
    }
    
    @Override
    public void enable(boolean success) {
        
    }
    
    @Override
    public void timeout(List<LzDevice> devices) {
        if (devices.contains(LzBleManager.getInstance().getSelectedDevice())) {
            if (LzApplication.getInstance().getCurrentActivity() instanceof GwzBleActivity) {
                Intent intent = new Intent(MyBleBdr.action_dialog_disconnect);
                mainActivity.sendBroadcast(intent);
            }
        }
    }
    
    @Override
    public void connectionChange(LzDevice bleDevice) {
        mainActivity.runOnUiThread(() -> {
            // The position is taken from the adapter's filtered list, as the grid shows it.
            int i = gridAdapter.getList().lastIndexOf(bleDevice);
            gridAdapter.notifyItemChanged(i);
        });
    }
    
    @Override
    public void enableNotify(LzDevice device, boolean success) {
        // Once notifications are on, the time command goes out first, then a fixed command with
        // argument 50. Missing data is then requested by xiaocType: 2 asks for sleep data, 1 or 7
        // for step data, and other types ask for nothing.
        if (success) {
            bleManager.write(device, ConvertTool.hexStr2Bytes(CommandUtils.getTimeCmd()));
            bleManager.write(device, ConvertTool.hexStr2Bytes("434713010100"), 50);
            // 请求补发丢失的数据
            if (device.getXiaocType() == 2) {
                requestLostSleepData(device);
            } else if (device.getXiaocType() == 7 || device.getXiaocType() == 1) {
                requestLostStepData(device);
            }
        }
    }
    
    @Override
    public void receivedValue(LzDevice myBleDevice, byte[] value) {
        // Each notification is matched on its hex prefix. position is read once from the shown
        // list before any branch, and every branch that redraws uses that index.
        String valueStr = ConvertTool.bytes2HexStrNoSpace(value);
        int position = gridAdapter.getList().indexOf(myBleDevice);
        // Both target-temperature prefixes are handled the same way: store the value, redraw the
        // row, report it to the server and pass it to the detail screen.
        if (valueStr.startsWith("43470802")) { // 设备端修改的目标体温
            myBleDevice.setTemDef(CommandUtils.intResult(valueStr));
            mainActivity.runOnUiThread(() -> gridAdapter.notifyItemChanged(position));
            reportTemDef(myBleDevice);
            broadcastBleDeice(myBleDevice);
        } else if (valueStr.startsWith("43470402")) { // 设备端修改的目标体温
            myBleDevice.setTemDef(CommandUtils.intResult(valueStr));
            mainActivity.runOnUiThread(() -> gridAdapter.notifyItemChanged(position));
            reportTemDef(myBleDevice);
            broadcastBleDeice(myBleDevice);
        } else if (valueStr.startsWith("43470302")) { // 实际温度
            // Every reading restarts the device's watchdog, even an unchanged one, which keeps the
            // device counted as connected. The row is redrawn only on a change, e.g. 36 then 36
            // restarts the timer without a redraw.
            int temp = CommandUtils.intResult(valueStr);
            int old = myBleDevice.getTemReal();
            myBleDevice.setTemReal(temp);
            addTimer(myBleDevice);
            if (old != temp) {
                mainActivity.runOnUiThread(() -> gridAdapter.notifyItemChanged(position));
                broadcastBleDeice(myBleDevice);
            }
        } else if (valueStr.startsWith("43470902")) {
            // A true flag sets connection status 2 and a false flag sets 0, the same value the
            // watchdog sets when readings stop.
            myBleDevice.setConnStatus(CommandUtils.boolResult(valueStr) ? 2 : 0);
            mainActivity.runOnUiThread(() -> gridAdapter.notifyItemChanged(position));
            broadcastBleDeice(myBleDevice);
        } else if (valueStr.startsWith("43471302")) {
            String xu = valueStr.substring(valueStr.length() - 1);
            mainActivity.runOnUiThread(() -> gridAdapter.notifyItemChanged(position));
        } else if (valueStr.startsWith("43470502")) {
            boolean flag = CommandUtils.boolResult(valueStr);
            if (flag) {
                mainActivity.runOnUiThread(() -> gridAdapter.notifyItemChanged(position));
                broadcastBleDeice(myBleDevice);
            }
        } else if (valueStr.startsWith("43470C02")) {// 发热服定温后的效果
            // Characters 10 to 11 hold the flag byte and everything after them the remaining time,
            // e.g. "43470C0201010E10" gives flag 1 and time 0x0E10 = 3600. Long.parseLong throws
            // NumberFormatException if the tail is empty.
            Integer heatOpenFlag = ConvertTool.hexStr2Int(valueStr.substring(10, 12));
            Long heatLeftTime = Long.parseLong(valueStr.substring(12), 16);
            myBleDevice.setHeatOpen(heatOpenFlag > 0); // 恒温状态
            myBleDevice.setHeatLeftTime(heatLeftTime); // 恒温剩余时间
            broadcastBleDeice(myBleDevice);
        } else if (valueStr.startsWith("43471002")) {// 睡眠数据
            // Sleep and motion notifications are only forwarded to the server; they change neither
            // the device object nor the grid.
            reportSleepData(myBleDevice.getDeviceId(), valueStr);
        } else if (valueStr.startsWith("43475802")) {// 运动数据
            reportMotionData(String.valueOf(myBleDevice.getId()), valueStr);
        }
    }
    
    private void changeWeatherDisplay(LocalWeatherLive liveWeatherData) {
        // Without a current location the whole panel is left unchanged, even though the weather
        // itself has arrived.
        AMapLocation aMapLocation = MyLocationClient.getSingleton().getCurLoc();
        if (aMapLocation == null) {
            return;
        }
        String addr = aMapLocation.getCity() + " " + aMapLocation.getDistrict() + "  |  " + liveWeatherData.getTemperature() + "℃";
        tvAddressWeather.setText(addr);
        String temperature = liveWeatherData.getTemperature();
        imgWeather.setImageResource(AppConst.getImgResource(liveWeatherData.getWeather()));
        // Integer.parseInt throws NumberFormatException if the weather temperature is not a whole
        // number.
        String supportTemp = AppConst.getSupportTempByWeather(Integer.parseInt(liveWeatherData.getTemperature())) + "℃";
        String supportStr = "建议温度 " + supportTemp;
        SpannableString spannableString = new SpannableString(supportStr);
        // "建议温度 " is five characters, so the span runs from the space through the end, e.g. a
        // suggested 38 gives "38℃" (3 characters) and a span of 4 to 8 over the 8-character
        // string.
        spannableString.setSpan(new RelativeSizeSpan(1.8f), 4, 5 + supportTemp.length(), 0);
        tvSupportTemp.setText(spannableString);
    }
    
    private void addWeatherReceiver() {
        // Registers with the host activity; removeWeatherReceiver must be called on that same
        // activity to undo it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WeatherService.act_weather);
        weatherReceiver = new WeatherReceiver();
        mainActivity.registerReceiver(weatherReceiver, filter);
    }
    
    private void removeWeatherReceiver() {
        if (weatherReceiver != null) {
            mainActivity.unregisterReceiver(weatherReceiver);
        }
    }
    
    private WeatherReceiver weatherReceiver;
    
    class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the weather action is handled, and a broadcast without a "weather" extra is
            // ignored.
            if (WeatherService.act_weather.equals(action)) {
                LocalWeatherLive liveWeatherData = intent.getParcelableExtra("weather");
                if (liveWeatherData == null) {
                    return;
                }
                changeWeatherDisplay(liveWeatherData);
            }
        }
    }
}
