/*
 * Drives the settings, about, help and feedback screens, opened from the home screen or built
 * directly with Robolectric, against the test server. Writing appconfig.json in the server's data
 * directory steers the update check, including a truncated file that makes it fail. Dialogs and
 * sheets live outside the activity's view tree, so shown() searches every window root, newest
 * first. For the feedback picture, a content provider registered under the media authority answers
 * the album query with one file path. The form is then checked against the record the server
 * received. Before every test external storage is set as mounted.
 */
package com.melvelin.az;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lz.common.update.UpdateApp;
import com.melvelin.az.activity.GwzAboutActivity;
import com.melvelin.az.activity.GwzFeedbackActivity;
import com.melvelin.az.activity.GwzHelpActivity;
import com.melvelin.az.activity.GwzSetActivity;
import com.melvelin.az.activity.GwzWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (cache, about), about (version, app update), help and feedback. */
public class SettingsTest extends AppTest {
    /** A phone with its shared storage mounted (caches and the update's download live there). */
    @Before
    public void storage() {
        // Mounted, so the external cache directory and the update's download location are usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void settingsShowsAndClearsCacheAndOpensAbout() throws Exception {
        signIn("13800000101");
        Activity home = launch();
        // A subdirectory, so clearing must also remove nested directories.
        File cached = new File(home.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3072]);
        // 3072 bytes in the internal cache plus 1024 in the external cache is 4096 bytes, shown as
        // 4.0KB.
        Files.write(new File(home.getExternalCacheDir(), "b.bin").toPath(), new byte[1024]);
        home.findViewById(R.id.ll_setting).performClick();
        Activity set = next(home);
        TextView size = set.findViewById(R.id.tv_cache);
        assertEquals("4.0KB", size.getText().toString());

        set.findViewById(R.id.ll_clear).performClick();
        // Clearing finishes after a delay; three seconds of idling lets the toast and the size
        // refresh happen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", size.getText().toString());
        // The img directory itself must be gone, not just emptied.
        assertFalse(cached.exists() || cached.getParentFile().exists());
        assertEquals(0, home.getExternalCacheDir().list().length);

