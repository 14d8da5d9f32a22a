package com.melbezo.mobile.acclerater.v;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.melbezo.mobile.acclerater.widget.BottomNavigation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bottom bar switches the three home pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarSwitchesThePages() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigation bar = activity.getBinding().tabNavigationBar;
        assertEquals(3, bar.getAllTabTitleViewList().size());
        assertEquals(0, activity.getBinding().contentPanelVp.getCurrentItem());

        bar.getAllTabTitleViewList().get(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getBinding().contentPanelVp.getCurrentItem());
        assertEquals(BottomNavigation.TabFlag.Mine, bar.getCurTabFlag());

        Thread.sleep(450); // the tabs take one click per 400 ms
        bar.getAllTabTitleViewList().get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getBinding().contentPanelVp.getCurrentItem());
    }
}
