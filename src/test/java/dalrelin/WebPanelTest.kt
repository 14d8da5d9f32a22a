package dalrelin

import android.app.Activity
import android.os.Looper
import app.ui.binding.WebToolBallBinding
import app.ui.binding.DalreLinToolBinding
import com.petterp.floatingx.FloatingX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The web panel: the game's ball opens its page in a floating panel with the page bridge; closing removes both floats. */
@RunWith(RobolectricTestRunner::class)
class WebPanelTest {
    @Test
    fun theBallOpensTheGamesPageInAFloatingPanelWithItsBridge() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = "https://h5.example/game/7"
        val helper = DalreLinToolHelper.instance
        helper.showFloat(activity, 7, "", url, 600, 800, isLandscapeGame = false, isLimitScreenOrientation = false)
        shadowOf(Looper.getMainLooper()).idle()

        WebToolBallBinding.bind(FloatingX.controlOrNull("float_web_tool_float_ball_7$url")!!.view!!).ballIv.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = DalreLinToolBinding.bind(FloatingX.controlOrNull("float_web_tool_float_web_7$url")!!.view!!)
        assertEquals(url, shadowOf(panel.webView).lastLoadedUrl)
        assertNotNull(shadowOf(panel.webView).getJavascriptInterface("WebViewJavascriptBridge"))

        helper.closeFloatWindows(7, url)
        assertFalse(helper.isFloatShowing(7, url))
    }

    @Test
    fun aPanelOpenedWithoutASizeIsNotEmpty() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = "https://h5.example/game/8"
        DalreLinToolHelper.instance.showFloat(activity, 8, "", url, isLandscapeGame = false, isLimitScreenOrientation = false)
        shadowOf(Looper.getMainLooper()).idle()

        WebToolBallBinding.bind(FloatingX.controlOrNull("float_web_tool_float_ball_8$url")!!.view!!).ballIv.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = DalreLinToolBinding.bind(FloatingX.controlOrNull("float_web_tool_float_web_8$url")!!.view!!)
        assertTrue(panel.contentLayout.width > 0 && panel.contentLayout.height > 0)
        DalreLinToolHelper.instance.closeFloatWindows(8, url)
    }
}
