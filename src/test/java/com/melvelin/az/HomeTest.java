/*
 * Drives the home screen and the bind screen under Robolectric against StubDevice peripherals and
 * the test server, then checks what the grid shows, which frames each device receives and what the
 * server stores. Each test signs in its own account, binds devices through boundDevice, opens home
 * with them, and acts through taps, raw touch sequences or by setting private fields such as the
 * manager's checkTime. Because Bluetooth and network work finish asynchronously, results are
 * polled with waitFor before they are asserted. The static helpers are shared by the tests. lz and
 * serverDevice return null when nothing matches, so a lambda that dereferences them must only run
 * once the device is known.
 */
package com.melvelin.az;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.activity.GwzSearchBleActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.views.TempFloatControlView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import stubdevice.StubDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (GwzIndexActivity) and the bind screen (GwzSearchBleActivity) with stand-in devices. */
public class HomeTest extends AppTest {

    /**
     * Linear scan of the manager's bond list by device name; null when the device is not bonded,
     * so lz(d).isConnected() would throw until it is.
     */
    static LzDevice lz(StubDevice d) {
        for (LzDevice l : LzBleManager.getInstance().getBondList()) if (d.getName().equals(l.getDeviceName())) return l;
        return null;
    }

    /**
     * True while the shadow of the default adapter's LE scanner holds at least one active scan.
     */
    static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    /** The signed-in user's devices as the server keeps them, by Bluetooth name. */
    static JSONObject serverDevice(StubDevice d) {
        // Queries the server on every call, so each use sees the server's list at that moment;
        // matches on deviceName and returns null when the device is not listed.
        for (Object o : api("/deviceManage/getList?miniState=app", null).getJSONArray("data")) {
            if (d.getName().equals(((JSONObject) o).getString("deviceName"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void boundDevicesShowWithTheirCountAndPullRefreshes() throws Exception {
        // Each test uses a different account number, so the server's device lists of different
        // tests do not mix.
        signIn("13600000401");
        GwzIndexActivity home = home(boundDevice("CYRF-0401", "AA:BB:CC:04:01:01", 1));
        assertEquals(List.of("CYRF-0401"), names(home));
        assertEquals("1个智能设备", text(home, R.id.tv_tip));
        boundDevice("CZNZ-0401", "AA:BB:CC:04:01:02", 2); // bound meanwhile on another phone
        View refresh = home.findViewById(R.id.refresh_layout);
        // One move step is 40 dp in pixels; ten steps drag 400 dp from y = 10, so at density 1.0
        // the finger ends at y = 410, far enough for the refresh layout to reload.
        float step = 40 * refresh.getResources().getDisplayMetrics().density;
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 10);
        for (int i = 1; i <= 10; i++) touch(refresh, MotionEvent.ACTION_MOVE, 100, 10 + i * step);
        touch(refresh, MotionEvent.ACTION_UP, 100, 10 + 10 * step);
        // The reload answers asynchronously, so the grid is polled until the device bound on the
        // other phone appears.
        waitFor(() -> grid(home).size() == 2);
        assertEquals(List.of("CYRF-0401", "CZNZ-0401"), names(home));
        assertEquals("2个智能设备", text(home, R.id.tv_tip));
    }

    @Test
    public void categoriesFilterTheList() throws Exception {
        signIn("13600000402");
        StubDevice clothes = boundDevice("CYRF-0402", "AA:BB:CC:04:02:01", 1), pillow = boundDevice("CZNZ-0402", "AA:BB:CC:04:02:02", 2);
        GwzIndexActivity home = home(clothes, pillow);
        // The category tabs filter the same bond list: tv_clothes keeps the device bound with type
        // 1, tv_home_tool the type 2 one, tv_baby neither and tv_common both.
        tap(home.findViewById(R.id.tv_clothes));
        assertEquals(List.of("CYRF-0402"), names(home));
        tap(home.findViewById(R.id.tv_home_tool));
        assertEquals(List.of("CZNZ-0402"), names(home));
        tap(home.findViewById(R.id.tv_baby));
        assertEquals(List.of(), names(home));
        // An empty filtered list shows the lll_recycler_null placeholder instead of the grid.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lll_recycler_null).getVisibility());
        tap(home.findViewById(R.id.tv_common));
        assertEquals(List.of("CYRF-0402", "CZNZ-0402"), names(home));
        tap(home.findViewById(R.id.tv_home_tool));
        pillow.powerOff(); // second in the bond list, first in the filtered grid: its own row shows it off
        waitFor(() -> !lz(pillow).isConnected());
        assertEquals(View.VISIBLE, cell(home, pillow).findViewById(R.id.tv_off).getVisibility());
    }

    @Test
    public void powerIconConnectsAndDisconnectsAndFailureAlertScansAgain() throws Exception {
        signIn("13600000403");
        StubDevice d = boundDevice("CYRF-0403", "AA:BB:CC:04:03:01", 1);
        GwzIndexActivity home = home(d);
        waitFor(() -> !scanning()); // the manager stops scanning once every device is linked
        // Disconnecting takes effect at once, so the toast, the device's own link and the off
        // label are checked straight after the tap without waiting.
        tap(cell(home, d).findViewById(R.id.img_power));
        assertEquals("即将断开连接...", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isConnected());
        assertEquals(View.VISIBLE, cell(home, d).findViewById(R.id.tv_off).getVisibility());
        tap(cell(home, d).findViewById(R.id.img_power));
        assertEquals("即将连接设备...", ShadowToast.getTextOfLatestToast());
        // Connecting is asynchronous, so the manager's entry is polled before the device side is
        // checked.
        waitFor(() -> lz(d).isConnected());
        assertTrue(d.isConnected());
        assertEquals(View.VISIBLE, cell(home, d).findViewById(R.id.tv_temp).getVisibility());

        d.powerOff(); // out of range for the manager's whole check period
        // Setting the manager's private checkTime to 1 cuts the check period short, so the failure
        // popup comes up without waiting out the full period.
        setField(LzBleManager.getInstance(), "checkTime", 1);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("连接失败", text(popup().getContentView(), R.id.tv_title));
        // While the failure popup shows, no scan runs; the scanning() check after the retry tap
        // shows that only the retry button starts one.
        assertFalse(scanning());
        // The device advertises before the retry, so the new scan can find it and relink.
        d.advertise();
        tap(popup().getContentView().findViewById(R.id.tv_right)); // 重新连接
        assertTrue(scanning());
        waitFor(() -> lz(d).isConnected());
        assertTrue(d.isConnected());
    }

    @Test
    public void floatingDialSetsThePresetOfConnectedDevices() throws Exception {
        signIn("13600000404");
        StubDevice d = boundDevice("CYRF-0404", "AA:BB:CC:04:04:01", 1);
        GwzIndexActivity home = home(d);
        TempFloatControlView dial = home.findViewById(R.id.float_control);
        // A plain tap opens the dial; idling 100 ms lets it show before the drag starts.
        touch(dial, 10, 10); // a tap opens the dial
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Drag along the arc from its top (36, OFF) by 10.25 degree steps of the 180° scale 36..57.
        float side = Math.min(dial.getWidth(), dial.getHeight()), cx = side - dial.dp2px(4), cy = side / 2, r = side * 0.8f;
        // At 180° the point is (cx − r, cy), the DOWN point and the scale's start; 10.25 steps of
        // 180/21° each move about 87.9° round the arc, to about 92.1°, which the assertions below
        // expect to read as 46.
        double a = Math.toRadians(180 - 10.25 * 180 / 21);
        touch(dial, MotionEvent.ACTION_DOWN, cx - r, cy);
        touch(dial, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a));
        touch(dial, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a));
        // The manager's stored preset and the server's estimate field are polled together, since
        // each updates on its own.
        waitFor(() -> lz(d).getTemDef() == 46 && "46".equals(serverDevice(d).getString("estimate")));
        assertEquals(46, d.getPreset());
        assertTrue(d.isAwake()); // it was asleep: woken before the preset
        assertEquals(46, lz(d).getTemDef());
        assertEquals("46", serverDevice(d).getString("estimate"));
    }

    @Test
    public void connectionSyncsTimeStatusRecordsAndPreset() throws Exception {
        signIn("13600000405");
        LocalDate today = LocalDate.now();
        StubDevice pillow = boundDevice("CZNZ-0405", "AA:BB:CC:04:05:01", 2);
        pillow.putSleep(today.minusDays(2), 0, 2, 2, 2, 2, 1, 1, 1, 1, 3, 3, 3, 3);
        pillow.setAwake(true);
        pillow.setAwakeState(0x0B);
        StubDevice clothes = boundDevice("CYRF-0405", "AA:BB:CC:04:05:02", 1);
        clothes.putSteps(today, 0, 1234, 20);
        clothes.setPreset(50);
        home(pillow, clothes);
        String clothesId = serverDevice(clothes).getString("id");
        // Each supplier queries the server again on every call, so waitFor sees fresh totals:
        // walks reads today's steps for the clothes by server id, slept reads the pillow's sleep
        // total two days back by MAC.
        IntSupplier walks = () -> api("/motionLog/getCurrentDay?motionTime=" + today + "&deviceId=" + clothesId, null).getJSONObject("data").getIntValue("walks");
        IntSupplier slept = () -> api("/sleepLog/countDay?recordTime=" + today.minusDays(2) + "&deviceId=" + pillow.getMac(), null).getJSONObject("data").getJSONObject("other").getIntValue("total");
        waitFor(() -> walks.getAsInt() == 1234 && slept.getAsInt() == 60);
        assertEquals(1234, walks.getAsInt());
        assertEquals(60, slept.getAsInt());
        // The pillow's clock must be within 60 s of now, which shows that the connection set the
        // device time.
        assertTrue(ChronoUnit.SECONDS.between(pillow.getClock(), LocalDateTime.now()) < 60);
        // Frames are compared as exact hex strings; the record queries end with
        // StubDevice.selector for the requested day and index 0.
        assertTrue(pillow.getReceived().contains("434713010100"));
        assertTrue(pillow.getReceived().contains("4347100103" + StubDevice.selector(today.minusDays(2), 0)));
        assertTrue(clothes.getReceived().contains("4347580103" + StubDevice.selector(today, 0)));
        // The clothes' own preset of 50 is read back to the server; the pillow, whose preset the
        // test never sets, is stored as 45.
        assertEquals("50", serverDevice(clothes).getString("estimate"));
        assertEquals("45", serverDevice(pillow).getString("estimate"));
        assertFalse(lz(pillow).isSleep()); // status digit B: awake
        assertTrue(lz(clothes).isSleep());
    }

    @Test
    public void deleteModeRemovesTheMarkedDevices() throws Exception {
        signIn("13600000406");
        StubDevice a = boundDevice("CYRF-0406", "AA:BB:CC:04:06:01", 1), b = boundDevice("CZNZ-0406", "AA:BB:CC:04:06:02", 2),
                c = boundDevice("CYRF-0407", "AA:BB:CC:04:06:03", 1);
        GwzIndexActivity home = home(a, b, c);
        // A long click enters delete mode and shows the ll_del_all bar; in this mode the power
        // icon marks a device instead of toggling its link.
        assertTrue(cell(home, a).performLongClick());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_del_all).getVisibility());
        tap(cell(home, a).findViewById(R.id.img_power));
        tap(cell(home, c).findViewById(R.id.img_power));
        // Deletion reaches the server asynchronously, so the grid is polled until only the
        // unmarked device remains; the server list is then checked to have shrunk as well.
        tap(home.findViewById(R.id.tv_del_all));
        waitFor(() -> grid(home).size() == 1);
        assertEquals(List.of("CZNZ-0406"), names(home));
        assertEquals("1个智能设备", text(home, R.id.tv_tip));
        assertEquals(1, api("/deviceManage/getList?miniState=app", null).getJSONArray("data").size());
    }

