/*
 * Wraps Android BLE scanning and one GATT connection in a process-wide singleton that is set up
 * through chained setters. The caller runs setupBle first: it stores the context that connect
 * later uses and builds the scan settings. startScan then passes each advertisement to the
 * listener until a countdown of duration seconds runs out and stops the scan. connect opens a GATT
 * client whose callback discovers services, finds the notify and write characteristics on a fixed
 * service, turns notifications on and forwards changed values. The client, the two
 * characteristics, the scanning flag and the timer live in fields of the single instance, so each
 * method works on that shared state.
 */
package com.melvelin.az.ble;

import android.app.Activity;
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
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LzBleScanner {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private volatile static LzBleScanner instance;

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bleScanner;
    private List<ScanFilter> scanFilters = new ArrayList<>();
    private ScanSettings scanSettings = null;
    /**
     * Scan length in seconds; startScanTimer multiplies it by 1000, so the default of 12 gives a
     * 12000 ms countdown.
     */
    private int duration = 12;
    /**
     * True from a started scan until stopScan, so the same callback is never registered twice and
     * stopScan never touches a scanner that was not obtained.
     */
    private boolean scanning = false;
    private boolean showLog = true;

    BluetoothGatt mGatt;
    private final static UUID service_uuid = UUID.fromString("226c0000-6476-4566-7562-66734470666d");
    private final static UUID notify_uuid = UUID.fromString("226c00bb-6476-4566-7562-66734470666d");
    private final static UUID write_uuid = UUID.fromString("226c00aa-6476-4566-7562-66734470666d");
    /**
     * The standard Client Characteristic Configuration descriptor; enableNotification writes it so
     * the device starts sending notifications.
     */
    private final static UUID client_config_uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    CountDownTimer scanTimer = null;
    private LzScanListener listener;

    private LzBleScanner() {}

    public static LzBleScanner getInstance() {
        // The outer check skips the lock once the object exists, and the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (LzBleScanner.class) {
                if (instance == null) {
                    instance = new LzBleScanner();
                }
            }
        }
        return instance;
    }

    public LzBleScanner setDuration(int duration) {
        // Zero or negative values are ignored and the earlier value is kept, so setDuration(0)
        // leaves 12.
        if (duration > 0) {
            this.duration = duration;
        }
        return instance;
    }

    public LzBleScanner setListener(LzScanListener listener) {
        this.listener = listener;
        return instance;
    }

    public LzBleScanner setShowLog(boolean showLog) {
        this.showLog = showLog;
        return instance;
    }

    /**
     * 检查蓝牙
     * @param context
     */
    public void setupBle(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Settings are built only when an adapter exists and is on, and otherwise scanSettings
        // stays null until startScan. The listener must be set before this call to hear enable.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            setupScanSettings();
            setupScanFilters();
            if (listener != null) {
                listener.enable(true);
            }
        } else if (listener != null) {
            listener.enable(false);
        }
    }

    private void setupScanFilters() {
    }

    private void setupScanSettings() {
        // Low-latency mode scans most often, which finds devices fastest at the cost of power.
        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        //Android版本不低于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        }
        //支持批量扫描时
        if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
            // A report delay of 0 hands each result at once to onScanResult instead of batching
            // into onBatchScanResults.
            scanSettingsBuilder.setReportDelay(0L);
        }
        scanSettings = scanSettingsBuilder.build();
    }

    /**
     * 打开蓝牙设置
     * @param activity
     * @param requestCode
     */
    public void openSetting(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * 连接到设备
     * @param device
     */
    public void connect(BluetoothDevice device) {
        // autoConnect is true, so the connection is made whenever the device becomes available.
        // mGatt holds the client at once, so disconnect and close also end a link still pending;
        // a client from an earlier connect is released first.
        disconnect();
        mGatt = device.connectGatt(context, true, this.gattCallback);
    }

    public void disconnect() {
        // Disconnects and then closes, so the client is released; with mGatt null, write and
        // refresh then do nothing.
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    public void close() {
        // Unlike disconnect, this also drops both characteristics, so a later write finds nothing
        // to send to until services are discovered again.
        if (characteristicNotify != null) {
            characteristicNotify = null;
        }
        if (characteristicWrite != null) {
            characteristicWrite = null;
        }
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    //通过反射调用隐藏的 BluetoothGatt.refresh 方法
    public void refresh() {
        if (mGatt == null) {
            return;
        }
        try {
            // refresh is looked up by name at run time. Each failure is only printed, so the
            // caller gets no sign of whether it ran.
            mGatt.getClass().getMethod("refresh").invoke(mGatt);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback object is used for start, flush and stop, because the scanner matches a scan to
     * its callback.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice bluetoothDevice = result.getDevice();
            log("扫描到设备：" + bluetoothDevice.getAddress());
            if (listener != null) {
                // The same device may be reported many times during one scan; the listener
                // receives each report.
                listener.found(bluetoothDevice);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    public void startScan() {
        // With the adapter off, nothing starts and no timer runs.
        if (bluetoothAdapter.isEnabled()) {
            // A second call while scanning skips this block and only restarts the timer, which
            // gives a fresh full duration.
            if (!scanning) {
                // Bluetooth was off during setupBle, so the settings are built now.
                if (scanSettings == null) {
                    setupScanSettings();
                }
                // Fetched on each start and kept in bleScanner so that stopScan stops the same
                // scanner.
                bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                // scanFilters is passed as built; while it is empty, results are not narrowed by
                // any filter.
                bleScanner.startScan(scanFilters, scanSettings, scanCallback);
                scanning = true;
            }
            startScanTimer();
            log("开始扫描");
        }
    }

    public void stopScan() {
        if (scanning) {
            // Delivers any results the controller still holds to the callback before the scan
            // ends.
            bleScanner.flushPendingScanResults(scanCallback);
            bleScanner.stopScan(scanCallback);
            scanning = false;
        }
        // The timer is cancelled even when no scan runs, so stopScan may be called at any time.
        removeScanTimer();
        log("停止扫描");
    }

    private void removeScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private void startScanTimer() {
        // Cancels any earlier countdown first so that only one timer can fire onFinish.
        removeScanTimer();
        // Total in milliseconds with a tick about every second; with duration 12 the log counts
        // down the remaining seconds.
        scanTimer = new CountDownTimer(duration * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                log(" 扫描剩余秒：" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                log("扫描时间结束！");
                if (listener != null) {
                    // The listener hears timeout before stopScan runs, while the scan is still
                    // registered.
                    listener.timeout();
                }
                stopScan();
            }
        };
        scanTimer.start();
    }

    private void log(String message) {
        if (showLog) {
            Log.d("LzBleScanner", " ----------------- >>>  " + message);
        }
    }

    public void write(byte[] data) {
        // No delay: the write is still posted and runs on the main thread after the current task.
        write(data, 0);
    }

    public void write(byte[] data, long delay) {
        // This runs later on the main thread; before service discovery, or once disconnect has
        // cleared mGatt, the write is dropped, and a false from setValue skips it silently.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (characteristicWrite != null && mGatt != null && characteristicWrite.setValue(data)) {
                // The default type asks the device to acknowledge the write.
                characteristicWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mGatt.writeCharacteristic(characteristicWrite);
            }
        }, delay);
    }

    /**
     * Writes the descriptor to the device and turns on local delivery; the result is that of
     * setCharacteristicNotification alone, not of the descriptor write.
     */
    private boolean enableNotification(boolean enable, BluetoothGatt gatt,
                                       BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null)
            return false;

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(client_config_uuid);
        // Without the descriptor, only local delivery changes, and the device is never asked to
        // send.
        if (clientConfig != null) {
            clientConfig.setValue(enable ?
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(clientConfig);
        }
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * Set in onServicesDiscovered and cleared by close; write sends to characteristicWrite.
     */
    BluetoothGattCharacteristic characteristicNotify, characteristicWrite;
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            log("onConnectionStateChange status=" + status + ", newState=" + newState);
            // Only disconnected and connected are reported, each with newState.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log("idle");
                if (listener != null) {
                    listener.connectionState(gatt.getDevice(), newState);
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                log("connecting");
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                log("connected");
                // Starts discovery; the characteristics are looked up only once
                // onServicesDiscovered reports success, after the listener has already heard
                // connected.
                gatt.discoverServices();
                if (listener != null) {
                    listener.connectionState(gatt.getDevice(), newState);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                log("disconnecting");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            log("onServicesDiscovered status=" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // connect has stored this client in mGatt already; on failure the listener is not
                // told.
                mGatt = gatt;
                BluetoothGattService service = gatt.getService(service_uuid);
                // A device without the service (another maker's under a listed name) gets neither.
                characteristicNotify = service == null ? null : service.getCharacteristic(notify_uuid);
                characteristicWrite = service == null ? null : service.getCharacteristic(write_uuid);
                boolean notify = false;
                if (characteristicNotify != null) {
                    notify = enableNotification(true, mGatt, characteristicNotify);
                    // The listener hears notify only when the notify characteristic exists, with
                    // the result of enableNotification.
                    if (listener != null) {
                        listener.notify(notify);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log("onCharacteristicChanged");
            // The value is read from the characteristic as this callback runs and passed on with
            // the sending device.
            byte[] value = characteristic.getValue();
            if (listener != null) {
                listener.receivedValue(gatt.getDevice(), value);
            }
        }
    };
}
