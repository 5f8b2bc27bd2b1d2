/*
 * Shows three device switches and keeps them in step with the bound Bluetooth device and the
 * server. Flipping a switch writes a fixed command to the device when it is connected, and setting
 * up the views writes three more. While the fragment is started, a MyBleBdr receiver forwards two
 * broadcasts to BleBdrHandler. A device update rebuilds configData from the selected device's
 * three flags and refreshes the switches. A disconnect notice opens a reconnect dialog if the
 * device is still not connected. saveAllSet posts the switch states, and requestGetConfig loads
 * configData from the server.
 */
package com.melvelin.az.fragment;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hjq.toast.ToastUtils;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.OkHttpTool;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.handler.MyBleBdr;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.DeviceConfig;
import com.melvelin.az.views.MySwitch;
import com.melvelin.az.views.SearchFailAlert;

public class GwzYrfSetFragment extends BaseFragment {

    MyBleBdr bleBdr;

    /**
     * Passed to every new MyBleBdr, which forwards broadcasts to it as messages with the matching
     * what codes.
     */
    private final BleBdrHandler bleHandler = new BleBdrHandler();

    private class BleBdrHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MyBleBdr.what_ble_device) {
                Log.d("devlog", ">>>>>>>>  收到广播啦  <<<<<<");
                // configData is created on the first broadcast if no server config has arrived
                // yet. bondDevice is replaced by the manager's selected device before its flags
                // are read, and each flag becomes 1 or 0 for the == 1 test in showConfig.
                if (configData == null) {
                    configData = new DeviceConfig();
                }
                bondDevice = LzBleManager.getInstance().getSelectedDevice();
                configData.setShift(bondDevice.isHuandang() ? 1 : 0);
                configData.setStrip(bondDevice.isTuoyi() ? 1 : 0);
                configData.setTheHot(bondDevice.isTangshang() ? 1 : 0);
                showConfig();
            } else if (msg.what == MyBleBdr.what_dialog_disconnect) {
                Log.d("devlog", ">>>>>>>>  连接失败弹窗  <<<<<<");
                // The dialog appears only if the selected device is still disconnected when the
                // message is handled.
                if (!LzBleManager.getInstance().getSelectedDevice().isConnected()) {
                    showConnectFailDialog();
                }
            }
        }
    }

    /**
     * Shared by the broadcast handler, requestGetConfig and saveAllSet's reset. It is null until
     * one of the first two sets it.
     */
    DeviceConfig configData;

    @Override
    public int getContentLayout() {
        return R.layout.fragment_gwz_yrf_set;
    }

    @Override
    public void willAppear() {

    }

    /**
     * JSON keys for saveAllSet, in the same order as sb1, sb2 and sb3.
     */
    private static final String config_key1 = "shift", config_key2 = "strip", config_key3 = "theHot";

    private MySwitch sb1, sb2, sb3;

    @Override
    public void findSubviews() {
        sb1 = findSub(R.id.sb_1);
        sb2 = findSub(R.id.sb_2);
        sb3 = findSub(R.id.sb_3);

        // Each switch converts one hex command for on and another for off into bytes. Nothing is
        // written while the device is disconnected, so the switch can then differ from the device.
        sb1.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch mySwitch, boolean b) {
                String cm;
                if (b) {
                    cm = "434719010101";
                } else {
                    cm = "434719010100";
                }
                if (bondDevice.isConnected()) {
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cm));
                }
            }
        });
        sb2.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch mySwitch, boolean b) {
                String cm;
                if (b) {
                    cm = "434715010101";
                } else {
                    cm = "434715010100";
                }
                if (bondDevice.isConnected()) {
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cm));
                }
            }
        });
        sb3.setCheckChangeListener(new MySwitch.OnCheckChangeListener() {
            @Override
            public void onCheckChange(MySwitch mySwitch, boolean b) {
                String cm;
                if (b) {
                    cm = "434717010101";
                } else {
                    cm = "434717010100";
                }
                if (bondDevice.isConnected()) {
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cm));
                }
            }
        });

        // Three commands are written during setup, only when connected, with last arguments 50,
        // 150 and 250.
        if (bondDevice.isConnected()) {
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("43471A010100"), 50);
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434716010100"), 150);
            LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes("434718010100"), 250);
        }
    }

    private SearchFailAlert connectFailAlert;

    /**
     * Registering in onStart and unregistering in onStop keeps each receiver paired; every start
     * creates a new MyBleBdr.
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
     * The alert is built once and then reused. Its cancel listener does nothing, and the retry
     * button calls scanAndConnect.
     */
    void showConnectFailDialog() {
        FragmentActivity act = getActivity();
        if (act != null) {
            act.runOnUiThread(() -> {
                if (connectFailAlert == null) {
                    connectFailAlert = new SearchFailAlert(act, "连接失败", "取消连接", "重新连接",
                            v -> {
                            }, v -> LzBleManager.getInstance().scanAndConnect());
                }
                connectFailAlert.showPopupWindow();
            });
        }
    }

    void unRegisterBDR() {
        bleActivity.unregisterReceiver(bleBdr);
    }

    void registerBDR() {
        bleBdr = new MyBleBdr(bleHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyBleBdr.action_ble_device);
        intentFilter.addAction(MyBleBdr.action_dialog_disconnect);

        bleActivity.registerReceiver(bleBdr, intentFilter);
    }

    /**
     * Needs configData to be set. A value of 1 turns a switch on; any other value turns it off.
     */
    private void showConfig() {
        sb1.setMs_checked(configData.getShift() == 1);
        sb2.setMs_checked(configData.getStrip() == 1);
        sb3.setMs_checked(configData.getTheHot() == 1);
    }

    /**
     * Sends the three switch states as "1" or "0". On any non-success result the switches are
     * reset from configData, once a broadcast or the config request has set it.
     */
    void saveAllSet() {
        JSONObject json = new JSONObject();
        json.put("deviceId", LzBleManager.getInstance().getSelectedDevice().getId());
        json.put(config_key1, sb1.isMs_checked() ? "1" : "0");
        json.put(config_key2, sb2.isMs_checked() ? "1" : "0");
        json.put(config_key3, sb3.isMs_checked() ? "1" : "0");
        OkHttpTool.jsonPost(json, "/deviceConfig/saveDeviceConfig", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String s, OkHttpTool.ResultType resultType, String content) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType != OkHttpTool.ResultType.success && configData != null) {
                            showConfig();
                        }
                    }
                });
            }
        });
    }

    /**
     * On code 100 the config is stored and shown, and other codes are ignored without a message. A
     * failed request shows the raw string s.
     */
    private void requestGetConfig() {
        JSONObject json = new JSONObject();
        json.put("deviceId", LzBleManager.getInstance().getSelectedDevice().getId());
        OkHttpTool.jsonGet(json, "/deviceConfig/getDeviceConfig", bleActivity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String s, OkHttpTool.ResultType resultType, String content) {
                bleActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultType == OkHttpTool.ResultType.success) {
                            CommonResponse<DeviceConfig> response = JSONObject.parseObject(s, new TypeReference<CommonResponse<DeviceConfig>>() {
                            });
                            if (response.getCode() == 100) {
                                GwzYrfSetFragment.this.configData = response.getData();
                                showConfig();
                            }
                        } else {
                            ToastUtils.show(s);
                        }
                    }
                });
            }
        });
    }

}
