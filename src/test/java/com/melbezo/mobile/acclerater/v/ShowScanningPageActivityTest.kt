/*
 * Installs one game package, opens the Boost tab of a new MainActivity, and expects that tab to
 * start ShowScanningPageActivity, which the test then builds from the intent. When the page
 * finishes itself the scan is over. The Boost list, reached through MainBoostFragment and its
 * nested BoostFragment, must then include game 1001.
 */
package com.melbezo.mobile.acclerater.v

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.main.BoostFragment
import app.main.MainBoostFragment
import app.selvanor.GameAccAdapter
import backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** On a first run the boost tab shows the scanning page while the installed games are scanned, closes it when the scan ends and shows the boost list. */
@RunWith(RobolectricTestRunner::class)
class ShowScanningPageActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun aFirstRunShowsTheScanningPageUntilTheScanEndsThenTheBoostList() {
        val app = RuntimeEnvironment.getApplication()
        // Gives the scan one installed package to find, with applicationInfo carrying the same
        // package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.skyarena"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.skyarena" }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.tabNavigationBar.allTabTitleViewList[1].performClick()
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        BackendRule.awaitOnMain { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ShowScanningPageActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(ShowScanningPageActivity::class.java, started).setup().get()

        // No test code closes the page, so this waits for the page to finish on its own.
        BackendRule.awaitOnMain { page.isFinishing }
        // single() fails if the main screen holds no MainBoostFragment, or more than one, and the
        // same holds for the BoostFragment inside it.
        val boost = main.supportFragmentManager.fragments.filterIsInstance<MainBoostFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<BoostFragment>().single()
        val cards = boost.binding.recyclerView.adapter as GameAccAdapter
        assertTrue(cards.data.any { it?.game_id == 1001 })
    }
}
