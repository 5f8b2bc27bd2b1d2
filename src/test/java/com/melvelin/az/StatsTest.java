/*
 * Binds a pillow or clothing device, records hours on it and waits for the home screen's
 * background sync to replay them. The test then opens the device's tab and reads back labels and
 * chart values. Each expectation joins several texts and values into one string, so a single
 * polled comparison covers a whole panel. Helpers tap charts, the calendar's month grid and popups
 * by view search and reflection, the way a user's touch would. TODAY is fixed once per class, so
 * recorded days and expected days agree.
 */
package com.melvelin.az;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.adapter.ZnzSleepDay7Adapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubdevice.StubDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pillow's sleep tab and the clothing's motion tab, from the records the home screen syncs. */
public class StatsTest extends AppTest {
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void sleepTabShowsTheNightsOfPickedDays() throws Exception {
        signIn("13900000601");
        StubDevice pillow = boundDevice("CZNZ-0601", "AA:BB:CC:DD:06:01", 2);
        pillow.putSleep(TODAY.minusDays(1), 23, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 3, 3); // tonight: 30 deep, 20 light, 10 REM
        pillow.putSleep(TODAY.minusDays(2), 23, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1); // last night: 15 deep, 45 light
        pillow.putSleep(TODAY.minusDays(2), 1, 3, 3, 3, 3, 3, 3);                    // the night before: 30 REM
        View page = syncedTab(home(pillow), pillow, "43471002", 1);
        TextView sync = page.findViewById(R.id.tv_sync);
        assertEquals("数据同步中...", sync.getText().toString());
        shows("数据已同步", () -> sync.getText().toString());
        // Tonight has 30 deep, 20 light and 10 REM minutes, 60 in all: 30/60 is 50%, 20/60 is 33%
        // and 10/60 is 17%.
        shows("0h30min 50%|0h20min 33%|0h10min 17%|[50.0, 33.0, 17.0]", () -> pie(page));
        shows("[0.0, 0.0, 0.0, 0.0, 100.0, 25.0, 67.0]", () -> ys(page, R.id.line));

        RecyclerView strip = page.findViewById(R.id.recycler_day);
        tap(strip.findViewHolderForAdapterPosition(4).itemView); // the day before yesterday
        // That night holds only the 30 REM minutes recorded at hour 1, so the third slice is 100%.
        shows("0h0min 0%|0h0min 0%|0h30min 100%|[0.0, 0.0, 100.0]", () -> pie(page));
        // One bar, the hour-1 record's 30 minutes.
        shows("[30.0]", () -> ys(page, R.id.barChart));
        Chart<?> bars = page.findViewById(R.id.barChart);
        assertEquals(TODAY.minusDays(2) + " 01:00-02:00\n不同层次睡眠时长:\n深睡0.0min\n浅睡0.0min\n清醒30.0min", marker(bars));

        page.findViewById(R.id.img_calendar).performClick();
        assertTrue(tapDay(laidOutPopup(), TODAY.minusDays(1)));
        tap(find(laidOutPopup(), R.id.tv_ok));
        // 15 deep and 45 light minutes make 60: 25% and 75%.
        shows("0h15min 25%|0h45min 75%|0h0min 0%|[25.0, 75.0, 0.0]", () -> pie(page));
        // After a calendar pick, the picked day becomes the last of the seven strip entries.
        assertEquals(TODAY.minusDays(1).toString(), ((ZnzSleepDay7Adapter) strip.getAdapter()).getList().get(6));

        for (int[] intro : new int[][]{{R.id.ll_statistics, 1}, {R.id.ll_detail, 2}, {R.id.ll_score, 3}}) {
            tap(page.findViewById(intro[0]));
            View pop = laidOutPopup();
            // A positive height shows the popup's web area was laid out, not collapsed.
            assertTrue(find(pop, R.id.ll_web_wrap).getLayoutParams().height > 0);
            // The rows load 1.html, 2.html and 3.html in order.
            assertTrue(shadowOf((WebView) find(pop, R.id.webView)).getLastLoadedUrl().endsWith("/" + intro[1] + ".html"));
            // Closed before the next row is tapped, so laidOutPopup returns the new popup.
            tap(find(pop, R.id.img_close));
        }
    }

