/*
 * Timed-heat screen: two wheels pick hours 00 to 08 and minutes 00 to 59. The OK button converts
 * the pick to seconds and writes a heat command to the selected BLE device, or shows the sleep
 * alert. While the fragment is started, MyBleBdr receives device broadcasts and passes them to
 * BleBdrHandler, which re-reads the device and redraws the countdown from its heat state.
 * displayLeftTime formats the remaining seconds and swaps OK for Stop while time remains. Receiver
 * registration goes through bleActivity, so the host must be exactly GwzBleActivity.
 */
package com.melvelin.az.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.AlertCommon;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.handler.MyBleBdr;

import java.util.ArrayList;
import java.util.List;

public class BleClockHeatFragment extends BaseFragment {


    /**
     * Static lists filled once by the block below; a wheel index maps directly to a list index, so
     * getCurrentItem reads the label back.
     */
    private static final List<String> hourList = new ArrayList<>();
    private static final List<String> minList = new ArrayList<>();


    private WheelView wheelHour, wheelMin;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, which is where
     * handleMessage then runs its view updates.
     */
    private final BleBdrHandler bleHandler = new BleBdrHandler();
    private TextView tvHour, tvMin, tvSec, tvOk, tvStop;
    /**
     * Built on the first showAlert and reused afterwards.
     */
    AlertCommon alertCommon;
    MyBleBdr timeReceiver;


    static {
        // 初始化一个wheel数组0-8时
        for (int i = 0; i < 9; i++) {
            // With i running from 0 to 8 this branch is always taken, so the labels are "00" to
            // "08".
            if (i <= 9) {
                hourList.add("0" + i);
            } else {
                hourList.add(String.valueOf(i));
            }
        }
        // 初始化一个wheel 0-59分
        for (int i = 0; i < 60; i++) {
            // Pads single digits: 5 becomes "05", and 42 stays "42".
            if (i <= 9) {
                minList.add("0" + i);
            } else {
                minList.add(String.valueOf(i));
            }
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Nothing is refreshed on becoming visible; broadcasts drive the display instead.
     */
    @Override
    public void willAppear() {

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_ble_clock_heat;
    }

    @Override
    public void findSubviews() {

        // Re-reads the selected device, replacing the value the base class captured just before
        // this call.
        bondDevice = LzBleManager.getInstance().getSelectedDevice();


        tvHour = findSub(R.id.tv_time_hour);
        tvMin = findSub(R.id.tv_time_min);
        tvSec = findSub(R.id.tv_time_sec);

        wheelHour = findSub(R.id.wheel_hour);
        wheelMin = findSub(R.id.wheel_min);

        wheelHour.setItemsVisibleCount(5);//设置Wheel item的可见数量
        wheelHour.setCurrentItem(0);// 设置Wheel的默认选中的item位置
        wheelHour.setCyclic(false);// 设置Wheel是否循环滚动
        wheelHour.setAdapter(new ArrayWheelAdapter<>(hourList));//设置Wheel的适配器，核心方法
        // Selection listeners only log; the value is read from the wheels when OK is tapped.
        wheelHour.setOnItemSelectedListener(index -> {
            Log.d(TAG, hourList.get(index));
        });

        wheelMin.setItemsVisibleCount(5);
        wheelMin.setCurrentItem(0);
        // Unlike the hour wheel, minutes wrap from 59 back to 00.
        wheelMin.setCyclic(true);
        wheelMin.setAdapter(new ArrayWheelAdapter<>(minList));
        wheelMin.setOnItemSelectedListener(index -> {
            Log.d(TAG, minList.get(index));
        });


        tvOk = findSub(R.id.tv_ok);
        tvStop = findSub(R.id.tv_stop);

        tvOk.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String curHour = hourList.get(wheelHour.getCurrentItem());
                String curMin = minList.get(wheelMin.getCurrentItem());
                // A pick of 00:00 does nothing, so no zero-length heat command is sent.
                if ("00".equals(curHour) && "00".equals(curMin)) {

                } else {
                    if (bondDevice.isConnected()) {
                        Integer h = Integer.valueOf(curHour);
                        Integer m = Integer.valueOf(curMin);
                        // Worked example: a pick of 02 and 30 gives 2*3600 + 30*60 = 9000 seconds.
                        Integer totalSecond = h * 3600 + m * 60;
                        cmd2SetTimeLeft(totalSecond);

                    }else{
                        ViewTool.toast(getActivity(),"设备未连接，无法加热");
                    }

                }
            }
        });

