/*
 * Shows two draggable overlay windows above other apps: a floating entry icon and, after the icon
 * is tapped, a magnifier view that takes its place until the magnifier is closed and the icon
 * comes back. Both windows go through the application's WindowManager as TYPE_APPLICATION_OVERLAY.
 * Each is placed by x/y offsets from the screen's top-left, read from and saved to the
 * "magnifier_prefs" preferences under separate keys for the icon and the magnifier. show must run
 * first, because it sets windowManager and the context reference that the save methods need.
 * Whether magnifierView is null decides whether an icon click opens or closes the magnifier.
 */
package com.elderix.apps.android.qyfpszoomlib

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowManager
import java.lang.ref.WeakReference
import tool.ToolAuthCallback
import tool.ToolConfig

/**
 * 放大镜功能的控制器
 */
class MagnifierController {
    /**
     * Assigned only in show; every other method that touches it relies on show having run.
     */
    private lateinit var windowManager: WindowManager
    /**
     * Application context held weakly and read only by the save methods, which skip saving when it
     * is null or cleared.
     */
    private var appContextRef : WeakReference<Context>? = null
    // 放大镜视图
    private var magnifierView: MagnifierView? = null
    // 放大镜是否展示中
    private var magnifierShown: Boolean = false
    private var floatingIcon : FloatingIconView? = null

    /**
     * Gets a "superlens_use" event on every icon click.
     */
    private var magnifierListener: ToolAuthCallback? = null

    /**
     * Screen size in pixels, computed on first use and then reused to clamp both windows while
     * dragging.
     */
    private val displayMetrics : DisplayMetrics by lazy { Resources.getSystem().displayMetrics }

