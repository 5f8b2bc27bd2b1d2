package com.melvelin.az.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvelin.az.CommandUtils;

import java.util.List;
import java.util.UUID;

/**
 * Firmware update (OTA) of one device over its own GATT link.
 * <p>
 * Use: new Device(scanned device, ...), setDeviceStateCallback, connect(context). The callback
 * gets onConnected, then onServicesDiscovered with the device's services (the caller may point
 * SERVICE_UUID at the service that holds CHARACTERISTIC_UUID_WRITE); then startOta(firmware).
 * onOtaStateChanged reports 2 (progress, read getOtaProgress()) as the percent grows, and at the
 * end 1 (success) or 0 (failure). onDisconnected follows every loss or close of the link.
 * Callbacks may come on any thread.
 * <p>
 * Framing. The firmware goes as 20-byte packets written (with response) to
 * CHARACTERISTIC_UUID_WRITE in SERVICE_UUID; each is written only after the device acknowledged
 * the one before (onCharacteristicWrite with GATT_SUCCESS):
 * <pre>
 *   bytes 0-1    packet index, little-endian: 0 carries firmware bytes 0-15, 1 bytes 16-31, ...
 *   bytes 2-17   16 firmware bytes; the last data packet is padded with 0xFF
 *   bytes 18-19  CRC-16/MODBUS of bytes 0-17 (reflected poly 0xA001, init 0xFFFF), little-endian
 * </pre>
 * After the data packets comes one end packet: index 0xFFFF, bytes 2-5 the firmware length in
 * bytes (little-endian), bytes 6-17 0xFF, CRC as above. A receiver checks the CRC and that the
 * index is the next expected one (answering a write error otherwise), stores the data at
 * index * 16, and on the end packet keeps the first length bytes as the new firmware. When the
 * end packet is acknowledged the update has succeeded (state 1). A refused or failed write, a
 * missing service or characteristic, failed service discovery, a firmware of null or over
 * 0xFFFF * 16 bytes, or a lost link during the update give state 0. After state 1 (the device
 * restarts into the new firmware) and after state 0 the link is closed.
 */
public class Device {
    public static final UUID CHARACTERISTIC_UUID_WRITE = UUID.fromString("226c00cc-6476-4566-7562-66734470666d");
    /**
     * Service that holds CHARACTERISTIC_UUID_WRITE; the device's main service unless the caller
     * sets the one it found.
     */
    public UUID SERVICE_UUID = UUID.fromString(CommandUtils.uuid_service);

    private static final int STATE_FAILURE = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_PROGRESS = 2;
    private static final int DATA_SIZE = 16;
    private static final int END_INDEX = 0xFFFF;

    private final BluetoothDevice device;
    // The OTA state below (firmware to otaProgress) is touched only on the main thread.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceStateCallback deviceStateCallback;
    private BluetoothGatt gatt;
    private byte[] firmware;
    private int dataPackets;
    private int packetIndex;
    private int otaProgress;

    public interface DeviceStateCallback {
        void onConnected(Device device);

        void onDisconnected(Device device);

        void onServicesDiscovered(Device device, List<BluetoothGattService> services);

        void onOtaStateChanged(Device device, int state);
    }

    /**
     * scanRecord and rssi are what the scan reported; the update itself needs only the device.
     */
    public Device(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
    }

    public void setDeviceStateCallback(DeviceStateCallback callback) {
        this.deviceStateCallback = callback;
    }

    public void connect(Context context) {
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * onDisconnected follows once the link is down.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Percent of the packets (end packet included) the device has acknowledged, 0 to 100.
     */
    public int getOtaProgress() {
        return otaProgress;
    }

    public void startOta(byte[] firmware) {
        if (firmware == null || firmware.length > END_INDEX * DATA_SIZE) {
            TelinkLog.w("ota: no firmware or too large");
            otaDone(false);
            return;
        }
        this.firmware = firmware;
        dataPackets = (firmware.length + DATA_SIZE - 1) / DATA_SIZE;
        packetIndex = 0;
        otaProgress = 0;
        sendPacket();
    }

    private void sendPacket() {
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID_WRITE);
        if (characteristic == null) {
            TelinkLog.w("ota: no link or no write characteristic");
            otaDone(false);
            return;
        }
        characteristic.setValue(packetIndex < dataPackets ? dataPacket(packetIndex) : endPacket());
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(characteristic)) {
            TelinkLog.w("ota: write refused, packet " + packetIndex);
            otaDone(false);
        }
    }

    private void onPacketWritten(boolean success) {
        if (firmware == null) {
            return;
        }
        if (!success) {
            TelinkLog.w("ota: write failed, packet " + packetIndex);
            otaDone(false);
            return;
        }
        packetIndex++;
        int progress = packetIndex * 100 / (dataPackets + 1);
        if (progress != otaProgress) {
            otaProgress = progress;
            notifyOtaState(STATE_PROGRESS);
        }
        if (packetIndex <= dataPackets) {
            sendPacket();
        } else {
            otaDone(true);
        }
    }

    /**
     * Ends the update either way and closes the link.
     */
    private void otaDone(boolean success) {
        firmware = null;
        notifyOtaState(success ? STATE_SUCCESS : STATE_FAILURE);
        disconnect();
    }

    private void notifyOtaState(int state) {
        if (deviceStateCallback != null) {
            deviceStateCallback.onOtaStateChanged(this, state);
        }
    }

    private byte[] dataPacket(int index) {
        byte[] packet = new byte[20];
        java.util.Arrays.fill(packet, 2, 18, (byte) 0xFF);
        int from = index * DATA_SIZE;
        System.arraycopy(firmware, from, packet, 2, Math.min(DATA_SIZE, firmware.length - from));
        return frame(packet, index);
    }

    private byte[] endPacket() {
        byte[] packet = new byte[20];
        java.util.Arrays.fill(packet, 6, 18, (byte) 0xFF);
        int length = firmware.length;
        for (int i = 0; i < 4; i++) {
            packet[2 + i] = (byte) (length >> (8 * i));
        }
        return frame(packet, END_INDEX);
    }

    /**
     * Puts the index in bytes 0-1 and the CRC of bytes 0-17 in bytes 18-19.
     */
    private static byte[] frame(byte[] packet, int index) {
        packet[0] = (byte) index;
        packet[1] = (byte) (index >> 8);
        int crc = 0xFFFF;
        for (int i = 0; i < 18; i++) {
            crc ^= packet[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        packet[18] = (byte) crc;
        packet[19] = (byte) (crc >> 8);
        return packet;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            TelinkLog.i("ota link state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (deviceStateCallback != null) {
                    deviceStateCallback.onConnected(Device.this);
                }
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                handler.post(() -> {
                    if (gatt == g) {
                        gatt = null;
                    }
                    if (firmware != null) {
                        TelinkLog.w("ota: link lost, packet " + packetIndex);
                        otaDone(false);
                    }
                });
                if (deviceStateCallback != null) {
                    deviceStateCallback.onDisconnected(Device.this);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                TelinkLog.w("ota: service discovery failed, status " + status);
                handler.post(() -> otaDone(false));
            } else if (deviceStateCallback != null) {
                deviceStateCallback.onServicesDiscovered(Device.this, g.getServices());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Posted, so the next write starts after this callback returns, on the main thread.
            handler.post(() -> onPacketWritten(status == BluetoothGatt.GATT_SUCCESS));
        }
    };
}
