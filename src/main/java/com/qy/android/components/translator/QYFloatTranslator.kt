/*
 * Runs the floating translator as one process-wide instance. init stores the Application, config
 * and callback, and looks up the WindowManager. After init, show records the translation mode and
 * OCR order, then passes the permission state to the callback. The callback's continuation starts
 * the translation service. dismiss and showOrHideEntranceButton talk to the running service only
 * through package-scoped broadcasts, and internal code fans status events out to registered
 * listeners.
 */
package com.qy.android.components.translator

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.ViewConfiguration
import android.view.WindowManager
import com.qy.android.components.translator.core.FloatTranslateService
import com.qy.android.components.translator.listener.FloatTranslateStatusListener
import com.qy.android.components.translator.listener.FloatTranslatorCallback
import com.qy.android.components.translator.utils.QYTranslatorUtils.isCapturePermissionGranted
import com.qy.android.components.translator.utils.QYTranslatorUtils.isOverlayPermissionGranted
import com.qy.android.components.translator.utils.QYTranslatorUtils.log
import android.app.Activity

/**
 * Top-level shortcut so callers reach the singleton without naming the companion.
 */
val translator: QYFloatTranslator
    get() = QYFloatTranslator.instance

class QYFloatTranslator internal constructor() {
    enum class FullscreenTransType {
        Bitmap,
        Text
    }

    companion object {
        @JvmStatic
        private val sInstance by lazy {
            QYFloatTranslator()
        }

        @JvmStatic
        val instance: QYFloatTranslator
            get() = sInstance

        /**
         * Allowed OCR codes; LinkedHashSet keeps insertion order, so the default order is kr, jp,
         * en, zh.
         */
        private val defaultOCRSort = linkedSetOf("kr", "jp", "en", "zh")
    }

    internal lateinit var app: Application
        private set
    /**
     * Becomes true once init has assigned app; show and dismiss return early while it is false.
     */
    val initialized get() = this::app.isInitialized
    /**
     * Registration skips duplicates, so each listener gets one call per notified event.
     */
    private val floatTranslateStatusListeners = mutableListOf<FloatTranslateStatusListener>()
    /**
     * Assigned only in show, from the passed activity, so it is unset until show has run.
     */
    internal lateinit var viewConfiguration: ViewConfiguration
        private set
    internal var callback: FloatTranslatorCallback? = null
        private set
    internal lateinit var windowManager: WindowManager
        private set
    var config: FloatTranslateConfig = FloatTranslateConfig()
        private set
    var fullscreenTransType: FullscreenTransType = FullscreenTransType.Bitmap
        private set
    /**
     * When show gets null, this points at the same default set object, not a copy.
     */
    internal var ocrSort: LinkedHashSet<String> = defaultOCRSort
        private set
    var running: Boolean = false
        private set

    /**
     * From API 26 a background-started service must go through startForegroundService, and Android
     * then expects it to enter the foreground promptly.
     */
    private fun startTranslateService() {
        val intent = Intent(app, FloatTranslateService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.startForegroundService(intent)
        } else {
            app.startService(intent)
        }
    }

    fun dismiss() {
        if (!initialized) {
            log("!!! Please call init() method first.")
            return
        }

        running = false
        // setPackage limits delivery to receivers in this app.
        val intent = Intent("com.qy.android.components.translator.action.CLOSE").setPackage(app.packageName)
        app.sendBroadcast(intent)
    }

    /**
     * Calling again replaces app, config and callback; it does not touch running or the listeners.
     */
    fun init(
        app: Application,
        config: FloatTranslateConfig,
        callback: FloatTranslatorCallback
    ) {
        this.app = app
        this.config = config
        this.callback = callback
        windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    internal fun notifyFloatTranslateRotateListeners() {
        for (listener in floatTranslateStatusListeners) {
            listener.onFloatTranslateBallRotate()
        }
    }

    internal fun notifyFloatTranslateStatusListeners(isShow: Boolean) {
        for (listener in floatTranslateStatusListeners) {
            listener.onFloatTranslateBallStatus(isShow)
        }
    }

    fun onCapturePermissionGranted(resultCode: Int, resultData: Intent) {
        // Any result other than RESULT_OK is dropped silently, so the media projection is not set
        // up.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        FloatTranslateService.initMediaProjection(resultCode, resultData)
    }

    fun registerFloatTranslateStatusListener(listener: FloatTranslateStatusListener) {
        if (!floatTranslateStatusListeners.contains(listener)) {
            floatTranslateStatusListeners.add(listener)
        }
    }

    fun show(
        activity: Activity,
        fullscreenTransType: FullscreenTransType,
        ocrSort: LinkedHashSet<String>?
    ) {
        if (!initialized) {
            log("!!! Please call init() method first.")
            return
        }

        this.fullscreenTransType = fullscreenTransType
        if (ocrSort != null) {
            // An invalid code is only logged here and does not stop the call.
            if (!defaultOCRSort.containsAll(ocrSort)) {
                log("!!! OCR sort contains invalid value, ocrSort: $ocrSort, allowed: $defaultOCRSort")
            }
        }
        //如果ocrSort参数不为空但是存在无效值，也以ocrSort为准
        this.ocrSort = ocrSort ?: defaultOCRSort

        viewConfiguration = ViewConfiguration.get(activity)

        val isOverlayGranted = isOverlayPermissionGranted(activity)
        val isCaptureGranted = isCapturePermissionGranted()
        // With no callback set, nothing follows: running stays false and the service is not
        // started. The continuation checks both permissions again at the time it runs, because the
        // user may have changed them after the first check.
        callback?.onCheckPermission(activity, isOverlayGranted, isCaptureGranted){
            if (isOverlayPermissionGranted(translator.app) && isCapturePermissionGranted()) {
                running = true
                startTranslateService()
            } else {
                log("!!! Overlay or capture permission not granted actually.")
            }
        }
    }

    /**
     * This reads app directly, so init must have run first; the flag travels as the boolean extra
     * "visible".
     */
    fun showOrHideEntranceButton(visible: Boolean) {
        val intent =
            Intent("com.qy.android.components.translator.action.CHANGE_ENTRANCE_BTN_VISIBILITY").putExtra(
                "visible",
                visible
            ).setPackage(app.packageName)
        app.sendBroadcast(intent)
    }

    fun unregisterFloatTranslateStatusListener(listener: FloatTranslateStatusListener) {
        floatTranslateStatusListeners.remove(listener)
    }
}
