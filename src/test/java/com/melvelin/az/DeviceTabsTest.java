package com.melvelin.az;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.weather.LocalWeatherLive;
import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzDeviceInfoActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.fragment.BleClockHeatFragment;
import com.melvelin.az.fragment.BleTemControlFragment;
import com.melvelin.az.fragment.GwzYrfHeatFragment;
import com.melvelin.az.service.WeatherService;
import com.melvelin.az.views.MySwitch;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubdevice.StubDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control tabs GwzBleActivity opens for each device type, each tested through its real fragment. */
public class DeviceTabsTest extends AppTest {

    /** Taps tab i of the screen's tab bar and lets it settle; answers the view of the fragment it shows. */
    static View settledTab(GwzBleActivity ble, int i) {
        View tab = tab(ble, i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return tab;
    }

    /** Drags the dial's arrow clockwise from one angle to another (degrees from 3 o'clock, not through 12 o'clock's 270); no move = a tap. */
    static void dial(View tab, int from, int to) {
        View v = tab.findViewById(R.id.temp_control);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, r = cx / 2;
        touch(v, MotionEvent.ACTION_DOWN, cx + r * (float) Math.cos(Math.toRadians(from)), cy + r * (float) Math.sin(Math.toRadians(from)));
        for (int a = from + 1; from < to && a <= to + 1; a += a == from + 1 ? 9 : 10) { // a first 1° step, then 10° steps to 1° past the end
            touch(v, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(Math.toRadians(a)), cy + r * (float) Math.sin(Math.toRadians(a)));
        }
        touch(v, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(Math.toRadians(to)), cy + r * (float) Math.sin(Math.toRadians(to)));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    static void click(View tab, int id) {
        tap(tab.findViewById(id));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Commands the app wrote to the device, but for the record requests of the background sync. */
    static long commands(StubDevice d) {
        return d.getReceived().stream().filter(f -> !f.startsWith("4347580103") && !f.startsWith("4347100103")).count();
    }

    static String hms(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Dial (wake, set, the OFF end), real temperature, timed heating: the same on the clothing and pillow heat tabs. */
    static void dialAndTimer(View heat, StubDevice d) throws InterruptedException {
        d.setRealTemp(36);
        dial(heat, 15, 75); // the stand-in starts asleep: +60° = 42℃, woken first
        waitFor(() -> d.getPreset() == 42);
        ShadowLooper.idleMainLooper(StubDevice.TICK_MS, TimeUnit.MILLISECONDS); // the next reading
        assertTrue(d.isAwake());
        java.util.List<String> got = d.getReceived();
        assertTrue(got.indexOf("434705010101") < got.indexOf("43470401012A"));
        assertEquals("36℃", text(heat, R.id.tv_temp));
        assertEquals(View.VISIBLE, heat.findViewById(R.id.img_temp_color).getVisibility());

        click(heat, R.id.sb_1);
        assertEquals(View.VISIBLE, heat.findViewById(R.id.rl_time_wrap).getVisibility());
        wheel(heat.findViewById(R.id.wheel_min), 2, 5);
        click(heat, R.id.tv_ok);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(d.isTimerOn());
        assertEquals(hms(d.getTimerSeconds()), text(heat, R.id.tv_time_left));
        assertTrue(d.getTimerSeconds() < 120 && d.getTimerSeconds() > 115);
        click(heat, R.id.tv_stop);
        assertFalse(d.isTimerOn());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("OFF", text(heat, R.id.tv_time_left));

        click(heat, R.id.tv_ok);
        assertTrue(d.isTimerOn());
        dial(heat, 15, 305); // to the OFF end: heating stops, the device sleeps
        waitFor(() -> !d.isAwake());
        assertFalse(d.isTimerOn());
        assertEquals(View.GONE, heat.findViewById(R.id.img_temp_color).getVisibility());

        dial(heat, 15, 15); // a tap sets what the dial shows (37 on a sleeping device), waking it
        waitFor(() -> d.getPreset() == 37);
        assertTrue(d.isAwake());
    }

    @Test
    public void clothingHeatTab() throws Exception {
        signIn("13800000501");
        StubDevice d = boundDevice("CYRF-0501", "AA:BB:CC:DD:05:01", 1);
        GwzBleActivity ble = openDevice(home(d), d);
        View heat = fragment(ble).getView();
        dialAndTimer(heat, d);
        ImageView colour = heat.findViewById(R.id.img_temp_color);
        assertEquals(new PorterDuffColorFilter(ble.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP), colour.getDrawable().getColorFilter());

        click(heat, R.id.sb_2); // outdoor mode with no weather yet: nothing to set
        assertEquals(37, d.getPreset());
        Parcel p = Parcel.obtain();
        p.writeStringArray(new String[]{"成都市", "阴", "10", "", "", "", ""});
        p.setDataPosition(0);
        WeatherService.liveResult = LocalWeatherLive.CREATOR.createFromParcel(p); // 10℃ outside: 47℃
        click(heat, R.id.tv_mode2);
        waitFor(() -> d.getPreset() == 47);
        assertEquals(47, d.getPreset());
        click(heat, R.id.sb_2);
        assertFalse(LzBleManager.getInstance().getSelectedDevice().isOutMode());

        d.powerOff(); // unreachable for the manager's check period: the tab's own alert
        setField(LzBleManager.getInstance(), "checkTime", 1);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("连接失败", text(popup().getContentView(), R.id.tv_title));
    }

    @Test
    public void clothingLightsTab() throws Exception {
        signIn("13800000502");
        StubDevice d = boundDevice("CYRF-0502", "AA:BB:CC:DD:05:02", 1);
        View lights = settledTab(openDevice(home(d), d), 1);
        long sent = commands(d);
        int[][] channels = {{R.id.sb_1, R.id.item_brightness_weak, R.id.item_brightness_light, R.id.item_flash_slow, R.id.item_flash_fast},
                {R.id.sb_2, R.id.item_brightness_weak2, R.id.item_brightness_light2, R.id.item_flash_slow2, R.id.item_flash_fast2}};
        for (int[] c : channels) {
            click(lights, c[2]); // strong
            click(lights, c[4]); // fast
            for (int i = 0; i < 2; i++) { // the switch enables its channel; the choices stay
                click(lights, c[0]);
                for (int k = 1; k < 5; k++) assertEquals(((MySwitch) lights.findViewById(c[0])).isMs_checked(), lights.findViewById(c[k]).isEnabled());
                assertTrue(lights.findViewById(c[2]).isSelected() && lights.findViewById(c[4]).isSelected());
                assertFalse(lights.findViewById(c[1]).isSelected() || lights.findViewById(c[3]).isSelected());
            }
        }
        assertEquals(sent, commands(d));
    }

    @Test
    public void clothingSwitchesTab() throws Exception {
        signIn("13800000503");
        StubDevice d = boundDevice("CYRF-0503", "AA:BB:CC:DD:05:03", 1);
        d.setSwitches(true, false, true);
        View set = settledTab(openDevice(home(d), d), 3);
        MySwitch shift = set.findViewById(R.id.sb_1), strip = set.findViewById(R.id.sb_2), hot = set.findViewById(R.id.sb_3);
        waitFor(hot::isMs_checked); // read last, 250 ms after the tab opens
        assertTrue(shift.isMs_checked() && !strip.isMs_checked() && hot.isMs_checked());
        click(set, R.id.sb_1);
        click(set, R.id.sb_2);
        click(set, R.id.sb_3);
        waitFor(() -> !d.isHuandang() && d.isTuoyi() && !d.isTangshang());
        assertTrue(!d.isHuandang() && d.isTuoyi() && !d.isTangshang());
        assertTrue(!shift.isMs_checked() && strip.isMs_checked() && !hot.isMs_checked());
    }

    @Test
    public void pillowHeatTab() throws Exception {
        signIn("13800000504");
        StubDevice d = boundDevice("CZNZ-0504", "AA:BB:CC:DD:05:04", 2);
        View heat = fragment(openDevice(home(d), d)).getView();
        dialAndTimer(heat, d);
        ImageView colour = heat.findViewById(R.id.img_temp_color);
        assertEquals(R.drawable.gwz_znz_green, shadowOf(colour.getDrawable()).getCreatedFromResId());
    }

    /** Timed heating confirmed on a sleeping pillow: the sleep alert, no timer until its button wakes the device. */
    @Test
    public void pillowTimerAsksToWakeASleepingDevice() throws Exception {
        signIn("13800001921");
        StubDevice d = boundDevice("CZNZ-1921", "AA:BB:CC:19:00:21", 2); // the stand-in starts asleep
        View heat = fragment(openDevice(home(d), d)).getView();
        click(heat, R.id.sb_1);
        wheel(heat.findViewById(R.id.wheel_min), 2, 5);
        click(heat, R.id.tv_ok);
        assertFalse(d.getReceived().stream().anyMatch(f -> f.startsWith("43470B")));
        assertTrue(popup().isShowing());
        assertEquals("设备睡眠中", text(popup().getContentView(), R.id.tv_title));
        tap(popup().getContentView().findViewById(R.id.tv_right)); // 立即唤醒
        waitFor(d::isAwake);
        click(heat, R.id.tv_ok);
        assertTrue(d.isTimerOn());
    }

    /** A drag turns the dial by the angle dragged: from OFF, and over 3 o'clock, where the touch angle wraps from 359° to 0°. */
    @Test
    public void dialTurnsByTheAngleDraggedFromOffAndOverThreeOClock() throws Exception {
        signIn("13800001701");
        StubDevice d = boundDevice("CYRF-1701", "AA:BB:CC:DD:17:01", 1);
        View v = fragment(openDevice(home(d), d)).getView().findViewById(R.id.temp_control);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, r = cx / 2;
        int[][] drags = {{90, 150, 42}, {330, 390, 47}}; // from, to (degrees clockwise from 3 o'clock), then ℃: +60° = 5℃ on from 37, a sleeping device's dial
        for (int[] g : drags) {
            for (int a = g[0]; a <= g[1] + 10; a += 10) { // down, moves by 10°, up where the last move ended
                double t = Math.toRadians(Math.min(a, g[1]));
                touch(v, a == g[0] ? MotionEvent.ACTION_DOWN : a > g[1] ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(t), cy + r * (float) Math.sin(t));
            }
            waitFor(() -> d.getPreset() == g[2]);
            assertEquals(g[2], d.getPreset());
        }
    }

    /** A type with no tabs (4, listed under home), bound by another client: the screen opens with its settings. */
    @Test
    public void typeWithoutTabsOpensItsSettings() throws Exception {
        signIn("13800000510");
        StubDevice d = boundDevice("CYRF-0510", "AA:BB:CC:DD:05:10", 4);
        GwzBleActivity ble = openDevice(home(d), d);
        assertNull(fragment(ble));
        assertEquals(0, ((RecyclerView) ble.findViewById(R.id.recycler_menu)).getChildCount());
        tap(ble.findViewById(R.id.ll_nav_right));
        assertEquals(GwzDeviceInfoActivity.class.getName(), started(ble).getComponent().getClassName());
    }

    /** Types the bind screen does not list, bound by another client: 5, 6, 11, 12 and 7. */
    @Test
    public void seekBarAndTimedHeatingTabsForOtherTypes() throws Exception {
        signIn("13800000505");
        StubDevice jacket = boundDevice("A2A1-0505", "AA:BB:CC:DD:05:05", 5), vest = boundDevice("A2A2-0506", "AA:BB:CC:DD:05:06", 6),
                jacket11 = boundDevice("A2A0-0507", "AA:BB:CC:DD:05:07", 11), vest12 = boundDevice("A2A3-0508", "AA:BB:CC:DD:05:08", 12),
                jeans = boundDevice("A0B2-0509", "AA:BB:CC:DD:05:09", 7);
        GwzIndexActivity home = home(jacket, vest, jacket11, vest12, jeans);
        for (StubDevice d : new StubDevice[]{vest, jacket11, vest12, jeans}) {
            GwzBleActivity ble = openDevice(home, d);
            assertEquals(d == jeans ? GwzYrfHeatFragment.class : BleTemControlFragment.class, fragment(ble).getClass());
            assertEquals(d == jeans ? 4 : 2, ((RecyclerView) ble.findViewById(R.id.recycler_menu)).getAdapter().getItemCount());
        }
        jacket.setRealTemp(35);
        GwzBleActivity ble = openDevice(home, jacket);
        View tem = fragment(ble).getView();
        BubbleSeekBar bar = tem.findViewById(R.id.seekBar);
        float edge = 18 * bar.getResources().getDisplayMetrics().density, x = edge + (bar.getWidth() - 2 * edge) * (43 - 31) / 18f;
        touch(bar, x, 10);
        waitFor(() -> jacket.getPreset() == 43);
        assertEquals("目标温度：43", ShadowToast.getTextOfLatestToast());
        assertEquals("35℃", text(tem, R.id.tv_tem_real));

        View timer = settledTab(ble, 1);
        assertEquals(BleClockHeatFragment.class, fragment(ble).getClass());
        wheel(timer.findViewById(R.id.wheel_hour), 1, 5);
        click(timer, R.id.tv_ok); // the jacket sleeps: woken from the alert first
        tap(popup().getContentView().findViewById(R.id.tv_right));
        waitFor(jacket::isAwake);
        click(timer, R.id.tv_ok);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(jacket.isTimerOn());
        int left = jacket.getTimerSeconds();
        assertTrue(left < 3600 && left > 3595);
        assertEquals(hms(left), text(timer, R.id.tv_time_hour) + ":" + text(timer, R.id.tv_time_min) + ":" + text(timer, R.id.tv_time_sec));
        click(timer, R.id.tv_stop);
        assertFalse(jacket.isTimerOn());
        assertEquals("00", text(timer, R.id.tv_time_min));

        tem = settledTab(ble, 0);
        bar = tem.findViewById(R.id.seekBar);
        touch(bar, 0, 10); // the OFF end
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("434705010100", jacket.getReceived().get(jacket.getReceived().size() - 1));
    }
}
