/*
 * Shared helpers for the translator: screen and window measurement, dp conversion, overlay and
 * screen-capture permission checks and requests, bitmap downscaling, main-thread dispatch and
 * logging. Permission requests go through Activity.launchCatching, so their results come back
 * through the headless launcher fragment. mainHandler on the main looper serves both the delayed
 * overlay recheck and runOnMainThread. Each log message goes to translator.callback and, depending
 * on the debug flags, to a length-chunking routine.
 */
package com.qy.android.components.translator.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.WindowManager

import com.qy.android.components.translator.core.FloatTranslateService
import com.qy.android.components.translator.translator

object QYTranslatorUtils {

    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * dp 转 px
     * @param dp dp值
     */
    fun dp2px(context: Context, dp: Number): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5f rounds to the nearest pixel before truncation: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dp.toFloat() * scale + 0.5f).toInt()
    }

    /**
     * 获取屏幕大小
     * @return Point(宽，高)
     */
    fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // getRealSize includes areas used by system decorations such as the navigation bar.
        // getWindowSize below uses getSize, which excludes them.
        windowManager.defaultDisplay.getRealSize(point)
        return point
    }

    /**
     * 获取当前窗口的宽高
     */
    fun getWindowSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point
    }

    /**
     * 是否是屏幕捕获请求已经同意了
     */
    fun isCapturePermissionGranted(): Boolean {
        // This reads only the stored projection result and does not query the system, so it
        // reports granted only after that data has been saved.
        return FloatTranslateService.projectionResultData != null
    }

    /**
     * 横屏？
     */
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 是否已授权悬浮窗权限
     */
    fun isOverlayPermissionGranted(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * 更严格地判断悬浮窗是否授权，额外检查AppOps
     */
    fun isOverlayPermissionGrantedStrict(context: Context): Boolean {
        if (!isOverlayPermissionGranted(context)) return false
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                // unsafeCheckOpNoThrow is the API 29+ form of the same check that checkOpNoThrow
                // performs on older releases.
                appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.packageName)
            else
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.packageName)
        // MODE_IGNORED is accepted along with MODE_ALLOWED. Any other mode, such as MODE_ERRORED,
        // returns false.
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED
    }

    /**
     * 启动截屏授权界面
     */

    fun requestCapturePermission(activity: Activity, result: (resultCode: Int, data: Intent?) -> Unit) {
        val mediaProjectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The default-display config exists only from API 34, so the forceDefaultDisplay setting
        // has no effect on older devices.
        val intent = if (translator.config.forceDefaultDisplay && Build.VERSION.SDK_INT >= 34) {
            mediaProjectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
        } else {
            mediaProjectionManager.createScreenCaptureIntent()
        }
        activity.launchCatching(intent, result)
    }

    /**
     * 启动悬浮窗授权界面
     */

    fun requestOverlayPermission(activity: Activity, result: (granted: Boolean) -> Unit) {
        val packageUri = Uri.fromParts("package", activity.packageName, null)
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri)
        // The settings screen's result code and data are ignored, and the grant state is read
        // again from Settings.canDrawOverlays.
        activity.launchCatching(intent) { _, _ ->
            mainHandler.postDelayed(
                { result(isOverlayPermissionGranted(activity)) },
                500 //回到页面后延迟0.5s再检查授权
            )
        }
    }

    /**
     * 等比例缩放bitmap
     *
     * @param keepWhenSmaller 宽或者高都不大于限定的参数就不缩放了
     * @return pair.first bitmap    pair.second 缩放比例
     */
    @SuppressLint("UseKtx")
    fun resizeBitmap(src: Bitmap, maxWidth: Int, maxHeight: Int, keepWhenSmaller: Boolean = true): Pair<Bitmap, Float> {
        //比指定的小就不缩放了
        if (keepWhenSmaller && src.width <= maxWidth && src.height <= maxHeight) {
            // When returned unscaled, the pair holds the source bitmap itself with scale 1, not a
            // copy.
            return Pair(src, 1f)
        }
        val widthScale = maxWidth / src.width.toFloat()
        val heightScale = maxHeight / src.height.toFloat()
        // Taking the smaller ratio keeps the aspect ratio inside both limits. For example,
        // 2000x1000 into 1000x1000 gives ratios 0.5 and 1.0, so the scale is 0.5 and the result is
        // 1000x500. With keepWhenSmaller false, smaller bitmaps are enlarged.
        val scale = minOf(widthScale, heightScale)
        val distWidth = (src.width * scale).toInt()
        val distHeight = (src.height * scale).toInt()
        return Pair(Bitmap.createScaledBitmap(src, distWidth, distHeight, true), scale)
    }

    /**
     * 主线程里执行
     */
    fun runOnMainThread(delayMillis: Long = 0, action: Runnable) {
        // The action runs inline only when there is no delay and the caller is already on the main
        // thread. A positive delay is always posted, even from the main thread.
        if (delayMillis <= 0 && Thread.currentThread() == Looper.getMainLooper().thread) {
            action.run()
        } else {
            mainHandler.postDelayed(action, delayMillis)
        }
    }

    @JvmOverloads
    fun log(log: String, error: Throwable? = null, debug: Boolean = true) {
        fun sliceLog(msg: String, debug: Boolean) {
            //这里写系统打印，有需求就写吧
        }

        /**
         * 切割log
         */
        fun logImpl(msg: String, maxLength: Int, debug: Boolean) {

            if (msg.length <= maxLength) {
                sliceLog(msg, debug)
                return
            }
            // Each piece holds at most maxLength characters, so 7000 characters at 3000 become
            // 3000, 3000 and 1000.
            msg.chunked(maxLength).forEach { sliceLog(it, debug) }
        }

        val formattedError = error?.stackTraceToString()
        // With no error the message still ends in a newline.
        val msg = "${log}\n${formattedError ?: ""}"
        // The callback receives every message, whatever the debug flags say.
        translator.callback?.onLog(debug, "QYTranslator==>${msg}")
        // Debug messages pass on only when config.debug is on, while non-debug messages always do.
        if (debug&&translator.config.debug) {
            logImpl(msg, 3000, true)
        } else if (!debug) {
            logImpl(msg, 3000, false)
        }
    }

}
