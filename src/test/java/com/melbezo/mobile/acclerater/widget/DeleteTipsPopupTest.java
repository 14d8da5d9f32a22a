/*
 * Shows DeleteTipsPopup through an XPopup builder in a bare ComponentActivity and presses its two
 * buttons. Confirm must run the Kotlin action passed to the constructor exactly once and take the
 * popup's views off the window. Cancel must close the popup without running the action. The action
 * returns Unit.INSTANCE because a Kotlin function type called from Java needs a return value.
 */
package com.melbezo.mobile.acclerater.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.lxj.xpopup.XPopup;
import com.melbezo.mobile.acclerater.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

/** The delete-download popup lies over the screen, runs its action on confirm and goes away. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTipsPopupTest {

    @Test
    public void confirmRunsTheActionAndDismisses() {
        Activity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // AtomicInteger gives the lambda a counter it can change, since Java lambdas capture only
        // effectively final locals.
        AtomicInteger deleted = new AtomicInteger();
        DeleteTipsPopup popup = new DeleteTipsPopup(activity, () -> {
            deleted.incrementAndGet();
            return Unit.INSTANCE;
        });
        new XPopup.Builder(activity).asCustom(popup).show();
        // isShow is already true right after show, before any looper idle.
        assertTrue(popup.isShow());
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.btnConfirm));

        activity.getWindow().getDecorView().findViewById(R.id.btnConfirm).performClick();
        // Idling runs the work the click queued on the main looper, so the dismissal has finished
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, deleted.get());
        assertFalse(popup.isShow());
        // A null lookup shows the popup's views were detached from the decor view, not just
        // hidden.
        assertEquals(null, activity.getWindow().getDecorView().findViewById(R.id.btnConfirm));
    }

    @Test
    public void cancelDismissesWithoutTheAction() {
        Activity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        AtomicInteger deleted = new AtomicInteger();
        DeleteTipsPopup popup = new DeleteTipsPopup(activity, () -> {
            deleted.incrementAndGet();
            return Unit.INSTANCE;
        });
        new XPopup.Builder(activity).asCustom(popup).show();

        activity.getWindow().getDecorView().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, deleted.get());
        assertFalse(popup.isShow());
    }
}
