/*
 * Writes one log line per window event, with the game id and URL, so the events of several panels
 * can be told apart.
 */
package dalrelin

import floatwindow.FloatWindowListener
import logging.AppLogger

/** Logs the web panel's window life cycle for this game and URL. */
class FloatWindowCallback(private val gameId: Int, private val targetWebUrl: String) : FloatWindowListener {
    override fun onShow() = AppLogger.log("DalreLinToolFloatHelper-->web shown-->gameId: $gameId targetWebUrl: $targetWebUrl")
    override fun onHide() = AppLogger.log("DalreLinToolFloatHelper-->web hidden-->gameId: $gameId targetWebUrl: $targetWebUrl")
    /**
     * FloatManager.Control.cancel calls this after removing the window.
     */
    override fun onDismiss() = AppLogger.log("DalreLinToolFloatHelper-->web closed-->gameId: $gameId targetWebUrl: $targetWebUrl")
}
