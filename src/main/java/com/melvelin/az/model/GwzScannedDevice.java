/*
 * Wraps a BluetoothDevice together with a bound flag. The one-argument constructor leaves bound
 * false, and the Lombok setters let either field change after construction.
 */
package com.melvelin.az.model;

import android.bluetooth.BluetoothDevice;

import lombok.Setter;

@Setter
public class GwzScannedDevice {
    private BluetoothDevice device;
    private boolean bound;

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isBound() {
        return bound;
    }

    public GwzScannedDevice(BluetoothDevice device) {
        this.device = device;
    }

    public GwzScannedDevice(BluetoothDevice device, boolean bound) {
        this.device = device;
        this.bound = bound;
    }
}
