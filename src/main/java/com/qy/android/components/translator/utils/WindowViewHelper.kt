/*
 * Adds and removes views as overlay windows through translator.windowManager. show sizes the
 * window to the full real screen at the top-left corner, using TYPE_APPLICATION_OVERLAY on API 26+
 * and TYPE_PHONE earlier, and returns the same view for chaining. dismiss removes a view and
 * swallows any exception, such as when the view was never added.
 */
package com.qy.android.components.translator.utils

import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.qy.android.components.translator.translator

object WindowViewHelper {

    fun dismiss(view: View) {
        try {
            val windowManager = translator.windowManager
            windowManager.removeView(view)
        } catch (e: Exception) {
        }
    }

    @SuppressLint("RtlHardcoded")
    fun <T : View> show(view: T): T {
        // The screen size is read once here, so the window keeps these dimensions if the screen
        // later rotates.
        val size = QYTranslatorUtils.getScreenSize(translator.app)
        var (width, height) = size.x to size.y
        val windowManager = translator.windowManager
        val p = WindowManager.LayoutParams()
        p.type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else  WindowManager.LayoutParams.TYPE_PHONE
        p.format = PixelFormat.RGBA_8888
        p.width = width
        p.height = height
        p.gravity = Gravity.LEFT or Gravity.TOP
        p.x = 0
        p.y = 0
        // These flags let the window lie over the status bar area and extend beyond the screen
        // bounds.
        p.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        //允许窗口内容延伸到刘海屏区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        windowManager.addView(view, p)
        return view
    }

}
