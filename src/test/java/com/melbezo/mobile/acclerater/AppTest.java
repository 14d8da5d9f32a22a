/*
 * Checks that App's lifecycle callbacks track the current activity and the count of started
 * activities while Robolectric moves two activities through their lifecycles.
 */
package com.melbezo.mobile.acclerater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void keepsTheActivityInFrontAndTheStartedCount() {
        App app = App.getInstance();
        // getInstance returns the same Application object Robolectric created for the test.
        assertSame(RuntimeEnvironment.getApplication(), app);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // After both setups, the later activity is the current one and both count as started.
        assertSame(second.get(), app.getLifecycleCallbacks().getMCurrentActivity());
        assertEquals(2, app.getLifecycleCallbacks().getActivityCount());

        second.pause().stop().destroy();
        // Destroying the front activity clears the current activity to null. It does not fall back
        // to first, which is still started.
        assertNull(app.getLifecycleCallbacks().getMCurrentActivity());
        first.pause().stop();
        // Stopping first takes the count from 1 to 0, since second's stop already removed one.
        assertEquals(0, app.getLifecycleCallbacks().getActivityCount());
    }
}
