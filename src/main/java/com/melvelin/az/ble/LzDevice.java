/*
 * Plain data holder for one device: identity and catalogue strings, heating flags, temperature
 * values and the Bluetooth handles, reached through setters and getters. Connection status holds a
 * BluetoothProfile state code, and isConnected and isDisconnected compare against it. equals
 * matches devices by deviceName, or else by name, and hashCode is constant to fit that rule.
 * getCategory maps the sub-type code xiaocType onto the four category constants.
 */
package com.melvelin.az.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

public class LzDevice {

    /**
     * Boxed, so it can be null, and toString then prints null.
     */
    Integer id;
    String deviceId;//设备id
    String name;
    String edition;
    String serialNum;
    String productName;
    String userId;
    String deviceName;//设备蓝牙广播名字
    String identify;
    /**
     * These four values are what getCategory returns.
     */
    public static final int category_clothes = 1;//服装
    public static final int category_home = 2;//大家居
    public static final int category_baby = 3;//婴童
    public static final int category_other = 4;//其他
    /**
     * Code read by getCategory; an unset field is 0, which maps to category_other.
     */
    int xiaocType;//小分类
    String xiaocName;

    int temReal;
    int temMax;
    int temMin;
    boolean heatOpen = false;
    boolean huandang = false;
    boolean tuoyi = false;
    boolean tangshang = false;
    long heatLeftTime = 0L;
    int temDef = 0;
    boolean sleep = false;
    /**
     * Starts as disconnected, so a new object reports isDisconnected true until setConnStatus is
     * called.
     */
    int connStatus = BluetoothProfile.STATE_DISCONNECTED;
    private boolean outMode = false;
    private BluetoothDevice bleDevice;
    private BluetoothGatt gatt;

    private boolean delAll = false;

    public void setDelAll(boolean delAll) {
        this.delAll = delAll;
    }

    public void setXiaocName(String xiaocName) {
        this.xiaocName = xiaocName;
    }

    public void setConnStatus(int connStatus) {
        this.connStatus = connStatus;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        // Only stores the reference; no scan or connection takes place here.
        this.bleDevice = bleDevice;
    }

    public void setTangshang(boolean tangshang) {
        this.tangshang = tangshang;
    }

    public void setTuoyi(boolean tuoyi) {
        this.tuoyi = tuoyi;
    }

    public void setHuandang(boolean huandang) {
        this.huandang = huandang;
    }

    public void setHeatLeftTime(long heatLeftTime) {
        this.heatLeftTime = heatLeftTime;
    }

    public void setTemDef(int temDef) {
        this.temDef = temDef;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    public void setGatt(BluetoothGatt gatt) {
        // Stores the handle only; nothing here opens or closes the connection.
        this.gatt = gatt;
    }

    public void setTemReal(int temReal) {
        this.temReal = temReal;
    }

    public void setTemMax(int temMax) {
        this.temMax = temMax;
    }

    public void setTemMin(int temMin) {
        this.temMin = temMin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeatOpen(boolean heatOpen) {
        this.heatOpen = heatOpen;
    }

    public void setXiaocType(int xiaocType) {
        this.xiaocType = xiaocType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setOutMode(boolean outMode) {
        this.outMode = outMode;
    }

    @Override
    public String toString() {
        // Built from the getters, so bleDevice and gatt print through their own toString.
        return "LzDevice(id=" + this.getId() + ", deviceId=" + this.getDeviceId() + ", name=" + this.getName() + ", edition=" + this.getEdition() + ", serialNum=" + this.getSerialNum() + ", productName=" + this.getProductName() + ", userId=" + this.getUserId() + ", deviceName=" + this.getDeviceName() + ", identify=" + this.getIdentify() + ", xiaocType=" + this.getXiaocType() + ", xiaocName=" + this.getXiaocName() + ", temReal=" + this.getTemReal() + ", temMax=" + this.getTemMax() + ", temMin=" + this.getTemMin() + ", heatOpen=" + this.isHeatOpen() + ", huandang=" + this.isHuandang() + ", tuoyi=" + this.isTuoyi() + ", tangshang=" + this.isTangshang() + ", heatLeftTime=" + this.getHeatLeftTime() + ", temDef=" + this.getTemDef() + ", sleep=" + this.isSleep() + ", connStatus=" + this.getConnStatus() + ", outMode=" + this.isOutMode() + ", bleDevice=" + this.getBleDevice() + ", gatt=" + this.getGatt() + ", delAll=" + this.isDelAll() + ")";
    }

    public Integer getId() {
        return this.id;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getName() {
        return this.name;
    }

    public String getEdition() {
        return this.edition;
    }

    public String getSerialNum() {
        return this.serialNum;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getIdentify() {
        return this.identify;
    }

    public int getXiaocType() {
        return this.xiaocType;
    }

    public String getXiaocName() {
        return this.xiaocName;
    }

    public int getTemReal() {
        return this.temReal;
    }

    public int getTemMax() {
        return this.temMax;
    }

    public int getTemMin() {
        return this.temMin;
    }

    public boolean isHeatOpen() {
        return this.heatOpen;
    }

    public boolean isHuandang() {
        return this.huandang;
    }

    public boolean isTuoyi() {
        return this.tuoyi;
    }

    public boolean isTangshang() {
        return this.tangshang;
    }

    public long getHeatLeftTime() {
        return this.heatLeftTime;
    }

    public int getTemDef() {
        return this.temDef;
    }

    public boolean isSleep() {
        return this.sleep;
    }

    public int getConnStatus() {
        return this.connStatus;
    }

    public boolean isConnected() {
        // Only STATE_CONNECTED counts. A connecting or disconnecting code makes both isConnected
        // and isDisconnected false.
        return this.connStatus == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return this.connStatus == BluetoothProfile.STATE_DISCONNECTED;
    }

    public boolean isOutMode() {
        return this.outMode;
    }

    public BluetoothDevice getBleDevice() {
        return this.bleDevice;
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    public boolean isDelAll() {
        return this.delAll;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LzDevice lzDevice = (LzDevice) o;
        // deviceName wins when both sides have one: two objects with the same deviceName are equal
        // even if their names differ.
        if (this.getDeviceName() != null && lzDevice.getDeviceName() != null) {
            return this.getDeviceName().equals(lzDevice.getDeviceName());
        }
        // Reached only when either side lacks a deviceName; then name decides, when both sides
        // have one.
        if (this.getName() != null && lzDevice.getName() != null) {
            return this.getName().equals(lzDevice.getName());
        }
        // With neither pair complete, the result is false, so an object with null deviceName and
        // name equals only itself.
        return false;
    }

    /**
     * Equal devices may match by deviceName on one pair and by name on another (one side without a
     * deviceName), so no field can feed the hash without breaking equals; all hash alike.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public int getCategory() {
        // Traced: 1, 5, 6, 7, 11 and 12 give clothes; 2, 4 and 13 give home; 14 gives baby; 3 and
        // any other code fall to other.
        switch (xiaocType) {
            case 1:
                return category_clothes;
            case 2:
            case 4:
                return category_home;
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
                return category_clothes;
            case 13:
                return category_home;
            case 14:
                return category_baby;
            default:
                return category_other;
        }
    }
}
