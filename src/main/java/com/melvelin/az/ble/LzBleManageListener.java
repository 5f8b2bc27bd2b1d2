/*
 * Callback interface through which LzBleManager reports adapter state, notification setup, link
 * changes, incoming data and timeouts.
 */
package com.melvelin.az.ble;

import java.util.List;

public interface LzBleManageListener {

    void enable(boolean enable);

    void enableNotify(LzDevice device, boolean enable);

    void connectionChange(LzDevice device);

    void receivedValue(LzDevice device, byte[] value);

    void timeout(List<LzDevice> disconnectedDevices);
}
