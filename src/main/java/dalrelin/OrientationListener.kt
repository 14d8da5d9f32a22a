/*
 * Hides a game's floating web panel when the screen orientation changes and leaves the ball alone.
 * Each callback is moved to the UI thread before FloatManager is touched. With special state on or
 * no orientation limit, every change hides the panel. Otherwise only a change away from the game's
 * orientation does.
 */
package dalrelin

import com.melbezo.mobile.acclerater.tool.LandscapeCheckTimer.LandscapeListener
import floating.FloatManager
import utils.AppStateUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils

class OrientationListener(
    private val isLimitScreenOrientation: Boolean,
    private val gameId: Int,
    private val targetWebUrl: String,
    private val isLandscapeGame: Boolean
) : LandscapeListener {
    override fun onLandscapeChanged(isLandscape: Boolean) {
        ThreadUtils.runOnUiThread {
            if (AppStateUtils.isSpecialState() || !isLimitScreenOrientation) {
                FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                    ?.hide()
            } else {
                // Example: a portrait game receiving isLandscape true hides the panel. This
                // listener never shows it again, even when the screen returns to portrait.
                if (isLandscapeGame) {
                    if (!isLandscape) {
                        FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                            ?.hide()
                    }
                } else {
                    if (isLandscape) {
                        FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                            ?.hide()
                    }
                }
            }
        }
    }
}
