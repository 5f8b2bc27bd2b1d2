// Stand-in for the Bluetooth device (heated clothing, pillow): the BLE peripheral the app talks to,
// played on Robolectric's Bluetooth shadows. Test and start class path only.
package stubdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * One peripheral. {@code new StubDevice("CYRF-0001", "AA:BB:CC:DD:EE:01").advertise()} switches it
 * on: while no central holds a link it advertises its name every {@link #TICK_MS} ms (main looper
 * time) to the active LE scans and to legacy {@code startLeScan} callbacks. {@code connectGatt} on
 * its BluetoothDevice is caught by a connection interceptor: the device serves service
 * {@link #SERVICE} (write {@link #WRITE}, notify {@link #NOTIFY}, firmware update {@link #OTA}), links (autoConnect) and answers
 * every command frame {@code 4347 CMD 01 LEN payload} written to its own write characteristic with
 * reply frames {@code 4347 CMD 02 LEN payload}, sent as notifications to every linked client that
 * switched them on, as a real peripheral requires: {@link #CLIENT_CONFIG}, the notify characteristic's
 * client configuration descriptor, written with ENABLE_NOTIFICATION_VALUE. While linked it
 * pushes the real temperature each tick (the app's 1 s watchdog) and, with timed heating on, the
 * remaining seconds each second. The phone's Bluetooth is the test's to turn on.
 *
 * <p>Records (layout of stubs/server/README.md): a request {@code 4347100103 DDDD HH} (sleep) or
 * {@code 4347580103 DDDD HH} (steps) names one hour: DDDD = day count since 2000-01-01 counting that
 * day (2000-01-01 = 1), HH = hour 0..23. Replies: {@code 43471002 LL DDDD HH S1..S12} (one stage byte
 * per 5 minutes: 00 awake, 01 light, 02 deep, 03 REM; LL = 03 + count, an hour without data has none)
 * and {@code 43475802 06 DDDD HH SSSS MM} (steps, active minutes; zeros for an hour without data).
 */
public class StubDevice {
    public static final UUID SERVICE = UUID.fromString("226c0000-6476-4566-7562-66734470666d");
    public static final UUID WRITE = UUID.fromString("226c00aa-6476-4566-7562-66734470666d");
    public static final UUID NOTIFY = UUID.fromString("226c00bb-6476-4566-7562-66734470666d");
    /** Firmware update (OTA) writes: 20-byte packets, framing of com.melvelin.az.ota.Device. */
    public static final UUID OTA = UUID.fromString("226c00cc-6476-4566-7562-66734470666d");
    /** Client characteristic configuration descriptor (Bluetooth SIG 0x2902) of the notify characteristic. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Device Information service (Bluetooth SIG 0x180A): all a {@link #foreign} device serves. */
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final long TICK_MS = 500;

    private final String name, mac;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<BluetoothGatt, BluetoothGattCallback> clients = new LinkedHashMap<>();
    private final Set<BluetoothGatt> waiting = new LinkedHashSet<>(), ready = new HashSet<>();
    private final List<String> received = new ArrayList<>(), sent = new ArrayList<>();
    private final Map<String, String> sleep = new TreeMap<>(), steps = new TreeMap<>();
    private final Runnable tick = this::tick;

    private final int type;
    private String productName, firmware, serial;
    private int preset = 45, realTemp = 30, timerSeconds, awakeState = 1;
    private boolean awake, timerOn, huandang, tuoyi, tangshang, on, foreign;
    private long ticks;
    private LocalDateTime clock;
    private final ByteArrayOutputStream otaData = new ByteArrayOutputStream();
    private int otaNext;
    private byte[] image;
    private String imageVersion;

    public StubDevice(String name, String mac) {
        this(name, mac, name.startsWith("CZNZ") ? "智能枕" : "加热服", "0100", "0000" + mac.replace(":", ""));
    }

    /** firmware: version bytes as hex (the app keeps this hex text as edition); serial: 16 hex digits. */
    public StubDevice(String name, String mac, String productName, String firmware, String serial) {
        this.name = name;
        this.mac = mac;
        this.productName = productName;
        this.firmware = firmware.toUpperCase(Locale.ROOT);
        this.serial = serial.toUpperCase(Locale.ROOT);
        type = typeOf(name);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(new BluetoothGattCharacteristic(OTA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice sd = Shadow.extract(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setGattConnectionInterceptor(this::accept);
    }

    /** Same mapping as the app's bind screen: CYRF/SINO 1, CZNZ 2, A2A1/YJKS 5, A2A2 6, A0B2 7, A2A0 11, A2A3 12. */
    static int typeOf(String n) {
        String[] p = {"CZNZ", "A2A1", "YJKS", "A2A2", "A0B2", "A2A0", "A2A3"};
        int[] t = {2, 5, 5, 6, 7, 11, 12};
        for (int i = 0; i < p.length; i++) if (n.startsWith(p[i])) return t[i];
        return 1;
    }

    /**
     * Makes this another maker's peripheral under a name of the same form: it serves a Device
     * Information service only, none of {@link #SERVICE}, so it hears no command. Call before the
     * first link.
     */
    public StubDevice foreign() {
        foreign = true;
        return this;
    }

    // ---- power, advertising, links

    /** Switches the device on: advertises until a central links, reconnects pending autoConnect links. */
    public StubDevice advertise() {
        if (!on) {
            on = true;
            main.post(this::link);
            main.post(tick);
        }
        return this;
    }

    /** Switches the device off (or out of range): links drop, advertising and clocks stop. */
    public void powerOff() {
        on = false;
        main.removeCallbacks(tick);
        for (BluetoothGatt g : new ArrayList<>(clients.keySet())) {
            ShadowBluetoothGatt sg = Shadow.extract(g);
            if (sg.isConnected() && !sg.isClosed()) {
                ready.remove(g);
                waiting.add(g);
                sg.notifyDisconnection(mac);
            }
        }
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = Shadow.extract(gatt);
        sg.addDiscoverableService(foreign ? new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY) : service);
        sg.allowCharacteristicNotification(notifyChar);
        clients.put(gatt, sg.getGattCallback());
        sg.setGattCallback(new Relay(sg.getGattCallback()));
        waiting.add(gatt);
        main.postDelayed(this::link, 50);
    }

    private void link() {
        if (!on) return;
        for (BluetoothGatt g : new ArrayList<>(waiting)) {
            ShadowBluetoothGatt sg = Shadow.extract(g);
            waiting.remove(g);
            if (!sg.isClosed() && !sg.isConnected()) sg.notifyConnection(mac);
        }
    }

    public boolean isConnected() {
        for (BluetoothGatt g : clients.keySet()) {
            ShadowBluetoothGatt sg = Shadow.extract(g);
            if (sg.isConnected() && !sg.isClosed()) return true;
        }
        return false;
    }

    private void tick() {
        if (!on) return;
        ticks++;
        if (!isConnected()) advertiseOnce();
        if (timerOn && ticks % (1000 / TICK_MS) == 0) {
            timerSeconds = Math.max(0, timerSeconds - 1);
            if (timerSeconds == 0) {
                timerOn = false;
                awake = false;
                send(0x09, 0);
            }
            send(0x0C, timer());
        }
        send(0x03, realTemp);
        main.postDelayed(tick, TICK_MS);
    }

    private void advertiseOnce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) return;
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[5 + n.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;          // flags: LE general discoverable, no BR/EDR
        adv[3] = (byte) (n.length + 1); adv[4] = 0x09;      // complete local name
        System.arraycopy(n, 0, adv, 5, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
        try {
            ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
            for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(scanner.getActiveScans())) {
                List<ScanFilter> filters = p.scanFilters();
                boolean match = filters == null || filters.isEmpty();
                for (int i = 0; !match && i < filters.size(); i++) match = filters.get(i).matches(result);
                if (match && p.scanCallback() != null) p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            ShadowBluetoothAdapter sa = Shadow.extract(adapter);
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(sa.getLeScanCallbacks())) cb.onLeScan(device, -50, adv);
        } catch (java.util.ConcurrentModificationException e) {
            // a scan started or stopped on the app's timer thread meanwhile: next advertisement
        }
    }

    // ---- commands and replies

    /** c is the characteristic the app wrote: the stack addresses a write to the device whose service holds it. */
    private void onWrite(BluetoothGattCharacteristic c, byte[] f) {
        if (c != service.getCharacteristic(WRITE)) return;
        received.add(hex(f));
        if (f.length < 5 || f[0] != 0x43 || f[1] != 0x47 || f[3] != 0x01) return;
        byte[] p = Arrays.copyOfRange(f, 5, f.length);
        int a = p.length > 0 ? p[0] & 0xFF : 0;
        switch (f[2] & 0xFF) {
            case 0x03: send(0x03, realTemp); break;
            case 0x04: preset = a; send(0x04, preset); break;
            case 0x05: awake = a != 0; send(0x05, a != 0 ? 1 : 0); send(0x09, awake ? 1 : 0); break;
            case 0x07: send(0x07, firmware); break;
            case 0x08: send(0x08, preset); break;
            case 0x09: send(0x09, awake ? 1 : 0); break;
            case 0x0A:
                if (p.length >= 5) clock = LocalDate.of(2000, 1, 1).plusDays(u(p, 0, 2) - 1).atTime(p[2], p[3], p[4]);
                send(0x0A, 1);
                break;
            case 0x0B:
                timerOn = a != 0 && p.length >= 5 && u(p, 1, 4) > 0;
                timerSeconds = timerOn ? (int) u(p, 1, 4) : 0;
                send(0x0B, timerOn ? 1 : 0);
                send(0x0C, timer());
                break;
            case 0x0C: send(0x0C, timer()); break;
            case 0x10: send(0x10, record(sleep, p, "")); break;
            case 0x11: send(0x11, hex(productName.getBytes(StandardCharsets.UTF_8))); break;
            case 0x12: send(0x12, hex(new byte[]{(byte) a}) + (a == 1 ? serial.substring(0, 8) : serial.substring(8))); break;
            case 0x13: send(0x13, b(realTemp) + b(preset) + b(awake ? awakeState : 0)); send(0x08, preset); break;
            case 0x14: send(0x14, b(preset) + b(37) + b(57) + b(type)); break;
            case 0x15: tuoyi = a != 0; send(0x15, a != 0 ? 1 : 0); break;
            case 0x16: send(0x16, tuoyi ? 1 : 0); break;
            case 0x17: tangshang = a != 0; send(0x17, a != 0 ? 1 : 0); break;
            case 0x18: send(0x18, tangshang ? 1 : 0); break;
            case 0x19: huandang = a != 0; send(0x19, a != 0 ? 1 : 0); break;
            case 0x1A: send(0x1A, huandang ? 1 : 0); break;
            case 0x58: send(0x58, record(steps, p, "000000")); break;
            default: // not a command of this device: no answer
        }
    }

    /**
     * Receiving side of a firmware update (framing of com.melvelin.az.ota.Device): checks the CRC and
     * the packet index, stores 16 bytes per data packet; the end packet keeps the first LENGTH bytes
     * as the new image and the device then runs the version {@link #setImageVersion} named. Answers
     * false for a write error.
     */
    private boolean ota(byte[] p) {
        int crc = 0xFFFF;
        for (int i = 0; i < 18 && p.length == 20; i++) {
            crc ^= p[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        if (p.length != 20 || crc != ((p[18] & 0xFF) | (p[19] & 0xFF) << 8)) return false;
        int index = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
        if (index == 0xFFFF) {
            long length = (p[2] & 0xFF) | (p[3] & 0xFF) << 8 | (p[4] & 0xFF) << 16 | (long) (p[5] & 0xFF) << 24;
            if (length > otaData.size()) return false;
            image = Arrays.copyOf(otaData.toByteArray(), (int) length);
            if (imageVersion != null) firmware = imageVersion;
            otaNext = 0;
            return true;
        }
        if (index != otaNext && index != 0) return false;
        if (index == 0) otaData.reset();
        otaData.write(p, 2, 16);
        otaNext = index + 1;
        return true;
    }

    private String timer() {
        return b(timerOn ? 1 : 0) + String.format("%08X", timerSeconds);
    }

    private static String record(Map<String, String> store, byte[] p, String none) {
        String sel = hex(Arrays.copyOf(p, 3));
        String r = store.get(sel);
        return sel + (r != null ? r : none);
    }

    private void send(int cmd, int oneByte) {
        send(cmd, b(oneByte));
    }

    private void send(int cmd, String payloadHex) {
        String frame = "4347" + b(cmd) + "02" + b(payloadHex.length() / 2) + payloadHex;
        byte[] v = bytes(frame);
        if (!ready.isEmpty()) sent.add(frame);
        for (BluetoothGatt g : new ArrayList<>(ready)) {
            ShadowBluetoothGatt sg = Shadow.extract(g);
            if (!sg.isConnected() || sg.isClosed()) { ready.remove(g); continue; }
            notifyChar.setValue(v);
            clients.get(g).onCharacteristicChanged(g, notifyChar, v.clone());
        }
    }

    // ---- state for tests

    public String getName() { return name; }
    public String getMac() { return mac; }
    public BluetoothDevice getBluetoothDevice() { return device; }
    public int getType() { return type; }
    public String getProductName() { return productName; }
    public String getFirmware() { return firmware; }
    public String getSerial() { return serial; }
    public int getPreset() { return preset; }
    public int getRealTemp() { return realTemp; }
    public boolean isAwake() { return awake; }
    public boolean isTimerOn() { return timerOn; }
    public int getTimerSeconds() { return timerSeconds; }
    public boolean isHuandang() { return huandang; }
    public boolean isTuoyi() { return tuoyi; }
    public boolean isTangshang() { return tangshang; }
    /** Clock as last set by the app's time sync (null before). */
    public LocalDateTime getClock() { return clock; }
    /** Frames the app wrote, upper-case hex, oldest first. */
    public List<String> getReceived() { return received; }
    /** Frames the device sent to a linked client, upper-case hex, oldest first. */
    public List<String> getSent() { return sent; }

    /** Sensor reading; pushed on the next tick. */
    public void setRealTemp(int t) { realTemp = t; }

    /** Preset changed on the device itself: pushed as 43470802. */
    public void setPreset(int t) { preset = t; send(0x08, t); }

    /** Woken or put to sleep on the device itself: pushed as 43470902. */
    public void setAwake(boolean a) { awake = a; send(0x09, a ? 1 : 0); }

    /** State the 43471302 status reply gives while awake (1 to 0x0F; 1 by default). */
    public void setAwakeState(int s) { awakeState = s; }

    public void setSwitches(boolean huandang, boolean tuoyi, boolean tangshang) {
        this.huandang = huandang;
        this.tuoyi = tuoyi;
        this.tangshang = tangshang;
    }

    public void setFirmware(String hexVersion) { firmware = hexVersion.toUpperCase(Locale.ROOT); }

    /**
     * Version (hex, as the catalogue's firmwareVersion) of the next firmware image sent over OTA: the
     * images carry none the stand-in could read, so a test names it; after the image arrives the
     * device answers it to the version command.
     */
    public void setImageVersion(String hexVersion) { imageVersion = hexVersion.toUpperCase(Locale.ROOT); }

    /** Last firmware image received over OTA (null before). */
    public byte[] getImage() { return image; }

    /** Stores the sleep of one hour: one stage per 5 minutes from hh:00 (0 awake, 1 light, 2 deep, 3 REM), up to 12. */
    public void putSleep(LocalDate day, int hour, int... stages) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < Math.min(12, stages.length); i++) r.append(b(stages[i]));
        sleep.put(selector(day, hour), r.toString());
    }

    /** Stores the steps of one hour and the minutes of activity. */
    public void putSteps(LocalDate day, int hour, int count, int minutes) {
        steps.put(selector(day, hour), String.format("%04X", count) + b(minutes));
    }

    /** DDDD HH as the app's requests carry it. */
    public static String selector(LocalDate day, int hour) {
        return String.format("%04X", ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), day) + 1) + b(hour);
    }

    // ---- hex

    static String b(int v) {
        return String.format("%02X", v & 0xFF);
    }

    static long u(byte[] p, int from, int n) {
        long v = 0;
        for (int i = from; i < from + n && i < p.length; i++) v = (v << 8) | (p[i] & 0xFF);
        return v;
    }

    static String hex(byte[] v) {
        StringBuilder s = new StringBuilder();
        for (byte x : v) s.append(b(x));
        return s.toString();
    }

    static byte[] bytes(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < hex.length(); i += 2) out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        return out.toByteArray();
    }

    /** Stands between the shadow gatt and the app's callback: every call goes on to the app; writes reach the device. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) { this.app = app; }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state != BluetoothGatt.STATE_CONNECTED) ready.remove(g);
            app.onConnectionStateChange(g, status, state);
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            if (OTA.equals(c.getUuid()) && !ota(v)) status = BluetoothGatt.GATT_FAILURE;
            app.onCharacteristicWrite(g, c, status);
            main.postDelayed(() -> onWrite(c, v), 10);
        }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { app.onCharacteristicRead(g, c, v, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d == notifyChar.getDescriptor(CLIENT_CONFIG)) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) ready.add(g); else ready.remove(g);
            }
            app.onDescriptorWrite(g, d, status);
        }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorRead(g, d, status); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) { app.onDescriptorRead(g, d, status, v); }
        @Override public void onReliableWriteCompleted(BluetoothGatt g, int status) { app.onReliableWriteCompleted(g, status); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
        @Override public void onPhyRead(BluetoothGatt g, int tx, int rx, int status) { app.onPhyRead(g, tx, rx, status); }
        @Override public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int status) { app.onPhyUpdate(g, tx, rx, status); }
        @Override public void onServiceChanged(BluetoothGatt g) { app.onServiceChanged(g); }
    }
}