        tvStop.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Resets the display to 00:00:00 and shows OK again before writing the fixed stop
                // command, without waiting for a broadcast to confirm.
                displayLeftTime(0);
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43470b010500"));
            }
        });


        ViewTool.addCornerOnView(22, 0, 0, R.color.main, tvOk);
        ViewTool.addCornerOnView(22, 0, 0, R.color.red, tvStop);

        // Starts at zero so that OK is visible and Stop hidden until a broadcast reports heating.
        displayLeftTime(0);

    }

    /**
     * Each onStart registers a fresh receiver and each onStop unregisters it, keeping the two
     * calls paired one to one.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerBDR();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterBDR();
    }

    /**
     * Both methods use bleActivity, which is null unless the host is exactly GwzBleActivity.
     */
    void unRegisterBDR() {
        bleActivity.unregisterReceiver(timeReceiver);
    }

    void registerBDR() {
        // A new receiver is created on each start, so the receiver unregistered in onStop is the
        // one registered here.
        timeReceiver = new MyBleBdr(bleHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyBleBdr.action_ble_device);
        bleActivity.registerReceiver(timeReceiver, intentFilter);
    }


    /**
     * 倒计时
     */


    void displayLeftTime(long leftTime) {
        // Any positive time is treated as heating; zero or a negative value shows OK.
        if (leftTime > 0) {
            //在加热，显示停止
            tvOk.setVisibility(View.GONE);
            tvStop.setVisibility(View.VISIBLE);
        } else {
            tvOk.setVisibility(View.VISIBLE);
            tvStop.setVisibility(View.GONE);
        }

        //leftTime 是秒，分秒时转化
        int sec = (int) (leftTime % 60);
        int min = (int) (leftTime / 60 % 60);
        int hour = (int) (leftTime / 3600);

        String secStr = sec > 9 ? String.valueOf(sec) : "0" + sec;
        String minStr = min > 9 ? String.valueOf(min) : "0" + min;
        String hourStr = hour > 9 ? String.valueOf(hour) : "0" + hour;
        tvSec.setText(secStr);
        tvMin.setText(minStr);
        tvHour.setText(hourStr);
    }

    void cmd2SetTimeLeft(Integer ts) {

        // From the OK button, this branch is reached while the device sleeps, or if the connection
        // drops after that button's own check.
        if (bondDevice.isConnected() && !bondDevice.isSleep()) {
            // Appends ConvertTool.int2HexOf4Byte(ts) to the fixed prefix, then converts the whole
            // hex string to bytes for the write.
            String cmd = "43470b010501" + ConvertTool.int2HexOf4Byte(ts);
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd));
        } else {
            showAlert();
        }
    }


    void showAlert() {
        // The dialog and both listeners are built only once; the second button dismisses the
        // dialog and then writes a fixed command to the current bondDevice.
        if (alertCommon == null) {
            alertCommon = new AlertCommon(getActivity(), "设备睡眠中", "设备睡眠中不能设置定时加热，请唤醒设备后操作？", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCommon.dismiss();
                }
            }, "立即唤醒", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCommon.dismiss();
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010101"));
                }
            });
        }
        alertCommon.showPopupWindow();
    }


    /**
     * ble 广播
     */
    private class BleBdrHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Ignores other message kinds; the device is fetched again each time, so the heat
            // state comes from the manager's current selection.
            if (msg.what == MyBleBdr.what_ble_device) {
                bondDevice = LzBleManager.getInstance().getSelectedDevice();
                if (bondDevice.isHeatOpen()) {
                    //在加热中
                    displayLeftTime(bondDevice.getHeatLeftTime());
                } else {
                    //未在加热中
                    displayLeftTime(0);
                }
            }
        }
    }
}
