/*
 * Callback for receiving captured screen bitmaps and device configuration changes.
 */
package screenrecord

import android.content.res.Configuration
import android.graphics.Bitmap

/**
 * 用于监听屏幕截图后的返回图
 */
interface ScreenCaptureListener {
    fun onBitmapCaptured(image: Bitmap)

    fun onConfigurationChanged(newConfig: Configuration)
}
