/*
 * Runs the heating screen for the Bluetooth device that LzBleManager currently has selected: a
 * dial sets a preset temperature from 37 to 57, hour and minute wheels set a countdown, and an
 * outdoor mode derives a preset from live weather. findSubviews wires the views and listeners,
 * then calls displayAll, which reads the device's state and refreshes the countdown, colour
 * images, real temperature and dial. Between onStart and onStop two broadcast receivers are
 * registered: device broadcasts reach BleBdrHandler, which refreshes the screen or offers
 * reconnection, and weather broadcasts update the weather line and outdoor preset. User actions
 * become hex command strings written to the device through LzBleManager.
 */
package com.melvelin.az.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.weather.LocalWeatherLive;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.TopAlignSuperscriptSpan;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.AlertCommon;
import com.melvelin.az.AppConst;
import com.melvelin.az.MyLocationClient;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.handler.MyBleBdr;
import com.melvelin.az.service.WeatherService;
import com.melvelin.az.views.MySwitch;
import com.melvelin.az.views.SearchFailAlert;
import com.melvelin.az.views.TempControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * 远红加热
 */
public class GwzYrfHeatFragment extends BaseFragment {

    private static final String TAG = "GwzYrfHeatFragment";

    /**
     * Holds the hour and minute wheels; displayTiming shows it only while the timing switch is on.
     */
    private RelativeLayout rlTimeWrap;

    private WheelView wheelHour;
    private WheelView wheelMin;

    private ImageView imgWeather;
    private ImageView imgTempColor;

    private TextView tvTemp;
    /**
     * Temperature dial; every setTemp call here that passes a range passes 37 to 57.
     */
    TempControlView tempControl;
    private MySwitch sb1, sb2;
    private TextView tvMode1, tvMode2;


    /**
     * A new receiver is created on each registerBDR, and unRegisterBDR unregisters whichever one
     * is current, so registration and unregistration must stay paired through onStart and onStop.
     */
    MyBleBdr bleBdr;
    /**
     * One handler instance is shared by every MyBleBdr created, so device messages always land in
     * this fragment's handleMessage.
     */
    private final BleBdrHandler bleHandler = new BleBdrHandler();
    /**
     * Built on first use in showConnectFailDialog and reused afterwards.
     */
    private SearchFailAlert connectFailAlert;

    private TextView tvTimeLeft;

    private TextView tvStop;

    private TextView tvOk;

    private TextView tvAddressWeather;
    private TextView tvSupportWeather;

    /**
     * Built on first use in showAlert and reused afterwards.
     */
    AlertCommon alertCommon;

    private WeatherReceiver weatherReceiver;

    private LinearLayout llMode1, llMode2;

    private ImageView imgYrf2;

    private ImageView imgYrf;

    private ImageView imgTempColor2;

    private TextView tvTemp2;

    private ScrollView scrollView;

    /**
     * Zero-padded labels "00" to "23" and "00" to "59"; each label's index equals its numeric
     * value, so a wheel's current item is the hour or minute it shows.
     */
    private final static List<String> hourList = new ArrayList<>();
    private final static List<String> minList = new ArrayList<>();
    /**
     * Set once a positive time left is shown; it keeps the countdown text visible when the time
     * reaches zero until the delayed reset to "OFF" clears it.
     */
    private boolean timing = false;

    static {
        // Values up to 9 get a leading zero, e.g. 7 becomes "07" and 12 stays "12".
        for (int i = 0; i < 24; i++) {
            if (i <= 9) {
                hourList.add("0" + i);
            } else {
                hourList.add(String.valueOf(i));
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i <= 9) {
                minList.add("0" + i);
            } else {
                minList.add(String.valueOf(i));
            }
        }
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_gwz_yrf_heat;
    }

