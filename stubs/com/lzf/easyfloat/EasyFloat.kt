// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): each float is a view added
// through WindowManager (an overlay unless it only lives in the current activity), found by tag, draggable, with the
// builder options and static controls the app calls.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView
import kotlin.math.abs

class EasyFloat {
    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = LinkedHashMap<String, FloatWindow>()

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)

        @JvmStatic
        @JvmOverloads
        fun dismiss(tag: String? = null, force: Boolean = false) {
            floats.remove(tag ?: DEFAULT_TAG)?.remove(force)
        }

        @JvmStatic
        @JvmOverloads
        fun hide(tag: String? = null) { floats[tag ?: DEFAULT_TAG]?.setVisible(false) }

        @JvmStatic
        @JvmOverloads
        fun show(tag: String? = null) { floats[tag ?: DEFAULT_TAG]?.setVisible(true) }

        @JvmStatic
        @JvmOverloads
        fun isShow(tag: String? = null): Boolean = floats[tag ?: DEFAULT_TAG]?.isVisible() == true

        @JvmStatic
        @JvmOverloads
        fun getFloatView(tag: String? = null): View? = floats[tag ?: DEFAULT_TAG]?.content

        @JvmStatic
        @JvmOverloads
        fun updateFloat(tag: String? = null, x: Int = -1, y: Int = -1, width: Int = -1, height: Int = -1) {
            floats[tag ?: DEFAULT_TAG]?.update(x, y, width, height)
        }

        /** Turns dragging of a shown float on or off. */
        @JvmStatic
        @JvmOverloads
        fun dragEnable(dragEnable: Boolean, tag: String? = null) {
            floats[tag ?: DEFAULT_TAG]?.config?.dragEnable = dragEnable
        }

        internal fun setFocusable(tag: String?, focusable: Boolean) {
            floats[tag ?: DEFAULT_TAG]?.setFocusable(focusable)
        }
    }

    class Builder(private val context: Context) {
        internal var tag: String? = null
        internal var layoutId = 0
        internal var layoutView: View? = null
        internal var invokeView: OnInvokeView? = null
        internal var gravity = Gravity.TOP or Gravity.START
        internal var offsetX = 0
        internal var offsetY = 0
        internal var location: Pair<Int, Int>? = null
        internal var animator: DefaultAnimator? = DefaultAnimator()
        internal var globalAnim = true
        internal var showPattern = ShowPattern.CURRENT_ACTIVITY
        internal var sidePattern = SidePattern.DEFAULT
        internal var dragEnable = true
        internal var editText = false
        internal var immersionStatusBar = false
        internal var level = 0
        internal var callbacks: OnFloatCallbacks? = null

        fun setTag(tag: String?) = apply { this.tag = tag }

        @JvmOverloads
        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply { this.layoutId = layoutId; this.invokeView = invokeView }

        @JvmOverloads
        fun setLayout(view: View, invokeView: OnInvokeView? = null) = apply { this.layoutView = view; this.invokeView = invokeView }

        @JvmOverloads
        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity; this.offsetX = offsetX; this.offsetY = offsetY
        }

        fun setLocation(x: Int, y: Int) = apply { location = x to y }
        fun setAnimator(animator: DefaultAnimator?) = apply { this.animator = animator }
        fun setGlobalAnim(enable: Boolean) = apply { globalAnim = enable }
        fun setShowPattern(pattern: ShowPattern) = apply { showPattern = pattern }
        fun setSidePattern(pattern: SidePattern) = apply { sidePattern = pattern }
        fun setDragEnable(enable: Boolean) = apply { dragEnable = enable }
        fun hasEditText(has: Boolean) = apply { editText = has }
        fun setImmersionStatusBar(immersion: Boolean) = apply { immersionStatusBar = immersion }

        /** Floats of a higher level are kept above lower ones when shown. */
        fun setLevel(level: Int) = apply { this.level = level }
        fun registerCallbacks(callbacks: OnFloatCallbacks) = apply { this.callbacks = callbacks }
        fun registerCallback(builder: FloatCallbacks.() -> Unit) = apply { callbacks = FloatCallbacks().apply(builder).asCallbacks() }

        fun show() {
            val key = tag ?: DEFAULT_TAG
            if (floats.containsKey(key)) {
                callbacks?.createdResult(false, "Tag $key already exists", null)
                return
            }
            val window = FloatWindow(context, this)
            floats[key] = window
            window.add()
            // Floats of a lower level that were shown later are put back on top of this one's level order.
            floats.values.filter { it !== window && it.config.level > level }.forEach { it.raise() }
        }
    }

    internal class FloatWindow(context: Context, val config: Builder) {
        /**
         * FOREGROUND, BACKGROUND and ALL_TIME all become one overlay that stays shown, unlike
         * EasyFloat, which shows FOREGROUND floats only while the app is in front and BACKGROUND
         * floats only while it is in the background.
         */
        private val overlay = config.showPattern != ShowPattern.CURRENT_ACTIVITY || context !is Activity
        private val ctx: Context = if (overlay) context.applicationContext ?: context else context
        private val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        private val frame = FrameLayout(ctx)
        var content: View? = null
        private val params = WindowManager.LayoutParams().apply {
            type = if (overlay) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_APPLICATION
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                (if (config.editText) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) or
                (if (config.immersionStatusBar) WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN else 0)
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            val loc = config.location
            if (loc != null) {
                gravity = Gravity.TOP or Gravity.START; x = loc.first; y = loc.second
            } else {
                gravity = config.gravity; x = config.offsetX; y = config.offsetY
            }
            if (!overlay) token = (context as Activity).window?.decorView?.windowToken
        }
        private var attached = false

        fun add() {
            val view = config.layoutView ?: LayoutInflater.from(ctx).inflate(config.layoutId, frame, false)
            (view.parent as? ViewGroup)?.removeView(view)
            content = view
            frame.addView(view)
            enableDrag()
            try {
                // No overlay permission is requested here, so without it the add fails and
                // createdResult reports false, unlike EasyFloat, which asks for the permission
                // first.
                wm.addView(frame, params)
                attached = true
            } catch (e: Exception) {
                config.callbacks?.createdResult(false, e.message, null)
                return
            }
            config.invokeView?.invoke(view)
            if (config.globalAnim) config.animator?.enter(frame)
            config.callbacks?.createdResult(true, null, view)
            config.callbacks?.show(view)
        }

        fun raise() {
            if (!attached) return
            wm.removeViewImmediate(frame); wm.addView(frame, params)
        }

        fun remove(force: Boolean) {
            if (attached) {
                attached = false
                // No exit animation plays here, unlike EasyFloat, where only force skips it and a
                // normal dismiss animates out first.
                if (force) wm.removeViewImmediate(frame) else wm.removeView(frame)
            }
            config.callbacks?.dismiss()
        }

        fun isVisible() = attached && frame.visibility == View.VISIBLE

        fun setVisible(visible: Boolean) {
            if (!attached) return
            frame.visibility = if (visible) View.VISIBLE else View.GONE
            content?.let { if (visible) config.callbacks?.show(it) else config.callbacks?.hide(it) }
        }

        fun update(x: Int, y: Int, width: Int, height: Int) {
            if (!attached) return
            if (x != -1 || y != -1) {
                toAbsolute()
                if (x != -1) params.x = x
                if (y != -1) params.y = y
            }
            if (width != -1) params.width = width
            if (height != -1) params.height = height
            wm.updateViewLayout(frame, params)
        }

        fun setFocusable(focusable: Boolean) {
            if (!attached) return
            params.flags = if (focusable) params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
            else params.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            wm.updateViewLayout(frame, params)
        }

        /** Turns gravity-relative offsets into screen coordinates from the top-left corner. */
        private fun toAbsolute() {
            if (params.gravity == Gravity.TOP or Gravity.START) return
            val location = IntArray(2)
            frame.getLocationOnScreen(location)
            params.gravity = Gravity.TOP or Gravity.START
            params.x = location[0]; params.y = location[1]
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun enableDrag() {
            val slop = ViewConfiguration.get(ctx).scaledTouchSlop
            var downX = 0f; var downY = 0f; var startX = 0; var startY = 0; var dragging = false
            val container = object : FrameLayout(ctx) {
                override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                    handle(ev)
                    return dragging
                }

                override fun onTouchEvent(event: MotionEvent): Boolean {
                    handle(event)
                    return true
                }

                fun handle(ev: MotionEvent) {
                    val view = content ?: return
                    if (!config.dragEnable) {
                        dragging = false
                        return
                    }
                    config.callbacks?.touchEvent(view, ev)
                    when (ev.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            toAbsolute()
                            downX = ev.rawX; downY = ev.rawY; startX = params.x; startY = params.y; dragging = false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dx = ev.rawX - downX; val dy = ev.rawY - downY
                            if (!dragging && (abs(dx) > slop || abs(dy) > slop)) dragging = true
                            if (dragging && attached) {
                                params.x = startX + dx.toInt(); params.y = startY + dy.toInt()
                                wm.updateViewLayout(frame, params)
                                config.callbacks?.drag(view, ev)
                            }
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (dragging) {
                                settleSide()
                                config.callbacks?.dragEnd(view)
                            }
                            dragging = false
                        }
                    }
                }
            }
            container.addView(frame.getChildAt(0).also { frame.removeAllViews() })
            frame.addView(container)
        }

        /** RESULT_* side patterns move the float to an edge when a drag ends. */
        private fun settleSide() {
            val screenWidth = ctx.resources.displayMetrics.widthPixels
            val width = frame.width
            val left = when (config.sidePattern) {
                SidePattern.RESULT_LEFT -> true
                SidePattern.RESULT_RIGHT -> false
                // RESULT_SIDE picks only the nearer of left and right here, unlike EasyFloat,
                // which moves the float to the nearest of all four edges.
                SidePattern.RESULT_SIDE, SidePattern.RESULT_HORIZONTAL -> params.x + width / 2 < screenWidth / 2
                else -> return
            }
            params.x = if (left) 0 else screenWidth - width
            if (attached) wm.updateViewLayout(frame, params)
        }
    }
}
