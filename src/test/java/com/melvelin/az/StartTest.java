/*
 * Launching with no signed-in user lands on the login screen. After signing in, launching again
 * lands on the home screen, so the start screen depends on the saved user.
 */
package com.melvelin.az;

import android.app.Activity;

import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensLoginWithoutUserAndHomeWithOne() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        signIn("13800000001");
        Activity second = launch();
        assertTrue(second instanceof GwzIndexActivity);
    }
}
