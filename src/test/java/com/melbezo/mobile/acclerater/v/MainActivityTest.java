package com.melbezo.mobile.acclerater.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import backend.BackendRule;
import com.melbezo.mobile.acclerater.tool.UserManager;
import com.melbezo.mobile.acclerater.widget.BottomNavigation;
import com.tencent.mmkv.MMKV;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user signed in at the stand-in goes from the splash to MainActivity, whose bottom bar opens the three pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void signedInUserGetsTheThreeTabs() throws InterruptedException {
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        UserManager.INSTANCE.guestLogin(ok -> { signedIn.set(ok); return kotlin.Unit.INSTANCE; });
        BackendRule.Companion.awaitOnMain(10_000, () -> signedIn.get() != null);
        assertTrue(signedIn.get());

        MMKV.defaultMMKV().encode("KeyFirstViewGuideFlag", true);
        MMKV.defaultMMKV().encode("ClientConfigInfo", "{}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigation bar = activity.getBinding().tabNavigationBar;
        assertEquals(3, bar.getAllTabTitleViewList().size());
        int[] order = {2, 1, 0};
        for (int tab : order) {
            bar.getAllTabTitleViewList().get(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, activity.getBinding().contentPanelVp.getCurrentItem());
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + tab);
            assertTrue("page " + tab + " opens", page != null && page.isResumed() && page.getView().isShown());
            Thread.sleep(450); // the tabs take one click per 400 ms
        }
        assertEquals(BottomNavigation.TabFlag.Home, bar.getCurTabFlag());
    }
}