    @Test
    public void motionTabShowsTodayAndTheDurationLine() throws Exception {
        signIn("13900000602");
        StubDevice coat = boundDevice("CYRF-0602", "AA:BB:CC:DD:06:02", 1);
        // Today has 1234 steps over 30 minutes, shown as 0h30min.
        coat.putSteps(TODAY, 0, 1234, 30);
        coat.putSteps(TODAY.minusDays(1), 8, 4000, 60);
        coat.putSteps(TODAY.minusDays(1), 9, 2000, 30);
        View page = syncedTab(home(coat), coat, "43475802", 2);
        shows("0h30min\n运动总时间|1234|0.9|49", () -> text(page, R.id.tv_total_time, R.id.tv_walk, R.id.tv_dis, R.id.tv_cal));
        // Yesterday's 60 and 30 minutes make 1.5 hours; today's 30 minutes make 0.5.
        shows("[0.0, 0.0, 0.0, 0.0, 0.0, 1.5, 0.5]", () -> ys(page, R.id.line));
        page.findViewById(R.id.tv_day_15).performClick();
        // The 15-day view pads the earlier days with zeros and ends in the same two values.
        shows("[0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.5, 0.5]", () -> ys(page, R.id.line));
    }

    /**
     * Waits for the home's background sync to replay the hours the server lacks (two days and
     * today's hours, at least 49), then taps the device's cell and the device screen's tab.
     */
    static View syncedTab(GwzIndexActivity home, StubDevice device, String reply, int tab) throws Exception {
        // Counts device frames starting with the given reply prefix. Two days of 24 hours plus at
        // least one hour today gives the minimum of 49.
        waitFor(() -> device.getSent().stream().filter(f -> f.startsWith(reply)).count() >= 49);
        return tab(openDevice(home, device), tab);
    }

    /** Waits for the server's answer to show, then checks it. */
    static void shows(String expected, Supplier<String> shown) throws InterruptedException {
        // Asserted after the wait, so a timeout still reports expected against actual.
        waitFor(() -> expected.equals(shown.get()));
        assertEquals(expected, shown.get());
    }

    /** The popup last shown, once laid out. */
    static View laidOutPopup() {
        // Half a second of idling lets the popup lay out before its views are searched.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return popup().getContentView();
    }

    static String pie(View page) {
        // Label texts and chart values, separated by a bar.
        return text(page, R.id.tv_sleep1, R.id.tv_sleep2, R.id.tv_sleep3) + "|" + ys(page, R.id.pieChart);
    }

    /** The chart's values: sums of stacked bars. */
    static String ys(View page, int chart) {
        // Data is null until the chart is filled, which yields an empty list.
        ChartData<?> data = ((Chart<?>) page.findViewById(chart)).getData();
        List<Float> out = new ArrayList<>();
        // Only the first data set is read. For stacked bars, MPAndroidChart's getY gives the sum
        // of the stack.
        for (int i = 0; data != null && i < data.getSet(0).getEntryCount(); i++) out.add(data.getSet(0).getEntryForIndex(i).getY());
        return out.toString();
    }

    /** Taps the middle of the chart (its one bar) and answers the marker's text as drawn. */
    static String marker(Chart<?> chart) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        // The first draw sets up the chart's geometry, so the touch maps to the bar.
        chart.draw(canvas);
        touch(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        // The second draw renders the marker, whose text is then read through the private marker
        // field.
        chart.draw(canvas);
        return ((TextView) find((View) getField(chart, "marker"), R.id.tvContent)).getText().toString();
    }

    /** Taps a day in the month grid of the calendar shown (android.widget.SimpleMonthView). */
    static boolean tapDay(View v, LocalDate day) throws Exception {
        // The month is matched by reflection on mYear and the zero-based mMonth, hence the minus
        // one.
        for (View month : views(v, m -> m.getClass().getSimpleName().equals("SimpleMonthView") && m.isShown()
                && (int) getField(m, "mYear") == day.getYear() && (int) getField(m, "mMonth") == day.getMonthValue() - 1)) {
            Rect r = new Rect();
            // getBoundsForDay fills r with the day's cell, and its centre is touched.
            month.getClass().getDeclaredMethod("getBoundsForDay", int.class, Rect.class).invoke(month, day.getDayOfMonth(), r);
            touch(month, r.exactCenterX(), r.exactCenterY());
            return true;
        }
        // No visible month for that day, so nothing was tapped.
        return false;
    }

    static View find(View v, int id) {
        List<View> found = views(v, f -> f.getId() == id);
        // The first match in search order, or null when none.
        return found.isEmpty() ? null : found.get(0);
    }
}
