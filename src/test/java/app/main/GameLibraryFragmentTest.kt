/*
 * Opens the main screen against the shared backend and checks the library tab: one tab per
 * catalogue tag, and the games of the first tag in the first child list. Every check waits with
 * BackendRule.awaitOnMain because tags and rows load asynchronously after the activity is set up.
 */
package app.main

import android.os.Looper
import app.selvanor.GameLibraryAdapter
import backend.BackendRule
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.v.MainActivity
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The library tab shows the catalogue's tags as tabs and the first tag's games as rows. */
@RunWith(RobolectricTestRunner::class)
class GameLibraryFragmentTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun libraryTabListsTheGamesOfTheFirstTag() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the queued main-looper work so the activity's fragments are attached before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val library = activity.supportFragmentManager.fragments.filterIsInstance<GameLibraryFragment>().single()
        BackendRule.awaitOnMain { library.binding.tabLayout.tabCount > 0 }
        // the catalogue's games are tagged MOBA, Racing and Strategy, one game each
        assertEquals(3, library.binding.tabLayout.tabCount)

        // first() takes the list of the first tab; the single expected name follows from the
        // catalogue having one game per tag.
        val first = library.childFragmentManager.fragments.filterIsInstance<GameListFragment>().first()
        val rows = first.binding.recyclerView
        BackendRule.awaitOnMain { (rows.adapter as GameLibraryAdapter).data.isNotEmpty() }
        val names = (rows.adapter as GameLibraryAdapter).data.map { (it as GameListBean.Game).en_name }
        assertEquals(listOf("Sky Arena"), names)
    }
}