        set.findViewById(R.id.ll_about).performClick();
        assertEquals(GwzAboutActivity.class.getName(), started(set).getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndDownloadsNewerAppForInstaller() throws Exception {
        signIn("13800000102");
        GwzAboutActivity about = about();
        // The version line is the app's version with a V prefix.
        assertEquals("V1.0", text(about, R.id.tv_version));

        // Offers version 1.0, the same as the app's, so the check must answer that it is already
        // the latest version.
        Files.writeString(serverData().resolve("appconfig.json"), "[{\"id\":1,\"mobileSys\":1,\"versionNo\":\"1.0\",\"content\":\"\",\"appUri\":\"/files/app-1.0.1.apk\"}]");
        try {
            about.findViewById(R.id.tv_check_update).performClick();
            waitFor(() -> shown(R.id.tv_title) != null);
        } finally {
            // Cleared whether or not the wait succeeds.
            System.clearProperty("stub.data");
        }
        assertEquals("已经是最新版本", ((TextView) shown(R.id.tv_title)).getText().toString());
        shown(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The next check offers 1.0.1.
        about.findViewById(R.id.tv_check_update).performClick();
        waitFor(() -> shown(R.id.tv_title) != null);
        assertEquals("检查到新版本1.0.1, 是否升级?", ((TextView) shown(R.id.tv_title)).getText().toString());
        // Confirming downloads the package. The installer intent is started only when the download
        // completes.
        shown(R.id.tv_right).performClick();
        Intent install = started(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's own FileProvider authority.
        assertEquals("com.melvelin.az.fileprovider", install.getData().getAuthority());
        assertEquals("100%", ((TextView) shown(R.id.tv_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) shown(R.id.progressBar)).getProgress());
        // Byte equality with the served file shows the download is complete and unaltered.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app-1.0.1.apk")),
                Files.readAllBytes(Paths.get(UpdateApp.getManager().getApkFilePath())));
    }

    /** The server fails (HTTP 500, its error envelope as body): the check says the request failed. */
    @Test
    public void aboutSaysTheUpdateCheckFailedWhenTheServerFails() throws Exception {
        signIn("13800000105");
        GwzAboutActivity about = about();
        // Truncated JSON, which the server answers with a 500.
        Files.writeString(serverData().resolve("appconfig.json"), "[{\"id\":1,");
        // Reset, so the wait below sees only a toast raised by this check.
        ShadowToast.reset();
        about.findViewById(R.id.tv_check_update).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheThreeQuestionPagesAndFeedback() throws Exception {
        signIn("13800000103");
        Activity home = launch();
        home.findViewById(R.id.ll_feedback).performClick();
        Activity help = next(home);
        // Entries in order map to question1.html, question2.html and question3.html, hence i + 1.
        int[] entries = {R.id.ll_scan_null, R.id.ll_sleep_null, R.id.ll_music};
        for (int i = 0; i < entries.length; i++) {
            help.findViewById(entries[i]).performClick();
            Activity page = next(help);
            assertTrue(page instanceof GwzWebActivity);
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("question" + (i + 1) + ".html"));
        }
        help.findViewById(R.id.tv_feedback).performClick();
        assertEquals(GwzFeedbackActivity.class.getName(), started(help).getComponent().getClassName());
    }

    @Test
    public void feedbackSendsDeviceClassTextContactAndShrunkPicture() throws Exception {
        signIn("13800000104");
        home(boundDevice("CYRF-0104", "AA:BB:CC:DD:01:04", 1));
        GwzFeedbackActivity feedback = feedback();
        // An empty form is refused before any request.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容哦", ShadowToast.getTextOfLatestToast());

        describe(feedback, "加热不热");
        // Choosing the first device shows its name, 智能服.
        assertEquals("智能服", text(feedback, R.id.tv_add_fault));
        ((TextView) feedback.findViewById(R.id.et_phone)).setText("13800000104");

        // The album is another app: it answers with a picture the media store names by its file.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
        picture.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/files/logo-life.png"), picture.toPath());
        // The media authority is the one MediaStore's URIs use. The app's lookup of the picked
        // image therefore reaches Album, which answers with this path.
        Robolectric.setupContentProvider(Album.class, "media").path = picture.getPath();
        Map<String, Object> sent = pickPictureAndSend(feedback);
        assertEquals("加热不热", sent.get("content"));
        assertEquals("13800000104", sent.get("contact"));
        // The third category, tv_item3, is sent as 加热相关.
        assertEquals("加热相关", sent.get("troubleClass"));
        // deviceId is sent as a string of the first bound device's id.
        assertEquals(String.valueOf(com.melvelin.az.ble.LzBleManager.getInstance().getBondList().get(0).getId()), sent.get("deviceId"));
        List<?> files = (List<?>) sent.get("files");
        assertEquals(1, files.size());
        byte[] jpeg = Files.readAllBytes(Paths.get((String) files.get(0)));
        // 0xFF 0xD8 is the JPEG start marker, so the PNG was re-encoded as JPEG before sending.
        assertTrue((jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    /** A failed app download closes its dialog and lets the user leave the about screen. */
    @Test
    public void aboutDownloadFailureClosesTheDialog() throws Exception {
        signIn("13800000105");
        GwzAboutActivity about = about();
        // none.apk is not served, so the download fails after the user confirms.
        Files.writeString(serverData().resolve("appconfig.json"), "[{\"id\":1,\"mobileSys\":1,\"versionNo\":\"1.0.1\",\"content\":\"\",\"appUri\":\"/files/none.apk\"}]");
        about.findViewById(R.id.tv_check_update).performClick();
        waitFor(() -> shown(R.id.tv_title) != null);
        shown(R.id.tv_right).performClick();
        waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Gives the dialog time to close after the failure toast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shown(R.id.tv_progress));
        // The back press must finish the screen, so no dialog is left blocking it.
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    /** A picture the album names by no file is left out; the feedback goes without it. */
    @Test
    public void feedbackLeavesOutAPictureWithoutAFile() throws Exception {
        signIn("13800000106");
        home(boundDevice("CYRF-0106", "AA:BB:CC:DD:01:06", 1));
        GwzFeedbackActivity feedback = feedback();
        describe(feedback, "加热不热");
        // Path stays null, so the single row holds null and no file is sent.
        Robolectric.setupContentProvider(Album.class, "media"); // no path
        Map<String, Object> sent = pickPictureAndSend(feedback);
        assertEquals("加热不热", sent.get("content"));
        assertEquals(List.of(), sent.get("files"));
    }

    /** The phone's media store as the album answers through it: one picture, named by its file. */
    public static class Album extends ContentProvider {
        /**
         * Set after registration, since setupContentProvider returns the instance; null means the
         * row names no file.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so the caller must ask for exactly one
            // column to fit the one-value row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query answers the same single row, whatever the URI or selection.
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Album supports no writes: insert returns null and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The about screen, opened from the settings as the user opens it. */
    private static GwzAboutActivity about() throws InterruptedException {
        // Settings is built directly, without a home screen, and about is reached by its click.
        Activity set = Robolectric.buildActivity(GwzSetActivity.class).setup().get();
        set.findViewById(R.id.ll_about).performClick();
        return (GwzAboutActivity) next(set);
    }

    /** The feedback screen, opened from the help screen as the user opens it. */
    private static GwzFeedbackActivity feedback() throws InterruptedException {
        // Help is built directly and the feedback screen is reached by its button.
        Activity help = Robolectric.buildActivity(GwzHelpActivity.class).setup().get();
        help.findViewById(R.id.tv_feedback).performClick();
        return (GwzFeedbackActivity) next(help);
    }

    /** Chooses the first device and the third class (加热相关) and writes the text, as the user fills the form. */
    private static void describe(GwzFeedbackActivity feedback, String content) {
        feedback.findViewById(R.id.tv_add_fault).performClick();
        // Idling lets the device popup lay out its list before its first cell is clicked.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) shown(R.id.recycler)).getChildAt(0).performClick();
        feedback.findViewById(R.id.ll_category).performClick();
        // The category popup also needs a layout pass before tv_item3 can be found as shown.
        ShadowLooper.idleMainLooper();
        shown(R.id.tv_item3).performClick();
        ((TextView) feedback.findViewById(R.id.et_content)).setText(content);
    }

    /** Picks the album's first picture, sends the form and returns what the server received. */
    private static Map<String, Object> pickPictureAndSend(GwzFeedbackActivity feedback) throws InterruptedException {
        ((RecyclerView) feedback.findViewById(R.id.recycler_pics)).getChildAt(0).performClick();
        // The first cell of the pictures grid starts a pick for a result; that started intent is
        // read here.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The answer is image 1 in external images, which the Album provider resolves to its path.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // One second lets the app read and shrink the picture before submitting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Counted before submitting, so index before is exactly the new record.
        int before = server.feedbacks().size();
        feedback.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> server.feedbacks().size() > before);
        return server.feedbacks().get(before);
    }

    /** The shown view with this id in the app's popups (update dialog, sheets), newest first. */
    private static View shown(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Later roots are searched first, so the newest popup wins when several hold the same id.
        for (int i = names.length - 1; i >= 0; i--) {
            // Only shown views count, so a dismissed dialog still attached is skipped.
            List<View> found = views(windows.getRootView(names[i]), v -> v.getId() == id && v.isShown());
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }
}

