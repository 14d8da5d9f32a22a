/*
 * Opens a popup through CodeTestActivity's action list. Typing an action's name filters the list,
 * and the first row is clicked. The test then taps the popup's trial button and expects
 * PayV2Activity to be the next activity started.
 */
package com.melbezo.mobile.acclerater.v

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbezo.mobile.acclerater.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The paywall popup, opened from the test page that shows it. */
@RunWith(RobolectricTestRunner::class)
class PayPopupsTest {

    private fun openFromTestPage(action: String): CodeTestActivity {
        val activity = Robolectric.buildActivity(CodeTestActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listV)
        activity.findViewById<EditText>(R.id.searchFuncEt).setText(action)
        shadowOf(Looper.getMainLooper()).idle()
        // Under Robolectric the list has no size until it is measured and laid out, and without a
        // layout getChildAt(0) would have no row to click.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        list.getChildAt(0).findViewById<TextView>(R.id.textTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun paywallTrialButtonOpensTheVipPage() {
        val activity = openFromTestPage("付费墙弹窗")
        // The popup is looked up from the window's decor view rather than from the activity's
        // list.
        val trial = activity.window.decorView.findViewById<View>(R.id.getTrialBtn)
        Thread.sleep(450) // the app's click guard drops a second tap within 400 ms
        trial.performClick()
        assertEquals(PayV2Activity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }
}
