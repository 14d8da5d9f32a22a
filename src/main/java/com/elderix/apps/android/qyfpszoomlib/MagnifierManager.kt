/*
 * Singleton that ties screen capture to the magnifier overlay. show keeps a weak activity
 * reference, asks ScreenRecordManager for permission and registers a frame listener, both under
 * this class's simple name as tag. On success, the permission callback builds and shows a
 * MagnifierController, passes the stored listener on and runs the caller's task. Each captured
 * bitmap is then forwarded to the current magnifier view. The nested callbacks reach state through
 * getInstance() rather than holding the manager, and dismiss undoes the registrations and views.
 */
package com.elderix.apps.android.qyfpszoomlib

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import java.lang.ref.WeakReference
import screenrecord.RecordCallback
import screenrecord.ScreenCaptureListener
import screenrecord.ScreenRecordManager
import screenrecord.StopReason
import tool.ToolAuthCallback
import tool.ToolConfig

/**
 * 构建下放大镜功能的管理类
 */
class MagnifierManager {
    // 构建放大镜控制器
    private var magnifierController: MagnifierController? = null
    // Activity 弱引用防止内存泄漏
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Handed to the controller only if set before permission succeeds. It is also told onClose in
     * dismiss.
     */
    private var magnifierListener: ToolAuthCallback? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance : MagnifierManager? = null
        /**
         * Synchronized so that concurrent first calls create a single instance.
         */
        @Synchronized
        fun getInstance(): MagnifierManager {
            if (instance == null) {
                instance = MagnifierManager()
            }
            return instance!!
        }
    }

    // 关闭放大镜
    fun dismiss() {
        // Unregisters frames, then tears down the controller, notifies and drops the caller's
        // listener, releases the tag and clears the activity reference. Each step tolerates null,
        // so a repeated call only repeats the ScreenRecordManager calls.
        ScreenRecordManager.removeListener(MagnifierManager::class.java.simpleName)
        magnifierController?.setMagnifierListener(null)
        magnifierController?.removeViews()
        magnifierController = null
        magnifierListener?.onClose()
        magnifierListener = null
        ScreenRecordManager.releaseTag(MagnifierManager::class.java.simpleName)
        activityRef?.clear()
    }

    fun getActivityRef() = activityRef

    fun getMagnifierController() = magnifierController

    /**
     * This reads the singleton, not this instance, so it matches whatever instance getInstance returns.
     */
    fun isMagnifierShowing(): Boolean = getInstance().magnifierController?.isShowing() ?:false

    fun setMagnifierController(controller: MagnifierController?) {
        this.magnifierController = controller
    }

    // 设置侦听吧
    fun setListener(qyMagnifierListener: ToolAuthCallback) {
        magnifierListener = qyMagnifierListener
    }

    // 2.开启屏幕捕捉
    fun show(activity: Activity, magnifierScale: ToolConfig?, authTask: () -> Unit) {
        // Stored so PermissionCallback can later fetch the activity through getInstance().
        activityRef = WeakReference(activity)
        activityRef?.get()?.let {
            // The same tag string is used for the request, the listener, its removal and the
            // release, so all four must match.
            ScreenRecordManager.requestPermission(it, MagnifierManager::class.java.simpleName, PermissionCallback(magnifierScale, authTask))
            ScreenRecordManager.addListener(MagnifierManager::class.java.simpleName, ImageListener())
        }
    }

    // 3. 申请权限
    private class PermissionCallback(private val config: ToolConfig?, private val showFinish: () -> Unit ) : RecordCallback {
        /**
         * Does nothing if the activity reference was already cleared, for example by dismiss. It
         * clears the reference at the end, so a second success without a new show does nothing.
         */
        override fun success() {
            // 权限获取成功后创建放大镜控制器并显示
            getInstance().also { mgr ->
                mgr.getActivityRef()?.get()?.let { activity ->
                    mgr.setMagnifierController(MagnifierController())
                    mgr.getMagnifierController().also {
                        it?.show(activity, config)
                    }
                    mgr.magnifierListener?.also { listener ->
                        mgr.getMagnifierController().also {
                            it?.setMagnifierListener(listener)
                        }
                    }
                    showFinish()
                    mgr.getActivityRef()?.clear()
                }
            }
        }

        /**
         * Any permission error or capture stop tears everything down through dismiss.
         */
        override fun onError(error: String, permissionsFailType: StopReason) {
            "请求权限失败：$error".also {
                getInstance().dismiss()
            }
        }

        override fun onStopped() {
            getInstance().dismiss()
        }
    }

    // 4. 监听图片
    private class ImageListener : ScreenCaptureListener {
        /**
         * Frames are dropped while no controller or magnifier view exists, for example while only
         * the icon is shown.
         */
        override fun onBitmapCaptured(image: Bitmap) {
            // 将image设置到放大镜控制器中
            getInstance().getMagnifierController()?.also {
                it.getMagnifierView()?.setSourceImage(image)
            }
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
        }

    }

}
