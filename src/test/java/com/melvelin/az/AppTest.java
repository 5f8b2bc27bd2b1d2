package com.melvelin.az;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lz.common.tools.PermissionTool;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.model.User;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubdevice.StubDevice;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in server for the sandbox, pointed at by the app's server
 * setting before any app class reads it, and the steps every job starts from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("app.server", server.base());
        }
    }

    /**
     * The app's folders are statics (LzApplication, AppConst) fixed in the first test, and
     * FileProvider caches its roots: keep every test on that one external storage, as on one phone.
     */
    @org.junit.Before
    public void sameStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new java.io.File(LzApplication.path_file_root).getParentFile().toPath());
    }

    /** The BLE singletons outlive a test's application: each test starts with fresh ones and leaves none. */
    @org.junit.Before
    @org.junit.After
    public void freshBle() throws Exception {
        for (Class<?> c : new Class<?>[]{com.melvelin.az.ble.LzBleManager.class, com.melvelin.az.ble.LzBleScanner.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof com.melvelin.az.ble.LzBleManager) ((com.melvelin.az.ble.LzBleManager) f.get(null)).destroy();
            f.set(null, null);
        }
    }

    /** Signs in at the server as the app's login does and keeps the user, as a saved login. */
    protected static User signIn(String phone) throws Exception {
        OkHttpClient client = new OkHttpClient();
        JSONObject body = new JSONObject();
        body.put("phone", phone);
        post(client, "/auth/verificationCode", body);
        body.put("verificationCode", server.lastCode(phone));
        Response response = post(client, "/auth/verificationCodeLogin", body);
        User user = JSON.parseObject(JSON.parseObject(response.body().string()).getString("data"), User.class);
        user.setSign(response.header("sign"));
        LzApplication.getInstance().setCurUser(user);
        return user;
    }

    private static Response post(OkHttpClient client, String path, JSONObject body) throws Exception {
        User user = LzApplication.getInstance().getCurUser();
        return client.newCall(new Request.Builder().url(server.base() + path).header("sign", user == null ? "" : user.getSign())
                .post(RequestBody.create(body.toJSONString(), MediaType.parse("application/json"))).build()).execute();
    }

    /** A phone as the user keeps it for the app: Bluetooth and location on, permissions granted. */
    protected static void phoneReady() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionTool.need_ble);
        shadowOf(app).grantPermissions(PermissionTool.need_camera);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.provider.Settings.Secure.putInt(app.getContentResolver(),
                android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** A device bound to the signed-in user at the server, as the bind screen binds it, and switched on. */
    protected static StubDevice boundDevice(String name, String mac, int type) throws Exception {
        return boundDevice(new StubDevice(name, mac), type);
    }

    protected static StubDevice boundDevice(StubDevice device, int type) throws Exception {
        String mac = device.getMac(), name = device.getName();
        JSONObject body = new JSONObject();
        body.put("deviceId", mac);
        body.put("deviceName", name);
        body.put("name", name);
        body.put("productName", device.getProductName());
        body.put("serialNum", device.getSerial());
        body.put("edition", device.getFirmware());
        body.put("xiaocType", String.valueOf(type));
        post(new OkHttpClient(), "/deviceManage/saveOrUpdate", body);
        return device.advertise();
    }

    /** Opens the home screen, as the launcher does with a saved user, and waits for the devices to link. */
    protected static GwzIndexActivity home(StubDevice... devices) throws InterruptedException {
        phoneReady();
        GwzIndexActivity home = (GwzIndexActivity) launch();
        waitFor(() -> java.util.Arrays.stream(devices).allMatch(StubDevice::isConnected));
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        return home;
    }

    /** Runs the main looper, its clock beside real time, until cond holds (server answers arrive on OkHttp's threads). */
    protected static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher, lets its 1.5 s hand-over run and opens the screen it reaches. */
    protected static Activity launch() {
        Activity launch = Robolectric.buildActivity(com.melvelin.az.activity.LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        return open(next);
    }

    /** Opens the activity an intent names, as Android would. */
    protected static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
