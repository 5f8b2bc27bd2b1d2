/*
 * Keeps one shared manager that scans for BLE advertisers, matches them by name to the entries in
 * bondList, opens GATT links, enables notifications on a fixed service and passes events to a
 * single LzBleManageListener. setupBle must run before any connect or scan call, because those use
 * the adapter and scan settings it sets. connect(List) fills bondList and starts a scan.
 * onScanResult attaches a BluetoothDevice and calls connectGatt. The GATT callback updates status,
 * discovers services, enables notifications and routes received values. Two java.util.Timer
 * countdowns tick once a second on their own threads: one ends the scan window, the other stops
 * scanning once all entries are connected and reports any that are not.
 */
package com.melvelin.az.ble;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LzBleManager {

    /**
     * volatile, so a thread taking the unlocked path in getInstance sees a fully constructed
     * object.
     */
    private static volatile LzBleManager instance = null;

    // 服务UUID
    private static final UUID service_uuid = UUID.fromString("226c0000-6476-4566-7562-66734470666d");
    // NOTIFY UUID
    private static final UUID notify_uuid = UUID.fromString("226c00bb-6476-4566-7562-66734470666d");
    // WRITE UUID
    private static final UUID write_uuid = UUID.fromString("226c00aa-6476-4566-7562-66734470666d");
    // 通知开关描述符 (Client Characteristic Configuration)
    private static final UUID client_config_uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Nothing is ever added (setupScanFilters is empty), so the scan reports every advertiser and
     * onScanResult does all the filtering by name.
     */
    private final List<ScanFilter> scanFilters = new ArrayList<>();
    /**
     * Stays null until setupBle sees an enabled adapter; while it is null, startScan starts no
     * scanner but still runs both timers.
     */
    private ScanSettings scanSettings = null;
    /**
     * Entries to keep connected; each GATT callback searches this list by device name to find the
     * entry that a link belongs to.
     */
    private final List<LzDevice> bondList = new ArrayList<>();

    /**
     * Written only by setupBle, so it reflects the adapter state at that call, not later changes.
     */
    public boolean bleEnable = false;
    public LzDevice selectedDevice = null;

    private Context context;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bleScanner;
    private BluetoothManager bluetoothManager;

    /**
     * Hold the characteristics from the most recent successful service discovery, whichever device
     * it came from.
     */
    private BluetoothGattCharacteristic characteristicNotify;
    private BluetoothGattCharacteristic characteristicWrite;

    // 扫描间隔/检测掉线间隔
    private int duration = 12;

    // 是否正在扫描
    private boolean scanning = false;
    // 扫描计时
    private Timer scanTimer = null;
    // 扫描时间
    private int scanTime = 0;

    // 检测设备连接状态定时器
    private Timer checkTimer = null;
    // 检测掉线时间
    private int checkTime = 0;
    // 检测状态
    private final boolean checking = false;

    // 是否显示log
    private boolean showLog = true;

    /**
     * Single receiver; every callback null-checks it, so events raised before setListener are
     * dropped.
     */
    private LzBleManageListener listener;

    private LzBleManager() {
        // empty
    }

    /**
     * Profile proxy used only by the reflective classic-audio helpers connectClassic and
     * disconnectA2dp.
     */
    BluetoothA2dp a2dp;

    public List<LzDevice> getBondList() {
        return bondList;
    }

    public LzDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(LzDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    /**
     * The unlocked check serves the common path; the locked recheck makes two threads racing on
     * first use create only one instance.
     */
    public static LzBleManager getInstance() {
        if (instance == null) {
            synchronized (LzBleManager.class) {
                if (instance == null) {
                    instance = new LzBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Values of zero or below are ignored. The value is in seconds, because both timers tick every
     * 1000 ms, and it applies the next time a countdown is reset.
     */
    public LzBleManager setDuration(int duration) {
        if (duration > 0) {
            instance.duration = duration;
        }
        return instance;
    }

    /**
     * Set this before setupBle, which reports the adapter state only once.
     */
    public LzBleManager setListener(LzBleManageListener listener) {
        instance.listener = listener;
        return instance;
    }

    public LzBleManager setShowLog(boolean showLog) {
        instance.showLog = showLog;
        return instance;
    }

    /**
     * Checks the adapter once and reports the result through enable; call it again after Bluetooth
     * is switched on, since nothing here watches for that change.
     */
    public void setupBle(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            setupScanSettings();
            setupScanFilters();
            bleEnable = true;
            if (listener != null) {
                listener.enable(true);
            }
        } else {
            bleEnable = false;
            if (listener != null) {
                listener.enable(false);
            }
        }
    }

    private void setupScanFilters() {
    }

    /**
     * Low latency with one callback per advertisement, so onScanResult sees devices quickly. On
     * API 23 and above, every match is reported and sticky matching is used. A report delay of
     * zero keeps results out of onBatchScanResults, which is empty.
     */
    private void setupScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        }
        if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
            builder.setReportDelay(0L);
        }
        scanSettings = builder.build();
    }

    /**
     * Links of the current entries are dropped before the list is replaced; the new list holds the
     * same LzDevice objects, and an empty list leaves nothing to scan for.
     */
    public void connect(List<LzDevice> deviceList) {
        if (bondList.size() > 0) {
            disconnectAll();
        }
        bondList.clear();
        for (LzDevice d : deviceList) {
            bondList.add(d);
        }
        if (bondList.size() > 0) {
            scanAndConnect();
        }
    }

    /**
     * Acts only on a disconnected entry; one with no BluetoothDevice yet falls back to scanning,
     * and onScanResult calls back here once its name is seen.
     */
    public void connect(LzDevice d) {
        if (d != null && d.isDisconnected()) {
            BluetoothDevice device = d.getBleDevice();
            if (device != null) {
                d.setConnStatus(BluetoothProfile.STATE_CONNECTING);
                // autoConnect is true, so the stack keeps retrying in the background instead of
                // failing fast. The gatt is kept on the device at once, so close releases a link
                // still pending; one left from a dropped link is closed first.
                close(d);
                d.setGatt(device.connectGatt(context, true, gattCallback));
            } else {
                scanAndConnect();
            }
        }
    }

    /**
     * Connecting happens later, from onScanResult, when a matching name is advertised.
     */
    public void scanAndConnect() {
        startScan();
    }

    /**
     * Reconnects without scanning, so it only helps entries that already got a BluetoothDevice
     * from an earlier scan.
     */
    public void connectAgain() {
        for (LzDevice d : bondList) {
            BluetoothDevice device = d.getBleDevice();
            if (device != null && d.isDisconnected()) {
                d.setConnStatus(BluetoothProfile.STATE_CONNECTING);
                close(d);
                d.setGatt(device.connectGatt(context, true, gattCallback));
            }
        }
    }

    /**
     * disconnect only affects entries reporting connected, so links still connecting keep their
     * gatt; closeAll releases those too.
     */
    public void disconnectAll() {
        for (LzDevice device : bondList) {
            disconnect(device);
        }
    }

    /**
     * Clearing the gatt makes the next connect build a fresh link; nothing happens unless the
     * entry reports connected.
     */
    public void disconnect(LzDevice device) {
        if (device != null && device.isConnected()) {
            BluetoothGatt gatt = device.getGatt();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                device.setGatt(null);
            }
        }
    }

    /**
     * Releases the held gatt whatever the connection state, which connect relies on to discard a
     * pending or dropped link before opening a new one.
     */
    public void close(LzDevice device) {
        if (device != null) {
            BluetoothGatt gatt = device.getGatt();
            if (gatt != null) {
                disconnect(device);
                gatt.close();
                device.setGatt(null);
            }
        }
    }

    public void closeAll() {
        for (LzDevice device : bondList) {
            close(device);
        }
    }

    /**
     * Removing a timer nulls its field, so a later startScan can create new timers.
     */
    public void destroy() {
        closeAll();
        removeCheckTimer();
        removeScanTimer();
    }

    /**
     * The scanner starts only when not already scanning. Every call still flushes pending results
     * and resets both countdowns to duration, so repeated calls extend the scan window.
     */
    private void startScan() {
        if (bluetoothAdapter.isEnabled()) {
            if (!scanning) {
                if (scanSettings != null) {
                    bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                    bleScanner.startScan(scanFilters, scanSettings, scanCallback);
                    scanning = true;
                }
            }
            if (bleScanner != null) {
                bleScanner.flushPendingScanResults(scanCallback);
            }
            startScanTimer();
            startCheckTimer();
            log("开始扫描");
        }
    }

    /**
     * Used both to start and to stop the scan, so the same object must be passed to stopScan and
     * flushPendingScanResults.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            if (name == null) {
                return;
            }
            // Advertisers whose names lack one of these prefixes are ignored before bondList is
            // touched.
            if (name.startsWith("CYRF")
                    || name.startsWith("SINO")
                    || name.startsWith("CZNZ")
                    || name.startsWith("A2A1")
                    || name.startsWith("YJKS")
                    || name.startsWith("A2A0")
                    || name.startsWith("A2A2")
                    || name.startsWith("A2A3")
                    || name.startsWith("A0B2")) {
                // The first disconnected entry that already has a BluetoothDevice is reconnected,
                // whichever device advertised; otherwise the entry whose name equals the
                // advertised name adopts this device. With [A (device known, disconnected), B
                // named "SINO1" (no device)] and a "SINO1" result, A is reconnected and B waits
                // for a later result.
                for (LzDevice d : bondList) {
                    if (d.getBleDevice() != null && d.isDisconnected()) {
                        connect(d);
                        break;
                    } else {
                        if (d.getDeviceName() != null && d.isDisconnected()) {
                            if (d.getDeviceName().equals(name)) {
                                d.setBleDevice(device);
                                connect(d);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    /**
     * Flushing first delivers results still held by the controller before the scan stops. The scan
     * timer is removed even when no scan was running, while the check timer keeps ticking.
     */
    private void stopScan() {
        if (scanning) {
            if (bleScanner != null) {
                bleScanner.flushPendingScanResults(scanCallback);
                bleScanner.stopScan(scanCallback);
            }
            scanning = false;
        }
        removeScanTimer();
        log("停止扫描");
    }

    /**
     * Entries with a null id are never counted, so they neither keep the scan running nor appear
     * in timeout lists; an entry without a BluetoothDevice counts as disconnected.
     */
    public List<LzDevice> getDisconnectedDevices() {
        List<LzDevice> devices = new ArrayList<>();
        for (LzDevice d : bondList) {
            if (d.getId() != null) {
                if (d.getBleDevice() == null || d.isDisconnected()) {
                    devices.add(d);
                }
            }
        }
        return devices;
    }

    private void removeCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Each call resets the countdown, but the timer is created only once and ticks every second
     * until removeCheckTimer. The listener's timeout therefore runs on the timer thread.
     */
    private void startCheckTimer() {
        checkTime = duration;
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    log("检测：" + checkTime);
                    checkTime--;
                    List<LzDevice> dList = getDisconnectedDevices();
                    // Ends the scan as soon as every entry with an id is connected, even before
                    // the scan countdown runs out.
                    if (dList.size() == 0) {
                        stopScan();
                    }
                    // With duration 12, the first tick runs immediately and leaves 11; the
                    // twelfth, about 11 s later, reaches 0. It reports any disconnected entries
                    // and resets to 12, so timeouts repeat every 12 ticks while any entry stays
                    // down.
                    if (checkTime <= 0) {
                        if (dList.size() > 0) {
                            if (listener != null) {
                                listener.timeout(dList);
                            }
                        }
                        checkTime = duration;
                    }
                }
            }, 0, 1000);
        }
    }

    private void removeScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * With duration 5, the ticks at 0, 1, 2, 3 and 4 s count down to 0, so the scan stops about 4
     * s after the last startScan.
     */
    private void startScanTimer() {
        scanTime = duration;
        if (scanTimer == null) {
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    log("扫描：" + scanTime);
                    scanTime--;
                    if (scanTime <= 0) {
                        stopScan();
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * The descriptor write asks the peripheral to send notifications, and
     * setCharacteristicNotification makes the local stack deliver them to onCharacteristicChanged.
     * The returned value reflects only the local registration; if there is no descriptor, only
     * that local flag is set.
     */
    private boolean enableNotification(boolean enable, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) return false;

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(client_config_uuid);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * Even with no delay, the write is posted to the main looper, so it runs after this call
     * returns.
     */
    public void write(LzDevice device, byte[] data) {
        write(device, data, 0L);
    }

    /**
     * Runs on the main looper after delay milliseconds, using the write characteristic the device's
     * own gatt discovered.
     */
    public void write(LzDevice d, byte[] data, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            BluetoothGatt gatt = d.getGatt();
            // Before its services are discovered the device has no write characteristic, so
            // earlier writes are dropped.
            BluetoothGattService service = gatt == null ? null : gatt.getService(service_uuid);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(write_uuid);
            // If setValue rejects the data, the write is skipped.
            if (characteristic != null && characteristic.setValue(data)) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(characteristic);
            }
        }, delay);
    }

    /**
     * Entries are matched by advertised name, not address, so two peripherals with the same name
     * both map to the first matching entry.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            log("onConnectionStateChange status=" + status + ", newState=" + newState);
            BluetoothDevice device = gatt.getDevice();
            for (LzDevice d : bondList) {
                if (device.getName().equals(d.getDeviceName())) {
                    // The raw profile state is stored, so the entry's status follows the stack's
                    // connecting, connected and disconnected values.
                    d.setConnStatus(newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Service discovery starts on every successful connection and is where the
                        // characteristics are found.
                        gatt.discoverServices();
                    }
                    if (listener != null) {
                        listener.connectionChange(d);
                    }
                    break;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            log("onServicesDiscovered status=" + status);
            BluetoothDevice device = gatt.getDevice();
            // A failed discovery only logs; no characteristics are set and the listener hears
            // nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(service_uuid);
                // A device without the service (another maker's under a matching name) gets neither.
                characteristicNotify = service == null ? null : service.getCharacteristic(notify_uuid);
                characteristicWrite = service == null ? null : service.getCharacteristic(write_uuid);
                if (characteristicNotify != null) {
                    for (LzDevice d : bondList) {
                        if (device.getName().equals(d.getDeviceName())) {
                            // connect attached this gatt already; a link made for an earlier
                            // copy of the device (the list was replaced meanwhile) is attached here.
                            d.setGatt(gatt);
                            // The boolean from enableNotification is passed on, so the listener
                            // learns whether local registration worked.
                            boolean enable = enableNotification(true, gatt, characteristicNotify);
                            if (listener != null) {
                                listener.enableNotify(d, enable);
                            }
                            break;
                        }
                    }
                }
            } else {
                log("断开连接");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read at once, inside the callback, before the stack can reuse the
            // characteristic for the next notification.
            byte[] value = characteristic.getValue();
            if (listener != null) {
                for (LzDevice d : bondList) {
                    if (gatt.getDevice().getName().equals(d.getDeviceName())) {
                        listener.receivedValue(d, value);
                        break;
                    }
                }
            }
        }
    };

    private void log(String msg) {
        if (showLog) {
            Log.d("LzBleManager", " ----------------- >>>  " + msg);
        }
    }

    /**
     * connect is not part of the public BluetoothA2dp API, so it is looked up by reflection;
     * failures are printed and otherwise ignored. It only tries when the device is not already
     * connected.
     */
    void connectClassic(BluetoothDevice dev) {
        if (a2dp.getConnectionState(dev) != BluetoothProfile.STATE_CONNECTED) {
            try {
                Method method = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                method.invoke(a2dp, dev);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without a proxy or a device; reflection failures are printed and ignored.
     */
    private void disconnectA2dp(BluetoothDevice device) {
        if (a2dp != null) {
            if (device == null) {
                return;
            }
            try {
                Method openMethod =
                        BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
                openMethod.invoke(a2dp, device);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges rather than replaces: entries missing from devList are disconnected and removed
     * through the iterator, and new ones are appended unless equals finds them already present.
     * [A,B] merged with [B,C] gives [B,C], with B keeping its link. A scan always follows.
     */
    private void addDevices(List<LzDevice> devList) {
        if (bondList.size() == 0) {
            bondList.addAll(devList);
        } else {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the list.
            Iterator<LzDevice> iterator = bondList.iterator();
            while (iterator.hasNext()) {
                LzDevice d = iterator.next();
                if (!devList.contains(d)) {
                    disconnect(d);
                    iterator.remove();
                }
            }
            for (LzDevice d : devList) {
                if (bondList.contains(d)) {
                    continue;
                }
                bondList.add(d);
            }
        }
        startScan();
    }
}
