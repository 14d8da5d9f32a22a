/*
 * Foreground service that keeps a draggable floating entrance button on screen and drives
 * screenshot translation through ScreenShotTranslate. onCreate posts the notification and goes
 * foreground, sets up screenShotTranslate in the companion object and shows the button, whose
 * click calls executeTranslate. A granted capture result, delivered as a
 * ScreenPermissionResultEvent, is stored in the companion fields mResultCode and mResultIntent,
 * which ShowScreenshotActivity also writes, and then starts a translation. A
 * CloseTranslateFloatEvent tears down views, notification and button and stops the service, while
 * a configuration change clears views and rebuilds the button after 1 s.
 */
package com.elderix.floatTranslation.core

import aa.e_2

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.core.app.q_2

import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.elderix.floatTranslation.FloatTranslation
import com.elderix.floatTranslation.R
import com.elderix.floatTranslation.event.CloseTranslateFloatEvent
import com.elderix.floatTranslation.event.ScreenPermissionResultEvent

import el.a_2

import eu.c_2
import eu.m_2

import kotlin.coroutines.CoroutineContext

import ls.j0_2
import ls.t2_2
import ls.w1_2
import ls.z0_2

import org.greenrobot.eventbus.ThreadMode

open class TranslateFloatService : Service(), j0_2 {
    override val coroutineContext: CoroutineContext
        get() = job + z0_2.c()
    private val job by lazy { t2_2.b() }
    private var autoHideTimerJob: w1_2? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Set only by the close handler; the delayed rebuild in onConfigurationChanged checks it so
     * that a close during that second keeps the button gone.
     */
    private var hasStoppedServer = false
    private var entranceEasyFloat: EasyFloat.Builder? = null

    var mStatusBarHeight = 0
    /**
     * Screenshot sizes come from getRealMetrics, the full display, while mScreenWidth and
     * mScreenHeight come from resources.displayMetrics and can be smaller.
     */
    var mScreenshotWidth = 0
    var mScreenshotHeight = 0
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private var mNavigationBarHeight = 0
    /**
     * Replaced each time the entrance layout is inflated.
     */
    var mFloatBallViewBinding: a_2? = null

    override fun onBind(intent: Intent?): IBinder? {

        return null
    }

