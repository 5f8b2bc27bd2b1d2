/*
 * Scans for nearby Bluetooth LE devices whose names start with one of three known prefixes, lists
 * those not already in the bond list, and binds a tapped one to the current user on the server.
 * The activity is the scanner's listener, so scan results, timeout, Bluetooth state, connection
 * and notification events all arrive through its callbacks. A tap connects to the device, and once
 * notification succeeds five query commands are written. Their replies fill the shared answer
 * fields in receivedValue. When every answer is present, one bind request is posted; a success
 * code finishes the page and flags the application to reload bonded devices.
 */
package com.melvelin.az.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.AppConst;
import com.melvelin.az.CommandUtils;
import com.melvelin.az.LzApplication;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.adapter.GwzSearchDeviceAdapter;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzBleScanner;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.ble.LzScanListener;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.GwzScannedDevice;
import com.melvelin.az.views.SearchFailAlert;

import java.util.ArrayList;
import java.util.List;

public class GwzSearchBleActivity extends PageActivity implements LzScanListener {

    ImageView imgGif;
    private ScrollView scrollView;
    private TextView tvCancelSearch;
    private TextView tvBackHome;
    private LinearLayout llResearch;
    private RecyclerView recyclerDeviceList;
    private GwzSearchDeviceAdapter deviceAdapter;
    SearchFailAlert searchFailAlert;
    String scanName = null;

    /**
     * id_h and id_l are filled from the two replies that start with deviceID_cb: the first one
     * seen fills id_h and the next fills id_l. requestBindBleDevice sends them joined as
     * serialNum.
     */
    private String id_h = null;
    private String id_l = null;
    private String deviceIdentity = null;
    private String edition = null;
    private String productNameHex = null;
    private String productName = null;
    /**
     * Taken from the replying device's address only at the moment the bind request is triggered.
     */
    private String mac = null;

    private LzBleScanner bleScanner = null;
    /**
     * Devices shown in the list, at most one per name. Its size decides which views showScanning
     * shows.
     */
    private final List<GwzScannedDevice> bleList = new ArrayList<>();

    /**
     * Lets a complete set of answers trigger the bind request only once per tap. It is cleared
     * when the request fires and set again by the next bind.
     */
    private boolean toBind = true;

    @Override
    public void clickOnNavLeft() {
        super.clickOnNavLeft();
    }

