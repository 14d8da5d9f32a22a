package com.melbezo.mobile.acclerater.v

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.main.BoostFragment
import app.main.MainBoostFragment
import app.selvanor.GameAccAdapter
import backend.BackendRule
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The scanning page follows a scan of the installed games to its end; the scan finds the installed catalogue game. */
@RunWith(RobolectricTestRunner::class)
class ShowScanningPageActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun scanFindsTheInstalledCatalogueGameWhileThePageShowsItsProgress() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.skyarena"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.skyarena" }
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = Robolectric.buildActivity(ShowScanningPageActivity::class.java).setup().get()

        val boost = main.supportFragmentManager.fragments.filterIsInstance<MainBoostFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<BoostFragment>().single()
        // a pull to refresh scans again
        boost.viewModel.execRefresh(true) {}
        BackendRule.awaitOnMain { page.binding.progressbar.progress == 100 }
        val cards = boost.binding.recyclerView.adapter as GameAccAdapter
        assertTrue(cards.data.any { it?.game_id == 1001 })
    }
}
