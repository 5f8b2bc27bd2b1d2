package com.melvelin.az;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvelin.az.activity.GwzDeviceInfoActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import razerdp.basepopup.BasePopupWindow;
import stubdevice.StubDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoTest extends AppTest {

    /** Home → tap the device's cell: its control screen, as the user opens it. */
    static Activity openDevice(GwzIndexActivity home) throws InterruptedException {
        RecyclerView grid = home.findViewById(R.id.recycler);
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        return next(home);
    }

    /** The control screen's gear: the device info screen. */
    static GwzDeviceInfoActivity openInfo(Activity ble) throws InterruptedException {
        click(ble, R.id.ll_nav_right);
        return (GwzDeviceInfoActivity) next(ble);
    }

    static void click(Activity a, int id) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // SingleClickListener drops taps closer than 500 ms
        a.findViewById(id).performClick();
    }

    static Activity next(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return open(shadowOf(a).getNextStartedActivity());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A popup the screen keeps in a field, null until it was first shown. */
    static BasePopupWindow popup(Activity a, String field) {
        try {
            Field f = GwzDeviceInfoActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            return (BasePopupWindow) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void tap(BasePopupWindow p, int id) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        p.getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String title(BasePopupWindow p) {
        return ((TextView) p.getContentView().findViewById(R.id.tv_title)).getText().toString();
    }

    /** The server's answer to a request signed as the user. */
    static JSONObject api(String path, String json) throws Exception {
        Request r = new Request.Builder().url(server.base() + path).header("sign", User.getUser().getSign())
                .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return JSON.parseObject(res.body().string());
        }
    }

    static JSONArray serverDevices() throws Exception {
        return api("/deviceManage/getList", "{}").getJSONArray("data");
    }

    @Test
    public void showsTheDeviceAndFollowsItsLink() throws Exception {
        signIn("13800080001");
        StubDevice d = boundDevice("CYRF-0801", "AA:BB:CC:08:00:01", 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d)));
        assertEquals("智能服", text(info, R.id.tv_device_name));
        assertEquals("0100", text(info, R.id.tv_device_version));
        assertEquals("0000AABBCC080001", text(info, R.id.tv_device_sn));
        assertEquals("已连接", text(info, R.id.tv_device_status));
        d.powerOff();
        waitFor(() -> "未连接".equals(text(info, R.id.tv_device_status)));
        assertEquals("未连接", text(info, R.id.tv_device_status));
        d.advertise();
        waitFor(() -> "已连接".equals(text(info, R.id.tv_device_status)));
        assertEquals("已连接", text(info, R.id.tv_device_status));
    }

    @Test
    public void checkForUpdateSaysNewestFailsDownloadAndNeedsTheLink() throws Exception {
        signIn("13800080002");
        StubDevice d = boundDevice(new StubDevice("CYRF-0802", "AA:BB:CC:08:00:02", "加热服", "0102", "0000AABBCC080002"), 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d)));
        click(info, R.id.tv_check_update);
        waitFor(() -> popup(info, "dialogNewest") != null);
        assertEquals("已经是最新版本", title(popup(info, "dialogNewest")));
        // a newer version whose file the server cannot serve
        Path data = Files.createTempDirectory("data");
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
        Files.writeString(data.resolve("firmware.json"), "[{\"xiaocType\":1,\"firmwareName\":\"_yrf.bin\","
                + "\"firmwareVersion\":\"0103\",\"firmwareContent\":\"x\",\"firmwareUri\":\"/files/none.bin\"}]");
        System.setProperty("stub.data", data.toString());
        try {
            click(info, R.id.tv_check_update);
            waitFor(() -> popup(info, "dialogFound") != null);
            assertEquals("发现新版本,是否升级？", title(popup(info, "dialogFound")));
            tap(popup(info, "dialogFound"), R.id.tv_right);
            waitFor(() -> popup(info, "dialogFailed") != null);
            assertTrue(popup(info, "dialogFailed").isShowing());
            assertEquals("升级失败", title(popup(info, "dialogFailed")));
        } finally {
            System.clearProperty("stub.data");
        }
        d.powerOff();
        waitFor(() -> "未连接".equals(text(info, R.id.tv_device_status)));
        click(info, R.id.tv_check_update);
        assertEquals("连接状态下才可以升级哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateSendsTheImageOverBluetooth() throws Exception {
        signIn("13800080003");
        StubDevice d = boundDevice("CYRF-0803", "AA:BB:CC:08:00:03", 1);
        d.setImageVersion("0102"); // the version the catalogue names for this image
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d)));
        click(info, R.id.tv_check_update);
        waitFor(() -> popup(info, "dialogFound") != null);
        tap(popup(info, "dialogFound"), R.id.tv_right);
        waitFor(info::isFinishing);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/firmware-0102.bin")), d.getImage());
        assertEquals("0102", d.getFirmware());
        assertEquals("0102", serverDevices().getJSONObject(0).getString("edition"));
    }

    @Test
    public void restoreDefaultsAsksTheServerConfig() throws Exception {
        signIn("13800080004");
        StubDevice d = boundDevice("CYRF-0804", "AA:BB:CC:08:00:04", 1);
        GwzDeviceInfoActivity info = openInfo(openDevice(home(d)));
        String id = "{\"deviceId\":" + LzBleManager.getInstance().getSelectedDevice().getId();
        api("/deviceConfig/saveDeviceConfig", id + ",\"shift\":0,\"strip\":0,\"theHot\":0}");
        click(info, R.id.tv_more);
        tap(popup(info, "moreSheet"), R.id.tv_reset);
        tap(popup(info, "alertReset"), R.id.tv_right);
        waitFor(() -> "设置已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        JSONObject c = api("/deviceConfig/getDeviceConfig", id + "}").getJSONObject("data");
        assertEquals("1 1 1", c.get("shift") + " " + c.get("strip") + " " + c.get("theHot"));
    }

    @Test
    public void unbindRemovesTheDeviceFromServerAndHome() throws Exception {
        signIn("13800080005");
        StubDevice d = boundDevice("CYRF-0805", "AA:BB:CC:08:00:05", 1);
        GwzIndexActivity home = home(d);
        Activity ble = openDevice(home);
        GwzDeviceInfoActivity info = openInfo(ble);
        click(info, R.id.tv_more);
        tap(popup(info, "moreSheet"), R.id.tv_unbind);
        tap(popup(info, "alertUnbind"), R.id.tv_right);
        waitFor(info::isFinishing);
        assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverDevices().size());
        shadowOf(ble).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(ble.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        RecyclerView grid = home.findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
