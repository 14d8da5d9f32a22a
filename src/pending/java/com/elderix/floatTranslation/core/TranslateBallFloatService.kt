/*
 * Keeps a draggable floating button on screen as a foreground service and routes its gestures and
 * local broadcasts to a screenshot-translation helper. onCreate creates the helper and registers
 * one receiver for five actions. onStartCommand posts an ongoing notification, shows the button
 * and prepares the image reader. Holding the button still while dragging runs a host pre-check and
 * then a drag translation, and lifting the finger ends it. The helper sits in a companion field
 * shared with the receiver; the close action nulls it and sets hasStoppedServer, which cancels a
 * pending re-show after rotation.
 */
package com.elderix.floatTranslation.core

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

import androidx.core.app.NotificationCompat

import com.elderix.floatTranslation.QyFloatTranslate
import com.elderix.floatTranslation.floatingx.FloatingX
import com.elderix.floatTranslation.floatingx.assist.FxDisplayMode
import com.elderix.floatTranslation.floatingx.assist.FxGravity
import com.elderix.floatTranslation.floatingx.assist.FxScopeType
import com.elderix.floatTranslation.floatingx.assist.helper.FxAppHelper
import com.elderix.floatTranslation.floatingx.listener.IFxTouchListener
import com.elderix.floatTranslation.floatingx.view.IFxInternalHelper
import com.elderix.floatTranslation.tools.QyFloatToolUtils

import kotlin.math.abs

class TranslateBallFloatService : Service() {
    var floatEntranceBtnV: View? = null
    /**
     * Sizes from resources display metrics, read in getScreenWH; the screenshot sizes below come
     * from the display's real metrics instead, so the two pairs can differ.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    /**
     * Filled by getScreenWH and passed to the host's drag callback together with the screenshot
     * size.
     */
    var mStatusBarHeight = 0

    var mScreenshotWidth = 0 // 截屏宽度

    var mScreenshotHeight = 0 // 截屏高度

    private var mNotificationManager: NotificationManager? = null
    /**
     * Set only by the close broadcast; the delayed re-show in onConfigurationChanged checks it so
     * the button is not rebuilt after the service was told to stop.
     */
    private var hasStoppedServer = false

