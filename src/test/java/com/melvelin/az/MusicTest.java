/*
 * Tests the pillow's music tab, the download of the catalogue's tracks and the sleep-timer service
 * under Robolectric. setUp drops the MusicManager singleton and deletes any downloaded tracks, so
 * each test starts with no cache, then hosts DownloadMusicService and StopMusicService so the
 * app's binds reach running instances. Most tests go home with a bound pillow and wait until all
 * three files match the server's copies byte for byte. They then open the device page's music tab,
 * act through taps and read MusicManager's state and its private MediaPlayer by reflection.
 */
package com.melvelin.az;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvelin.az.activity.GwzBleActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.fragment.GwzZnzMusicFragment;
import com.melvelin.az.model.ZnzMusic;
import com.melvelin.az.service.DownloadMusicService;
import com.melvelin.az.service.StopMusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubdevice.StubDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppTest {
    /**
     * downloaded() compares each name with the copy under stubs/server/files, so the list has to
     * match the files the server offers.
     */
    static final String[] FILES = {"music-brainwave.oga", "music-nature.oga", "music-life.oga"};
    /**
     * The hosted timer service; tests set its private sec field to jump to the end of the
     * countdown.
     */
    StopMusicService stopService;
    GwzBleActivity ble;
    View tab;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance field drops any MusicManager a previous test left behind,
        // with its catalogue and last choices.
        setField(MusicManager.class, "instance", null);
        for (String name : FILES) new File(AppConst.path + "musics/" + name).delete();
        // On a phone a started in-process service connects long before a server answers; the paused
        // main looper would hold the connection back behind the catalogue.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        host(DownloadMusicService.class);
        stopService = host(StopMusicService.class);
    }

    /** As Android does for a started service: the running service answers the app's bind (flags 0). */
    <T extends Service> T host(Class<T> cls) {
        Intent intent = new Intent(app, cls);
        // Creates the service and delivers a start with flags 0 and start id 1, so it runs as a
        // started service before any bind.
        T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        // Registers this instance's binder for the intent, so the app's bindService connects to
        // the running service and not to a fresh one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Home with the pillow, its catalogue loaded and tracks downloaded; tap the pillow, then the 音乐 tab. */
    void openMusicTab() throws Exception {
        signIn("13700000007");
        StubDevice pillow = boundDevice("CZNZ-0007", "AA:BB:CC:DD:EE:07", 2);
        GwzIndexActivity home = home(pillow);
        // Tracks download in the background after home loads the catalogue; opening the tab before
        // they finish would show a different state.
        waitFor(() -> downloaded().length == FILES.length);
        ble = openDevice(home, pillow);
        tab(ble, 2);
        ShadowLooper.idleMainLooper();
        tab = ((GwzZnzMusicFragment) fragment(ble)).getView();
    }

    /** The complete copies under the app's music folder. */
    static String[] downloaded() {
        return java.util.Arrays.stream(FILES).filter(n -> {
            try {
                // Files.mismatch returns −1 only when both files have identical content, so a
                // partial copy does not count; a missing file throws IOException and counts as not
                // downloaded.
                return Files.mismatch(Paths.get(AppConst.path, "musics", n), Paths.get("stubs/server/files", n)) == -1;
            } catch (java.io.IOException e) {
                return false;
            }
        }).toArray(String[]::new);
    }

    View item(int recycler, int pos) {
        return ((RecyclerView) tab.findViewById(recycler)).getChildAt(pos);
    }

    MediaPlayer player() throws Exception {
        // mediaPlayer is private, so it is read by reflection from the singleton.
        return (MediaPlayer) getField(MusicManager.getSingleton(), "mediaPlayer");
    }

    /** The host's media service knows the track's local copy and its URL. */
    static void mediaKnows(ZnzMusic m) {
        // ShadowMediaPlayer needs an entry for any data source it prepares; both sources get a
        // 60000 ms duration and no preparation delay, so playback works from either the file or
        // the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getSavePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getMusicUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void catalogueArrivesAndTracksAreDownloaded() throws Exception {
        openMusicTab();
        assertArrayEquals(FILES, downloaded());
        // The catalogue holds three tracks, but the list shows a single row, only the tracks of
        // the first category.
        assertEquals(3, MusicManager.getSingleton().musicListAll.size());
        assertEquals("脑波 α", text(tab, R.id.tv_music_name));
        assertEquals(1, ((RecyclerView) tab.findViewById(R.id.recycler_music_list)).getChildCount());
        assertEquals("脑波 α", text(item(R.id.recycler_music_list, 0), R.id.tv_name));
    }

    @Test
    public void chooseCategoryAndTrack() throws Exception {
        openMusicTab();
        // Type row 1 selects category type 2, whose first track has id 2.
        tap(item(R.id.recycler_music_type, 1));
        assertEquals(2, MusicManager.getSingleton().lastMusicType.getType());
        assertEquals("溪流", text(item(R.id.recycler_music_list, 0), R.id.tv_name));
        tap(item(R.id.recycler_music_list, 0));
        assertEquals("溪流", text(tab, R.id.tv_music_name));
        assertEquals(2, MusicManager.getSingleton().lastMusic.getId());

        // Row 3 opens a popup to another app instead of switching category, so lastMusicType stays
        // 2.
        tap(item(R.id.recycler_music_type, 3));
        assertTrue(popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.ll_app1));
        assertEquals(2, MusicManager.getSingleton().lastMusicType.getType());
    }

    @Test
    public void playStreamsWhileDownloadingThenPausesAndPlaysLocalCopy() throws Exception {
        openMusicTab();
        ZnzMusic m = MusicManager.getSingleton().lastMusic;
        mediaKnows(m);
        // Without the local copy, play must stream from the URL; once the download finishes, a
        // pause and a new play switch the source to the saved file.
        new File(m.getSavePath()).delete();
        tap(tab.findViewById(R.id.img_music_play));
        assertTrue(MusicManager.getSingleton().isPlaying());
        assertEquals(DataSource.toDataSource(m.getMusicUrl()), shadowOf(player()).getDataSource());
        waitFor(() -> downloaded().length == FILES.length);
        assertEquals(FILES.length, downloaded().length);

        tap(tab.findViewById(R.id.img_music_play));
        assertFalse(MusicManager.getSingleton().isPlaying());
        tap(tab.findViewById(R.id.img_music_play));
        assertTrue(MusicManager.getSingleton().isPlaying());
        assertEquals(DataSource.toDataSource(m.getSavePath()), shadowOf(player()).getDataSource());
    }

    @Test
    public void sleepTimerCountsDownStopsMusicAndCancels() throws Exception {
        openMusicTab();
        mediaKnows(MusicManager.getSingleton().lastMusic);
        TextView time = tab.findViewById(R.id.tv_music_time);
        tap(tab.findViewById(R.id.img_music_play));
        timer(R.id.ll_t1);
        // The 5-minute choice shows a remaining time starting 00:04:5 within the first ten seconds
        // of the countdown.
        waitFor(() -> time.getText().toString().startsWith("00:04:5"));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(time.getText().toString().startsWith("00:04:5"));
        assertTrue(MusicManager.getSingleton().isPlaying());

        // The 5 minutes pass: the service's countdown is set two seconds from its end.
        setField(stopService, "sec", 2);
        waitFor(() -> time.getVisibility() == View.GONE);
        assertEquals(View.GONE, time.getVisibility());
        assertFalse(MusicManager.getSingleton().isPlaying());

        timer(R.id.ll_t6);
        tap(tab.findViewById(R.id.img_music_play));
        waitFor(() -> time.getText().toString().startsWith("01:29:5"));
        assertTrue(time.getText().toString().startsWith("01:29:5"));
        String shown = time.getText().toString();
        // Waiting for the text to change puts the cancel just after a tick; the real 1.5 s sleep
        // would then span another tick had the countdown kept going.
        waitFor(() -> !shown.equals(time.getText().toString())); // cancel just after a tick
        timer(R.id.ll_close);
        String left = time.getText().toString();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(left, time.getText().toString());
        // Cancelling hides the time and leaves the music playing.
        assertTrue(MusicManager.getSingleton().isPlaying());
    }

    /** Once the countdown has stopped the music, music played again plays on. */
    @Test
    public void musicPlayedAfterTheSleepTimerEndedPlaysOn() throws Exception {
        openMusicTab();
        mediaKnows(MusicManager.getSingleton().lastMusic);
        tap(tab.findViewById(R.id.img_music_play));
        timer(R.id.ll_t1);
        setField(stopService, "sec", 1); // the 5 minutes pass
        waitFor(() -> !MusicManager.getSingleton().isPlaying());
        tap(tab.findViewById(R.id.img_music_play));
        // This wait is expected to run out without the music stopping; the assertion then confirms
        // that playback went on.
        waitFor(() -> !MusicManager.getSingleton().isPlaying()); // the next seconds
        assertTrue(MusicManager.getSingleton().isPlaying());
    }

    /** The server lists no music: home takes the empty catalogue without a crash, and no track is chosen. */
    @Test
    public void emptyCatalogueChoosesNoTrack() throws Exception {
        // An empty JSON array is written as the server's music list before sign-in, so the
        // catalogue that home fetches has no tracks.
        Files.write(serverData().resolve("music.json"), "[]".getBytes(StandardCharsets.UTF_8));
        signIn("13700001701");
        home();
        // Waits for a crash log that should never appear, which gives the server's answer time to
        // arrive before the log is checked.
        waitFor(() -> !ShadowLog.getLogsForTag("UncaughtException").isEmpty()); // the answer's time
        assertEquals(List.of(), ShadowLog.getLogsForTag("UncaughtException"));
        assertNull(MusicManager.getSingleton().lastMusic);
    }

    /** The clock opens the choices; a choice, then the close icon commits it. */
    void timer(int choice) {
        // The choice only takes effect once img_close is tapped, so every timer change goes
        // through all three taps.
        tap(tab.findViewById(R.id.img_music_clock));
        tap(tab.findViewById(choice));
        tap(tab.findViewById(R.id.img_close));
    }

    @Test
    public void openAnotherMusicAppOrToast() throws Exception {
        openMusicTab();
        tap(item(R.id.recycler_music_type, 3));
        tap(popup().getContentView().findViewById(R.id.ll_app1));
        // With the package absent, tapping the app entry only shows a not-installed toast.
        assertEquals("您还没有安装网易云音乐App哦", ShadowToast.getTextOfLatestToast());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.netease.cloudmusic";
        // Installs the package and gives it a MAIN/LAUNCHER activity, so the app's launch intent
        // for the package resolves and the second tap starts that activity.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        tap(item(R.id.recycler_music_type, 3));
        tap(popup().getContentView().findViewById(R.id.ll_app1));
        assertEquals(main, started(ble).getComponent());
    }
}