    @Override
    public void findSubviews() {
        // Fetched first because the dial, the outdoor switch and displayAll below all read this
        // device.
        bondDevice = LzBleManager.getInstance().getSelectedDevice();

        scrollView = findSub(R.id.scroll);

        tvMode1 = findSub(R.id.tv_mode1);
        tvMode2 = findSub(R.id.tv_mode2);
        llMode1 = findSub(R.id.ll_mode1);
        llMode2 = findSub(R.id.ll_mode2);
        // Selecting a tab shows its panel and hides the other; clicking the tab that is already
        // selected does nothing.
        tvMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tvMode1.isSelected()) {
                    tvMode1.setSelected(true);
                    tvMode2.setSelected(false);
                    llMode1.setVisibility(View.VISIBLE);
                    llMode2.setVisibility(View.GONE);
                }
            }
        });
        tvMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tvMode2.isSelected()) {
                    tvMode2.setSelected(true);
                    tvMode1.setSelected(false);
                    llMode2.setVisibility(View.VISIBLE);
                    llMode1.setVisibility(View.GONE);
                    // Switching to the outdoor tab resyncs the outdoor switch and may push a
                    // weather-based preset at once.
                    openOutMode();
                }
            }
        });

        tvTimeLeft = findSub(R.id.tv_time_left);

        imgYrf = findSub(R.id.img_yrf);

        imgTempColor = findSub(R.id.img_temp_color);

        tvTemp = findSub(R.id.tv_temp);

        sb1 = findSub(R.id.sb_1);
        sb1.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch v, boolean isChecked) {
                displayTiming(isChecked);
            }
        });
        // Starts unchecked; the timing wheels open only when the user turns this on or the device
        // reports time left.
        sb1.setMs_checked(false);

        tempControl = findSub(R.id.temp_control);
        tempControl.setCanRotate(true);
        // Connected devices show their stored preset on the dial; otherwise -1 is passed as the
        // current value.
        if (bondDevice.isConnected()) tempControl.setTemp(37, 57, bondDevice.getTemDef());
        else tempControl.setTemp(37, 57, -1);

        // Rotating and tapping both send the chosen value through userChangeTemDef, so one path
        // builds every preset command from the dial.
        tempControl.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void change(int value) {
                userChangeTemDef(value);
            }
        });

        tempControl.setOnClickListener(new TempControlView.OnClickListener() {
            @Override
            public void onClick(int value) {
                userChangeTemDef(value);
            }
        });

        tempControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Stops the scroll view from taking over the gesture so a drag rotates the dial
                // instead of scrolling; returning false still lets the dial handle the event.
                scrollView.requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });


        rlTimeWrap = findSub(R.id.rl_time_wrap);

        wheelHour = findSub(R.id.wheel_hour);
        wheelMin = findSub(R.id.wheel_min);

        // Five rows are visible, the wheel starts at index 0 ("00") and wraps around; the
        // selection listener only logs.
        wheelHour.setItemsVisibleCount(5);
        wheelHour.setCurrentItem(0);
        wheelHour.setTextColorCenter(0xffffffff);//选中 颜色
        wheelHour.setCyclic(true);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(hourList);
        wheelHour.setAdapter(adapter);

        wheelHour.setOnItemSelectedListener(index -> Log.d("lxf", hourList.get(index)));

        wheelHour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Parent interception is blocked for every event except ACTION_UP, so a vertical
                // drag turns the wheel rather than the page and the page regains control on
                // release.
                scrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });

        wheelMin.setItemsVisibleCount(5);
        wheelMin.setCurrentItem(0);
        wheelMin.setTextColorCenter(0xffffffff);//选中 颜色
        wheelMin.setCyclic(true);
        ArrayWheelAdapter adapter2 = new ArrayWheelAdapter(minList);
        wheelMin.setAdapter(adapter2);
        wheelMin.setOnItemSelectedListener(index -> Log.d("lxf", minList.get(index)));

        wheelMin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });


        tvOk = findSub(R.id.tv_ok);
        tvOk.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (bondDevice == null) {
                    ViewTool.toast(getActivity(), "设备未连接，无法加热");
                    return;
                }
                // The wheels give seconds for the command, e.g. "01" and "30" give 1*3600 + 30*60
                // = 5400; "00" and "00" is rejected with a toast and nothing is sent.
                String hour = hourList.get(wheelHour.getCurrentItem());
                String min = minList.get(wheelMin.getCurrentItem());
                if ("00".equals(hour) && "00".equals(min)) {
                    ViewTool.toast(getActivity(), "请选择加热时间");
                } else {
                    if (bondDevice.isConnected()) {
                        Integer hourInt = Integer.valueOf(hour);
                        Integer minInt = Integer.valueOf(min);
                        Integer time = hourInt * 60 * 60 + minInt * 60;
                        cmd2SetTimeLeft(time);
                    } else {
                        ViewTool.toast(getActivity(), "设备未连接，无法加热");
                    }
                }
            }
        });
        tvStop = findSub(R.id.tv_stop);
        tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is reset to zero before the command is written; if a countdown was
                // showing, displayLeftTime(0) leaves "00:00:00" for two seconds and then shows
                // "OFF". The bytes match the close-heating command in userChangeTemDef.
                displayLeftTime(0);//停止远红加热
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43470b010500"));
            }
        });

        //========= 户外模式
        imgYrf2 = findSub(R.id.img_yrf2);

        imgTempColor2 = findSub(R.id.img_temp_color2);

        tvTemp2 = findSub(R.id.tv_temp2);

        sb2 = findSub(R.id.sb_2);
        // The switch starts from the outdoor flag stored on the device object, and the listener
        // writes the flag back there, so the state survives this view.
        sb2.setMs_checked(bondDevice.isOutMode());
        sb2.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch v, boolean isChecked) {
                bondDevice.setOutMode(isChecked);
                if (isChecked) {
                    openOutMode();
                } else {
                    // Turning outdoor mode off restores the colour images and the dial from the
                    // device's own preset instead of the weather value.
                    displayModelImage();
                    displaySeek();
                }
            }
        });

        imgWeather = findSub(R.id.img_weather);

        tvAddressWeather = findSub(R.id.tv_address_weather);

        tvSupportWeather = findSub(R.id.tv_support_temp);

        // White 20dp rounded background for an unselected tab and a blue gradient for the selected
        // one; the first tab starts selected.
        GradientDrawable gdN = ViewTool.generateGD(DeviceTool.dp2px(bleActivity, 20F), 0, 0, Color.WHITE, null, null);
        GradientDrawable gdP = ViewTool.generateGD(DeviceTool.dp2px(bleActivity, 20F), 0, 0, 0, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff4254fc, 0xff2a9ee9});
        ViewTool.addSelectedSelector(tvMode1, gdN, gdP);
        ViewTool.addSelectedSelector(tvMode2, gdN, gdP);
        ViewTool.addSelectedTextColor(tvMode1, new int[]{Color.WHITE, 0xffd2d2d2});
        ViewTool.addSelectedTextColor(tvMode2, new int[]{Color.WHITE, 0xffd2d2d2});
        tvMode1.setSelected(true);
        ViewTool.addCornerOnWhiteView(25, tvTimeLeft);
        ViewTool.addCornerOnWhiteView(15, tvStop);
        GradientDrawable gdTiming = ViewTool.generateGD(DeviceTool.dp2px(bleActivity, 15F), 0, 0, 0, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff4254fc, 0xff2a9ee9});
        tvOk.setBackground(gdTiming);

        AppConst.setSpecialTypeface(tvTemp, bleActivity);
        AppConst.setSpecialTypeface(tvTemp2, bleActivity);
        AppConst.setSpecialTypeface(tvTimeLeft, bleActivity);
        AppConst.setSpecialTypeface(tvSupportWeather, bleActivity);

        // The order matters: wheels are collapsed first, then displayAll reopens them through
        // displayLeftTime if the device is heating with time left.
        displayTiming(false);
        displayAll();
    }


    @Override
    public void willAppear() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Both receivers are active only between onStart and onStop.
        registerBDR();
        addWeatherReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterBDR();
        removeWeatherReceiver();
    }


    /**
     * 用户更改目标温度
     */
    void userChangeTemDef(int deg) {
        // Values outside 37 to 57 become 0, which is treated as a request to stop; the toast shows
        // the value after this clamp, so it can read 0.
        if (deg > 57 || deg < 37) deg = 0;
        ViewTool.toast(bleActivity, "目标温度：" + deg);

        // Re-read so the command goes to whichever device is selected now.
        bondDevice = LzBleManager.getInstance().getSelectedDevice();

        if (deg > 0) {
            //根据蓝牙协议编写
            String degStr = Integer.toHexString(deg);
            // The preset is appended as two hex digits, e.g. 45 becomes "2d"; every value from 37
            // to 57 already has two digits, so the padding branch only matters for smaller
            // numbers.
            String cmd = "4347040101" + (degStr.length() == 1 ? "0" + degStr : degStr);
            // A sleeping device is woken first, and the preset is sent with the extra 50 argument
            // so it follows the wake command rather than going out with it.
            if (bondDevice.isSleep()) {
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010101"));    // 设备 喚醒
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd), 50);          // 设置预设温度
            } else {
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd));              // 设置预设温度
            }
        } else {
            // With a value of 0 nothing is written unless the device is connected; heating is
            // closed only if it is currently open, and the final command is then written with the
            // same 50 argument.
            if (bondDevice.isConnected()) {
                if (bondDevice.isHeatOpen()) {
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43470b010500")); // 关闭加热
                }
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010100"), 50);
            }
        }

    }

    /**
     * Appends ℃ and raises only that last character, e.g. "45" becomes "45℃" with the superscript
     * on index 2; the whole text gets the main colour.
     */
    private SpannableString generateCenterSpannableText(String degStr) {
        String endStr = degStr + "℃";
        SpannableString spanStr = new SpannableString(endStr);
        spanStr.setSpan(new TopAlignSuperscriptSpan(0.2f), degStr.length(), degStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), 0, endStr.length(), 0);
        return spanStr;
    }

    /**
     * Besides collapsing or showing the wheels, the countdown text turns grey with a grey multiply
     * filter on its background when off, and blue with a white filter when on.
     */
    private void displayTiming(boolean isOpen) {
        sb1.setMs_checked(isOpen);

        if (!isOpen) {
            tvTimeLeft.setTextColor(Color.parseColor("#959595"));
            tvTimeLeft.getBackground().setColorFilter(Color.parseColor("#E8E8E8"), PorterDuff.Mode.MULTIPLY);
        } else {
            tvTimeLeft.setTextColor(Color.parseColor("#006AFF"));
            tvTimeLeft.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        }

        rlTimeWrap.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示剩余时间
     */
    void displayLeftTime(long leftTime) {
        // A positive time forces timing on and swaps the start button for the stop button; zero
        // swaps them back but leaves the timing flag for the block below to clear.
        if (leftTime > 0) {
            timing = true;
            displayTiming(true);
            tvOk.setVisibility(View.GONE);
            tvStop.setVisibility(View.VISIBLE);

        } else {
            tvOk.setVisibility(View.VISIBLE);
            tvStop.setVisibility(View.GONE);

        }

        // Seconds are split into fields, e.g. 5400 gives s=0, m=90%60=30, h=1, shown as
        // "01:30:00"; hours are not wrapped, so 360000 seconds shows "100:00:00".
        int s = (int) (leftTime % 60);
        int m = (int) (leftTime / 60 % 60);
        int h = (int) (leftTime / 60 / 60);
        String sStr = s > 9 ? String.valueOf(s) : "0" + s;
        String mStr = m > 9 ? String.valueOf(m) : "0" + m;
        String hStr = h > 9 ? String.valueOf(h) : "0" + h;

        String timeStr = hStr + ":" + mStr + ":" + sStr;

        // While timing, the countdown is shown; when it reaches zero the "00:00:00" text stays for
        // two seconds before "OFF" replaces it and timing clears. If timing was never set, "OFF"
        // shows straight away.
        if (timing) {
            tvTimeLeft.setText(timeStr);
            if (leftTime == 0) {
                Handler handler = new Handler();//停留两秒后 显示 “OFF"
                handler.postDelayed(new Runnable() {
                    public void run() {
                        timing = false;
                        tvTimeLeft.setText("OFF");
                    }
                }, 2000);
            }
        } else {
            tvTimeLeft.setText("OFF");
        }

    }

    /**
     * 指令 设置剩余时间
     */
    void cmd2SetTimeLeft(Integer time) {
        // The seconds are written as a 4-byte hex value by ConvertTool.int2HexOf4Byte and appended
        // to the timer command; a disconnected or sleeping device gets the same sleep alert
        // instead.
        if (bondDevice.isConnected() && !bondDevice.isSleep()) {
            String leftTimeHexStr = ConvertTool.int2HexOf4Byte(time);
            String cmd = "43470b010501" + leftTimeHexStr;
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd));
        } else {
            showAlert();
        }
    }

    /**
     * The alert is built once; the cancel button only dismisses it, while the wake button
     * dismisses it and writes the same wake command used in userChangeTemDef.
     */
    void showAlert() {
        if (alertCommon == null) {
            alertCommon = new AlertCommon(getActivity(), "设备睡眠中", "设备睡眠中不能设置定时加热，请唤醒设备后操作!", "取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertCommon.dismiss();
                }
            }, "立即唤醒", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertCommon.dismiss();
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010101"));// 设备 喚醒

                }
            });
        }
        alertCommon.showPopupWindow();

    }

    /**
     * 模式图片
     */
    private void displayModelImage() {
        // Images are hidden when the device is disconnected, asleep or has a preset below 37.
        // Otherwise the preset picks a tint: 37–41 white, 42–46 orange, 47–51 purple, 52–57 red;
        // above 57 no branch matches, so the drawables keep whatever tint they already had.
        if (bondDevice.isConnected() && !bondDevice.isSleep()) {
            int currentTemp = bondDevice.getTemDef();
            if (currentTemp < 37) {
                imgTempColor.setVisibility(View.GONE);
                imgTempColor2.setVisibility(View.GONE);
                return;
            }
            Drawable img1 = imgTempColor.getDrawable();
            Drawable img2 = imgTempColor2.getDrawable();
            if (currentTemp <= 41) {
                img1.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                img2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else if (currentTemp <= 46) {
                img1.setColorFilter(getResources().getColor(R.color.def_bg_orange), PorterDuff.Mode.SRC_ATOP);
                img2.setColorFilter(getResources().getColor(R.color.def_bg_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (currentTemp <= 51) {
                img1.setColorFilter(getResources().getColor(R.color.def_bg_purple), PorterDuff.Mode.SRC_ATOP);
                img2.setColorFilter(getResources().getColor(R.color.def_bg_purple), PorterDuff.Mode.SRC_ATOP);
            } else if (currentTemp <= 57) {
                img1.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                img2.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
            imgTempColor.setImageDrawable(img1);
            imgTempColor2.setImageDrawable(img2);

            imgTempColor.setVisibility(View.VISIBLE);
            imgTempColor2.setVisibility(View.VISIBLE);
        } else {
            imgTempColor2.setVisibility(View.GONE);
            imgTempColor.setVisibility(View.GONE);
        }
    }

    /**
     * 实时 温度
     */
    private void displayRealTemp() {
        // The same text goes to both the normal and outdoor panels; "--" is shown while
        // disconnected.
        SpannableString normalSpanStr = generateCenterSpannableText(bondDevice.isConnected() ? String.valueOf(bondDevice.getTemReal()) : "--");
        tvTemp.setText(normalSpanStr);
        tvTemp2.setText(normalSpanStr);
    }

    /**
     * 刻度盘
     */
    private void displaySeek() {

        // The dial turns only while connected; a sleeping or disconnected device shows 0 on it.
        if (bondDevice.isConnected()) {
            tempControl.setCanRotate(true);
            if(bondDevice.isSleep())tempControl.setTemp(37, 57, 0);
            else tempControl.setTemp(37, 57, bondDevice.getTemDef());
        } else {
            tempControl.setCanRotate(false);
            tempControl.setTemp(37, 57, 0);
        }
    }


    private void displayAll() {
        // Re-reads the selected device so every refresh uses the current one; time left is taken
        // from the device only while its heating is open, otherwise 0.
        bondDevice = LzBleManager.getInstance().getSelectedDevice();
        if (bondDevice.isHeatOpen()) {
            long heatLeftTime = bondDevice.getHeatLeftTime();
            displayLeftTime(heatLeftTime);
        } else {
            displayLeftTime(0);
        }

        displayModelImage();
        displayRealTemp();

        displaySeek();
    }

    void showConnectFailDialog() {
        // Does nothing once the fragment has no activity; the popup is built and shown on the UI
        // thread, and its retry button starts a new scan and connect.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (connectFailAlert == null) {
                    connectFailAlert = new SearchFailAlert(activity,
                            "连接失败",
                            "取消连接",
                            "重新连接",
                            v -> {
                            },
                            v -> LzBleManager.getInstance().scanAndConnect());
                }
                connectFailAlert.showPopupWindow();
            });
        }
    }


    /**
     * Unregisters the receiver created by the latest registerBDR.
     */
    void unRegisterBDR() {
        bleActivity.unregisterReceiver(bleBdr);
    }

    /**
     * 要接收2种消息
     * 1、设备身上的远红灸发生了变化。
     * 2、设备断开连接了。
     */
    void registerBDR() {
        // Listens for device-change broadcasts and disconnect-dialog broadcasts; MyBleBdr passes
        // them on to bleHandler as messages.
        bleBdr = new MyBleBdr(bleHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyBleBdr.action_ble_device);
        filter.addAction(MyBleBdr.action_dialog_disconnect);
        bleActivity.registerReceiver(bleBdr, filter);
    }


    /**
     * 蓝牙广播消息处理 设备的 实时温度
     */
    private class BleBdrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MyBleBdr.what_ble_device) { //某一个设备发生了变化
                displayAll();
            } else if (msg.what == MyBleBdr.what_dialog_disconnect) {
                Log.d(TAG, ">>>>>>>>  连接失败弹窗  <<<<<<");
                if (!LzBleManager.getInstance().getSelectedDevice().isConnected()) showConnectFailDialog();
            }
        }
    }


    /**
     * Without a current location the method returns before anything is shown, so the outdoor
     * preset is not applied from this path either.
     */
    private void changeWeatherDisplay(LocalWeatherLive weatherDto) {
        AMapLocation location = MyLocationClient.getSingleton().getCurLoc();
        if (location == null) return;
        String addressStr = location.getCity() +
                " " +
                location.getDistrict() +
                " " +
                weatherDto.getWeather() +
                " " +
                weatherDto.getTemperature() +
                "℃";
        tvAddressWeather.setText(addressStr);
        imgWeather.setImageResource(AppConst.getImgResource(weatherDto.getWeather()));

        // The weather temperature is parsed with Integer.parseInt, which throws
        // NumberFormatException if the text is not a whole number; the support temperature gets
        // the same raised ℃ as the centre text.
        String supportStr = String.valueOf(AppConst.getSupportTempByWeather(Integer.parseInt(weatherDto.getTemperature())));
        String supportTempStr = supportStr + "℃";
        SpannableString spanStr = new SpannableString(supportTempStr);
        spanStr.setSpan(new TopAlignSuperscriptSpan(0.2f), supportStr.length(), supportStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSupportWeather.setText(spanStr);

        // Each weather broadcast that reaches this point re-runs the outdoor preset, so repeated
        // updates rewrite the device's preset while outdoor mode is on.
        openOutMode();

    }

    /**
     * 户外 模式 自动设置 一次
     */
    private void openOutMode() {
        // Re-syncs the switch with the device. When out mode is on and the weather has come, it
        // writes a preset from the live weather, hides the colour images and closes heating if open.
        sb2.setMs_checked(bondDevice.isOutMode());
        if (bondDevice.isOutMode() && WeatherService.liveResult != null) {//根据天气设置预设温度
            // Reads the static WeatherService.liveResult rather than the weather passed to
            // changeWeatherDisplay, so the tab and switch can apply a preset whenever a result
            // already exists.
            int supportTemp = AppConst.getSupportTempByWeather(Integer.parseInt(WeatherService.liveResult.getTemperature()));
            String degStr = Integer.toHexString(supportTemp);
            // Moves the dial to the weather value without range arguments and without going
            // through userChangeTemDef.
            tempControl.setTemp(supportTemp);
            Log.d(TAG, "openOutMode: 预设温度=" + supportTemp);
            // Appends supportTemp as two hex digits, as userChangeTemDef does, e.g. 41 -> "29".
            String cmd = "4347040101" + (degStr.length() == 1 ? "0" + degStr : degStr);
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd));
            imgTempColor.setVisibility(View.GONE);
            imgTempColor2.setVisibility(View.GONE);

            if (bondDevice.isHeatOpen())
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43470b010500"));
        }
    }


    /**
     * A new receiver replaces the field on each onStart; it is registered on the host activity.
     */
    private void addWeatherReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WeatherService.act_weather);
        weatherReceiver = new WeatherReceiver();
        getActivity().registerReceiver(weatherReceiver, intentFilter);
    }

    /**
     * Unregisters the current receiver; the field is left set, so each call relies on a fresh
     * addWeatherReceiver before it.
     */
    private void removeWeatherReceiver() {
        if (weatherReceiver != null) {
            getActivity().unregisterReceiver(weatherReceiver);
        }
    }

    /**
     * Reads the LocalWeatherLive parcelable under the "weather" extra and ignores broadcasts that
     * carry none.
     */
    class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WeatherService.act_weather.equals(action)) {
                LocalWeatherLive weatherLine = intent.getParcelableExtra("weather");
                if (weatherLine == null) return;
                changeWeatherDisplay(weatherLine);
            }
        }
    }


}