    /**
     * Last error shown as a toast. Cleared on every touch down, so a given message is toasted at
     * most once per gesture.
     */
    private var cacheErrorMsg = ""

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * On rotation the button is cancelled, attached views cleared and the virtual display resized
     * before listeners hear of it. One second later the button is shown with reset=false, which
     * forces the screen sizes to be read again for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->onConfigurationChanged")
        //横竖屏切换执行如下操作
        closeFloatEntranceButton()
        QyFloatTranslate.curInstance()?.clearAllWindowAttachedView()
        screenShotTranslate?.resizeVirtualDisplay()
        QyFloatTranslate.curInstance()?.notifyFloatTranslateRotateListeners()
        QyFloatToolUtils.instance.delayExecute(1000) {
            if (hasStoppedServer) {
                return@delayExecute
            }
            showFloatEntranceButton(false)
        }
    }

    override fun onCreate() {
        QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->onCreate")
        super.onCreate()
        screenShotTranslate = TranslateBallScreenShot(this)
        translateFloatServiceReceiver = TranslateFloatServiceReceiver()

        // Each filter is registered with the same receiver instance, so the single
        // unregisterReceiver in onDestroy removes them all. On API 33+ RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts out.
        val intentFilters = arrayOf(
            IntentFilter(ScreenPermissionResultEvent),
            IntentFilter(CloseTranslateFloatEvent),
            IntentFilter(DragEndTranslateEvent),
            IntentFilter(StartRealtimeTranslateEvent),
            IntentFilter(StopRealtimeTranslateEvent)
        )
        for (intentFilter in intentFilters) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                    translateFloatServiceReceiver,
                    intentFilter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                registerReceiver(translateFloatServiceReceiver, intentFilter)
            }
        }
    }

    override fun onDestroy() {
        QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->onDestroy")
        QyFloatTranslate.curInstance()?.clearAllWindowAttachedView()
        cancelNotification()
        if (translateFloatServiceReceiver != null) {
            unregisterReceiver(translateFloatServiceReceiver)
        }
        super.onDestroy()
    }

    /**
     * Each start re-posts the notification and shows the button with reset=true. START_NOT_STICKY
     * means the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification()
        showFloatEntranceButton(true)
        screenShotTranslate?.initImageReader()
        return START_NOT_STICKY
    }

    private fun showNotification() {
        QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->showNotification")
        //创建通知
        val channelId = QyFloatTranslate.curInstance()?.qyFloatConfigs?.notifyBarChannelId ?: "translate_id"
        val channelName = QyFloatTranslate.curInstance()?.qyFloatConfigs?.notifyBarChannelName ?: "translate_Sdk"
        val mBuilder = NotificationCompat.Builder(this, channelId)
        mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        QyFloatTranslate.curInstance()?.qyFloatConfigs?.let {
            mBuilder.setSmallIcon(it.notifyBarSmallIconResId)
            it.notifyBarHintContent?.let { str ->
                mBuilder.setContentText(str)
            }
        }
        mBuilder.setOngoing(true)
        mBuilder.setAutoCancel(true)
        // Used only below API 26; from API 26 the foreground id is the channel's hashCode instead.
        val notificationId = 94
        val androidVersion = Build.VERSION.SDK_INT
        mBuilder.setCategory("service")
        mBuilder.setShowWhen(true)
        // From API 26 the channel must exist before the notification can be posted on it, so it is
        // created on every call before startForeground.
        if (androidVersion >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            if (mNotificationManager != null) {
                mNotificationManager!!.createNotificationChannel(notificationChannel)
            }
            startForeground(notificationChannel.hashCode(), mBuilder.build())
        } else {
            val notification = mBuilder.build()
            if (mNotificationManager != null) {
                mNotificationManager!!.notify(notificationId, notification)
            }
            startForeground(notificationId, notification)
        }
    }

    private fun cancelNotification() {
        QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->cancelNotification")
        if (mNotificationManager != null) {
            mNotificationManager!!.cancelAll()
        }
        try {
            // Passing true also removes the notification; any exception is only printed so
            // teardown continues.
            stopForeground(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun showFloatEntranceButton(reset: Boolean) {
        QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->showFloatEntranceButton-->reset:$reset")
        // With no current activity the button is not shown at all. Screen sizes are read on the
        // first show and read again when the button is rebuilt after a rotation.
        val context = QyFloatTranslate.curInstance()?.getCurUseActivity() ?: return
        val scaledTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        // Example: the first call sees mScreenWidth == 0 and reads sizes; later calls with
        // reset=true keep the stored values, while reset=false always reads again.
        if (mScreenWidth == 0 || !reset) {
            getScreenWH(context)
        }
        val tag = TAG_FLOAT_ENTRANCE_BTN
        // An installed button is only shown again; otherwise a new one is built with edge
        // adsorption, a 30dp edge offset and right-centre gravity.
        if (FloatingX.isInstalled(tag)) {
            val control = FloatingX.controlOrNull(tag)
            control?.show()
        } else {
            //初始化浮窗
            val builder = FxAppHelper.builder()
                .setContext(context)
                .setTag(tag)
                .setScopeType(FxScopeType.SYSTEM_AUTO)
                .setDisplayMode(FxDisplayMode.Normal)
                .setEnableSafeArea(false)
                .setEnableEdgeAdsorption(true)
                .setEdgeOffset(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        30F,
                        context.resources.displayMetrics
                    )
                )
                .setGravity(FxGravity.RIGHT_OR_CENTER)
            // The layout comes from the host callback; without one no layout view is set. The
            // created-callback gets an action that runs a full-screen translate.
            QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.let { callBack ->
                val layoutId = callBack.onGetFloatEntranceBtnLayoutId()
                val view = LayoutInflater.from(context).inflate(layoutId, null)
                floatEntranceBtnV = view
                QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.onFloatEntranceBtnCreated(floatEntranceBtnV) {
                    screenShotTranslate?.executeTranslate()
                }
                builder.setLayoutView(view)
            }
            // Detects a still press inside a drag. A zero lastX/lastY means "no anchor", so the
            // first drag event becomes the anchor. While both deltas stay under touch slop a timer
            // runs, and after 200 ms translation triggers once. Example with slop 16: anchor
            // (100,100), event (110,105) stays inside; 200 ms later it triggers. An event at
            // (120,100) gives dX 20, which drops the anchor and timer so the next event
            // re-anchors.
            builder.setTouchListener(object : IFxTouchListener {

                private var lastX = 0F
                private var lastY = 0F
                private var lastDragIngTime = 0L
                // Milliseconds the finger must stay within touch slop before drag translation
                // starts.
                private val notMoveInterval = 200
                // Keeps the pre-check from running again until the finger leaves slop or lifts.
                private var triggered = false
                private var timing = false
                private var dragIng = false

                override fun onDown() {
                    cacheErrorMsg = ""
                }

                override fun onDragIng(event: MotionEvent, x: Float, y: Float) {
                    if (!dragIng) {
                        // Drag start is reported once per gesture; onUp clears the flag.
                        dragIng = true
                        QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.onFloatEntranceBtnTouchDragStart(floatEntranceBtnV, event, x, y)
                    }
                    //处理长按事件
                    val now = System.currentTimeMillis()
                    if (lastX == 0F) {
                        lastX = x
                    }
                    if (lastY == 0F) {
                        lastY = y
                    }
                    val dX = abs(lastX - x)
                    val dY = abs(lastY - y)
                    if (dX < scaledTouchSlop && dY < scaledTouchSlop) {
                        if (!timing) {
                            timing = true
                            lastDragIngTime = System.currentTimeMillis()
                        }
                        if (now - lastDragIngTime >= notMoveInterval && !triggered) {
                            triggered = true
                            // long press find
                            QyFloatToolUtils.instance.logPrintln("TranslateFloatService->found not move event, x: $x, y: $y, start drag translation")
                            // Queued OCR work is dropped before a new drag translation begins.
                            screenShotTranslate?.clearPendingOCRTasks()
                            // A blank error lets the host receive the screenshot size and status
                            // bar height; it answers with screen size and inner top and bottom
                            // limits, and the drag translation runs at the x and y of the event
                            // that triggered. A non-blank error only produces a toast.
                            QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.onExecTranslatePreCheck { errorMsg ->
                                if (errorMsg.isNullOrBlank()) {
                                    QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.onFloatEntranceBtnTouchDragIng(
                                        floatEntranceBtnV,
                                        mScreenshotWidth,
                                        mScreenshotHeight,
                                        mStatusBarHeight,
                                        event,
                                        x,
                                        y
                                    ) { screenWidth, screenHeight, limitInnerTop, limitInnerBottom ->
                                        screenShotTranslate?.dragTranslate(
                                            x, y,
                                            screenWidth, screenHeight,
                                            limitInnerTop, limitInnerBottom
                                        )
                                    }
                                } else {
                                    if (cacheErrorMsg != errorMsg) {
                                        cacheErrorMsg = errorMsg
                                        QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.onShowToast(errorMsg)
                                    }
                                }
                            }
                        }
                    } else if (dX >= scaledTouchSlop || dY >= scaledTouchSlop) {
                        lastX = 0F
                        lastY = 0F
                        timing = false
                        triggered = false
                    }
                    super.onDragIng(event, x, y)
                }

                // Releasing resets the still-press state and the stored OCR result, then ends drag
                // translation as an up event.
                override fun onUp() {
                    dragIng = false
                    lastX = 0F
                    lastY = 0F
                    timing = false
                    triggered = false
                    screenShotTranslate?.clearOCRResult()
                    execDragEndTranslate(true)
                    super.onUp()
                }

                override fun onInterceptTouchEvent(
                    event: MotionEvent,
                    helper: IFxInternalHelper?
                ): Boolean {
                    return super.onInterceptTouchEvent(event, helper)
                }

                override fun onTouch(event: MotionEvent, helper: IFxInternalHelper?): Boolean {
                    return super.onTouch(event, helper)
                }
            })
            FloatingX.install(builder.build()).show()
        }
        // Runs 500 ms after every show, whether the button was reused or newly built.
        QyFloatToolUtils.instance.delayExecute(500) {
            QyFloatTranslate.curInstance()?.notifyFloatTranslateStatusListeners(true)
        }
    }

    /**
     * The host is notified before the helper. isUpEvent is true from a finger lift and false from
     * the DragEndTranslateEvent broadcast.
     */
    private fun execDragEndTranslate(isUpEvent: Boolean) {
        QyFloatTranslate.curInstance()?.onFloatTranslateAssistCallBack?.onFloatEntranceBtnTouchDragEnd(floatEntranceBtnV, isUpEvent)
        screenShotTranslate?.dragEndTranslate(isUpEvent)
    }

    private fun hideFloatEntranceButton() {
        val control = FloatingX.controlOrNull(TAG_FLOAT_ENTRANCE_BTN)
        control?.hide()
    }

    /**
     * Cancels through the button's control; does nothing if no control exists for the tag.
     */
    private fun closeFloatEntranceButton() {
        val control = FloatingX.controlOrNull(TAG_FLOAT_ENTRANCE_BTN)
        control?.cancel()
    }

    /**
     * Reads the real display size, which includes system bars, into the screenshot fields, then
     * the resources metrics into the screen fields, then the status bar height.
     */
    private fun getScreenWH(activity: Activity) {
        val metrics = DisplayMetrics()
        val wm = activity.getSystemService(WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(metrics)

        this.mScreenshotWidth = metrics.widthPixels;
        this.mScreenshotHeight = metrics.heightPixels;

        val dm = resources.displayMetrics
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels

        this.mStatusBarHeight = QyFloatToolUtils.instance.getStatusBarHeightCompat(activity)
    }

    //接受屏幕截图权限广播的receiver
    private var translateFloatServiceReceiver: TranslateFloatServiceReceiver? = null


    /**
     * Handles the five actions registered in onCreate; it is an inner class so it can reach the
     * service's state and the shared helper.
     */
    inner class TranslateFloatServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->TranslateFloatServiceReceiver==>onReceive:$action")
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return
            }
            when (action) {
                // Sent once screen capture permission is resolved, so the image reader is set up
                // again.
                ScreenPermissionResultEvent -> {
                    QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->TranslateFloatServiceReceiver-->onScreenPermissionResultEvent")
                    screenShotTranslate?.initImageReader()
                }

                // Order matters: views and the helper are torn down and the shared reference
                // nulled before stopSelf. The flag is set so a pending rotation re-show is
                // skipped. onDestroy then cancels the notification and unregisters this receiver.
                CloseTranslateFloatEvent -> {
                    QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->TranslateFloatServiceReceiver-->onCloseTranslateFloatEvent")
                    QyFloatTranslate.curInstance()?.clearAllWindowAttachedView()
                    screenShotTranslate?.onDestroy()
                    closeFloatEntranceButton()
                    screenShotTranslate = null
                    hasStoppedServer = true
                    stopSelf()
                }

                DragEndTranslateEvent -> {
                    QyFloatToolUtils.instance.logPrintln("TranslateFloatService-->TranslateFloatServiceReceiver-->DragEndTranslateEvent")
                    execDragEndTranslate(false)
                }

                StartRealtimeTranslateEvent -> {
                    // Without a Rect under EXTRA_RECT nothing happens. Otherwise the host is given
                    // a block that translates that region in real time. The callback passed to
                    // executeTranslateRealtime just runs the function it is handed.
                    val region = intent.getParcelableExtra<Rect>(EXTRA_RECT)
                    if (region != null) {
                        QyFloatTranslate.curInstance()?.startRealtimeTranslate {
                            screenShotTranslate?.executeTranslateRealtime(region) { it() }
                        }
                    }
                }

                // Stopping realtime translation is left entirely to the host instance.
                StopRealtimeTranslateEvent -> {
                    QyFloatTranslate.curInstance()?.stopRealtimeTranslate()
                }
            }
        }
    }

    /**
     * Action names, extras and request codes shared with other components through these constants.
     */
    companion object {
        /* 屏幕截屏请求码 */
        const val REQUEST_MEDIA_PROJECTION = 10010
        const val ScreenPermissionResultEvent = "ScreenPermissionResultEvent"
        const val CloseTranslateFloatEvent = "CloseTranslateFloatEvent"
        const val DragEndTranslateEvent = "DragEndTranslateEvent"
        const val StartRealtimeTranslateEvent = "StartRealtimeTranslateEvent"
        const val StopRealtimeTranslateEvent = "StopRealtimeTranslateEvent"
        const val EXTRA_RECT = "EXTRA_RECT"
        const val TAG_FLOAT_ENTRANCE_BTN = "TAG_FLOAT_ENTRANCE_BTN"
        const val PARAM_GET_MEDIA_PROJECTION = "PARAM_GET_MEDIA_PROJECTION"
        const val PARAM_IS_FROM_SCREEN_SHOT = "PARAM_IS_FROM_SCREEN_SHOT"
        const val PARAM_IS_ONLY_PERMISSION = "PARAM_IS_ONLY_PERMISSION"
        const val PARAM_IS_DRAG_PERMISSION = "PARAM_IS_DRAG_PERMISSION"

        /* MediaProjection */
        var MEDIA_PROJECTION_MANAGER: MediaProjectionManager? = null
        var mResultCode = 0
        var mResultIntent: Intent? = null

        /**
         * Created in each onCreate and nulled by the close broadcast, so every use in this class
         * goes through a null-safe call.
         */
        var screenShotTranslate: TranslateBallScreenShot? = null
    }
}
