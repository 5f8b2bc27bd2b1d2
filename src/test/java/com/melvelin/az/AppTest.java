package com.melvelin.az;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lz.common.tools.PermissionTool;
import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.adapter.GwzIndexDeviceAdapter;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzBleScanner;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.model.User;
import com.melvelin.az.service.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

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
 * setting before any app class reads it, and the steps every test starts from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static final OkHttpClient http = new OkHttpClient();
    private static Path data;
    protected final Application app = RuntimeEnvironment.getApplication();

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
    @Before
    public void sameStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new java.io.File(LzApplication.path_file_root).getParentFile().toPath());
    }

    /** The BLE singletons outlive a test's application: each test starts with fresh ones and leaves none. */
    @Before
    @After
    public void freshBle() {
        for (Class<?> c : new Class<?>[]{LzBleManager.class, LzBleScanner.class}) {
            if (getField(c, "instance") instanceof LzBleManager) ((LzBleManager) getField(c, "instance")).destroy();
            setField(c, "instance", null);
        }
    }

    /** The last weather outlives a test's application: each test starts without it. */
    @Before
    @After
    public void noWeather() {
        WeatherService.liveResult = null;
    }

    /** Points the server at a copy of its data files for the test to change, until stub.data is cleared (at the latest after the test). */
    protected static Path serverData() throws IOException {
        data = Files.createTempDirectory("data");
        try (Stream<Path> s = Files.list(Paths.get("stubs/server/data"))) {
            for (Path p : (Iterable<Path>) s::iterator) Files.copy(p, data.resolve(p.getFileName()));
        }
        System.setProperty("stub.data", data.toString());
        return data;
    }

    @After
    public void serverDataBack() throws IOException {
        System.clearProperty("stub.data");
        if (data == null) return;
        try (Stream<Path> s = Files.list(data)) {
            for (Path p : (Iterable<Path>) s::iterator) Files.delete(p);
        }
        Files.delete(data);
        data = null;
    }

    /** Signs in at the server as the app's login does and keeps the user, as a saved login. */
    protected static User signIn(String phone) throws Exception {
        JSONObject body = new JSONObject();
        body.put("phone", phone);
        api("/auth/verificationCode", body.toJSONString());
        body.put("verificationCode", server.lastCode(phone));
        try (Response response = call("/auth/verificationCodeLogin", body.toJSONString())) {
            User user = JSON.parseObject(JSON.parseObject(response.body().string()).getString("data"), User.class);
            user.setSign(response.header("sign"));
            LzApplication.getInstance().setCurUser(user);
            return user;
        }
    }

    /** The server's answer to a request signed as the user: a POST of json, or a GET if json is null. */
    protected static JSONObject api(String path, String json) {
        try (Response response = call(path, json)) {
            return JSON.parseObject(response.body().string());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Response call(String path, String json) throws IOException {
        User user = LzApplication.getInstance().getCurUser();
        Request.Builder request = new Request.Builder().url(server.base() + path).header("sign", user == null ? "" : user.getSign());
        if (json != null) request.post(RequestBody.create(json, MediaType.parse("application/json")));
        return http.newCall(request.build()).execute();
    }

    /** A phone as the user keeps it for the app: Bluetooth and location on, permissions granted. */
    protected static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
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
        api("/deviceManage/saveOrUpdate", body.toJSONString());
        return device.advertise();
    }

    /** Opens the home screen, as the launcher does with a saved user, and waits for the devices to link. */
    protected static GwzIndexActivity home(StubDevice... devices) throws InterruptedException {
        phoneReady();
        GwzIndexActivity home = (GwzIndexActivity) launch();
        waitFor(() -> java.util.Arrays.stream(devices).allMatch(StubDevice::isConnected));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return home;
    }

    /** The devices the home grid lists. */
    protected static List<LzDevice> grid(GwzIndexActivity home) {
        return ((GwzIndexDeviceAdapter) ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter()).getList();
    }

    protected static List<String> names(GwzIndexActivity home) {
        List<String> names = new ArrayList<>();
        for (LzDevice d : grid(home)) names.add(d.getDeviceName());
        return names;
    }

    /** The cell of a device in the home grid, once listed, scrolled into view. */
    protected static View cell(GwzIndexActivity home, StubDevice d) throws InterruptedException {
        waitFor(() -> names(home).contains(d.getName()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView grid = home.findViewById(R.id.recycler);
        int i = names(home).indexOf(d.getName());
        grid.scrollToPosition(i);
        ShadowLooper.idleMainLooper();
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the device's cell on the home screen, as a user opens a device: its control screen. */
    protected static GwzBleActivity openDevice(GwzIndexActivity home, StubDevice d) throws InterruptedException {
        tap(cell(home, d));
        GwzBleActivity ble = (GwzBleActivity) next(home);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return ble;
    }

    /** Taps tab i of the control screen's tab bar; answers the view of the fragment it shows. */
    protected static View tab(GwzBleActivity ble, int i) {
        ((RecyclerView) ble.findViewById(R.id.recycler_menu)).getChildAt(i).performClick();
        ble.getSupportFragmentManager().executePendingTransactions();
        return fragment(ble).getView();
    }

    /** The fragment the control screen shows. */
    protected static Fragment fragment(GwzBleActivity ble) {
        return ble.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    /** Taps a view as a user does, past SingleClickListener's 500 ms repeat delay, and lets the main looper run. */
    protected static void tap(View v) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger's tap at (x, y). */
    protected static void touch(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps a wheel showing this many rows k rows below (k < 0: above) its centre line and lets it settle. */
    protected static void wheel(View w, int k, int rows) {
        touch(w, w.getWidth() / 2f, w.getHeight() / 2f + k * w.getHeight() / (float) rows);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of these views under v, joined by "|". */
    protected static String text(View v, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) v.findViewById(id)).getText().toString());
        return String.join("|", out);
    }

    protected static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    /** The popup the app showed last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The views in v's tree (v too) that match, in tree order: findViewById stops at a popup's own decor (BasePopup's root namespace). */
    protected static List<View> views(View v, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(v)) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), match));
        return found;
    }

    /** A field of o (a static one if o is a class), declared in its class or above. */
    private static Field field(Object o, String name) {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new AssertionError("no field " + name + " in " + o);
    }

    protected static Object getField(Object o, String name) {
        try {
            return field(o, name).get(o instanceof Class ? null : o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Object o, String name, Object value) {
        try {
            field(o, name).set(o instanceof Class ? null : o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock beside real time, until cond holds (server answers arrive on OkHttp's threads). */
    protected static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher, lets its 1.5 s hand-over run and opens the screen it reaches. */
    protected static Activity launch() throws InterruptedException {
        return handOver(Robolectric.buildActivity(com.melvelin.az.activity.LaunchActivity.class).setup().get());
    }

    /** Lets the launcher's 1.5 s hand-over run and opens the screen it reaches. */
    protected static Activity handOver(Activity launch) throws InterruptedException {
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return next(launch);
    }

    /** The intent of the next activity a starts, once it did (server answers arrive on OkHttp's threads). */
    protected static Intent started(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next activity a starts, opened as Android would. */
    protected static Activity next(Activity a) throws InterruptedException {
        return open(started(a));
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
