/*
 * Drives a heating device over BLE from one screen. A rotary dial sends target-temperature
 * commands, hour and minute wheels start a timed heat, and a stop button ends it. Device updates
 * arrive through a broadcast receiver that lives from onStart to onStop. Its handler calls
 * displayAll, which re-reads the selected device from LzBleManager and redraws the timer, the
 * color image, the real temperature and the dial. findSubviews must run before any display method
 * because they all use the views it fills in. The timing flag and the bondDevice reference are
 * shared by the click handlers and the display methods.
 */
package com.melvelin.az.fragment;

import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.TopAlignSuperscriptSpan;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.AlertCommon;
import com.melvelin.az.AppConst;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.handler.MyBleBdr;
import com.melvelin.az.views.MySwitch;
import com.melvelin.az.views.SearchFailAlert;
import com.melvelin.az.views.TempControlView;

import java.util.ArrayList;
import java.util.List;

public class GwzZnzHeatFragment extends BaseFragment {
    private static final String TAG = "GwzZnzHeatFragment";
    private TextView tvTimeLeft, tvTemp;//剩余加热时间
    private TextView tvStop;
    private TextView tvOk;
    private ImageView imgModel, imgTempColor;
    private MySwitch sb1;
    private RelativeLayout rlTimeWrap;
    private WheelView wheelHour, wheelMin;
    /**
     * Set true by displayLeftTime when a positive remaining time arrives, and cleared only by the
     * delayed task after the countdown reaches zero; while it is true the label shows the clock
     * instead of OFF.
     */
    private boolean timing = false;//标记是否正在计时
    TempControlView tempControl;
    /**
     * Shared by all instances and filled once by the static block with zero-padded labels 00..23
     * and 00..59; the OK button parses the selected label back to an int, so entries must stay
     * numeric.
     */
    private static final List<String> hourList =new ArrayList<>();
    private static final List<String> minList =new ArrayList<>();
    private ScrollView scrollView;


    @Override
    public int getContentLayout() {
        return R.layout.fragment_gwz_znz_heat;
    }

