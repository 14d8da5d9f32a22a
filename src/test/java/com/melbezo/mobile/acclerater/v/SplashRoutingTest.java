/*
 * Checks which screen SplashActivity opens in three states: guide not seen; guide seen with no
 * user; and guide seen with a saved user. nextScreen caches a client config, runs the splash and
 * returns the class name of the first activity it started.
 */
package com.melbezo.mobile.acclerater.v;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.melbezo.mobile.acclerater.tool.UserManager;
import com.tencent.mmkv.MMKV;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the splash sends the user: first run, signed out, signed in. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private static final String LOGIN = "com.melbezo.mobile.acclerater.v.QuickLoginActivity";

    private String nextScreen() {
        // A cached client config makes the splash ready without waiting for the server.
        MMKV.defaultMMKV().encode("ClientConfigInfo", "{}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the posted work so the splash has routed before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuide() {
        // No guide flag is written in this test, so the splash treats the launch as a first run.
        assertEquals(StartGuideActivity.class.getName(), nextScreen());
    }

    @Test
    public void signedOutOpensTheLoginPage() {
        UserManager.INSTANCE.logout(); // an earlier test's user may still be held in memory
        MMKV.defaultMMKV().encode("KeyFirstViewGuideFlag", true);
        assertEquals(LOGIN, nextScreen());
    }

    @Test
    public void signedInOpensMain() {
        MMKV.defaultMMKV().encode("KeyFirstViewGuideFlag", true);
        // Saves a user with id "7" and token "token-7" directly, without a login call.
        UserManager.INSTANCE.saveUser("7", "a@b.c", "token-7", "a", null, false, false, null);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
