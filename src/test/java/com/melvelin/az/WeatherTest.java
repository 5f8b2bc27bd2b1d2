package com.melvelin.az;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.service.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.stream.Stream;

import stubdevice.StubDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place and live weather on the home screen with the suggested temperature, outdoor mode's preset, location off. */
public class WeatherTest extends AppTest {
    private Application app;
    private Path data;
    private final List<WeatherService> services = new ArrayList<>();

    /** The phone is in Shanghai, Pudong (last GPS fix); the server's data files are a copy this test may change. */
    @Before
    public void phoneInPudong() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = MyLocationClient.class.getDeclaredField("instance"); // holds an earlier test's LocationManager
        f.setAccessible(true);
        f.set(null, null);
        WeatherService.liveResult = null;
        data = Files.createTempDirectory("weather");
        try (Stream<Path> s = Files.list(Paths.get("stubs/server/data"))) {
            for (Path p : (Iterable<Path>) s::iterator) Files.copy(p, data.resolve(p.getFileName()));
        }
        System.setProperty("stub.data", data.toString());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.22);
        fix.setLongitude(121.55);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stopServices() throws Exception {
        Field f = WeatherService.class.getDeclaredField("timer");
        f.setAccessible(true);
        for (WeatherService s : services) ((Timer) f.get(s)).cancel();
        System.clearProperty("stub.data");
        try (Stream<Path> s = Files.list(data)) {
            for (Path p : (Iterable<Path>) s::iterator) Files.delete(p);
        }
        Files.delete(data);
    }

    private void weather(String weather, String temperature) throws Exception {
        Files.write(data.resolve("weather.json"), ("{\"310115\":{\"weather\":\"" + weather + "\",\"temperature\":\"" + temperature + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the WeatherService the home screen started, as Android would. */
    private void startWeatherService() {
        Intent i;
        do i = shadowOf(app).getNextStartedService(); while (!i.getComponent().getClassName().equals(WeatherService.class.getName()));
        services.add(Robolectric.buildService(WeatherService.class, i).create().startCommand(0, 1).get());
    }

    private static int icon(GwzIndexActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.img_weather)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsPlaceWeatherAndSuggestedTemperature() throws Exception {
        weather("小雪", "-3");
        signIn("13800001101");
        GwzIndexActivity home = home();
        startWeatherService();
        TextView line = home.findViewById(R.id.tv_address_weather), suggested = home.findViewById(R.id.tv_support_temp);
        waitFor(() -> line.getText().toString().endsWith("℃"));
        assertEquals("上海市 浦东新区  |  -3℃", line.getText().toString());
        assertEquals(R.drawable.tq_xue, icon(home));
        assertEquals("建议温度 57℃", suggested.getText().toString());

        weather("多云", "12");
        waitFor(() -> line.getText().toString().endsWith("12℃"));
        assertEquals("上海市 浦东新区  |  12℃", line.getText().toString());
        assertEquals(R.drawable.tq_yun, icon(home));
        assertEquals("建议温度 47℃", suggested.getText().toString());
    }

    @Test
    public void outdoorModePresetsTheSuggestedTemperature() throws Exception {
        weather("小雪", "-3");
        signIn("13800001102");
        StubDevice d = boundDevice("CYRF-1102", "AA:BB:CC:DD:11:02", 1);
        GwzIndexActivity home = home(d);
        startWeatherService();
        waitFor(() -> WeatherService.liveResult != null);
        ((RecyclerView) home.findViewById(R.id.recycler)).getChildAt(0).performClick();
        GwzBleActivity ble = (GwzBleActivity) open(shadowOf(home).getNextStartedActivity());
        ble.findViewById(R.id.tv_mode2).performClick();
        ble.findViewById(R.id.sb_2).performClick();
        waitFor(() -> d.getPreset() != 45);
        assertTrue(d.getReceived().contains("434704010139")); // 57
        assertEquals(57, d.getPreset());
    }

    @Test
    public void homeAsksToTurnOnLocationServices() throws Exception {
        signIn("13800001103");
        phoneReady();
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        GwzIndexActivity home = (GwzIndexActivity) launch();
        View alert = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("请开启位置服务", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        TextView go = alert.findViewById(R.id.tv_right);
        assertEquals("去开启", go.getText().toString());
        go.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
