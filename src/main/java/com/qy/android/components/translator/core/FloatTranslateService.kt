/*
 * Runs a foreground service that keeps a system-wide floating entrance button on screen and hands
 * screen capture and text recognition work to a FloatTranslateHelper. onCreate goes through
 * ordered steps: register the broadcast receiver, post the foreground notification, check overlay
 * and capture permissions, show the button, init media projection, then preload recognizers; a
 * throw or a missing permission calls translator.dismiss() and stops there. Holding the button
 * still during a drag triggers one drag translation after the host's pre-check. A configuration
 * change tears down the button and overlay windows and rebuilds the button 500 ms later unless the
 * service has stopped.
 */
package com.qy.android.components.translator.core

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.FxScopeType
import com.qy.android.components.translator.translator
import com.qy.android.components.translator.listener.FloatTranslatorCallback
import com.qy.android.components.translator.utils.QYTranslatorUtils
import com.petterp.floatingx.FloatingX
import com.petterp.floatingx.assist.helper.FxAppHelper
import com.petterp.floatingx.listener.IFxTouchListener
import com.petterp.floatingx.listener.control.IFxAppControl
import android.widget.FrameLayout

class FloatTranslateService : Service() {
    /** 悬浮按钮控制器 */
    private var entranceButtonControl: IFxAppControl? = null

    /** 是否<b>正在拖动剪切屏幕区域翻译</b>*/
    internal var dragIng = false

    /**
     * Set in onDestroy so that the delayed rebuild posted by onConfigurationChanged does nothing
     * once the service is gone.
     */
    private var serviceStopped = false

    /**
     * Created at the start of onCreate; every use is null-safe, so a call made before then is
     * skipped.
     */
    private var translateHelper: FloatTranslateHelper? = null

    /**
     * Registered in onCreate and handles the two actions defined in the companion object.
     */
    private val receiver = FloatTranslateServiceReceiver()

    /**
     * 关闭手动翻译悬浮按钮
     */
    private fun closeEntranceButton() = kotlin.runCatching {
        // Failures in cancel are logged, not thrown; nulling the control makes the next
        // showEntranceButton build a new button instead of only re-showing the old one.
        entranceButtonControl?.cancel()
        entranceButtonControl = null
    }.onFailure {
        QYTranslatorUtils.log("FloatTranslateService.closeEntranceButton, failed", it, false)
    }

    /**
    显示或隐藏手动翻译悬浮按钮
     */
    fun showOrHideEntranceButton(visible: Boolean) {
        // Does nothing when the button has not been built or has been closed.
        entranceButtonControl?.run {
            if (visible) {
                this.show()
            } else {
                hide()
            }
        }
    }

