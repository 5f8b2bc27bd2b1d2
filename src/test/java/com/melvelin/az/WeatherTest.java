/*
 * Robolectric tests of the home screen's place-and-weather line, its weather icon and suggested
 * temperature, the outdoor-mode preset and the prompt shown when location is off. Before each
 * test, a location singleton is reset and a GPS fix in Pudong is set. Each test writes its weather
 * into a test copy of the server data, signs in and opens the home screen. It then runs the
 * WeatherService that screen asked Android to start, recording the service so the after-test step
 * can cancel its timer.
 */
package com.melvelin.az;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.service.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import stubdevice.StubDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place and live weather on the home screen with the suggested temperature, outdoor mode's preset, location off. */
public class WeatherTest extends AppTest {
    /**
     * Directory of this test's copy of the server data, set before each test and written by
     * weather().
     */
    private Path data;
    /**
     * Every service run in a test, so stopServices can cancel each timer and none keeps firing
     * into later tests.
     */
    private final List<WeatherService> services = new ArrayList<>();

    /** The phone is in Shanghai, Pudong (last GPS fix); the server's data files are a copy this test may change. */
    @Before
    public void phoneInPudong() throws Exception {
        // Cleared so the client is built again against this test's LocationManager and its last
        // known fix.
        setField(MyLocationClient.class, "instance", null); // holds an earlier test's LocationManager
        data = serverData();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.22);
        fix.setLongitude(121.55);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stopServices() {
        // Cancelling the Timer stops its scheduled tasks; destroying a service does not by itself
        // stop this timer.
        for (WeatherService s : services) ((Timer) getField(s, "timer")).cancel();
    }

    private void weather(String weather, String temperature) throws Exception {
        // Replaces the whole file with one entry under key 310115; weather("小雪", "-3") writes
        // {"310115":{"weather":"小雪","temperature":"-3"}}.
        Files.write(data.resolve("weather.json"), ("{\"310115\":{\"weather\":\"" + weather + "\",\"temperature\":\"" + temperature + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the WeatherService the home screen started, as Android would. */
    private void startWeatherService() {
        Intent i;
        // Skips started services of other classes; if no WeatherService was started, the queue
        // runs out, i becomes null and the test fails here.
        do i = shadowOf(app).getNextStartedService(); while (!i.getComponent().getClassName().equals(WeatherService.class.getName()));
        // Creates the service and delivers one start command (flags 0, start id 1), as Android
        // would after startService.
        services.add(Robolectric.buildService(WeatherService.class, i).create().startCommand(0, 1).get());
    }

    private static int icon(GwzIndexActivity home) {
        // The id of the resource the drawable was loaded from, comparable with R.drawable
        // constants.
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

        // Changing the file while the service runs checks that its periodic polling picks up new
        // data.
        weather("多云", "12");
        waitFor(() -> line.getText().toString().endsWith("12℃"));
        assertEquals("上海市 浦东新区  |  12℃", line.getText().toString());
        assertEquals(R.drawable.tq_yun, icon(home));
        assertEquals("建议温度 47℃", suggested.getText().toString());
    }

    /** Android destroys the weather service: it asks no more, so a later change of weather reaches no screen. */
    @Test
    public void destroyedServiceAsksNoMore() throws Exception {
        weather("小雪", "-3");
        signIn("13800001701");
        GwzIndexActivity home = home();
        Intent i;
        do i = shadowOf(app).getNextStartedService(); while (!i.getComponent().getClassName().equals(WeatherService.class.getName()));
        ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class, i).create().startCommand(0, 1);
        services.add(service.get());
        TextView line = home.findViewById(R.id.tv_address_weather);
        waitFor(() -> line.getText().toString().endsWith("℃"));
        // From here on, only a service still polling could change the line.
        service.destroy();
        weather("多云", "12");
        // This wait is meant to run out after several polling periods; the text must still show
        // the old -3℃.
        waitFor(() -> line.getText().toString().endsWith("12℃")); // a few periods of 1.5 s
        assertEquals("上海市 浦东新区  |  -3℃", line.getText().toString());
    }

    @Test
    public void outdoorModePresetsTheSuggestedTemperature() throws Exception {
        weather("小雪", "-3");
        signIn("13800001102");
        StubDevice d = boundDevice("CYRF-1102", "AA:BB:CC:DD:11:02", 1);
        GwzIndexActivity home = home(d);
        startWeatherService();
        // Waits until the weather has been fetched, so the outdoor mode has a suggested
        // temperature to send.
        waitFor(() -> WeatherService.liveResult != null);
        GwzBleActivity ble = openDevice(home, d);
        ble.findViewById(R.id.tv_mode2).performClick();
        ble.findViewById(R.id.sb_2).performClick();
        // The stub device starts with preset 45, so this waits for the app's preset command.
        waitFor(() -> d.getPreset() != 45);
        // Frame 4347, command 04 (preset), 01 request, length 01, payload 0x39 = 57.
        assertTrue(d.getReceived().contains("434704010139")); // 57
        assertEquals(57, d.getPreset());
    }

    @Test
    public void homeAsksToTurnOnLocationServices() throws Exception {
        signIn("13800001103");
        phoneReady();
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        GwzIndexActivity home = (GwzIndexActivity) launch();
        View alert = popup().getContentView();
        assertEquals("请开启位置服务", text(alert, R.id.tv_title));
        TextView go = alert.findViewById(R.id.tv_right);
        assertEquals("去开启", go.getText().toString());
        go.performClick();
        // The prompt's button opens the system location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
