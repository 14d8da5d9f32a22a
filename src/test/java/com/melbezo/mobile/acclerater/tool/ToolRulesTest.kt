/*
 * Unit checks of small rules in the tool package: GameStore's pinned ids, the config-driven
 * top-game order, string and time extension helpers, and how loading dialogs from AdNavigator and
 * QyNetUtilsTool close. The dialog tests idle the main looper before asserting, so posted show and
 * dismiss work has run.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.os.Looper
import com.melbezo.mobile.acclerater.model.GameListBean
import com.qy.net.requester.QyNetUtilsTool
import java.util.TimeZone
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ToolRulesTest {

    @Test
    fun pinnedGamesMoveToTheFrontOnceAndUnpinRemovesThem() {
        val store = GameStore.instance
        // Each pin moves the id to the front: 3 gives [3], 5 gives [5, 3], and 3 again gives [3,
        // 5] with no duplicate.
        store.updateTopRecord(3, false)
        store.updateTopRecord(5, false)
        store.updateTopRecord(3, false)
        assertEquals(listOf(3, 5), store.getTopRecordIds())
        // true unpins: 5 is removed, the null id then changes nothing, and [3] remains.
        store.updateTopRecord(5, true)
        store.updateTopRecord(null, false)
        assertEquals(listOf(3), store.getTopRecordIds())
    }

    @Test
    fun configuredTopGamesComeFirstInConfigOrderOthersKeepTheirOrder() {
        // Feeds a client-config reply straight into the callback, making 30 and 10 the default
        // boost list.
        ClientConfigCallback {}.onSuccess("""{"config_params":[{"params_key":"default_support_boost_list","params_value":"30,10"}]}""", null)
        val games = arrayListOf(10, 20, 30, 40).map { GameListBean.Game(game_id = it) }
        // Listed ids come first in config order (30, 10); the rest keep their own order (20, 40).
        val sorted = AppServiceManager.sortGamesByTopIds(ArrayList(games))
        assertEquals(listOf(30, 10, 20, 40), sorted.map { it.game_id })
        // games[2] is id 30, which is on the list; games[1] is 20, which is not.
        assertTrue(AppServiceManager.isDefaultBoostGame(games[2]))
        assertFalse(AppServiceManager.isDefaultBoostGame(games[1]))
    }

    @Test
    fun textAndTimeHelpers() {
        // The limit counts the CJK character as 2: a(1) + b(1) + 中(2) = 4, and 文 would reach 6. So
        // it is cut, with "..." added only when asked.
        assertEquals("ab中", "ab中文".truncateString(4, false))
        assertEquals("ab中...", "ab中文".truncateString(4, true))
        // Text already within the limit gets no ellipsis.
        assertEquals("abc", "abc".truncateString(3, true))
        // Spaces, tabs and newlines go at both ends; the inner space stays.
        assertEquals("a b", " \ta b\n".trimWhitespace())
        // Non-numeric text gives null instead of throwing.
        assertNull("12a".stringToInteger())
        assertEquals(12, "12".stringToInteger())
        val zone = TimeZone.getDefault()
        // The default zone is set to UTC so the formatted text does not depend on the machine, and
        // finally restores it for other tests.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            assertEquals("2021-01-02 03:04", 1609556640000L.formatMillis("yyyy-MM-dd HH:mm"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aLoadingDialogShownAndClosedFromABackgroundThreadIsClosed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both calls run off the main thread, and join waits for them before the looper runs.
        thread {
            AdNavigator.showLoadingDialog(activity = activity)
            AdNavigator.dismissLoadingDialog()
        }.join()
        shadowOf(Looper.getMainLooper()).idle()
        // At least one dialog was shown, and none is still showing.
        assertTrue(ShadowDialog.getShownDialogs().isNotEmpty())
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }

    @Test
    fun aLoadingDialogShownTwiceOnOneScreenClosesWithOneDismiss() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        QyNetUtilsTool.getInstance().showLoadingDialog(activity)
        QyNetUtilsTool.getInstance().showLoadingDialog(activity)
        QyNetUtilsTool.getInstance().dismissLoadingDialog()
        shadowOf(Looper.getMainLooper()).idle()
        // Two show calls create two dialogs, and the single dismiss closes both.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }
}
