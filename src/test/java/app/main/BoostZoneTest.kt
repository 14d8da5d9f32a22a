/*
 * The first test drives the real screens: it waits for the library list to load, opens the zone
 * picker for the first game, clicks the second zone, then checks both the game store and the boost
 * tab's cards. The second test works on the game store alone and shows that a pick survives a
 * freshly parsed copy of the game and a new object built from its id.
 */
package app.main

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.selvanor.GameAccAdapter
import app.selvanor.GameLibraryAdapter
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.v.MainActivity
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A library game's zone picked in the zone picker: the game joins the boost tab with that zone, kept by the game store. */
@RunWith(RobolectricTestRunner::class)
class BoostZoneTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun pickedZoneAddsTheGameToTheBoostTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the main looper lets the fragments attach before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val library = activity.supportFragmentManager.fragments.filterIsInstance<GameLibraryFragment>().single()
        // The list fragment and its rows arrive asynchronously, so each is awaited on the main
        // thread.
        BackendRule.awaitOnMain { library.childFragmentManager.fragments.any { it is GameListFragment } }
        val rows = library.childFragmentManager.fragments.filterIsInstance<GameListFragment>().first().binding.recyclerView.adapter as GameLibraryAdapter
        BackendRule.awaitOnMain { rows.data.isNotEmpty() }
        val game = rows.data[0] as GameListBean.Game

        AdNavigator.showSelectServerZoneDialog(game, activity)
        val zones = activity.window.decorView.findViewById<RecyclerView>(R.id.mainListRv)
        // The row at position 1 must be laid out before its view holder can be clicked.
        BackendRule.awaitOnMain { zones.adapter!!.itemCount == 2 && zones.findViewHolderForAdapterPosition(1) != null }
        zones.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The assertions expect the second zone to have id 12 and English name Europe.
        assertEquals(12, GameStore.instance.getGameById(game.game_id)?.selectedZoneInfo?.zone_id)
        val boost = activity.supportFragmentManager.fragments.filterIsInstance<MainBoostFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<BoostFragment>().single()
        val cards = boost.binding.recyclerView.adapter as GameAccAdapter
        // The card appears only after the boost list refreshes, so it is awaited.
        BackendRule.awaitOnMain { cards.data.any { it?.game_id == game.game_id } }
        val card = cards.data.single { it?.game_id == game.game_id }
        assertEquals("Europe", card!!.selectedZoneInfo?.en_name)
    }

    @Test
    fun aFreshCopyOfTheGameKeepsThePickedZone() {
        val game = GameListBean.Game(game_id = 9101, cn_name = "Zone keeper")
        GameStore.instance.updateGameInAllList(game, "test")
        // The zone is set on the object after it was stored.
        game.selectedZoneInfo = GameListBean.Game.ZoneInfo(zone_id = 12, en_name = "Europe")

        // The catalogue is read again: the parsed copy of the game has no zone picked.
        val stored = GameStore.instance.updateGameInAllList(GameListBean.Game(game_id = 9101, cn_name = "Zone keeper"), "test")

        assertEquals(12, stored?.selectedZoneInfo?.zone_id)
        val afterRestart = GameListBean.Game(game_id = 9101)
        // initSelectedZoneInfo must restore the pick for a bare object with the same id.
        afterRestart.initSelectedZoneInfo()
        assertEquals(12, afterRestart.selectedZoneInfo?.zone_id)
    }
}
