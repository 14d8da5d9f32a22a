/*
 * Holds every value onWebCloseClick needs, so the page's close request becomes one call with no
 * arguments.
 */
package dalrelin

import android.app.Activity

/** The page asked to close the native panel: it hides and the ball comes back. */
class JsBridgeCallback(
    private val gameId: Int,
    private val targetWebUrl: String,
    private val helper: DalreLinToolHelper,
    private val activity: Activity,
    private val ballIconUrl: String,
    private val widthPx: Int,
    private val heightPx: Int,
    private val isLandscapeGame: Boolean,
    private val isLimitScreenOrientation: Boolean
) : () -> Unit {
    override fun invoke() {
        // runOnUiThread runs the block at once on the UI thread or posts it there, so the close
        // work only touches views on that thread.
        activity.runOnUiThread {
            DalreLinToolHelper.onWebCloseClick(
                gameId, targetWebUrl, helper, activity, ballIconUrl, widthPx, heightPx,
                isLandscapeGame, isLimitScreenOrientation, activity.window.decorView
            )
        }
    }
}
