/*
 * Holds the MediaProjectionManager that ShowScreenshotActivity stores before it asks for screen
 * capture permission.
 */
package com.elderix.floatTranslation.core

import android.media.projection.MediaProjectionManager

object MediaProjectionHelper {
    var MEDIA_PROJECTION_MANAGER: MediaProjectionManager? = null

    fun getManager(): MediaProjectionManager? {
        return MEDIA_PROJECTION_MANAGER
    }
}
