/*
 * Opens the main screen, switches to the third bottom tab and clicks the first entry of its item
 * list. It then reads the intent the application recorded as started. The test checks that the
 * target is the app's web activity and that the URL extra begins with the support page's address
 * followed by a query. No backend rule is used, so nothing here waits for loaded data.
 */
package app.main

import android.os.Looper
import android.widget.LinearLayout
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.v.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Mine tab's help item opens the support page in the app's browser. */
@RunWith(RobolectricTestRunner::class)
class MineHelpTest {

    @Test
    fun helpItemOpensTheSupportPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Index 2 is the third tab title; idling afterwards lets that tab's fragment attach before
        // its views are searched.
        activity.binding.tabNavigationBar.allTabTitleViewList[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val items = activity.findViewById<LinearLayout>(R.id.itemMainLy)
        val help = items.getChildAt(0)
        assertEquals(activity.getString(R.string.mine_item_help), help.findViewById<android.widget.TextView>(R.id.itemNameT).text.toString())
        help.performClick()

        // nextStartedActivity gives the intent the click started, or null, in which case the next
        // line throws.
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.melbezo.mobile.acclerater.v.CommWebActivity", web.component?.className)
        assertTrue(web.getStringExtra("ParamWebUrl")!!.startsWith("https://h5m.vendor.example/contact?"))
    }
}
