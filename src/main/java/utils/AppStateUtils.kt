/*
 * Reads the current activity from the app's global model and reports multi-window mode; with no
 * activity it gives false.
 */
package utils

import com.melbezo.mobile.acclerater.App

object AppStateUtils {
    /** The game shares the screen (split screen or a free window), so its orientation says nothing about the device's. */
    fun isSpecialState(): Boolean = App.instance.globalModel.mCurrentActivity?.isInMultiWindowMode == true
}
