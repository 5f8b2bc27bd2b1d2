/*
 * Shows the selected bound Bluetooth device's name, firmware edition, serial number and link
 * state, and offers reset, unbind and firmware update actions backed by HTTP calls. A firmware
 * update runs in this order: requestUpdateBinInfo asks the server for a newer version,
 * start2Update downloads the bin file, then the managed link is dropped and a scan looks for a
 * device advertising the bound name. The scan match is wrapped in a Device and connected; service
 * discovery triggers startOta, and OTA state callbacks reach mInfoHandler to drive the progress
 * dialog and report the new edition. The inherited canBack flag is cleared while a request,
 * download or OTA runs and set again when each one ends. A broadcast receiver, live between
 * onStart and onStop, refreshes the status text.
 */
package com.melvelin.az.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hjq.toast.ToastUtils;
import com.lz.common.tools.DownloadTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.AlertCommon;
import com.lz.common.views.UpdateDialog;
import com.melvelin.az.AppConst;
import com.melvelin.az.LzApplication;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.handler.MyBleBdr;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.DeviceVersion;
import com.melvelin.az.ota.Arrays;
import com.melvelin.az.ota.Device;
import com.melvelin.az.ota.TelinkLog;
import com.melvelin.az.views.GwzMoreSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class GwzDeviceInfoActivity extends PageActivity {
    /**
     * Scan timeout in milliseconds: scanTask is posted with this delay once scanning starts, so if
     * no device with the bound name shows up within 10 s the scan stops and the failure dialog
     * appears.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Message code for mInfoHandler whose obj is the Integer OTA progress taken from
     * Device.getOtaProgress.
     */
    private static final int MSG_PROGRESS = 11;
    /**
     * Message code for mInfoHandler whose obj is the result string "ota complete" or "ota failure"
     * set in onOtaStateChanged.
     */
    private static final int MSG_INFO = 12;

    private TextView tvName,tvVersion,tvSn,tvStatus;
    MyBleBdr bleBdr;
    /**
     * Built with the activity and handed to every new MyBleBdr in registerBDR, so connection
     * broadcasts land in BleBdrHandler.
     */
    private final BleBdrHandler bleHandler = new BleBdrHandler();

    /**
     * Taken from LzBleManager in findSubviews; the click handlers, the update flow and the scan
     * match all read it without a null check.
     */
    LzDevice bondDevice;

    GwzMoreSheet moreSheet;

    TextView tvCheckUpdate,tvMore;

    AlertCommon alertReset, alertUnbind;


    /**
     * Filled only by a successful queryNewVersion reply; showFound, start2Update and
     * reportDeviceInfo read it, so they depend on that query having run first.
     */
    DeviceVersion deviceVersionNew = null;/*需要升级的版本*/
    /**
     * Dialogs are built lazily; dialogDownload and dialogUpdate are set back to null after
     * dismissal so the next run builds and shows a new one.
     */
    UpdateDialog dialogDownload,dialogUpdate, dialogFound, dialogNewest, dialogFailed;
    /**
     * Absolute path of the downloaded firmware, set in the download success callback and read by
     * startOta.
     */
    String binPath = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_device_info;
    }

    @Override
    public void findSubviews() {
        showNav(R.drawable.gwz_arrow_left_white, "返回", "设备信息", null, 0);

        tvName = findSub(R.id.tv_device_name);
        tvVersion = findSub(R.id.tv_device_version);
        tvSn = findSub(R.id.tv_device_sn);
        tvStatus = findSub(R.id.tv_device_status);
        tvCheckUpdate = findSub(R.id.tv_check_update);
        tvMore = findSub(R.id.tv_more);

        bondDevice  = LzBleManager.getInstance().getSelectedDevice();

        // The display name is only rewritten when the product name is non-null. Types 1 and 2
        // always get a fixed name; for types 5/11, 6/12 and 7 the product name stays when it
        // already contains the type word, e.g. type 5 with "智能夹克A" stays, type 5 with "ABC"
        // becomes "温控夹克". Any other type keeps the product name.
        String name = bondDevice.getProductName();
        if (name!=null){
            int productType = bondDevice.getXiaocType();
            // 按产品类型决定显示名称，名称未包含类型时使用默认名称
            switch (productType){
                case 1:
                    name = "智能服";
                    break;
                case 2:
                    name = "温控智能枕";
                    break;
                case 5:
                case 11:
                    if (!name.contains("夹克")){name="温控夹克";}
                    break;
                case 6:
                case 12:
                    if (!name.contains("背心")){name="温控背心";}
                    break;
                case 7:
                    if (!name.contains("牛仔裤")){name="温控牛仔裤";}
                    break;
            }
        }

        tvName.setText(name);
        tvVersion.setText(bondDevice.getEdition());
        tvSn.setText(bondDevice.getSerialNum());
        // Initial state only; later changes arrive through BleBdrHandler.
        tvStatus.setText(bondDevice.isConnected()?"已连接":"未连接");

        tvCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check is offered only while the device is connected; otherwise only a
                // toast is shown and no request is sent.
                if (bondDevice.isConnected()){
                    requestUpdateBinInfo();
                }else{
                    ToastUtils.show("连接状态下才可以升级哦");
                }
            }
        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreSheet();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the receiver exists only while the screen is visible; registerBDR
        // builds a new receiver each time, so the two calls must stay balanced.
        registerBDR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBDR();
    }

    /**
     * The alert is built once and reused; the confirm button dismisses it before starting the
     * reset request.
     */
    void showResetAlert() {
        if (alertReset == null) {
            alertReset = new AlertCommon(this, "确定要恢复默认设置吗？",
                    "该操作将会恢复配置参数至出厂默认状态。", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertReset.dismiss();
                }
            }, "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertReset.dismiss();
                    request2Reset();
                }
            });
        }
        alertReset.showPopupWindow();
    }
    /**
     * Sends a GET to getDeviceConfig with the selected device id and shift, strip and theHot all
     * set to "1". On success the server's msg is shown, on any other result type the raw result
     * text.
     */
    void request2Reset(){
        showLoading("正在重置");
        JSONObject req = new JSONObject();
        req.put("deviceId", LzBleManager.getInstance().getSelectedDevice().getId());
        req.put("shift", "1");
        req.put("strip", "1");
        req.put("theHot", "1");
        OkHttpTool.jsonGet(req, "/deviceConfig/getDeviceConfig", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String describe) {
                // Results are moved to the UI thread because hideLoading and the toasts touch
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success){
                            CommonResponse response = JSONObject.parseObject(result, CommonResponse.class);
                            ToastUtils.show(response.getMsg());
                        }else{
                            ToastUtils.show(result);
                        }
                    }
                });
            }
        });
    }

    void showUnbindAlert() {
        if (alertUnbind == null) {
            alertUnbind = new AlertCommon(this, "确定要解除绑定并清除所有数据吗？",
                    "该操作将会解除设备和当前账户的绑定，清除所有数据，恢复所有配置至出厂默认状态，并从设备列表移除", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertUnbind.dismiss();
                }
            }, "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertUnbind.dismiss();
                    request2Unbind();
                }
            });
        }
        // Message alignment is applied on every show, not only when the alert is first built.
        alertUnbind.setMsgTextAlign(1);
        alertUnbind.showPopupWindow();
    }

    void showMoreSheet() {
        if (moreSheet == null) {
            moreSheet = new GwzMoreSheet(this, new GwzMoreSheet.ChooseListener() {
                @Override
                public void selected(int index) {
                    moreSheet.dismiss();
                    if (index == 1) {
                        showResetAlert();
                    } else if (index == 2) {
                        showUnbindAlert();
                    }
                }
            });
        }
        moreSheet.showPopupWindow();
    }

    void unRegisterBDR() {
        unregisterReceiver(bleBdr);
    }

    void registerBDR() {
        bleBdr = new MyBleBdr(bleHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyBleBdr.action_ble_device);
        registerReceiver(bleBdr, filter);
    }

    /**
     * Deletes the binding by id. Code 100 counts as success: a toast, then after 1000 ms the
     * application flag asks for the bound device list again, RESULT_OK is set and the screen
     * closes. Any other code or a failed call sets canBack back and shows the message.
     */
    void request2Unbind() {
        canBack = false;
        JSONObject req = new JSONObject();
        req.put("id", bondDevice.getId());
        showLoading("请稍后");
        OkHttpTool.jsonPost(req, "/deviceManage/delByIdRtnList", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String describe) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            CommonResponse response = JSONObject.parseObject(result, CommonResponse.class);
                            if (response.getCode() == 100) {
                                ViewTool.toast(GwzDeviceInfoActivity.this, "已解除绑定");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LzApplication.getInstance().shouldRequestBondBleDevice = true;
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                canBack = true;
                                ViewTool.toast(GwzDeviceInfoActivity.this, response.getMsg());
                            }
                        } else {
                            canBack = true;
                            ViewTool.toast(GwzDeviceInfoActivity.this, result);
                        }
                    }
                });
            }
        });
    }


    //查询最新版本
    void requestUpdateBinInfo() {
        JSONObject data = new JSONObject();
        data.put("id", String.valueOf(bondDevice.getId()));

        // The callback switches to the UI thread before parsing, because it may show dialogs.
        OkHttpTool.jsonGet(data, "/deviceManage/queryNewVersion", activity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String message) {
                runOnUiThread(() -> {
                    if (type == OkHttpTool.ResultType.success) {
                        CommonResponse<DeviceVersion> response = JSONObject.parseObject(result, new TypeReference<CommonResponse<DeviceVersion>>() {
                        });
                        if (response.getCode() == 100) {
                            deviceVersionNew = response.getData();
                            Log.d("lxf", "requestBinVersion: " + deviceVersionNew);
                            // No update is offered when the server version is empty, equals the
                            // device's current edition, or is the "暂无" placeholder. Example:
                            // edition "1.0.3" with server "1.0.3" gives showNewest, server "1.0.4"
                            // gives showFound.
                            if (deviceVersionNew.getFirmwareVersion().equals("")
                                    || deviceVersionNew.getFirmwareVersion().equals(bondDevice.getEdition())
                                    || deviceVersionNew.getFirmwareVersion().equals("暂无")) {
                                showNewest();
                            } else {
                                showFound();
                            }
                        } else {
                            ViewTool.toast(activity, response.getMsg());
                        }
                    } else {
                        ViewTool.toast(activity, result);
                    }
                });
            }
        });
    }

    /**
     * Built once and reused; only the second listener does anything, setting canBack again.
     */
    public void showNewest() {
        if (dialogNewest == null) {
            dialogNewest = new UpdateDialog(this, UpdateDialog.DialogMode.newest,
                    "已经是最新版本", null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canBack = true;
                }
            });
        }
        dialogNewest.showPopupWindow();
    }

    public void showFound() {
        String msg = deviceVersionNew.getFirmwareContent() != null ? deviceVersionNew.getFirmwareContent() : "";
        if (dialogFound == null) {
            dialogFound = new UpdateDialog(this, UpdateDialog.DialogMode.find,
                    "发现新版本,是否升级？", msg,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            canBack = true;
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canBack = true;
                    start2Update();
                }
            });
        }
        // Button labels are set on every show, after the dialog may have been reused.
        dialogFound.setBtnsText("取消", "确认");
        dialogFound.showPopupWindow();
    }



    /**
     * Order matters: the nav-left button is disabled so the page can't be left mid-update, and
     * enable fills mBluetoothAdapter, which scanToggle later uses directly. The file is saved
     * under AppConst.path as version plus file name, e.g. "1.0.4" + "fw.bin" gives "1.0.4fw.bin".
     */
    private void start2Update() {
        llNavLeft.setClickable(false);
        this.enable(this);
        showDownloadDialog();

        String name = deviceVersionNew.getFirmwareVersion() + deviceVersionNew.getFirmwareName();
        String url = deviceVersionNew.getFirmwareUri();
        DownloadTool.get().download(url, AppConst.path, name, new DownloadTool.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download dialog is nulled so a later update shows a fresh one
                        // instead of reusing a dismissed window.
                        dialogDownload.dismiss();
                        dialogDownload = null;
                    }
                });

                // Kept for startOta, which reads the file only after the scan, connect and service
                // discovery steps finish.
                binPath = file.getAbsolutePath();

                // 先断开重连再升级(必须连接状态)
                LzBleManager.getInstance().disconnect(bondDevice);
                // Scanning starts right after the disconnect; the scan callback only reacts to a
                // device whose advertised name equals the bound device name.
                scanToggle(true);
            }

            @Override
            public void onDownloading(int progress) {
                Log.d("lxf", "onDownloading: " + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is shown both as the bar value and as text, e.g. 42 becomes
                        // "42%".
                        dialogDownload.changeProgress(progress, progress + "%");
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                // On download failure the flag is restored before the failure dialog, and the
                // download dialog is nulled for the next try.
                canBack = true;
                Log.d("lxf", "onFailed: " + e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogDownload.dismiss();
                        dialogDownload = null;
                        showFailedDialog();
                    }
                });
            }
        });
    }

    /**
     * A new dialog is shown only when none exists; an existing one just has its progress reset to
     * 0.
     */
    public void showDownloadDialog() {
        canBack = false;
        if (dialogDownload == null) {
            dialogDownload = new UpdateDialog(this, UpdateDialog.DialogMode.downloading,
                    "正在下载，请勿退出页面", null,
                    null, null);
            dialogDownload.showPopupWindow();
        }
        dialogDownload.changeProgress(0, 0 + "%");
    }

    /**
     * Same pattern as showDownloadDialog, but for OTA progress, which mInfoHandler updates.
     */
    public void showUpdateDialog() {
        canBack = false;
        if (dialogUpdate == null) {
            dialogUpdate = new UpdateDialog(this, UpdateDialog.DialogMode.downloading,
                    "正在升级，请勿退出页面", null,
                    null, null);
            dialogUpdate.showPopupWindow();
        }
        dialogUpdate.changeProgress(0, 0 + "%");
    }

    /**
     * Reused across failures; download, scan timeout and OTA failure all end here.
     */
    void showFailedDialog() {
        if (dialogFailed == null) {
            dialogFailed = new UpdateDialog(this, UpdateDialog.DialogMode.failed, "升级失败", null, null, null);
        }
        dialogFailed.showPopupWindow();
    }

    private BluetoothAdapter mBluetoothAdapter;
    private static final int REQUEST_CODE_GET_FILE = 1;

    private final int scanDelay = 0;
    /**
     * Guards against several scan results for the same device each starting a connection; reset to
     * false whenever a new scan starts.
     */
    private boolean startupdate = false;

    /**
     * Returns true if Bluetooth is already on, false when no adapter exists, otherwise the result
     * of the request to turn it on. It also caches the adapter as a side effect.
     */
    public boolean enable(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null)
            return false;
        if(adapter.isEnabled()){
            return true;
        }
        return mBluetoothAdapter.enable();
    }

    /**
     * Fetches the adapter from BluetoothManager once and caches it; the lock keeps two callers
     * from both filling the field.
     */
    public BluetoothAdapter getAdapter(Context context) {
        synchronized (this) {
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            }
            return mBluetoothAdapter;
        }
    }

    /**
     * 扫描
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            //打印附近的设备信息

            TelinkLog.w("scan:" + device.getName() + " mac:" + device.getAddress() + " rssi:" + rssi + " record:  " + Arrays.bytesToHexString(scanRecord, ":"));
            // The first result whose name matches the bound device stops the scan, which also
            // cancels the timeout, then wraps the device with its scan record and rssi in a
            // Device, attaches deviceCallback and connects.
            String name = device.getName();
            if ( !startupdate && null != name && name.equals(bondDevice.getDeviceName()) ) {
                startupdate = true;
                scanToggle(false);
                mDevice = new Device(device, scanRecord, rssi);
                mDevice.setDeviceStateCallback(deviceCallback);
                connectToggle();
            }
        }
    };

    /**
     * 开启或关闭扫描，包含了超时自动关闭的处理
     */

    private final Handler mScanHandler = new Handler();
    private boolean mScanning = false;
    /**
     * Timeout task: it only runs if scanToggle(false) did not remove it first, so reaching it
     * means no match was found in SCAN_PERIOD.
     */
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                TelinkLog.i("ADV#stopScan");
                mScanning = false;
                mBluetoothAdapter.stopLeScan(scanCallback);
                invalidateOptionsMenu();
            }
            // The device was not found in the scan period: the update failed, the user may leave.
            canBack = true;
            llNavLeft.setClickable(true);
            showFailedDialog();
        }
    };

    /**
     * Pending timeouts are removed first, so a stop cancels the failure path and a restart does
     * not inherit an old timer.
     */
    private void scanToggle(boolean start) {
        mScanHandler.removeCallbacks(scanTask);

        if (start) {
            TelinkLog.i("ADV#startScan");
            mScanning = true;
            startupdate = false;

            // The scan start and the timeout are scheduled together, so the SCAN_PERIOD window
            // counts from the actual startLeScan call.
            mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.startLeScan(scanCallback);
                    mScanHandler.postDelayed(scanTask, SCAN_PERIOD);
                }
            }, 0);

        } else {
            TelinkLog.i("ADV#scanToggle#stopScan");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(scanCallback);

        }

        invalidateOptionsMenu();
    }

    /**
     * The dialog is posted to the UI thread, while the firmware is read into memory on the calling
     * thread and handed whole to Device.startOta.
     */
    void startOta() {
        canBack = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUpdateDialog();
            }
        });

        // read the *.bin file
        byte[] otaFw = readFirmware(binPath);
        mDevice.startOta(otaFw);
    }

    /**
     * 开启或关闭连接
     */

    // 0：未连接 1：连接中 2：已连接
    private int mConnectState = 0;

    Device mDevice = null;

    /**
     * State 2 disconnects and state 0 connects and moves to state 1; state 1 (connecting) does
     * nothing. In the update flow it is reached from the scan match.
     */
    private void connectToggle() {
        TelinkLog.w("lxf # startConnect");

        if (mConnectState == 2) {
            mDevice.disconnect();
        } else if (mConnectState == 0) {
            mDevice.connect(GwzDeviceInfoActivity.this);
            mConnectState = 1;


        }
        invalidateOptionsMenu();
    }

    /**
     * The callbacks keep mConnectState in step with the link, and service discovery is what starts
     * the OTA.
     */
    private final Device.DeviceStateCallback deviceCallback = new Device.DeviceStateCallback() {
        @Override
        public void onConnected(Device device) {
            TelinkLog.w("lxf # onConnected");
            mConnectState = 2;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                }
            });
        }

        @Override
        public void onDisconnected(Device device) {
            TelinkLog.w("lxf # onDisconnected");
            mConnectState = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                }
            });
        }

        @Override
        public void onServicesDiscovered(Device device, List<BluetoothGattService> services) {
            TelinkLog.w("lxf # onServicesDiscovered");
            // Finds the service holding the write characteristic. The break only leaves the inner
            // loop, so if several services hold it the last one wins. If none matches, the Device
            // keeps its existing SERVICE_UUID.
            UUID serviceUUID = null;
            for (BluetoothGattService service : services) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(Device.CHARACTERISTIC_UUID_WRITE)) {
                        serviceUUID = service.getUuid();
                        break;
                    }
                }
            }
            if (null != serviceUUID) device.SERVICE_UUID = serviceUUID;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startOta();
                }
            });
        }

        @Override
        public void onOtaStateChanged(Device device, int state) {
            TelinkLog.w("lxf # onOtaStateChanged");
            // 0：失败 1：成功 2：进度
            switch (state) {
                case 2:
                    TelinkLog.d("ota progress : " + device.getOtaProgress());
                    // Progress is posted rather than applied here so that dialog work goes through
                    // mInfoHandler.
                    mInfoHandler.obtainMessage(MSG_PROGRESS, device.getOtaProgress()).sendToTarget();
                    break;
                case 1:
                    TelinkLog.d("ota success : ");
                    mInfoHandler.obtainMessage(MSG_INFO, "ota complete").sendToTarget();
                    break;
                case 0:
                    TelinkLog.d("ota failure : ");
                    mInfoHandler.obtainMessage(MSG_INFO, "ota failure").sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts the OTA messages into dialog changes on the UI thread; each final result dismisses
     * and nulls the update dialog and restores canBack.
     */
    private final Handler mInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg.what == MSG_PROGRESS) {
                        // The Integer from onOtaStateChanged is unboxed into the bar value and the
                        // percent text.
                        int progress = (int) msg.obj;
                        Log.d("lxf", "handleMessage: " + progress);
                        dialogUpdate.changeProgress(progress, progress + "%");
                    } else if (msg.what == MSG_INFO) {
                        String result = (String) msg.obj;
                        dialogUpdate.dismiss();
                        dialogUpdate = null;
                        canBack = true;

                        // Matches the literal set in onOtaStateChanged; success shows a toast and
                        // reports the new edition, anything else shows the failure dialog.
                        if (result.equals("ota complete")) {
                            ViewTool.toast(GwzDeviceInfoActivity.this, "升级成功");

                            /**
                             * 升级成功 report
                             */
                            reportDeviceInfo();
                        } else {
                            showFailedDialog();
                        }
                    }
                }
            });
        }
    };

    /**
     * Sizes the buffer from available(), which for a local file is its remaining length, and fills
     * it with one read. An IOException returns null instead of a buffer.
     */
    private byte[] readFirmware(String path) {

        byte[] buffer = null;

        try {
            InputStream is = new FileInputStream(path);
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return buffer;
    }

    /**
     * Saves the new firmware version as the device edition on the server. canBack is restored
     * whatever the outcome, and only a successful reply closes the screen.
     */
    private void reportDeviceInfo() {
        canBack = false;

        JSONObject req = new JSONObject();
        req.put("edition", deviceVersionNew.getFirmwareVersion());
        req.put("id",bondDevice.getId());
        OkHttpTool.jsonPost(req, "/deviceManage/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String describe) {
                Log.d("lxf", "保存： " + type);
                canBack = true;
                if (type == OkHttpTool.ResultType.success) {
                    finish();
                }
            }
        });
    }

    /**
     * Runs for each connection broadcast and re-reads the selected device from LzBleManager, so
     * the status text follows the manager rather than bondDevice.
     */
    private class BleBdrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 设备连接状态变化
            if (msg.what == MyBleBdr.what_ble_device) {
                LzDevice device = LzBleManager.getInstance().getSelectedDevice();
                tvStatus.setText(device.isConnected()?"已连接":"未连接");
            }
        }
    }
}
