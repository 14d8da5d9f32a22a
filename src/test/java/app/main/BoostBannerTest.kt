package app.main

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.v.MainActivity
import com.qy.android.components.translator.QYFloatTranslator
import com.stx.xhb.androidx.XBanner
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The advertisement the server sends for the boost page shows in its banner; a click opens its page. */
@RunWith(RobolectricTestRunner::class)
class BoostBannerTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun serverAdvertisementShowsInTheBannerAndOpensItsPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.tabNavigationBar.allTabTitleViewList[1].performClick()
        val boost = { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<BoostFragment>().firstOrNull()?.view }
        var banner: XBanner? = null
        BackendRule.awaitOnMain {
            // the banner sits in the list's header row
            banner = boost()?.findViewById<RecyclerView>(R.id.recyclerView)?.findViewById(R.id.infoBanner)
            banner?.isShown == true && (banner?.viewPager?.childCount ?: 0) > 0
        }
        assertEquals(1, banner!!.viewPager.adapter!!.count)

        banner!!.viewPager.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.melbezo.mobile.acclerater.v.CommWebActivity", web.component?.className)
        assertEquals("http://127.0.0.1:18089/h5/weekend", web.getStringExtra("ParamWebUrl"))
    }

    @Test
    fun aClosedBoostPageLeavesNoTranslateBallListenerBehind() {
        val listeners = QYFloatTranslator::class.java.getDeclaredField("floatTranslateStatusListeners")
            .apply { isAccessible = true }.get(QYFloatTranslator.instance) as List<*>
        val before = listeners.size
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().binding.tabNavigationBar.allTabTitleViewList[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, listeners.size)

        controller.pause().stop().destroy()
        assertEquals(before, listeners.size)
    }
}