    @Override
    public void findSubviews() {
        // Must run before startSearch at the end of this method, because startScan and stopScan
        // call through bleScanner.
        initBle();

        showNav(R.drawable.gwz_arrow_left_white, "返回", "搜索设备", null, 0);

        imgGif = findSub(R.id.img_gif);
        Glide.with(this).asGif().load(R.drawable.gwz_search).into(imgGif);

        scrollView = findSub(R.id.scrollView);
        tvCancelSearch = findSub(R.id.tv_cancel_search);
        tvBackHome = findSub(R.id.tv_back_home);
        llResearch = findSub(R.id.ll_research);
        tvCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
                finish();
            }
        });

        tvBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearch();
                finish();
            }
        });

        llResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        deviceAdapter = new GwzSearchDeviceAdapter(this, new GwzSearchDeviceAdapter.ScannedListOptsListener() {
            @Override
            public void bind(GwzScannedDevice device) {
                showLoading("正在绑定,请稍后");
                // The name is kept for requestBindBleDevice, which sends it and derives the device
                // type from its prefix. Each bind starts without the answers of an earlier one.
                scanName = device.getDevice().getName();
                clearBoundInfo();
                toBind = true;
                // Only the connection starts here; the rest of the bind continues in the notify
                // and receivedValue callbacks.
                bleScanner.connect(device.getDevice());
            }
        });
        recyclerDeviceList = findSub(R.id.recycler);
        ViewTool.configRecyclerView(recyclerDeviceList, deviceAdapter);

        startSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
    }

    /**
     * Once any device is listed, the list, the rescan button and the back-home button show
     * whatever show is. With an empty list, show=true gives the searching view with only cancel,
     * and show=false offers rescan and back home instead.
     */
    private void showScanning(boolean show) {
        int dataListSize = bleList.size();
        if (dataListSize > 0) {
            scrollView.setVisibility(View.GONE);
            recyclerDeviceList.setVisibility(View.VISIBLE);
            tvCancelSearch.setVisibility(View.GONE);
            llResearch.setVisibility(View.VISIBLE);
            tvBackHome.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            recyclerDeviceList.setVisibility(View.GONE);
            tvCancelSearch.setVisibility(show ? View.VISIBLE : View.GONE);
            llResearch.setVisibility(show ? View.GONE : View.VISIBLE);
            tvBackHome.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void startSearch() {
        bleList.clear();
        toggleGif(true);
        showScanning(true);
        startScan();
    }

    private void stopSearch() {
        toggleGif(false);
        showScanning(false);
        stopScan();
    }

    /**
     * Does nothing unless imgGif already holds a GifDrawable, for example when Glide has not
     * finished loading yet. Starting a gif that is already running is skipped.
     */
    private void toggleGif(boolean show) {
        Drawable drawable = imgGif.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (show) {
                if (gifDrawable.isRunning()) {
                    return;
                }
                gifDrawable.start();
            } else {
                gifDrawable.stop();
            }
        }
    }

    void stopScan() {
        // Also disconnects, so cancelling, going back or destroying the page drops any connection
        // opened for binding.
        bleScanner.stopScan();
        bleScanner.disconnect();
    }

    void startScan() {
        // Empties the list and any earlier bind answers before new scan results arrive.
        clearAll();
        bleScanner.startScan();
    }

    private void clearAll() {
        bleList.clear();
        clearBoundInfo();
    }

    private void clearBoundInfo() {
        id_h = null;
        id_l = null;
        productNameHex = null;
        productName = null;
        edition = null;
        deviceIdentity = null;
        mac = null;
    }

    /**
     * Filters each found device in three steps. Names that are null or lack all three prefixes are
     * dropped, then names equal to a bonded device that has a non-null id, then names already
     * listed. Matching is by name, not address, so two devices with the same name appear once.
     */
    private void shiftNeedDevice(BluetoothDevice bluetoothDevice) {
        String name = bluetoothDevice.getName();
        if (name == null || (!name.startsWith(AppConst.name_yrf) && !name.startsWith(AppConst.name_yrf_sino) && !name.startsWith(AppConst.name_znz))) {
            return;
        }
        Log.d("lxf", " ------ 是否在绑定过了 ");
        //去除已经绑定的
        boolean isBond = false;
        for (LzDevice d : LzBleManager.getInstance().getBondList()) {
            if (d.getId() != null && (d.getDeviceName() != null && d.getDeviceName().equals(name))) {
                isBond = true;
                break;
            }
        }
        if (isBond) {
            return;
        }
        Log.d("lxf", " ------ 是否已经在列表中 ");
        //去重
        boolean shouldAdd = true;
        for (GwzScannedDevice scanned : bleList) {
            // Listed names are never null, because only named devices pass the prefix check above.
            if (scanned.getDevice().getName().equals(name)) {
                shouldAdd = false;
                break;
            }
        }
        if (shouldAdd) {
            Log.d("lxf", " ------ 显示扫描列表 ");
            bleList.add(new GwzScannedDevice(bluetoothDevice));
            // The adapter is given bleList itself, so it sees additions once notifyDataSetChanged
            // runs.
            deviceAdapter.list = bleList;
            deviceAdapter.notifyDataSetChanged();
            showScanning(true);
        }
    }

    //搜索失败
    void showFailAlert() {
        toggleGif(false);
        // The alert is built once and reused on later timeouts. Its cancel button finishes the
        // page and stops the scan, and its retry button starts a new search.
        if (searchFailAlert == null) {
            searchFailAlert = new SearchFailAlert(this, "扫描失败", "取消扫描", "重新扫描", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    stopScan();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });
        }
        searchFailAlert.showPopupWindow();
    }

    private void initBle() {
        bleScanner = LzBleScanner.getInstance();
        // The activity is set as listener, so every event of the shared scanner instance comes
        // back to this class.
        bleScanner
                .setDuration(20)
                .setShowLog(true)
                .setListener(this)
                .setupBle(this);
    }

    @Override
    public void enable(boolean isEnable) {
        if (!isEnable) {
            // When the scanner reports it is not usable, this opens the system settings with
            // request code 100.
            bleScanner.openSetting(this, 100);
        }
        showLog(isEnable ? " 可用" : "不可用");
    }

    @Override
    public void found(BluetoothDevice bluetoothDevice) {
        shiftNeedDevice(bluetoothDevice);
    }

    @Override
    public void timeout() {
        showLog("扫描超时咯");
        // The fail alert appears only when nothing has been listed; if devices were found, the
        // list stays as it is.
        if (bleList.size() == 0) {
            showFailAlert();
        }
    }

    @Override
    public void connectionState(BluetoothDevice bluetoothDevice, int connectionState) {
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            showLog("连接成功");
        }
    }

    @Override
    public void notify(boolean isSuccess) {
        if (isSuccess) {
            showLog("监听成功");
            // The five queries go out with rising delay arguments, from none up to 200, so they
            // are not written all at once. Both ID replies share one prefix, and receivedValue
            // tells them apart only by the order they arrive in.
            bleScanner.write(ConvertTool.hexStr2Bytes(CommandUtils.deviceName)); //蓝牙设备名称
            bleScanner.write(ConvertTool.hexStr2Bytes(CommandUtils.deviceID_h), 50L); //蓝牙设备ID 高位
            bleScanner.write(ConvertTool.hexStr2Bytes(CommandUtils.bin_version), 100L); //设备版本
            bleScanner.write(ConvertTool.hexStr2Bytes(CommandUtils.deviceID_l), 150L); //蓝牙设备ID 低位
            bleScanner.write(ConvertTool.hexStr2Bytes(CommandUtils.params_def), 200L); //预设参数
        }
    }

    @Override
    public void receivedValue(BluetoothDevice bluetoothDevice, byte[] datas) {
        // Replies are told apart by their hex prefix. Their payload starts after the first 10 hex
        // characters, which is 5 bytes.
        String hex = ConvertTool.bytes2HexStrNoSpace(datas);
        showLog("接收到的数据：");
        if (hex.startsWith(CommandUtils.deviceName_cb)) { //蓝牙设备名称
            productNameHex = hex.substring(10);
            productName = ConvertTool.hexStr2UTF8(productNameHex);
            showLog("设备名称：" + productName);
        } else if (hex.startsWith(CommandUtils.bin_version_cb)) { //设备版本
            edition = hex.substring(10);
            showLog("设备版本：" + edition);
        } else if (hex.startsWith(CommandUtils.deviceID_cb)) { //蓝牙设备ID
            showLog("deviceId: " + hex);
            if (id_h == null) {
                id_h = CommandUtils.getDeviceIdHex(hex);
            } else {
                id_l = CommandUtils.getDeviceIdHex(hex);
            }

        } else if (hex.startsWith(CommandUtils.params_def_cb)) { //预设参数
            showLog("预设参数: " + hex);
            String deviceIdHex = hex.substring(10);
            // The identity is the first 8 hex characters, or 4 bytes, of the payload after that
            // 10-character header.
            deviceIdentity = deviceIdHex.substring(0, 8);
        }
        // Checked after every reply, so the request fires on whichever reply completes the set.
        // Clearing toBind stops repeated or late replies from sending it again. runOnUiThread puts
        // the request on the main thread.
        if ((toBind & (productNameHex != null) & (edition != null) & (id_h != null) & (id_l != null) & (deviceIdentity != null))) {
            toBind = false;
            mac = bluetoothDevice.getAddress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestBindBleDevice();
                }
            });
        }
    }

    /**
     * Builds the request body from the collected answers. The type code comes from the first
     * matching prefix of scanName in this chain; a name that matches none keeps the default
     * type_yrf.
     */
    void requestBindBleDevice() {
        JSONObject p = new JSONObject();
        p.put("deviceId", mac);
        p.put("userId", getCurUser().getId());
        p.put("name", productNameHex);
        p.put("deviceName", scanName);
        p.put("serialNum", id_h + id_l);
        p.put("productName", productName);
        p.put("edition", edition);
        p.put("identity", deviceIdentity);
        int type = AppConst.type_yrf;
        if (scanName.startsWith(AppConst.name_yrf)) {
            type = AppConst.type_yrf;
        } else if (scanName.startsWith(AppConst.name_znz)) {
            type = AppConst.type_znz;
        } else if (scanName.startsWith(AppConst.name_jk5) || scanName.startsWith(AppConst.name_jks5)) {
            type = AppConst.type_jk5;
        } else if (scanName.startsWith(AppConst.name_bx6)) {
            type = AppConst.type_bx6;
        } else if (scanName.startsWith(AppConst.name_jk11)) {
            type = AppConst.type_jk11;
        } else if (scanName.startsWith(AppConst.name_bx12)) {
            type = AppConst.type_bx12;
        } else if (scanName.startsWith(AppConst.name_nzk)) {
            type = AppConst.type_nzk;
        }
        p.put("xiaocType", String.valueOf(type));

        // Cleared while the request is pending and set back first thing in the response handler.
        canBack = false;

        Log.d("lxf", "requestBindBleDevice --- params =" + p.toJSONString());
        OkHttpTool.jsonPost(p, "/deviceManage/saveOrUpdate", this, ((url, result, resultType, sign) -> runOnUiThread(() -> {
            canBack = true;
            hideLoading();
            if (resultType == OkHttpTool.ResultType.success) {
                CommonResponse<String> r = JSONObject.parseObject(result, new TypeReference<CommonResponse<String>>() {
                });
                // Only code 100 finishes the page and sets the reload flag, but the server's
                // message is toasted for every success-type response. On failure, the raw result
                // text is toasted.
                if (r.getCode() == 100) {
                    LzApplication.getInstance().shouldRequestBondBleDevice = true;
                    finish();
                }
                ViewTool.toast(activity, r.getMsg());
            } else {
                ViewTool.toast(activity, result);
            }
        })));
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_search_ble;
    }
}
