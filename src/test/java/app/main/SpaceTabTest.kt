package app.main

import android.os.Looper
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.v.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The boost page of the main screen with the virtual space disabled: it offers no Space tab. */
@RunWith(RobolectricTestRunner::class)
class SpaceTabTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun theBoostPageShowsOnlyTheBoostTab() {
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        BackendRule.awaitOnMain { signedIn != null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.binding.tabNavigationBar.allTabTitleViewList[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val page = activity.supportFragmentManager.findFragmentByTag("f1") as MainBoostFragment
        assertTrue(page.isResumed)
        val tabs = page.binding.tabLayout
        assertEquals(1, tabs.tabCount)
        assertEquals(activity.getString(R.string.boost),
            tabs.getTabAt(0)!!.customView!!.findViewById<android.widget.TextView>(R.id.tabItemTv).text.toString())
        assertEquals(false, page.viewModel.virtualSpaceEnabled.value)
    }
}
