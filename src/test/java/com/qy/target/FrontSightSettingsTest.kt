/*
 * Checks the crosshair feature. FrontSightSetActivity saves the chosen icon, color and size under
 * keys suffixed with the game id, and FrontSightHelper draws one overlay per game from those
 * values. saveSettings clicks options by index in the three option rows and then saves, which must
 * finish the activity with RESULT_OK. The helper is a shared singleton, so tearDown closes every
 * crosshair after each test.
 */
package com.qy.target

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.qy.target.activity.FrontSightSetActivity
import com.qy.target.base.PreConstants
import com.qy.target.util.PreUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FrontSightSettingsTest {

    @After
    fun tearDown() = FrontSightHelper.getInstance().closeAll()

    private fun saveSettings(gameId: Int, iconIndex: Int, colorIndex: Int, sizeIndex: Int) {
        val controller = Robolectric.buildActivity(
            FrontSightSetActivity::class.java,
            Intent().putExtra("gameId", gameId)
        ).setup()
        val act = controller.get()
        // The first child of each row is the group holding the options, so getChildAt(index) on it
        // picks one option.
        fun row(id: Int) = (act.findViewById<ViewGroup>(id).getChildAt(0) as ViewGroup)
        row(R.id.crb_icon).getChildAt(iconIndex).performClick()
        row(R.id.crb_color).getChildAt(colorIndex).performClick()
        row(R.id.crb_size).getChildAt(sizeIndex).performClick()
        act.findViewById<android.view.View>(R.id.save_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertTrue(act.isFinishing)
    }

    @Test
    fun settingsAreSavedForTheirOwnGameOnly() {
        saveSettings(gameId = 7, iconIndex = 2, colorIndex = 1, sizeIndex = 2)
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        // Icon option 2 saves as 3: the stored icon number is one more than the option index.
        assertEquals(3, PreUtils.getInt(ctx, PreConstants.POSITION_IMG + 7, 1))
        assertEquals(Color.RED, PreUtils.getInt(ctx, PreConstants.POSITION_COLOR + 7, Color.WHITE))
        // Size option 2 saves 120 for game 7.
        assertEquals(120f, PreUtils.getFloat(ctx, PreConstants.POSITION_SIZE + 7, 40f))
        // No key for game 8 is in the preferences file, so the save touched only game 7's keys.
        assertFalse(ctx.getSharedPreferences(PreUtils.CONFIG_FILE_NAME, 0).contains(PreConstants.POSITION_IMG + 8))
    }

    @Test
    fun crosshairIsShownWithTheSizeSavedForItsGameAndNeedsOverlayPermission() {
        saveSettings(gameId = 7, iconIndex = 0, colorIndex = 0, sizeIndex = 2)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = FrontSightHelper.getInstance()

        // Without overlay permission, show draws nothing for the game.
        ShadowSettings.setCanDrawOverlays(false)
        helper.show(activity, 7)
        assertFalse(helper.isShowing(7))

        ShadowSettings.setCanDrawOverlays(true)
        helper.show(activity, 7)
        helper.show(activity, 8)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(helper.isShowing(7) && helper.isShowing(8))
        // Finds the crosshair images among every window held by Robolectric's window manager.
        val views = (org.robolectric.shadow.api.Shadow.extract<Any>(activity.windowManager) as org.robolectric.shadows.ShadowWindowManagerImpl).views
            .mapNotNull { it.findViewById<ImageView>(R.id.iv_target) }
        val sizes = views.map { it.layoutParams.width }.sorted()
        // Sorted widths: 40 for game 8, which has no saved size, and the saved 120 for game 7.
        assertEquals(listOf(40, 120), sizes)

        // hide works per game: hiding 7 leaves 8 on screen.
        helper.hide(7)
        assertFalse(helper.isShowing(7))
        assertTrue(helper.isShowing(8))
    }
}
