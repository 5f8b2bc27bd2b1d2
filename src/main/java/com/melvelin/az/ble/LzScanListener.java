package com.melvelin.az.ble;

import android.bluetooth.BluetoothDevice;

public interface LzScanListener {
    void enable(boolean e);
    void timeout();
    void found(BluetoothDevice device);
    /**
     * status is the GATT status code, not the connection state.
     */
    void connectionState(BluetoothDevice device, int status);
    void notify(boolean enable);
    void receivedValue(BluetoothDevice device, byte[] value);
}
