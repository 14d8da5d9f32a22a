/*
 * Checks that tapping the home page's search entry both starts SearchActivity and sends a
 * homepage_search_click event to the BackendRule server. The test builds MainActivity and runs the
 * main looper until the first page fragment has loaded its tabs. It then clicks and idles the
 * looper so the activity start is recorded, and finally polls the events the server has received.
 */
package com.melbezo.mobile.acclerater.tool

import android.os.Looper
import android.view.View
import backend.BackendRule
import com.google.android.material.tabs.TabLayout
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.v.MainActivity
import com.melbezo.mobile.acclerater.v.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server's click events: the library's search click reaches the stand-in, and the search page still opens. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsEventsTest {

    /**
     * As a ClassRule, one server runs for every test in this class, and backend.server.events
     * collects what the app posts to it.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun searchClickReachesTheServer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda rather than a value: the fragment tagged "f0" and its view may not exist yet
        // when setup returns, so each use looks them up again.
        val page = { activity.supportFragmentManager.findFragmentByTag("f0")!!.requireView() }
        BackendRule.awaitOnMain { page().findViewById<TabLayout>(R.id.tabLayout).tabCount > 0 }
        page().findViewById<View>(R.id.searchLy).performClick()
        // Runs the posted click handling so the started activity is in the application's queue
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SearchActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)

        // Events arrive asynchronously, so the looper is run until a matching one exists; the next
        // line then takes that same first match to check its fields.
        BackendRule.awaitOnMain { backend.server.events.events().any { it.get("click_name").asString == "homepage_search_click" } }
        val event = backend.server.events.events().first { it.get("click_name").asString == "homepage_search_click" }
        assertEquals("game", event.getAsJsonObject("action_extra_info").get("fromPage").asString)
        assertEquals(20, event.get("client_type").asInt)
    }
}
