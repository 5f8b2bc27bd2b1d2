/*
 * Stores four integer settings for one device id. Values are written through Lombok-generated
 * setters and read through the hand-written getters, and each starts at 0.
 */
package com.melvelin.az.model;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class DeviceConfig {
    private int deviceId;
    private int shift;
    private int strip;
    private int theHot;

    public int getDeviceId() {
        return deviceId;
    }

    public int getShift() {
        return shift;
    }

    public int getStrip() {
        return strip;
    }

    public int getTheHot() {
        return theHot;
    }
}
