/*
 * Signs a user in against the test server, opens the profile screen and drives each edit the way a
 * user would: avatar by camera or album plus crop, nickname, sex, address and birthday. Where the
 * app hands off to another screen, the test plays that screen itself. It reads the started intent,
 * writes an image where the intent asks and answers RESULT_OK. Each edit is checked on screen and
 * then again after a fresh sign-in, so it must have reached the server. Each test uses its own
 * phone number, so users never share server state between tests.
 */
package com.melvelin.az;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.contrarywind.view.WheelView;
import com.melvelin.az.activity.ChangeNickActivity;
import com.melvelin.az.activity.GwzUserActivity;
import com.melvelin.az.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen and its edits, each kept by the server: signing in again and reopening shows it. */
public class ProfileTest extends AppTest {
    @Before
    public void grant() {
        // Granted before every test so the camera and storage permissions the avatar options may
        // need are already held and no permission prompt interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in (the login answer is the server's user) and opens the profile as the home screen does. */
    private Activity profile(String phone) throws Exception {
        signIn(phone);
        return open(new Intent(app, GwzUserActivity.class));
    }

    /** Clicks an option of the bottom popup (SelectSexView, SelectImageView) the app shows. */
    private void choose(int id) {
        // The avatar and sex popups both use the ids tv_1 and tv_2, so what a choice does depends
        // on which popup is up. In the avatar popup tv_1 starts the camera and tv_2 the album; in
        // the sex popup tv_2 gives 女.
        tap(popup().getContentView().findViewById(id));
    }

    /** The avatar's bitmap once Glide has shown an image (the placeholder is not a bitmap), else null. */
    private static Bitmap avatar(Activity a) {
        // Glide loads asynchronously, so until it finishes the view may hold a placeholder or
        // nothing.
        Drawable d = ((ImageView) a.findViewById(R.id.img_user_head)).getDrawable();
        // Returning null rather than failing lets callers poll this until an image arrives.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The avatar the signed-in user has now, as the server serves it: its URL and its bytes. */
    private static String avatarUrl() {
        // Read from the app's current user, which the upload updates, rather than from the screen.
        return LzApplication.getInstance().getCurUser().getAvatarUrl();
    }

    private static byte[] served(String url) throws Exception {
        // Fetched over the network from the URL itself, so the comparison is against what the
        // server actually serves.
        try (InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The crop's file has been uploaded: the user's new avatar URL serves exactly it, and the screen shows an image. */
    private static String uploaded(Activity a, String before) throws Exception {
        // The first upload passes null as before, so any non-null URL qualifies. The second passes
        // the first URL, so the wait needs a new one.
        waitFor(() -> avatarUrl() != null && !avatarUrl().equals(before) && avatar(a) != null);
        // Byte equality with the crop's output file shows the app uploaded that exact file, not a
        // re-encoded copy.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(LzApplication.path_image_head).toPath()), served(avatarUrl()));
        assertNotNull(avatar(a));
        return avatarUrl();
    }

    private static void jpeg(OutputStream out, Bitmap b) throws Exception {
        // The stream is closed even if compression throws, which also holds when it comes from a
        // content resolver.
        try (OutputStream o = out) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
    }

    private static Bitmap solid(int color, int size) {
        // A square of size by size pixels, for example 640 by 640 for the camera shot, filled with
        // one colour.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Plays the crop screen: reads the source image, writes the cropped square where the app asked. */
    private void crop(Activity a) throws Exception {
        // Must be the next request after the camera or album result has been delivered, otherwise
        // this picks up the wrong intent.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", req.intent.getAction());
        Bitmap source;
        // The source is read through the content resolver from the intent's data URI, so both
        // file-provider and content URIs work.
        try (InputStream in = app.getContentResolver().openInputStream(req.intent.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        // The output URI is used through getPath, so the app must ask for a file URI here.
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop is always scaled to 300 by 300, whatever the source size: 640 for the camera,
        // 480 for the album.
        jpeg(new FileOutputStream(out.getPath()), Bitmap.createScaledBitmap(source, 300, 300, true));
        // Null data: the app has to read the file it named in EXTRA_OUTPUT.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void showsTheUsersProfile() throws Exception {
        Activity a = profile("13800000901");
        // A new user's nickname ends in the phone's last four digits, here 0901; unset sex and
        // address show 请选择.
        assertEquals("用户0901", text(a, R.id.tv_nick));
        assertEquals("请选择", text(a, R.id.tv_sex));
        assertEquals("请选择", text(a, R.id.tv_address));

        // Edits the locally held user only, not the server, to check how the screen renders stored
        // values.
        User user = LzApplication.getInstance().getCurUser();
        user.setGender("2");
        user.setProvince("广东省");
        user.setCity("广州市");
        user.setCounty("天河区");
        user.setBirth("1990-05-06");
        user.setAvatarUrl(server.base() + "/files/logo-life.png");
        LzApplication.getInstance().setCurUser(user);
        // A new screen is opened because values are read when it is created.
        Activity b = open(new Intent(app, GwzUserActivity.class));
        // Gender "2" renders as 女; the address is province, city and county joined with no
        // separator.
        assertEquals("女", text(b, R.id.tv_sex));
        assertEquals("广东省广州市天河区", text(b, R.id.tv_address));
        assertEquals("1990-05-06", text(b, R.id.tv_birthday));
        // The avatar points at a file the test server serves, so a bitmap appears only once Glide
        // has fetched it.
        waitFor(() -> avatar(b) != null);
        assertNotNull(avatar(b));
    }

    @Test
    public void changesTheAvatarByCameraAndAlbum() throws Exception {
        Activity a = profile("13800000902");
        // Two different colours make the two uploads different images.
        int blue = Color.rgb(30, 60, 220), red = Color.rgb(220, 40, 30);

        tap(a.findViewById(R.id.img_user_head));
        choose(R.id.tv_1);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Unlike the crop, the camera's output URI is opened through the content resolver, so a
        // content URI works there.
        jpeg(app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), solid(blue, 640));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(a);
        // No avatar exists before the first upload, so null is the starting point.
        String fromCamera = uploaded(a, null);

        tap(a.findViewById(R.id.img_user_head));
        choose(R.id.tv_2);
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The picked image lives under external storage and is handed back through the app's
        // FileProvider. That provider must cover this path, or getUriForFile throws.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/album.jpg");
        picked.getParentFile().mkdirs();
        jpeg(new FileOutputStream(picked), solid(red, 480));
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", picked)));
        crop(a);
        // Passing the camera URL forces the wait to see a second, different upload.
        String fromAlbum = uploaded(a, fromCamera);

        Activity b = profile("13800000902");
        // A new sign-in takes the user from the login answer, so this proves the server kept the
        // album avatar.
        assertEquals(fromAlbum, avatarUrl());
        waitFor(() -> avatar(b) != null);
        assertNotNull(avatar(b));
    }

    @Test
    public void changesTheNickname() throws Exception {
        Activity a = profile("13800000903");
        tap(a.findViewById(R.id.ll_nick));
        // The nickname screen is started for a result; the test opens that intent itself to get
        // the activity.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        Activity nick = open(req.intent);
        assertTrue(nick instanceof ChangeNickActivity);
        EditText et = nick.findViewById(R.id.et_nick);
        assertEquals("用户0903", et.getText().toString());

        // Two spaces count as empty and must be refused before any request is made.
        et.setText("  ");
        tap(nick.findViewById(R.id.tv_done));
        assertEquals("昵称不能为空哦！", ShadowToast.getTextOfLatestToast());

        et.setText("小红");
        tap(nick.findViewById(R.id.tv_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The screen finishes after the success toast; idling two seconds lets any delayed finish
        // run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(nick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The result is delivered by hand, since the test opened the nickname screen itself.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        // The profile refreshes its nickname only after it receives the result.
        waitFor(() -> "小红".equals(text(a, R.id.tv_nick)));
        assertEquals("小红", text(a, R.id.tv_nick));

        assertEquals("小红", text(profile("13800000903"), R.id.tv_nick));
    }

    @Test
    public void changesSex() throws Exception {
        Activity a = profile("13800000904");
        tap(a.findViewById(R.id.ll_sex));
        // tv_2 in the sex popup is 女.
        choose(R.id.tv_2);
        waitFor(() -> "女".equals(text(a, R.id.tv_sex)));
        assertEquals("女", text(a, R.id.tv_sex));
        assertEquals("女", text(profile("13800000904"), R.id.tv_sex));
    }

    /** Views of a type (with that text, if given) in the picker the app put over its content. */
    private static List<View> pickerViews(Activity a, Class<?> type, String text) {
        // A picker added over the content is its last child, so that child is the newest overlay.
        ViewGroup content = a.findViewById(android.R.id.content);
        // When text is given, every view that passes the type check is cast to TextView, so type
        // must be TextView or a subclass.
        return views(content.getChildAt(content.getChildCount() - 1),
                v -> type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())));
    }

    @Test
    public void changesAddressWithThePicker() throws Exception {
        Activity a = profile("13800000905");
        ViewGroup content = a.findViewById(android.R.id.content);
        // The address list is read off the main thread; until then a tap only gives a toast.
        waitFor(() -> {
            // The tap is repeated on each poll because a tap made before the list loads only shows
            // a toast.
            tap(a.findViewById(R.id.ll_address));
            // A second child of the content view means the picker is now on top.
            return content.getChildCount() > 1;
        });
        // Turns only the first wheel. The confirmed address must then come out as 浙江省杭州市西湖区.
        wheel(pickerViews(a, WheelView.class, null).get(0), 1, 7);
        tap(pickerViews(a, TextView.class, "确定").get(0));
        waitFor(() -> "浙江省杭州市西湖区".equals(text(a, R.id.tv_address)));
        assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_address));
        assertEquals("浙江省杭州市西湖区", text(profile("13800000905"), R.id.tv_address));
    }

    @Test
    public void changesBirthdayWithTheDatePicker() throws Exception {
        Activity a = profile("13800000906");
        tap(a.findViewById(R.id.ll_birthday));
        // The expected value below is today minus one year, so turning the first wheel back one
        // step must change only the year.
        wheel(pickerViews(a, WheelView.class, null).get(0), -1, 7);
        tap(pickerViews(a, TextView.class, "确定").get(0));
        Calendar c = Calendar.getInstance();
        // Calendar.add keeps month and day, except that February 29 becomes February 28 in a
        // non-leap year.
        c.add(Calendar.YEAR, -1);
        // Uses the default time zone, the same one the picker's date is expected to use.
        String birth = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        waitFor(() -> birth.equals(text(a, R.id.tv_birthday)));
        assertEquals(birth, text(a, R.id.tv_birthday));
        assertEquals(birth, text(profile("13800000906"), R.id.tv_birthday));
    }

    /** Makes a choice twice: refused first (the sign had expired), then with the user's own sign; waits for an answer each time. */
    private static void refusedThenAgain(Runnable choose, java.util.function.BooleanSupplier shown) throws Exception {
        User user = LzApplication.getInstance().getCurUser();
        // Kept so the second pass restores the real sign, which leaves the user valid after the
        // loop.
        String sign = user.getSign();
        // The order matters: the refused attempt comes first, so the final state is the accepted
        // one.
        for (String s : new String[]{"expired", sign}) {
            user.setSign(s);
            // Counted before each attempt, so a refusal's toast ends the first wait even though
            // the display does not change.
            int toasts = ShadowToast.shownToastCount();
            choose.run();
            waitFor(() -> ShadowToast.shownToastCount() > toasts || shown.getAsBoolean());
        }
    }

    @Test
    public void refusedSexIsSavedWhenChosenAgain() throws Exception {
        Activity a = profile("13800000907");
        refusedThenAgain(() -> {
            tap(a.findViewById(R.id.ll_sex));
            choose(R.id.tv_2);
        }, () -> "女".equals(text(a, R.id.tv_sex)));
        // A fresh sign-in showing 女 proves the earlier refusal did not stop the later save.
        assertEquals("女", text(profile("13800000907"), R.id.tv_sex));
    }

    @Test
    public void refusedAddressIsSavedWhenChosenAgain() throws Exception {
        Activity a = profile("13800000908");
        // Reads the private field by reflection. refusedThenAgain taps only once per pass, so the
        // list must be loaded first.
        waitFor(() -> getField(a, "hasLoadAddress").equals(true)); // the address list is read off the main thread
        refusedThenAgain(() -> {
            tap(a.findViewById(R.id.ll_address));
            wheel(pickerViews(a, WheelView.class, null).get(0), 1, 7);
            tap(pickerViews(a, TextView.class, "确定").get(0));
        }, () -> "浙江省杭州市西湖区".equals(text(a, R.id.tv_address)));
        assertEquals("浙江省杭州市西湖区", text(profile("13800000908"), R.id.tv_address));
    }
}
