/*
 * Checks whether the selected Bluetooth device's firmware is behind the server's latest version
 * and, if the user agrees, downloads the new image and flashes it over the air. Opening the page
 * fetches the latest version. A newer one raises a dialog, and accepting it downloads the file and
 * drops the bonded connection. It then scans for a device advertising the same name, connects
 * through Device, finds the write service and pushes the file. OTA results reach the UI through
 * mInfoHandler. On success the new edition is saved to the server, RESULT_OK is set and the page
 * closes. deviceVersionNew must be set before the dialog, download or save can run.
 */
package com.melvelin.az.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lz.common.tools.DownloadTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.AlertCommon;
import com.melvelin.az.AppConst;
import com.melvelin.az.LzApplication;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.DeviceVersion;
import com.melvelin.az.ota.Arrays;
import com.melvelin.az.ota.Device;
import com.melvelin.az.ota.TelinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class CheckVersionActivity extends PageActivity {
    /**
     * What codes for mInfoHandler messages: text results use MSG_INFO and progress updates use
     * MSG_PROGRESS.
     */
    private static final int MSG_INFO = 12;
    private static final int MSG_PROGRESS = 11;
    LzDevice bondDevice;
    ImageView imgGif;
    TextView tvTip;
    /**
     * Latest version from the server; it stays null until a query returns code 100, and the
     * dialog, download and save steps all read it.
     */
    DeviceVersion deviceVersionNew=null;
    /**
     * Absolute path of the downloaded firmware, set in the download's onSuccess and read by
     * startOta.
     */
    String binPath=null;
    AlertCommon alertUpdate=null;
    private static final String tip_checking="检查设备版本中，请耐心等待";
    private static final String tip_updating="设备版本更新中，请耐心等待";
    private static final String tip_latest="当前设备已是最新版本";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_check_version;
    }

    @Override
    public void clickOnNavLeft() {
        super.clickOnNavLeft();
        finish();
    }

    @Override
    public void findSubviews() {
        // Captured once; its id, edition and device name drive the query, the comparison and the
        // scan match.
        bondDevice=LzBleManager.getInstance().getSelectedDevice();
        showNav(R.drawable.arrow_left_grey, null, "设备更新", null, 0);
        imgGif =findSub(R.id.img_gif);
        tvTip=findSub(R.id.tv_tip);
        Glide.with(this).asGif().load(R.drawable.search_gif).into(imgGif);
        // Starts the version query as soon as the views exist, so opening the page triggers the
        // check.
        showChecking();

    }

    void requestUpdateBinInfo(){
        JSONObject j=new JSONObject();
        j.put("id",String.valueOf(bondDevice.getId()));
        // The device id is sent as a string; the callback hops to the UI thread because it touches
        // views and toasts.
        OkHttpTool.jsonGet(j, "/deviceManage/queryNewVersion", activity, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String jsonData, OkHttpTool.ResultType resultType, String msg) {
                runOnUiThread(()->{
                if (resultType== OkHttpTool.ResultType.success){
                    CommonResponse<DeviceVersion> commonResponse= JSONObject.parseObject(jsonData,new TypeReference<CommonResponse<DeviceVersion>>(){});
                    // Only code 100 counts as success; any other code toasts the server message
                    // and leaves the page showing the checking tip.
                    if (commonResponse.getCode()==100){
                        deviceVersionNew=commonResponse.getData();
                        Log.d("lxf", "requestBinVersion: "+deviceVersionNew);
                        // An update is offered only when the server version is non-empty, differs
                        // from the device's edition and is not the placeholder text. For example,
                        // server "V1.03" against device "V1.02" opens the dialog, while "V1.02"
                        // against "V1.02" shows the latest-version view.
                        if (!deviceVersionNew.getFirmwareVersion().equals("") && !deviceVersionNew.getFirmwareVersion().equals(bondDevice.getEdition())&& !deviceVersionNew.getFirmwareVersion().equals("暂无")){
                            alertUpdateOrNot();
                        }else {
                            showLastestView();
                        }
                    }else {
                        ViewTool.toast(activity,commonResponse.getMsg());
                    }
                }else {
                    // On a transport failure the raw response text is what gets toasted.
                    ViewTool.toast(activity,jsonData);
                }
                });
            }
        });
    }


    void showChecking(){
        toggleGif(true);
        tvTip.setText(tip_checking);
        requestUpdateBinInfo();
    }

    void showUpdating(){
        tvTip.setText(tip_updating);
        toggleGif(true);
    }

    void showLastestView(){
        tvTip.setText(tip_latest);
        toggleGif(false);
        imgGif.setImageResource(R.drawable.bind_ok);
    }

    /**
     * Acts only while the image holds a GifDrawable; Glide loads asynchronously, and
     * showLastestView swaps in a static image, so in those cases the call does nothing.
     */
    private void toggleGif(boolean enable){
        if (imgGif.getDrawable() instanceof GifDrawable){
            GifDrawable gifDrawable=(GifDrawable)imgGif.getDrawable();
            if (enable){
                // Skips start when the animation is already running.
                if (gifDrawable.isRunning())return;
                gifDrawable.start();
            }else {
                gifDrawable.stop();
            }
        }
    }

    /**
     * Back navigation is blocked while the save request is pending. The callback does not switch
     * threads, and on failure the page stays open.
     */
    private void reportDeviceInfo(){
        canBack=false;
        JSONObject j=new JSONObject();
        j.put("edition",deviceVersionNew.getFirmwareVersion());
        j.put("id",bondDevice.getId());
        OkHttpTool.jsonPost(j, "/deviceManage/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String jsonData, OkHttpTool.ResultType resultType, String msg) {
                Log.d("lxf", "保存： "+resultType);
                canBack=true;
                if (resultType== OkHttpTool.ResultType.success){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }




    final void alertUpdateOrNot(){
        toggleGif(false);
        String title="是否升级？";
        // Shows both versions and warns that the device must be long-pressed to reconnect after
        // upgrading.
        String msg= "当前版本为："+bondDevice.getEdition() +", 最新版本为："+deviceVersionNew.getFirmwareVersion() +", 固件升级后需要长按设备才能重新连接";
        // The first listener cancels by closing the page; the second confirms and begins the
        // download.
        alertUpdate=new AlertCommon(this,title,msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertUpdate.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertUpdate.dismiss();
                start2Update();
            }
        });
        alertUpdate.showPopupWindow();
    }

    private void start2Update(){
        // Version and firmware name are joined directly, e.g. "V1.03" + "fw.bin" gives
        // "V1.03fw.bin", saved under AppConst.path.
        String fileName=deviceVersionNew.getFirmwareVersion()+deviceVersionNew.getFirmwareName();
        // Rejects names that could point outside the download directory before anything is
        // written.
        if (!isPlainFileName(fileName)){
            Log.d("lxf", "start2Update: invalid file name "+fileName);
            ViewTool.toast(CheckVersionActivity.this,"升级失败");
            finish();
            return;
        }
        // Disables the nav arrow so the page cannot be left mid-update.
        llNavLeft.setClickable(false);
        // Besides turning Bluetooth on, this fills mBluetoothAdapter, which the scan code
        // dereferences directly.
        enable(this);
        DownloadTool.get().download(deviceVersionNew.getFirmwareUri(), AppConst.path, fileName, new DownloadTool.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                // Only the tip change is posted to the UI thread; path capture, disconnect and
                // scan start run on the download callback's thread.
                runOnUiThread(()-> showUpdating());
                binPath=file.getAbsolutePath();
                // The bonded link is dropped so the device can be rediscovered by scanning and
                // reconnected through Device for OTA.
                LzBleManager.getInstance().disconnect(bondDevice);
                scanToggle(true);
            }

            @Override
            public void onDownloading(int progress) {
                Log.d("lxf", "onDownloading: "+progress);
            }

            @Override
            public void onFailed(Exception e) {
                Log.d("lxf", "onFailed: "+e.getMessage());
                runOnUiThread(()->{
                    ViewTool.toast(CheckVersionActivity.this,"升级失败");
                    finish();
                });
            }
        });
    }

    /**
     * True only for a non-null, non-empty name other than "." or ".." with no slash, backslash or
     * NUL. "V1.03fw.bin" passes and "../x.bin" fails.
     */
    private static boolean isPlainFileName(String name){
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }



    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Returns false with no adapter, true if already on, otherwise the result of the enable
     * request.
     */
    public boolean enable(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null) return false;
        if (adapter.isEnabled()) return true;
        return mBluetoothAdapter.enable();
    }
    /**
     * Lazily fetches and caches the system adapter under a lock on the activity.
     */
    public BluetoothAdapter getAdapter(Context context) {
        synchronized (this) {
            if (mBluetoothAdapter == null) {
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = manager.getAdapter();
            }
            return mBluetoothAdapter;
        }
    }

    private static final int REQUEST_CODE_GET_FILE = 1;
    /**
     * Created with the activity, so its runnables run on the main thread.
     */
    private final Handler mScanHandler = new Handler();
    private boolean mScanning = false;
    /**
     * Zero delay means scanning starts on the handler's next turn.
     */
    private int scanDelay = 0;
    /**
     * Scan window length; after it scanTask stops scanning.
     */
    private static final long SCAN_PERIOD = 10 * 1000;


    /**
     * Stops the scan when the window expires. If no matching device was found by then, nothing
     * else happens and the page stays on the updating tip.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                TelinkLog.i("ADV#stopScan");
                mScanning = false;
                mBluetoothAdapter.stopLeScan(scanCallback);
                invalidateOptionsMenu();
            }
        }
    };

    private void scanToggle(boolean enable) {
        // Clears any pending timeout so an earlier window cannot stop a newer scan early.
        mScanHandler.removeCallbacks(scanTask);
        if (enable) {
            TelinkLog.i("ADV#startScan");
            mScanning = true;
            mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.startLeScan(scanCallback);
                    mScanHandler.postDelayed(scanTask, SCAN_PERIOD);
                }
            }, scanDelay);
        } else {
            TelinkLog.i("ADV#scanToggle#stopScan");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(scanCallback);
        }
        invalidateOptionsMenu();
    }

    /**
     * Ensures only the first matching advertisement starts the OTA connection; it is never reset.
     */
    private boolean startupdate=false;





    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            TelinkLog.w("scan:" + device.getName() + " mac:" + device.getAddress() + " rssi:" + rssi + " record:  " + Arrays.bytesToHexString(scanRecord, ":"));
            String nodeName = device.getName();
            // The match is by advertised name equal to the bonded device's name, not by address.
            if (!startupdate && nodeName != null && nodeName.equals(bondDevice.getDeviceName())) {
                startupdate=true;
                scanToggle(false);
                mDevice = new Device(device, scanRecord, rssi);
                // All connection and OTA events from this device arrive in deviceCallback.
                mDevice.setDeviceStateCallback(deviceCallback);
                connectToggle();
            }
        }
    };




    /**
     * 0 disconnected, 1 connecting, 2 connected, per the assignments below.
     */
    private int mConnectState = 0;
    Device mDevice = null;
    /**
     * Runs on the main thread and turns OTA state messages into toasts, the server save or closing
     * the page.
     */
    private Handler mInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                int progress = (int) msg.obj;
                Log.d("lxf", "handleMessage: " + progress);
            } else if (msg.what == MSG_INFO) {
                String text = (String) msg.obj;
                // Any text other than "ota complete" is treated as failure.
                if (text.equals("ota complete")) {
                    ViewTool.toast(CheckVersionActivity.this,"升级成功");
                    // Finishing the page on success is left to reportDeviceInfo's callback.
                    reportDeviceInfo();
                } else {
                    ViewTool.toast(CheckVersionActivity.this,"升级失败");
                    finish();
                }
                canBack = true;
            }

        }
    };

    private Device.DeviceStateCallback deviceCallback = new Device.DeviceStateCallback() {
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
            UUID serviceUUID = null;
            // The inner break only ends the search within one service, so if several services hold
            // the write characteristic, the last one wins.
            for (BluetoothGattService service : services) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if (c.getUuid().equals(Device.CHARACTERISTIC_UUID_WRITE)) {
                        serviceUUID = service.getUuid();
                        break;
                    }
                }
            }
            // If none matches, the Device keeps its existing service UUID.
            if (serviceUUID != null) {
                device.SERVICE_UUID = serviceUUID;
            }
            // OTA begins immediately after discovery, on the UI thread.
            CheckVersionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startOta();
                }
            });
        }

        @Override
        public void onOtaStateChanged(Device device, int state) {
            TelinkLog.w("lxf # onOtaStateChanged");
            // 2: progress, 0: failure, 1: completed
            switch (state) {
                case 2:
                    TelinkLog.d("ota progress : " + device.getOtaProgress());
                    // Progress travels as a boxed Integer and is cast back in mInfoHandler.
                    mInfoHandler.obtainMessage(MSG_PROGRESS, device.getOtaProgress()).sendToTarget();
                    break;
                case 0:
                    TelinkLog.d("ota failure : ");
                    mInfoHandler.obtainMessage(MSG_INFO,"ota failure").sendToTarget();
                    break;
                case 1:
                    TelinkLog.d("ota success : ");
                    mInfoHandler.obtainMessage(MSG_INFO,"ota complete").sendToTarget();

                    break;
            }
        }
    };

    void startOta(){
        canBack=false;
        // In debug mode the downloaded file is replaced by a fixed file under the app's root path.
        if (LzApplication.getInstance().isDebug())binPath=LzApplication.path_file_root +"V1.03.bin";
        byte[] firmware = readFirmware(binPath);
        mDevice.startOta(firmware);
    }

    private void connectToggle() {
        TelinkLog.w("lxf # startConnect");
        // From connected it disconnects, from disconnected it connects and marks connecting; while
        // connecting (1) only the menu refresh happens.
        if (mConnectState == 2) {
            mDevice.disconnect();
        } else if (mConnectState == 0) {
            mDevice.connect(this);
            mConnectState = 1;
        }
        invalidateOptionsMenu();
    }



    /**
     * Sizes the buffer from available() and fills it with a single read. Returns null if the file
     * cannot be opened or read.
     */
    private byte[] readFirmware(String filePath) {
        try {
            InputStream is = new FileInputStream(filePath);
            byte[] firmware = new byte[is.available()];
            is.read(firmware);
            is.close();
            return firmware;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }








}
