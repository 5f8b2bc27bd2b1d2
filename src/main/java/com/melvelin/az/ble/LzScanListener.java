package com.melvelin.az.ble;

import android.bluetooth.BluetoothDevice;

public interface LzScanListener {
    void enable(boolean e);
    void timeout();
    void found(BluetoothDevice device);
    /**
     * state is the new connection state (BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED).
     */
    void connectionState(BluetoothDevice device, int state);
    void notify(boolean enable);
    void receivedValue(BluetoothDevice device, byte[] value);
}