    override fun onCreate() {
        e_2.c("TranslateFloatLog-->onCreate")
        // Registration happens before super.onCreate and is undone in onDestroy with r(this).
        c_2.c().p(this)
        super.onCreate()
        // startForeground runs inside showNotification, so the service goes foreground during
        // onCreate.
        showNotification()
        m8.b_2.a(this, FloatTranslation.BAIDUOCR_APPID, FloatTranslation.BAIDUOCR_APPKEY)
        // Kept in the companion object, so a new service instance replaces it and the close
        // handler sets it to null.
        screenShotTranslate = ScreenShotTranslate(this)
        // reset = true always builds a new float, even if a builder is already held.
        showFloatEntranceButton(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }


    @m_2(threadMode = ThreadMode.MAIN)
    fun onCloseTranslateFloatEvent(event: CloseTranslateFloatEvent) {
        e_2.c("TranslateFloatLog-->onCloseTranslateFloatEvent-->event: $event")
        TranslateFloatUtils.getInstance().clearAllView()

        cancelNotification()

        closeFloatEntranceButton()

        screenShotTranslate?.onDestroy()
        screenShotTranslate = null

        // Set before stopSelf so the delayed rebuild queued by a configuration change does
        // nothing.
        hasStoppedServer = true
        stopSelf()
    }

    @m_2(threadMode = ThreadMode.MAIN)
    fun onScreenPermissionResultEvent(event: ScreenPermissionResultEvent) {
        // Only a granted REQUEST_MEDIA_PROJECTION result is used; any other result is ignored
        // here.
        if (event.requestCode == REQUEST_MEDIA_PROJECTION && event.resultCode == Activity.RESULT_OK) {
            mResultCode = event.resultCode
            mResultIntent = event.data
            // Passes true, whereas the entrance button's click calls executeTranslate with no
            // argument.
            screenShotTranslate?.executeTranslate(true)
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        e_2.c("TranslateFloatLog-->onConfigurationChanged")
        mScreenWidth = 0
        closeFloatEntranceButton()
        TranslateFloatUtils.getInstance().clearAllView()

        // closeFloatEntranceButton has just cleared entranceEasyFloat, so this call with reset =
        // false still builds a new float instead of reusing the old one.
        FloatTranslation.delayExecute(1000) {
            if (!hasStoppedServer) {
                showFloatEntranceButton(false)
            }
        }

        TranslateFloatUtils.getInstance().resetCapturePermission()

        // Unlike the close handler, the reference is kept, so later button clicks go to the same
        // object.
        screenShotTranslate?.onDestroy()
    }

    override fun onDestroy() {
        e_2.c("TranslateFloatService onDestroy")
        e_2.c("TranslateFloatLog-->onDestroy")
        TranslateFloatUtils.getInstance().clearAllView()

        cancelNotification()
        // Undoes the registration made in onCreate.
        c_2.c().r(this)
        autoHideTimerJob?.b(null)
        autoHideTimerJob = null
        job?.b(null)
        super.onDestroy()
    }


    private fun showNotification() {
        e_2.c("TranslateFloatService showNotification")
        val builder = q_2.d_2(this, CHANNEL_ID).apply {
            q(R.mipmap.app_icon)
            i("正在使用悬浮工具")
            o(true)
            n(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                f("service")
                m(true)
            }
        }
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Android O 以上通知需要设置通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mNotificationManager?.createNotificationChannel(notificationChannel)

            // From Android O on, the foreground notification id is the channel's hashCode; below O
            // the fixed id 94 is used.
            startForeground(notificationChannel.hashCode(), builder.b())// 开始前台服务

        } else {
            val notify = builder.b()
            // Below O the notification is posted with id 94 and then the same id is passed to
            // startForeground.
            mNotificationManager?.notify(94, notify)
            startForeground(94, notify)
        }

    }

    private fun cancelNotification() {
        // cancelAll removes every notification this app has posted, not only the foreground one.
        mNotificationManager?.cancelAll()
        try {
            // Any exception from stopForeground is only printed, so teardown goes on.
            stopForeground(true) // true 将状态栏的通知也移除掉
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isHint is nullable; the toast shows only when it is exactly true, and null or false just
     * return null.
     */
    fun getCurUseActivity(isHint: Boolean? = true): Activity? {
        val topActivity = com.blankj.utilcode.util.a_2.h()
        return topActivity ?: if (isHint == true) {
            FloatTranslation.showToast("上下文异常,无法完成操作!")
            null
        } else {
            null
        }
    }


    /**
     * Returns 0 when the system dimension is missing and -1 when reading it throws.
     */
    fun getNavigationHeight(context: Context): Int {
        val result = try {
            val resourceId =
                context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
        return result
    }

    /**
     * Falls back to reflection when the resource gives 0 or less, so the result can be -1 if that
     * also fails.
     */
    fun getStatusBarHeightCompat(context: Context): Int {
        var statusBarHeight = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")

        if (resourceId > 0) {
            statusBarHeight = context.resources.getDimensionPixelOffset(resourceId)
        }
        return if (statusBarHeight <= 0) {
            getStatusHeight(context)
        } else {
            statusBarHeight
        }
    }


    /**
     * Reads the status_bar_height field of the internal R.dimen class by reflection; any failure
     * gives -1.
     */
    fun getStatusHeight(context: Context): Int {
        val result = try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val dimension = Integer.parseInt(field[obj].toString())
            context.resources.getDimensionPixelSize(dimension)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
        return result
    }


    /**
     * Sets six size fields; setting mScreenWidth here makes later shows skip this measurement.
     */
    private fun getScreenWH(activity: Activity) {
        val metrics = DisplayMetrics()
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(metrics)

        mScreenshotWidth = metrics.widthPixels
        mScreenshotHeight = metrics.heightPixels

        val dm = resources.displayMetrics
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels

        mStatusBarHeight = getStatusBarHeightCompat(activity)
        mNavigationBarHeight = getNavigationHeight(activity)
        e_2.c("mScreenshotWidth $mScreenshotWidth mScreenshotHeight $mScreenshotHeight mScreenWidth $mScreenWidth mScreenHeight $mScreenHeight mStatusBarHeight $mStatusBarHeight mNavigationBarHeight $mNavigationBarHeight")
    }

    /** 悬浮入口  */
    fun showFloatEntranceButton(reset: Boolean) {
        e_2.c("TranslateFloatLog-->showFloatEntranceButton-->reset:$reset")
        // Without a current activity, no float is made and mScreenWidth stays 0.
        val activityUsed = getCurUseActivity() ?: return
        // Sizes are measured only while mScreenWidth is still 0, which is on the first show that
        // has an activity and on the first show after a configuration change.
        if (mScreenWidth == 0) {
            getScreenWH(activityUsed)
        }

        // Reuse path: with reset false, a held builder and an existing view under
        // mTagFloatEntranceBtn, the hidden float is only shown again.
        if (reset.not() && entranceEasyFloat != null) {
            if (EasyFloat.getFloatView(mTagFloatEntranceBtn) != null) {
                EasyFloat.show(mTagFloatEntranceBtn)
                return
            }
        }

        entranceEasyFloat = EasyFloat.with(activityUsed)
            .setLayout(R.layout.float_translate_btn) { v ->
                val dragView = v.findViewById<View>(R.id.FloatBall)
                //初始化绑定
                mFloatBallViewBinding = a_2.a(dragView)
                mFloatBallViewBinding?.apply {
                    b.setOnClickListener {
                        screenShotTranslate?.executeTranslate()
                    }
                }

            }
            .setAnimator(null)
            .setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(SidePattern.RESULT_SIDE)
            .setTag(mTagFloatEntranceBtn)
            .setDragEnable(true)
            .hasEditText(false)

        // Places the button at the right edge, centered vertically, with no offset.
        entranceEasyFloat?.setGravity(Gravity.END or Gravity.CENTER_VERTICAL, 0, 0)

        entranceEasyFloat?.show()

    }


    private fun hideFloatEntranceButton() {
        EasyFloat.hide(mTagFloatEntranceBtn)
    }


    private fun closeFloatEntranceButton() {
        // Dropping the builder makes the next showFloatEntranceButton build a new float.
        EasyFloat.dismiss(mTagFloatEntranceBtn, false)
        entranceEasyFloat = null
    }

    companion object {
        /**
         * mResultCode and mResultIntent are written here and by ShowScreenshotActivity.
         */
        var mResultCode = 0
        var mResultIntent: Intent? = null
        const val CHANNEL_ID = "translate_id"
        val CHANNEL_NAME: CharSequence = "游戏翻译"
        /**
         * Request code also used by ShowScreenshotActivity to start and check the capture request.
         */
        const val REQUEST_MEDIA_PROJECTION = 10010
        /**
         * Intent extra key read by ShowScreenshotActivity into mediaProjectionFlag.
         */
        const val GetMediaProjection = "getMediaProjection"
        const val mTagFloatEntranceBtn = "mTagFloatBtnEntrance"
        var screenShotTranslate: ScreenShotTranslate? = null
        var language: String = "auto"
        var isCanTranslation = true
    }


}