    /**
     * 展示手动翻译悬浮按钮
     */
    private fun showEntranceButton() {

        // Only the first call, or a call after closeEntranceButton, builds a new floating view;
        // otherwise the existing one is shown again.
        if (entranceButtonControl != null) {
            entranceButtonControl?.show()
            return
        }
        // Movement smaller than this many pixels on both axes counts as holding still during a
        // drag.
        val touchSlop = translator.viewConfiguration.scaledTouchSlop

        // System scope needs the overlay permission checked in onCreate; the button is 30 dp wide,
        // wraps its height, sits at right-center and does not snap to edges.
        val builder = FxAppHelper.builder()
            .setContext(translator.app)
            .setTag(TAG_ENTRANCE_BTN)
            .setScopeType(FxScopeType.SYSTEM)
            .setDisplayMode(FxDisplayMode.Normal)
            .setEnableEdgeAdsorption(false)
            .setEnableTouch(true)
            .setManagerParams(FrameLayout.LayoutParams(QYTranslatorUtils.dp2px(translator.app, 30), FrameLayout.LayoutParams.WRAP_CONTENT))
            .setGravity(FxGravity.RIGHT_OR_CENTER)
            .apply {
                // A custom view is inflated only when the host supplies a layout id; the host
                // receives the view plus a lambda that starts screenshot translation.
                translator.callback?.onGetFloatEntranceBtnLayoutId()?.let { layoutId ->
                    val view =
                        LayoutInflater.from(translator.app).inflate(layoutId, null)
                    translator.callback?.onFloatEntranceBtnCreated(view) {
                        translateHelper?.startScreenshotTranslate()
                    }
                    setLayoutView(view)
                }
            }.setTouchListener(object : IFxTouchListener {
                // lastX and lastY hold the anchor point of the current hold; 0 means no anchor, so
                // the next event sets it.
                private var lastX: Float = 0f
                private var lastY: Float = 0f
                private var triggered: Boolean = false
                // Milliseconds the button must stay within touchSlop of the anchor before a drag
                // translation fires.
                private val notMoveInterval = 200

                private var timing = false
                private var lastDragIngTime: Long = 0

                // 拖动中按钮停留不动超过 notMoveInterval 毫秒后，触发一次区域翻译
                override fun onDragIng(event: MotionEvent, x: Float, y: Float) {
                    // Only the first drag event of a gesture sets dragIng and notifies the host;
                    // onUp clears it.
                    if (!dragIng) {
                        dragIng = true
                        entranceButtonControl?.view?.let {
                            translator.callback?.onDragTranslateStart(it)
                        }
                    }
                    val currentTime = System.currentTimeMillis()

                    if (lastX == 0f) {
                        lastX = x
                    }
                    if (lastY == 0f) {
                        lastY = y
                    }
                    val dx = Math.abs(lastX - x)
                    val dy = Math.abs(lastY - y)
                    // Moving past touchSlop drops the anchor, the timer and the trigger, so the
                    // hold starts over; e.g. with touchSlop 8 and anchor x 100, an event at x 109
                    // resets, while x 105 keeps timing.
                    if (dx >= touchSlop || dy >= touchSlop) {
                        lastX = 0f
                        lastY = 0f
                        timing = false
                        triggered = false
                        return
                    }

                    // The timer starts on the first still event after an anchor is set.
                    if (!timing) {
                        lastDragIngTime = System.currentTimeMillis()
                        timing = true
                    }
                    // Example: timing began at 1000 ms and this event is at 1150 ms, so diff 150
                    // is under 200 and it waits; an event at 1210 ms passes.
                    val diff: Long = (currentTime - lastDragIngTime)
                    if (diff < notMoveInterval) {
                        return
                    }

                    // One hold fires once; only moving past touchSlop clears triggered for the
                    // next hold.
                    if (triggered) {
                        return
                    }
                    triggered = true

                    // Queued recognition work from an earlier trigger is dropped before the new
                    // request.
                    translateHelper?.clearPendingOCRTasks()
                    // The pre-check yields a message to show as a toast, or null to translate at
                    // the drag point relative to the button view.
                    translator.callback?.onTranslatePreCheck {
                        if (it != null) {
                            translator.callback?.onShowToast(it)
                        } else {
                            entranceButtonControl?.view?.let { view ->
                                translateHelper?.dragTranslate(x, y, view)
                            }
                        }
                    }
                }

                override fun onDown() {
                }

                // Ends the drag state set in onDragIng and tells the host, using the button view
                // if it still exists.
                override fun onUp() {
                    dragIng = false
                    entranceButtonControl?.view?.let {
                        translator.callback?.onDragTranslateEnd(it)
                    }
                }
            })
        val floating = builder.build()
        // The returned control is what show, hide and cancel act on elsewhere in this class.
        entranceButtonControl = FloatingX.install(floating)
        entranceButtonControl?.show()
        // Status listeners hear that the translator is on 500 ms after the button is shown.
        QYTranslatorUtils.runOnMainThread(500) {
            translator.notifyFloatTranslateStatusListeners(true)
        }
    }

    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    /**
     * Everything laid out for the old screen is removed: button, drag overlay, recognition results
     * and window views, and the virtual display is resized for the new screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        closeEntranceButton()
        DragTranslateHelper.close()
        translateHelper?.clearOCRResult()
        translateHelper?.clearAllWindowViews()
        translateHelper?.resizeVirtualDisplay()
        translator.notifyFloatTranslateRotateListeners()
        QYTranslatorUtils.runOnMainThread(500) {
            // Skips the rebuild if onDestroy ran during the 500 ms delay.
            if (serviceStopped) {
                return@runOnMainThread
            }
            try {
                showEntranceButton()
            } catch (throwable: Throwable) {
                QYTranslatorUtils.log(
                    "FloatTranslateService.onConfigurationChanged, failed to show entrance button",
                    throwable,
                    false
                )
                // A failed rebuild dismisses the whole translator rather than leaving it without a
                // button.
                translator.dismiss()
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate() {
        super.onCreate()
        // Created first so that later steps and onDestroy can reach it.
        translateHelper = FloatTranslateHelper(this)

        registerReceiver()
        // The notification is posted before the permission checks, so the service is in the
        // foreground even when it then dismisses itself.
        try {
            showNotification()
        } catch (e: Throwable) {
            QYTranslatorUtils.log(
                "FloatTranslateService.onCreate, failed to show float translator foreground notification",
                e,
                false
            )
            translator.dismiss()
            return
        }

        try {
            // Both overlay and capture permission are required; missing either one logs and
            // dismisses.
            if (!QYTranslatorUtils.isOverlayPermissionGranted(applicationContext)
                || !QYTranslatorUtils.isCapturePermissionGranted()
            ) {
                QYTranslatorUtils.log(
                    "FloatTranslateService.onCreate, not grant all permissions",
                    null,
                    false
                )
                translator.dismiss()
                return
            }
        } catch (e: Throwable) {
            QYTranslatorUtils.log(
                "FloatTranslateService.onCreate, failed to check permissions",
                e,
                false
            )
            translator.dismiss()
            return
        }

        try {
            showEntranceButton()
        } catch (e: Throwable) {
            QYTranslatorUtils.log(
                "FloatTranslateService.onCreate, failed to show entrance button",
                e,
                false
            )
            translator.dismiss()
            return
        }

        // Runs only after the button is up; each step here is reached only if all earlier ones
        // succeeded.
        try {
            translateHelper?.initMediaProjection()
        } catch (e: Throwable) {
            QYTranslatorUtils.log(
                "FloatTranslateService.onCreate, failed to init media projection",
                e,
                false
            )
            translator.dismiss()
            return
        }

        // Recognizers are preloaded last, after every step that can dismiss the translator.
        translateHelper?.preloadTextRecognizers()
    }

    override fun onDestroy() {
        // Set first so a pending rebuild from onConfigurationChanged is skipped.
        serviceStopped = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        // Clears the stored projection result, so a later service start needs a new
        // initMediaProjection call.
        projectionResultCode = 0
        projectionResultData = null
        translateHelper?.onDestroy()
        closeEntranceButton()
        DragTranslateHelper.close()
        translateHelper?.clearOCRResult()
        // Status listeners hear that the translator is off.
        translator.notifyFloatTranslateStatusListeners(false)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_CHANGE_ENTRANCE_BTN_VISIBILITY)
        intentFilter.addAction(ACTION_CLOSE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(
                receiver,
                intentFilter
            )
        }
    }

    private fun showNotification() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notification: Notification
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(
                this,
                translator.config.notificationChannelId
            )
        } else {
            Notification.Builder(this)
        }
        notification = builder
            .setSmallIcon(translator.config.notificationIconResId)
            .setContentTitle(translator.config.notificationTitle)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setLocalOnly(true) // 仅限本地显示
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel is created before startForeground so the
            // notification has a channel to post on.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    translator.config.notificationChannelId,
                    translator.config.notificationChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
            // 2358 is the notification id passed to startForeground.
            startForeground(
                2358,
                notification
            )
        } else {
            startForeground(
                2358,
                notification
            )
        }

    }

    inner class FloatTranslateServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action?.also {
                when (it) {
                    ACTION_CHANGE_ENTRANCE_BTN_VISIBILITY -> {
                        // A missing extra reads as false, which hides the button.
                        val visible = intent.getBooleanExtra(EXTRA_VISIBLE, false)
                        showOrHideEntranceButton(visible)
                    }

                    ACTION_CLOSE -> {
                        // Stopping the service leads to onDestroy, which does the cleanup.
                        stopSelf()
                    }
                }
            }
        }
    }

    companion object {
        private const val ACTION_PREFIX = "com.qy.android.components.translator.action"

        /**
         * 改变入口按钮可见性
         */
        const val ACTION_CHANGE_ENTRANCE_BTN_VISIBILITY =
            "$ACTION_PREFIX.CHANGE_ENTRANCE_BTN_VISIBILITY"
        const val EXTRA_VISIBLE = "visible"

        /**
         * 关闭悬浮翻译服务
         */
        const val ACTION_CLOSE = "$ACTION_PREFIX.CLOSE"

        private const val TAG_ENTRANCE_BTN = "TAG_ENTRANCE_BTN"


        /**
         * Stored by initMediaProjection and reset in onDestroy; internal, so visible across the
         * module.
         */
        internal var projectionResultCode: Int = 0
        internal var projectionResultData: Intent? = null

        /**
         * Only stores the projection result; nothing is started until the service's helper calls
         * initMediaProjection in onCreate.
         */
        fun initMediaProjection(resultCode: Int, resultData: Intent) {
            projectionResultCode = resultCode
            projectionResultData = resultData
        }
    }
}
