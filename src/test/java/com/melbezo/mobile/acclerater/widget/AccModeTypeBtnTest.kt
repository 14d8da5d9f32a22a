/*
 * Checks that a mode switch on AccModeTypeBtn waits for its callback. tryChangeType returns false
 * and keeps the continuation, so a click on the right option leaves the left type in place and
 * reports nothing. Only when the kept continuation runs does the button move to the right type and
 * call onTypeChanged once, flagged as asynchronous.
 */
package com.melbezo.mobile.acclerater.widget

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melbezo.mobile.acclerater.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccModeTypeBtnTest {

    @Test
    fun aSwitchTheCallbackHoldsBackHappensOnItsContinuationAndIsReportedAsync() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val btn = AccModeTypeBtn(activity)
        activity.setContentView(btn)
        var pending: (() -> Unit)? = null
        val changes = mutableListOf<Pair<Boolean, Boolean>>()
        btn.setAccModeTypeCallBack(object : AccModeTypeBtn.OnAccModeTypeCallback {
            override fun onTypeChanged(isCurToLeftType: Boolean, isAsyncCallback: Boolean) {
                changes += isCurToLeftType to isAsyncCallback
            }

            override fun tryChangeType(isNeedToLeftType: Boolean, continueChangeCallback: (() -> Unit)?): Boolean {
                pending = continueChangeCallback
                return false
            }
        })
        // Advances the main looper clock by 400 ms and runs what falls due, so work the button
        // queued after being attached has run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        btn.findViewById<View>(R.id.typeRightT).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(btn.isCurLeftType)
        assertTrue(changes.isEmpty())

        // The non-null assertion fails the test if the click never reached tryChangeType.
        pending!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(btn.isCurLeftType)
        // The pair is (isCurToLeftType = false, isAsyncCallback = true): the right type, reported
        // through the continuation rather than during the click.
        assertEquals(listOf(false to true), changes)
    }
}
