package com.melvelin.az;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvelin.az.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README: mvn -B test -Pstart): the app under Robolectric as Android runs it, against
 * the stand-in server. LzApplication, LaunchActivity, the 1.5 s hand-over, and the screen it reaches,
 * without a saved user and with one (and a stand-in clothing device bound to it); each screen shown
 * is drawn to target/start-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        png(splash, "start-0-launch");
        png(handOver(splash), "start-1-no-user");
        signIn("13800000000");
        Activity home = home(boundDevice("CYRF-0001", "AA:BB:CC:DD:EE:01", 1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // its first readings
        png(home, "start-2-user");
    }

    static void png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + activity.getClass().getSimpleName() + " -> target/" + name + ".png");
    }
}