    /**
     * Removes whichever of the two windows exists. If the first removeView throws, the second is
     * skipped, but magnifierShown is still reset below.
     */
    fun removeViews() {
        try {
            // 移除放大镜视图
            magnifierView?.let {
                windowManager.removeView(magnifierView)
            }
            // 移除悬浮图标
            floatingIcon?.let {
                windowManager.removeView(floatingIcon)
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        magnifierShown = false
    }


    fun isShowing(): Boolean = magnifierShown

    fun setMagnifierListener(qyMagnifierListener: ToolAuthCallback?) {
        magnifierListener = qyMagnifierListener
    }


    /**
     * 显示悬浮图标
     */
    fun show(context: Activity, config: ToolConfig?) {
        // The Activity is used only to reach the application context and is passed on weakly to
        // addFloatingIcon.
        val contextRef = WeakReference(context)
        val application = context.applicationContext
        this.appContextRef = WeakReference(application)
        windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        contextRef.get()?.let { activity ->
            // 创建悬浮放大镜按钮
            addFloatingIcon(activity, config)
        }

        // Set only after addFloatingIcon returns, so an exception from addView leaves the flag
        // unchanged.
        magnifierShown = true
    }

    /**
     * 创建悬浮图标并添加
     */
    private fun addFloatingIcon(context: Activity, config: ToolConfig?) {
        val contextRef = WeakReference(context)
        val application = context.applicationContext!!
        // The icon view is built on the application context, while the magnifier view is built on
        // the activity.
        floatingIcon = FloatingIconView(application)
        val sharedPref = application.getSharedPreferences("magnifier_prefs", Context.MODE_PRIVATE)
        // 读取保存的位置，如果没有则使用默认值
        var x = sharedPref.getInt("entrance_position_x", 100)
        var y = sharedPref.getInt("entrance_position_y", 100)

        val params =
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            )
        // TOP|START makes params.x/y offsets from the top-left corner, which matches the 0..max
        // clamp range used while dragging.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = x
        params.y = y
        // The click handler keeps only a weak reference to the activity.
        floatingIcon?.setOnClickListener {
            onFloatingIconClicked(contextRef, config)
        }
        floatingIcon?.setOnDragListener(object :
            FloatingIconView.OnDragListener {
            // Example on a 1080-px-wide screen with a 150-px icon: maxDragWidth is 930, so x 900
            // plus dx 50 becomes 930, and a result below 0 becomes 0. coerceAtLeast(0) keeps the
            // range valid when the view is larger than the screen, since coerceIn throws when max
            // < min.
            override fun onDrag(dx: Int, dy: Int) {
                params.x += dx
                params.y += dy
                val screenWidth = displayMetrics.widthPixels
                val maxDragWidth = screenWidth - (floatingIcon?.width ?: 0)
                val screenHeight = displayMetrics.heightPixels
                val maxDragHeight = screenHeight - (floatingIcon?.height ?: 0)
                params.x = params.x.coerceIn(0, maxDragWidth.coerceAtLeast(0))
                params.y = params.y.coerceIn(0, maxDragHeight.coerceAtLeast(0))
                try {
                    windowManager.updateViewLayout(floatingIcon, params)
                    // Saved on every drag step, so the next addFloatingIcon restores the last
                    // position.
                    saveIconPosition(params.x, params.y)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        windowManager.addView(floatingIcon, params)
    }

    /**
     * 点击触发
     */
    private fun onFloatingIconClicked(activityRef: WeakReference<Activity>, config: ToolConfig?) {
        // Sent on both the opening and the closing click.
        magnifierListener?.onEvent("superlens_use")
        try {
            // A null view means no magnifier is shown: open one and hide the icon. Otherwise
            // remove the magnifier window and drop the reference.
            if (magnifierView == null) {
                activityRef.get()?.let { activity ->
                    showMagnifierView(
                        activity,
                        config
                    )
                }
                // 移除图标
                if (floatingIcon != null && magnifierView != null) {
                    if (floatingIcon?.isAttachedToWindow == true) {
                        windowManager.removeView(floatingIcon)
                    }
                }
            } else {
                if (magnifierView?.isAttachedToWindow == true) {
                    windowManager.removeView(magnifierView)
                }
                magnifierView = null
            }
        } catch (e : IllegalArgumentException) {
            e.printStackTrace()
        } catch (e : NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * 显示放大镜
     */
    private fun showMagnifierView(
        context: Activity,
        config: ToolConfig?
    ) {
        val contextRef = WeakReference(context)
        // Nothing is created if the activity is already gone.
        val nonNullContext = contextRef.get() ?: return
        magnifierView = MagnifierView(nonNullContext)

        val sharedPref = nonNullContext.getSharedPreferences("magnifier_prefs", Context.MODE_PRIVATE)
        // 读取保存的位置，如果没有则使用默认值
        var x = sharedPref.getInt("position_x", 100)
        var y = sharedPref.getInt("position_y", 100)

        val params =
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            )
        params.gravity = Gravity.TOP or Gravity.START
        params.x = x
        params.y = y

        magnifierView?.setOnDragListener(object :
            MagnifierView.OnDragListener {
            override fun onDrag(dx: Int, dy: Int) {
                params.x += dx
                params.y += dy
                val screenWidth = displayMetrics.widthPixels
                // Reads the view through getMagnifierView() each time, because onClose can null
                // the field. A null view counts as size 0.
                val maxDragWidth = screenWidth - (getMagnifierView()?.width ?: 0)
                val screenHeight = displayMetrics.heightPixels
                val maxDragHeight = screenHeight - (getMagnifierView()?.height ?: 0)
                params.x = params.x.coerceIn(0, maxDragWidth.coerceAtLeast(0))
                params.y = params.y.coerceIn(0, maxDragHeight.coerceAtLeast(0))
                try {
                    windowManager.updateViewLayout(getMagnifierView(), params)
                    saveMagnifierPosition(params.x, params.y)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        magnifierView?.setOnCloseListener(object :
            MagnifierView.OnCloseListener {
            // Order matters: the position is saved, the window is removed with any failure
            // ignored, and the reference is cleared before the icon is re-added, so the next icon
            // click takes the open branch again.
            override fun onClose() {
                // 保存位置
                saveMagnifierPosition(params.x, params.y)

                getMagnifierView()?.let {
                    runCatching { windowManager.removeView(it) }
                }
                setMagnifierView(null)
                // 使用保存的contextRef重新添加悬浮图标
                contextRef.get()?.let { activity ->
                    addFloatingIcon(activity, config)
                }
            }
        })
        // Without a config, initScale is skipped and the view keeps whatever scale it was built
        // with.
        if (config != null) {
            magnifierView?.initScale(config.zoomScale, config.lensScale, config.frameSize)
        }
        windowManager.addView(magnifierView, params)
    }

    fun getMagnifierView(): MagnifierView? {
        return magnifierView
    }

    fun setMagnifierView(view: MagnifierView?) {
        this.magnifierView = view
    }

    /**
     * 保存放大镜图标位置
     */
    private fun saveIconPosition(x: Int, y: Int) {
        // Skipped when show never ran or the context has been cleared. apply() writes in the
        // background.
        val appContext = appContextRef?.get() ?: return
        val sharedPref = appContext.getSharedPreferences("magnifier_prefs", Context.MODE_PRIVATE)
        sharedPref.edit().apply {
            putInt("entrance_position_x", x)
            putInt("entrance_position_y", y)
            apply()
        }
    }

    /**
     * 保存放大镜位置
     */
    private fun saveMagnifierPosition(x: Int, y: Int) {
        val appContext = appContextRef?.get() ?: return
        val sharedPref = appContext.getSharedPreferences("magnifier_prefs", Context.MODE_PRIVATE)
        sharedPref.edit().apply {
            putInt("position_x", x)
            putInt("position_y", y)
            apply()
        }
    }

    companion object

}
