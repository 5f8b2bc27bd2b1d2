package com.melvelin.az;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvelin.az.model.User;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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
        return client.newCall(new Request.Builder().url(server.base() + path)
                .post(RequestBody.create(body.toJSONString(), MediaType.parse("application/json"))).build()).execute();
    }

    /** Runs the main looper until cond holds (server answers arrive on OkHttp's threads). */
    protected static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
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
