/*
 * Robolectric tests of the device info screen reached from a bound device's control screen. Each
 * test signs in a fresh number, binds a StubDevice and walks home, control screen, then info
 * through openInfo, then taps views and waits on the stub device, the stub server's API or the
 * latest toast. Dialogs are read from the screen's own fields through popup; these stay null until
 * first shown, so tests poll for non-null before reading a title. One test rewrites the server's
 * firmware catalogue under serverData().
 */
package com.melvelin.az;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvelin.az.activity.GwzDeviceInfoActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ota.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;
import stubdevice.StubDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoTest extends AppTest {

    /** The control screen's gear: the device info screen. */
    static GwzDeviceInfoActivity openInfo(Activity ble) throws InterruptedException {
        // The right item of the control screen's nav bar starts the info screen; the cast assumes
        // next answers that started activity.
        tap(ble.findViewById(R.id.ll_nav_right));
        return (GwzDeviceInfoActivity) next(ble);
    }

    /** A popup the screen keeps in a field, null until it was first shown. */
    static BasePopupWindow popup(Activity a, String field) {
        // Reads the named field of the activity by reflection. The cast throws if the field holds
        // something other than a popup.
        return (BasePopupWindow) getField(a, field);
    }

    static JSONArray serverDevices() {
        // The data array of the stub server's device list response; tests read its size and the
        // edition of its first entry.
        return api("/deviceManage/getList", "{}").getJSONArray("data");
    }

    @Test
    public void showsTheDeviceAndFollowsItsLink() throws Exception {
        // Each test here signs in with a number no other test in this class uses.
        signIn("13800080001");
        StubDevice d = boundDevice("CYRF-0801", "AA:BB:CC:08:00:01", 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        assertEquals("智能服", text(info, R.id.tv_device_name));
        assertEquals("0100", text(info, R.id.tv_device_version));
        // This serial is 0000 followed by the MAC's twelve hex digits, so AA:BB:CC:08:00:01 gives
        // 0000AABBCC080001.
        assertEquals("0000AABBCC080001", text(info, R.id.tv_device_sn));
        assertEquals("已连接", text(info, R.id.tv_device_status));
        d.powerOff();
        // The status label follows the link. Powering off must turn it to 未连接, and advertising
        // again must reconnect without any tap.
        waitFor(() -> "未连接".equals(text(info, R.id.tv_device_status)));
        assertEquals("未连接", text(info, R.id.tv_device_status));
        d.advertise();
        waitFor(() -> "已连接".equals(text(info, R.id.tv_device_status)));
        assertEquals("已连接", text(info, R.id.tv_device_status));
    }

    @Test
    public void checkForUpdateSaysNewestFailsDownloadAndNeedsTheLink() throws Exception {
        signIn("13800080002");
        // Firmware 0102 is given outright. The first check therefore finds nothing newer, and the
        // newest-version popup appears.
        StubDevice d = boundDevice(new StubDevice("CYRF-0802", "AA:BB:CC:08:00:02", "加热服", "0102", "0000AABBCC080002"), 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        tap(info.findViewById(R.id.tv_check_update));
        waitFor(() -> popup(info, "dialogNewest") != null);
        assertEquals("已经是最新版本", text(popup(info, "dialogNewest").getContentView(), R.id.tv_title));
        // a newer version whose file the server cannot serve
        Files.writeString(serverData().resolve("firmware.json"), "[{\"xiaocType\":1,\"firmwareName\":\"_yrf.bin\","
                + "\"firmwareVersion\":\"0103\",\"firmwareContent\":\"x\",\"firmwareUri\":\"/files/none.bin\"}]");
        try {
            tap(info.findViewById(R.id.tv_check_update));
            waitFor(() -> popup(info, "dialogFound") != null);
            assertEquals("发现新版本,是否升级？", text(popup(info, "dialogFound").getContentView(), R.id.tv_title));
            // tv_right confirms the found dialog. The download of the missing file then fails, so
            // the failed dialog must be showing.
            tap(popup(info, "dialogFound").getContentView().findViewById(R.id.tv_right));
            waitFor(() -> popup(info, "dialogFailed") != null);
            assertTrue(popup(info, "dialogFailed").isShowing());
            assertEquals("升级失败", text(popup(info, "dialogFailed").getContentView(), R.id.tv_title));
        } finally {
            // Runs even when an assertion above fails, so the stub.data property does not outlive
            // this block.
            System.clearProperty("stub.data");
        }
        d.powerOff();
        waitFor(() -> "未连接".equals(text(info, R.id.tv_device_status)));
        tap(info.findViewById(R.id.tv_check_update));
        // Once disconnected, the tap gives a toast instead of a dialog. The toast is read at once,
        // with no wait.
        assertEquals("连接状态下才可以升级哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateSendsTheImageOverBluetooth() throws Exception {
        signIn("13800080003");
        StubDevice d = boundDevice("CYRF-0803", "AA:BB:CC:08:00:03", 1);
        d.setImageVersion("0102"); // the version the catalogue names for this image
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        tap(info.findViewById(R.id.tv_check_update));
        waitFor(() -> popup(info, "dialogFound") != null);
        tap(popup(info, "dialogFound").getContentView().findViewById(R.id.tv_right));
        // A successful update finishes the screen. The device's image must then equal the 0102
        // file the stub server serves, and the server must list 0102 as the device's edition.
        waitFor(info::isFinishing);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/firmware-0102.bin")), d.getImage());
        assertEquals("0102", d.getFirmware());
        assertEquals("0102", serverDevices().getJSONObject(0).getString("edition"));
    }

    /** The firmware downloaded but the device is gone for the whole scan: the update fails and the user may leave. */
    @Test
    public void updateFailsWhenTheDeviceIsNotFoundAfterTheDownload() throws Exception {
        signIn("13800080006");
        StubDevice d = boundDevice("CYRF-0806", "AA:BB:CC:08:00:06", 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        tap(info.findViewById(R.id.tv_check_update));
        waitFor(() -> popup(info, "dialogFound") != null);
        d.powerOff();
        tap(popup(info, "dialogFound").getContentView().findViewById(R.id.tv_right));
        // An LE scan callback registered on the shadow adapter shows that the post-download scan
        // has begun. Only then does idling the main looper run that scan to its end.
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // the scan period
        assertTrue(popup(info, "dialogFailed") != null && popup(info, "dialogFailed").isShowing());
        // After the failure the left nav item stays clickable, and back finishes the screen.
        assertTrue(info.findViewById(R.id.ll_nav_left).isClickable());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    /** An update whose link drops halfway fails; tried again in the same screen, it goes through. */
    @Test
    public void updateTriedAgainAfterALostLinkGoesThrough() throws Exception {
        signIn("13800080007");
        StubDevice d = boundDevice("CYRF-0807", "AA:BB:CC:08:00:07", 1);
        d.setImageVersion("0102");
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        tap(info.findViewById(R.id.tv_check_update));
        waitFor(() -> popup(info, "dialogFound") != null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // performClick alone runs no queued tasks, so the loop below can step the main looper
        // itself.
        popup(info, "dialogFound").getContentView().findViewById(R.id.tv_right).performClick();
        // One task at a time: each progress frame moves the clock, so one idle may run the whole update.
        for (int i = 0; i < 100000 && (getField(info, "mDevice") == null || ((Device) getField(info, "mDevice")).getOtaProgress() == 0); i++) {
            Thread.sleep(1); // the download runs on OkHttp's thread
            // Each round runs at most one task. The loop stops once mDevice is set and reports
            // nonzero OTA progress, which means mid-transfer, or after 100000 rounds.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        d.powerOff(); // out of range halfway
        waitFor(() -> popup(info, "dialogFailed") != null);
        assertTrue(popup(info, "dialogFailed").isShowing());
        // Cut off mid-transfer, the stub keeps no image.
        assertNull(d.getImage());
        // The failed dialog's right button is tapped before the retry, so the second update runs
        // in this same screen.
        tap(popup(info, "dialogFailed").getContentView().findViewById(R.id.tv_right));

        d.advertise();
        waitFor(() -> "已连接".equals(text(info, R.id.tv_device_status)));
        tap(info.findViewById(R.id.tv_check_update));
        tap(popup(info, "dialogFound").getContentView().findViewById(R.id.tv_right));
        waitFor(info::isFinishing);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0102", d.getFirmware());
    }

    /** The server refuses the unbind (the device was unbound from another phone): the user may leave. */
    @Test
    public void refusedUnbindLetsTheUserLeave() throws Exception {
        signIn("13800080008");
        StubDevice d = boundDevice("CYRF-0808", "AA:BB:CC:08:00:08", 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        // Deletes the binding through the API by the selected device's id. The server then refuses
        // the screen's own unbind that follows.
        api("/deviceManage/delByIdRtnList", "{\"id\":" + LzBleManager.getInstance().getSelectedDevice().getId() + "}");
        tap(info.findViewById(R.id.tv_more));
        tap(popup(info, "moreSheet").getContentView().findViewById(R.id.tv_unbind));
        tap(popup(info, "alertUnbind").getContentView().findViewById(R.id.tv_right));
        String asked = ShadowToast.getTextOfLatestToast();
        // The comparison is by reference: it waits until the latest toast is a different string
        // object from the one captured after the confirm tap, that is, until a later toast
        // arrives.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != asked);
        // Even after the refused unbind, back must still finish the screen.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void restoreDefaultsAsksTheServerConfig() throws Exception {
        signIn("13800080004");
        StubDevice d = boundDevice("CYRF-0804", "AA:BB:CC:08:00:04", 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d), d));
        String id = "{\"deviceId\":" + LzBleManager.getInstance().getSelectedDevice().getId();
        // All three switches are saved as 0 first. Reading 1 1 1 afterwards shows the values came
        // from the reset.
        api("/deviceConfig/saveDeviceConfig", id + ",\"shift\":0,\"strip\":0,\"theHot\":0}");
        tap(info.findViewById(R.id.tv_more));
        tap(popup(info, "moreSheet").getContentView().findViewById(R.id.tv_reset));
        tap(popup(info, "alertReset").getContentView().findViewById(R.id.tv_right));
        waitFor(() -> "设置已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        JSONObject c = api("/deviceConfig/getDeviceConfig", id + "}").getJSONObject("data");
        // The three config values are joined with spaces, so one assertion covers shift, strip and
        // theHot.
        assertEquals("1 1 1", c.get("shift") + " " + c.get("strip") + " " + c.get("theHot"));
    }

    @Test
    public void unbindRemovesTheDeviceFromServerAndHome() throws Exception {
        signIn("13800080005");
        StubDevice d = boundDevice("CYRF-0805", "AA:BB:CC:08:00:05", 1);
        GwzIndexActivity home = home(d);
        Activity ble = openDevice(home, d);
        GwzDeviceInfoActivity info = openInfo(ble);
        tap(info.findViewById(R.id.tv_more));
        tap(popup(info, "moreSheet").getContentView().findViewById(R.id.tv_unbind));
        tap(popup(info, "alertUnbind").getContentView().findViewById(R.id.tv_right));
        waitFor(info::isFinishing);
        assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverDevices().size());
        // Hands the control screen the info screen's request intent, result code and result data
        // by hand. The control screen must then finish.
        shadowOf(ble).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(ble.isFinishing());
        // Pausing then resuming home runs its resume path. The grid's adapter is then awaited
        // until it holds no items.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        RecyclerView grid = home.findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
