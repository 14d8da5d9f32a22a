/*
 * Checks the developer page's filter: typing an action's label leaves one row, and tapping that
 * row starts PayV2Activity. The looper idle lets the filter run, and a manual measure and layout
 * make the RecyclerView create the row view the test taps.
 */
package com.melbezo.mobile.acclerater.v

import android.os.Looper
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

/** The developer page: the search field narrows its actions, and an action opens the page it names. */
@RunWith(RobolectricTestRunner::class)
class CodeTestActivityTest {

    @Test
    fun searchedActionOpensThePageItNames() {
        val activity = Robolectric.buildActivity(CodeTestActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listV)
        activity.findViewById<EditText>(R.id.searchFuncEt).setText("原生支付页V2")
        shadowOf(Looper.getMainLooper()).idle()
        // Without measure and layout, RecyclerView attaches no child views and getChildAt(0) is
        // null.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        // Exactly one action matches the typed label.
        assertEquals(1, list.adapter!!.itemCount)

        list.getChildAt(0).findViewById<TextView>(R.id.textTv).performClick()
        assertEquals(PayV2Activity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }
}
