package app.main

import android.view.View
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.v.MainActivity
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An advertisement the server sends for the boost page shows in its banner. */
@RunWith(RobolectricTestRunner::class)
class BoostBannerTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun serverAdvertisementShowsInTheBanner() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        BackendRule.awaitOnMain { activity.findViewById<View>(R.id.infoBannerLy)?.visibility == View.VISIBLE }
    }
}