    /** Back from the search screen, the 1 s watchdog again marks a device disconnected that falls silent. */
    @Test
    public void watchdogWorksAgainAfterTheSearchScreen() throws Exception {
        signIn("13600000408");
        StubDevice d = boundDevice("CYRF-0409", "AA:BB:CC:04:08:01", 1);
        GwzIndexActivity home = home(d);
        // Home is resumed by hand after the bind screen is torn down, in the order Android follows
        // when the user goes back.
        bindScreen(home).pause().stop().destroy(); // back at once
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lz(d).isConnected());
        // The StubDevice's private on field is cleared, so the device falls silent while its link
        // stays up, and only the watchdog can mark it disconnected.
        setField(d, "on", false); // the device stops sending, its link still up
        // 1.5 s of main-looper time covers one full 1 s watchdog period with margin.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(lz(d).isConnected());
        assertEquals(View.VISIBLE, cell(home, d).findViewById(R.id.tv_off).getVisibility());
    }

    /** A bind the server refuses, then another listed device bound: the bind goes out with that device's own answers. */
    @Test
    public void bindAfterARefusedBindSendsTheOtherDevice() throws Exception {
        signIn("13600000410");
        // boundDevice binds taken under the first account; signIn then switches accounts, so the
        // server refuses the later bind of taken.
        StubDevice taken = boundDevice("CYRF-0410", "AA:BB:CC:04:10:01", 1); // an account of someone else
        signIn("13600000411");
        StubDevice free = new StubDevice("CYRF-0411", "AA:BB:CC:04:10:02").advertise();
        GwzIndexActivity home = home();
        GwzSearchBleActivity search = bindScreen(home).get();
        RecyclerView found = search.findViewById(R.id.recycler);
        // Two rows are expected: taken and free.
        waitFor(() -> found.getChildCount() == 2);
        // A device's row is found by the index of its name in the adapter's list, and that child's
        // connect button is returned, so the tap lands on the right device whatever the scan
        // order.
        java.util.function.Function<StubDevice, View> bind = d -> found.getChildAt(((com.melvelin.az.adapter.GwzSearchDeviceAdapter) found.getAdapter())
                .list.stream().map(s -> s.getDevice().getName()).collect(java.util.stream.Collectors.toList()).indexOf(d.getName())).findViewById(R.id.tv_connect);
        tap(bind.apply(taken));
        waitFor(() -> "该设备已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        tap(bind.apply(free));
        waitFor(search::isFinishing);
        assertTrue(search.isFinishing());
        // The server must store free's own serial, not anything read from taken during the refused
        // bind.
        assertEquals(free.getSerial(), serverDevice(free).getString("serialNum"));
    }

    @Test
    public void scanFindsAndBindsANewDeviceAfterAFailedScan() throws Exception {
        signIn("13600000407");
        GwzIndexActivity home = home();
        ActivityController<GwzSearchBleActivity> search = bindScreen(home);
        // 21 s of main-looper time with nothing advertising outlasts the scan, so the scan-failed
        // popup shows.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS); // nothing around
        assertTrue(popup().isShowing());
        assertEquals("扫描失败", text(popup().getContentView(), R.id.tv_title));

        StubDevice d = new StubDevice("CYRF-0408", "AA:BB:CC:04:07:01").advertise();
        tap(popup().getContentView().findViewById(R.id.tv_right)); // 重新扫描
        RecyclerView found = search.get().findViewById(R.id.recycler);
        // Both the adapter count and the laid-out child count must reach 1 before the row can be
        // tapped.
        waitFor(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        bindRow(search.get(), 0);
        waitFor(() -> search.get().isFinishing());
        // The full ordered list of frames the bind sent; any extra, missing or reordered query
        // fails the test.
        assertEquals(List.of("434711010101", "434712010101", "434707010100", "434712010102", "434714010100"), d.getReceived());
        search.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Home reloads its list on resume; the device name and a live link are both awaited before
        // the assertions.
        waitFor(() -> names(home).contains("CYRF-0408") && d.isConnected());
        assertEquals(List.of("CYRF-0408"), names(home));
        assertTrue(lz(d).isConnected());
        JSONObject bound = serverDevice(d);
        assertEquals(d.getSerial(), bound.getString("serialNum"));
        assertEquals(d.getProductName(), bound.getString("productName"));
        assertEquals(d.getFirmware(), bound.getString("edition"));
        assertEquals(1, bound.getIntValue("xiaocType"));
        assertEquals("1个智能设备", text(home, R.id.tv_tip));
    }

    /** Opens the bind screen from the home screen's centre button. */
    static ActivityController<GwzSearchBleActivity> bindScreen(GwzIndexActivity home) throws InterruptedException {
        // The shadow only records the Intent home starts, so started reads it back and Robolectric
        // builds the bind screen from it; home is paused first, as Android does before showing the
        // next activity.
        tap(home.findViewById(R.id.img_tab_center));
        Intent next = started(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        return Robolectric.buildActivity(GwzSearchBleActivity.class, next).setup();
    }

    /** Taps "连接" on row i of the bind screen's list of found devices. */
    static void bindRow(GwzSearchBleActivity search, int i) {
        // i is a RecyclerView child index, which matches the adapter position only while every row
        // is laid out from the top.
        RecyclerView found = search.findViewById(R.id.recycler);
        tap(found.getChildAt(i).findViewById(R.id.tv_connect));
    }

    /** The user backs out of the bind screen while it binds: the first back closes its loading dialog, the second the screen. */
    static void leave(ActivityController<GwzSearchBleActivity> search) {
        // The first back press goes to the latest dialog, the loading one; the second goes to the
        // activity itself, and the controller then finishes its lifecycle.
        ShadowDialog.getLatestDialog().onBackPressed();
        search.get().onBackPressed();
        search.pause().stop().destroy();
    }

    static long count(StubDevice d, String frame) {
        // Counts exact matches, so a frame sent twice shows as 2.
        return d.getReceived().stream().filter(frame::equals).count();
    }

    @Test
    public void devicesLinkedOneAfterAnotherEachHearTheirOwnCommands() throws Exception {
        signIn("13618000001");
        // The entry is saved straight through the API with a MAC but no deviceName, so the bond
        // list starts with an entry that matches no advertising name.
        JSONObject old = new JSONObject(); // bound without a Bluetooth name (listed first)
        old.put("deviceId", "AA:BB:CC:18:01:09");
        old.put("name", "智能服");
        old.put("xiaocType", "1");
        api("/deviceManage/saveOrUpdate", old.toJSONString());
        StubDevice a = boundDevice("CYRF-1801", "AA:BB:CC:18:01:01", 1), b = boundDevice("CYRF-1802", "AA:BB:CC:18:01:02", 1);
        b.powerOff(); // comes into range later
        a.setRealTemp(31);
        b.setRealTemp(33);
        GwzIndexActivity home = home(a);
        b.advertise();
        // b links after a, so both its link and its own 33 reading are awaited before a's row is
        // checked.
        waitFor(() -> lz(b).isConnected() && lz(b).getTemReal() == 33);
        assertEquals("31℃", text(cell(home, a), R.id.tv_temp)); // readings come as notifications
        assertEquals("33℃", text(cell(home, b), R.id.tv_temp));

        GwzBleActivity ble = openDevice(home, a); // linked first, so not the last one discovered
        // Dialling on a's page must change a's preset only; b keeps 45.
        DeviceTabsTest.dial(fragment(ble).getView(), 15, 75);
        waitFor(() -> a.getPreset() == 42);
        assertEquals(42, a.getPreset());
        assertEquals(45, b.getPreset());
    }

    @Test
    public void reconnectingADroppedDeviceLeavesItOneLink() throws Exception {
        signIn("13618000002");
        StubDevice d = boundDevice("CYRF-1803", "AA:BB:CC:18:02:01", 1);
        GwzIndexActivity home = home(d);
        waitFor(() -> !scanning());
        d.powerOff(); // out of range
        new StubDevice("CYRF-1804", "AA:BB:CC:18:02:02").advertise(); // a neighbour's device in range
        setField(LzBleManager.getInstance(), "checkTime", 1);
        waitFor(() -> popup() != null && popup().isShowing());
        tap(popup().getContentView().findViewById(R.id.tv_right)); // 重新连接: the scan hears the neighbour, the app links d anew
        // Once d is connecting again, the sync frames so far are counted; after d returns, exactly
        // one more must arrive.
        waitFor(() -> lz(d).getConnStatus() == android.bluetooth.BluetoothProfile.STATE_CONNECTING);
        long syncs = count(d, "434713010100");
        d.advertise(); // back in range
        waitFor(() -> lz(d).isConnected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(d.isConnected());
        assertEquals(syncs + 1, count(d, "434713010100")); // one link, synced once
    }

    @Test
    public void aBoundNameOnADeviceWithoutTheServiceLinksHarmlessly() throws Exception {
        signIn("13618000003");
        // foreign() gives a device that still links but offers the app nothing to write to: the
        // toast shows the chosen target, yet the device receives no frame.
        StubDevice f = boundDevice(new StubDevice("CYRF-1805", "AA:BB:CC:18:03:01").foreign(), 1);
        GwzIndexActivity home = home(f);
        assertTrue(lz(f).isConnected());
        GwzBleActivity ble = openDevice(home, f);
        DeviceTabsTest.dial(fragment(ble).getView(), 15, 75); // nothing to write to
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("目标温度：42", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), f.getReceived());
    }

    @Test
    public void bindScreenPassesOverADeviceWithoutTheServiceAndBindsTheNext() throws Exception {
        signIn("13618000004");
        GwzIndexActivity home = home();
        StubDevice f = new StubDevice("CYRF-1806", "AA:BB:CC:18:04:01").foreign().advertise();
        ActivityController<GwzSearchBleActivity> search = bindScreen(home);
        RecyclerView found = search.get().findViewById(R.id.recycler);
        // f is found first, so it is row 0, and d, found afterwards, is row 1.
        waitFor(() -> found.getChildCount() == 1);
        StubDevice d = new StubDevice("CYRF-1807", "AA:BB:CC:18:04:02").advertise();
        waitFor(() -> found.getChildCount() == 2);
        bindRow(search.get(), 0); // f: it links but serves nothing to bind
        waitFor(f::isConnected);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(search.get().isFinishing());
        // Backing out of the loading dialog stops the wait on f; the bind of d afterwards must
        // also drop f's link.
        ShadowDialog.getLatestDialog().onBackPressed(); // the user gives up waiting
        bindRow(search.get(), 1);
        waitFor(() -> search.get().isFinishing());
        assertFalse(f.isConnected());
        assertEquals(1, api("/deviceManage/getList?miniState=app", null).getJSONArray("data").size());
        assertEquals(d.getSerial(), serverDevice(d).getString("serialNum"));
        search.pause().stop().destroy();
    }

    @Test
    public void leavingTheBindScreenMidwayLeavesNoLinkBehind() throws Exception {
        signIn("13618000005");
        GwzIndexActivity home = home();
        StubDevice d = new StubDevice("CYRF-1808", "AA:BB:CC:18:05:01").advertise();
        ActivityController<GwzSearchBleActivity> search = bindScreen(home);
        waitFor(() -> ((RecyclerView) search.get().findViewById(R.id.recycler)).getChildCount() == 1);
        // d is off when tapped, so the first bind cannot link; leave closes the dialog and the
        // screen before d returns, and d must stay unlinked once it advertises again.
        d.powerOff(); // out of reach as the user taps it
        bindRow(search.get(), 0);
        leave(search);
        d.advertise();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(d.isConnected());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        ActivityController<GwzSearchBleActivity> again = bindScreen(home);
        waitFor(() -> ((RecyclerView) again.get().findViewById(R.id.recycler)).getChildCount() == 1);
        bindRow(again.get(), 0);
        // 60 ms lets the link come up and the first bind query go out; leave then closes
        // everything before the later queries fall due.
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS); // linked: the first of the bind queries is out
        leave(again);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the others fall due after the screen closed
        // Only the first query arrived, so queries falling due after the screen closed were not
        // sent, and the link was dropped.
        assertEquals(List.of("434711010101"), d.getReceived());
        assertFalse(d.isConnected());
    }
}