    @Override
    public void findSubviews() {

        // Read before the dial is set up because the dial's first value comes from it; displayAll
        // and userChangeTemDef read it again later so they see the current selection.
        bondDevice = LzBleManager.getInstance().getSelectedDevice();

        scrollView = findSub(R.id.scroll);

        tvTimeLeft = findSub(R.id.tv_time_left);
        imgModel = findSub(R.id.img_model);
        imgTempColor = findSub(R.id.img_temp_color);
        tvTemp = findSub(R.id.tv_temp);
        sb1 = findSub(R.id.sb_1);
        sb1.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch sb, boolean isChecked) {
                displayTiming(isChecked);
            }
        });
        sb1.setMs_checked(false);

        tempControl = findSub(R.id.temp_control);
        tempControl.setCanRotate(true);
        // A disconnected device gets -1 here, but displayAll at the end of this method sets the
        // dial again through displaySeek.
        if (bondDevice.isConnected()) {
            tempControl.setTemp(37, 57, bondDevice.getTemDef());
        } else {
            tempControl.setTemp(37, 57, -1);
        }
        // Dragging and tapping the dial both go to userChangeTemDef, so either gesture writes a
        // command to the device.
        tempControl.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void change(int temp) {
                userChangeTemDef(temp);
            }
        });
        tempControl.setOnClickListener(new TempControlView.OnClickListener() {
            @Override
            public void onClick(int temp) {
                userChangeTemDef(temp);
            }
        });

        // Keeps the enclosing ScrollView from taking over the drag while the dial turns; returning
        // false leaves the event to the dial's own handling.
        tempControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        rlTimeWrap = findSub(R.id.rl_time_wrap);
        wheelHour = findSub(R.id.wheel_hour);
        wheelMin = findSub(R.id.wheel_min);

        // Five visible rows; cyclic scrolling lets 23 wrap around to 00, and index 0 selects 00.
        wheelHour.setItemsVisibleCount(5);
        wheelHour.setCurrentItem(0);
        wheelHour.setTextColorCenter(Color.WHITE);
        wheelHour.setCyclic(true);
        wheelHour.setAdapter(new ArrayWheelAdapter<>(hourList));
        wheelHour.setOnItemSelectedListener(index -> {
            Log.d("lxf", hourList.get(index));
        });

        // Blocks the scroll view from intercepting while the finger is down and gives scrolling
        // back on ACTION_UP.
        wheelHour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });


        wheelMin.setItemsVisibleCount(5);
        wheelMin.setCurrentItem(0);
        wheelMin.setTextColorCenter(Color.WHITE);
        wheelMin.setCyclic(true);
        wheelMin.setAdapter(new ArrayWheelAdapter<>(minList));
        wheelMin.setOnItemSelectedListener(index -> {
            Log.d("lxf", minList.get(index));
        });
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
            public void onSingleClick(View view) {
                if (bondDevice == null) {
                    ViewTool.toast(getActivity(), "设备未连接，无法加热");
                    return;
                }

                String hour = hourList.get(wheelHour.getCurrentItem());
                String min = minList.get(wheelMin.getCurrentItem());

                // 00:00 is rejected with a prompt. Otherwise the selection becomes seconds, e.g.
                // 01 and 30 give 1*3600 + 30*60 = 5400, and cmd2SetTimeLeft still checks whether
                // the device is asleep.
                if ("00".equals(hour) && "00".equals(min)) {
                    ViewTool.toast(getActivity(), "请选择加热时间");
                } else {

                    if (bondDevice.isConnected()) {
                        int h = Integer.valueOf(hour);
                        int m = Integer.valueOf(min);
                        int second = h * 60 * 60 + m * 60;
                        cmd2SetTimeLeft(second);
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
                //2.关闭
                displayLeftTime(0);
                // The screen switches back to the OK button before the stop command is written,
                // without waiting for the device to report.
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43470b010500"));
            }
        });


        ViewTool.addCornerOnWhiteView(25, tvTimeLeft);
        ViewTool.addCornerOnWhiteView(15, tvStop);
        // The OK button gets a left-to-right gradient with 15 dp rounded corners, built from two
        // fixed colors.
        GradientDrawable gd = ViewTool.generateGD(DeviceTool.dp2px(getContext(), 15), 0, 0, 0, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff4254fc, 0xff2a9ee9});
        tvOk.setBackground(gd);


        AppConst.setSpecialTypeface(tvTemp, bleActivity);
        AppConst.setSpecialTypeface(tvTimeLeft, bleActivity);


        // Starts with the time picker hidden; displayAll shows it again if the device reports
        // heating with time left.
        displayTiming(false);
        displayAll();

        bleActivity.viewPageRoot.setBackgroundColor(getResources().getColor(R.color.gwz_page_bg));
    }

    @Override
    public void willAppear() {
        // Sets the shared page root color again so that coming back to this page restores it.
        bleActivity.viewPageRoot.setBackgroundColor(getResources().getColor(R.color.gwz_page_bg));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is registered on each start and removed on stop, so device broadcasts are
        // handled only while the fragment is started.
        registerBDR();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterBDR();
    }

    static {
        // Pads single digits with a leading zero: 5 becomes "05", 12 stays "12".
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

    /**
     * Values outside 37..57 become 0, which the else branch treats as turning heating off; the
     * toast then shows 0.
     */
    void userChangeTemDef(int temp) {
        if (temp > 57 || temp < 37) {
            temp = 0;
        }
        ViewTool.toast(bleActivity, "目标温度：" + temp);
        bondDevice = LzBleManager.getInstance().getSelectedDevice();
        if (temp > 0) {
            // Sends the temperature as hex digits after a fixed prefix and "01", e.g. 45 gives
            // "2d". Values 37..57 are 0x25..0x39, so they are already two digits.
            String hexStr = Integer.toHexString(temp);
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            String settingTemp = "43470401" + "01" + hexStr;

            // A sleeping device gets the wake command first, and the temperature write is delayed
            // 50 ms after it.
            if (bondDevice.isSleep()) {//如果设备在睡眠，唤醒，并拍延迟50毫秒设置温度
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010101"));
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(settingTemp), 50);
            } else {
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(settingTemp));
            }

        } else {//用户拨动到范围外代表关闭：加热中则先发送关闭加热命令
            // If heating is on, the stop command is written first, then a further command follows
            // 50 ms later; nothing is sent when disconnected.
            if (bondDevice.isConnected()) {
                if (bondDevice.isHeatOpen()) {
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43470b010500"));
                }
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010100"), 50);
            }
        }
    }

    /**
     * Appends the degree sign, puts a TopAlignSuperscriptSpan on that one character only and
     * colors the whole text with the main color; for "36" the superscript covers index 2.
     */
    private SpannableString generateCenterSpannableText(String temp) {
        String text = temp + "℃";
        SpannableString s = new SpannableString(text);
        s.setSpan(new TopAlignSuperscriptSpan(0.2f), temp.length(), temp.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = getResources().getColor(R.color.main);
        s.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return s;
    }

    /**
     * Turning it off dims the time label with a gray multiply filter and hides the wheels; turning
     * it on uses a white filter and shows them. It also sets the switch, so callers other than the
     * switch keep it in step.
     */
    private void displayTiming(boolean yes) {
        sb1.setMs_checked(yes);
        if (yes == false) {//选时间没打开
            tvTimeLeft.setTextColor(Color.parseColor("#959595"));
            tvTimeLeft.getBackground().setColorFilter(Color.parseColor("#E8E8E8"), PorterDuff.Mode.MULTIPLY);
        } else {//剩余时间可设置
            tvTimeLeft.setTextColor(Color.parseColor("#006AFF"));
            tvTimeLeft.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
        }
        rlTimeWrap.setVisibility(yes ? View.VISIBLE : View.GONE);

    }

    /**
     * Shows Stop for a positive time and OK otherwise, then splits the time into zero-padded
     * fields, e.g. 3725 s gives 01:02:05.
     */
    void displayLeftTime(long second) {
        //剩余时间、 stop 、启动加热按钮
        if (second > 0) {
            timing = true;
            //time  on 状态
            displayTiming(true);//设置+剩余时间 打开
            tvOk.setVisibility(View.GONE);
            tvStop.setVisibility(View.VISIBLE);
        } else {
            tvOk.setVisibility(View.VISIBLE);
            tvStop.setVisibility(View.GONE);
        }

        int second_ = (int) (second % 60);
        int minute = (int) (second / 60 % 60);
        int hour = (int) (second / 3600);

        String second_S = second_ > 9 ? String.valueOf(second_) : "0" + second_;
        String minute_S = minute > 9 ? String.valueOf(minute) : "0" + minute;
        String hour_S = hour > 9 ? String.valueOf(hour) : "0" + hour;
        String time = hour_S + ":" + minute_S + ":" + second_S;

        // A zero that arrives while timing first shows 00:00:00, and two seconds later clears
        // timing and shows OFF; when not timing, the label shows OFF at once.
        if (timing) {
            tvTimeLeft.setText(time);

            if (second == 0) {//计时走到了0，表示停止
                // With no looper argument, the handler posts to the looper of the calling thread.
                new Handler().postDelayed(new Runnable() {//延时2s
                    @Override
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
     * Sends only when connected and awake; the seconds go into a 4-byte hex field from
     * ConvertTool.int2HexOf4Byte after the prefix and "01". The OK button calls this only when
     * connected, so a sleeping device is what leads to the alert.
     */
    void cmd2SetTimeLeft(Integer leftTime) {
        if (bondDevice.isConnected() && !bondDevice.isSleep()) {
            String leftTimeHex = ConvertTool.int2HexOf4Byte(leftTime);
            String cmd = "43470b0105" + "01" + leftTimeHex;
            //1.开启
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd));
        } else {
            showAlert();
        }
    }

    /**
     * Built on first use and reused; its wake button writes the same wake command that
     * userChangeTemDef uses.
     */
    AlertCommon alertCommon;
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
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434705010101"));//唤醒
                }
            });
        }
        alertCommon.showPopupWindow();
    }

    /**
     * Picks a color by target temperature: 37-41 green, 42-46 orange, 47-51 purple, 52-57 red.
     * Below 37, asleep or disconnected hides it; above 57 no branch matches, so the previous image
     * stays.
     */
    private void displayModelImage() {


        if (bondDevice.isConnected() && !bondDevice.isSleep()) {

            int temDef = bondDevice.getTemDef();
            if (temDef < 37) {
                imgTempColor.setVisibility(View.GONE);
                return;
            }

            if (temDef <= 41) {
                imgTempColor.setImageResource(R.drawable.gwz_znz_green);
            } else if (temDef <= 46) {
                imgTempColor.setImageResource(R.drawable.gwz_znz_orange);
            } else if (temDef <= 51) {
                imgTempColor.setImageResource(R.drawable.gwz_znz_purple);
            } else if (temDef <= 57) {
                imgTempColor.setImageResource(R.drawable.gwz_znz_red);
            }
            imgTempColor.setVisibility(View.VISIBLE);
        } else {
            imgTempColor.setVisibility(View.GONE);
        }
    }

    private void displayRealTemp() {
        // Disconnected shows "--" followed by the degree sign.
        String tempReal = bondDevice.isConnected() ? String.valueOf(bondDevice.getTemReal()) : "--";

        SpannableString ss = generateCenterSpannableText(tempReal);
        tvTemp.setText(ss);
    }

    /**
     * The dial turns only while connected; a sleeping or disconnected device shows 0 as its value.
     */
    private void displaySeek() {
        if (bondDevice.isConnected()) {
            tempControl.setCanRotate(true);
            if (bondDevice.isSleep()) {
                tempControl.setTemp(37, 57, 0);
            } else {
                tempControl.setTemp(37, 57, bondDevice.getTemDef());
            }
        } else {//显示默认状态
            tempControl.setCanRotate(false);
            tempControl.setTemp(37, 57, 0);
        }
    }

    /**
     * Runs at setup and on every device broadcast. It re-reads the selected device first so that
     * all four refreshes use the same one.
     */
    private void displayAll() {
        bondDevice = LzBleManager.getInstance().getSelectedDevice();
        // Remaining time is used only while heating is open; otherwise zero brings back the OK
        // button.
        if (bondDevice.isHeatOpen()) {
            displayLeftTime(bondDevice.getHeatLeftTime());
        } else {
            displayLeftTime(0);
        }

        displayModelImage();
        displayRealTemp();
        displaySeek();
    }

    MyBleBdr bleBdr;
    void unRegisterBDR(){
        bleActivity.unregisterReceiver(bleBdr);
    }
    void registerBDR() {
        // Each new receiver forwards to the single bleHandler, which handles the two actions added
        // to the filter here.
        bleBdr = new MyBleBdr(bleHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyBleBdr.action_ble_device);
        filter.addAction(MyBleBdr.action_dialog_disconnect);
        bleActivity.registerReceiver(bleBdr, filter);
    }

    private class BleBdrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Device updates redraw everything; the disconnect message opens the failure dialog
            // only if the selected device is still not connected when the message is handled.
            if (msg.what == MyBleBdr.what_ble_device) {
                Log.d(TAG, ">>>>>>>>  收到广播啦  <<<<<<");
                displayAll();
            }else if (msg.what==MyBleBdr.what_dialog_disconnect){//连接失败弹窗
                Log.d(TAG, ">>>>>>>>  连接失败弹窗  <<<<<<");
                if (!LzBleManager.getInstance().getSelectedDevice().isConnected()) {//没连接上
                    showConnectFailDialog();
                }
            }
        }
    }


    private SearchFailAlert connectFailAlert;
    /**
     * 连接失败对话框
     */
    void showConnectFailDialog() {
        // getActivity is null once the fragment is detached, and then nothing is shown. The dialog
        // is built once; its cancel callback is empty and its retry callback calls scanAndConnect.
        FragmentActivity context=getActivity();
        if (context!=null){
            context.runOnUiThread(()->{
                if (connectFailAlert==null){
                    connectFailAlert=new SearchFailAlert(context, "连接失败", "取消连接", "重新连接", view -> {

                    }, view -> {
                        LzBleManager.getInstance().scanAndConnect();
                    });
                }
                connectFailAlert.showPopupWindow();
            });
        }
    }

    /**
     * Created with the fragment and shared by every receiver that registerBDR creates.
     */
    private final BleBdrHandler bleHandler = new BleBdrHandler();
}
