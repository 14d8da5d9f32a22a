// Stand-in for FloatingX (io.github.petterpx:floatingx, not served here): installs a float window as
// a view added through WindowManager (an overlay for the SYSTEM scope), draggable in Normal mode,
// with the gesture callbacks and controls the app calls.
package com.petterp.floatingx

import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxScopeType
import com.petterp.floatingx.assist.helper.FxAppHelper
import com.petterp.floatingx.listener.control.IFxAppControl
import kotlin.math.abs

object FloatingX {
    private val installed = mutableMapOf<String, IFxAppControl>()

    @JvmStatic
    fun install(helper: FxAppHelper): IFxAppControl {
        installed.remove(helper.tag)?.cancel()
        return WindowControl(helper).also { installed[helper.tag] = it }
    }

    @JvmStatic
    fun isInstalled(tag: String): Boolean = installed.containsKey(tag)

    @JvmStatic
    fun controlOrNull(tag: String): IFxAppControl? = installed[tag]

    private class WindowControl(private val helper: FxAppHelper) : IFxAppControl {
        private val wm = helper.context.getSystemService(WindowManager::class.java)
        private var container: FrameLayout? = null
        private val params = WindowManager.LayoutParams().apply {
            type = if (helper.scope == FxScopeType.SYSTEM) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_APPLICATION
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            width = helper.layoutParams?.width ?: WindowManager.LayoutParams.WRAP_CONTENT
            height = helper.layoutParams?.height ?: WindowManager.LayoutParams.WRAP_CONTENT
            gravity = helper.gravity.value
            x = helper.offsetX.toInt()
            y = helper.offsetY.toInt()
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun attach(): FrameLayout {
            container?.let { return it }
            val view = helper.layoutView
            val frame = FrameLayout(helper.context)
            if (view != null) {
                (view.parent as? ViewGroup)?.removeView(view)
                frame.addView(view)
            }
            val slop = ViewConfiguration.get(helper.context).scaledTouchSlop
            var downRawX = 0f
            var downRawY = 0f
            var startX = 0
            var startY = 0
            var moved = false
            frame.setOnTouchListener { v, event ->
                if (helper.displayMode == FxDisplayMode.DisplayOnly) return@setOnTouchListener false
                val listener = helper.touchListener
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downRawX = event.rawX
                        downRawY = event.rawY
                        startX = params.x
                        startY = params.y
                        moved = false
                        listener?.onDown()
                    }
                    MotionEvent.ACTION_MOVE -> if (helper.displayMode == FxDisplayMode.Normal) {
                        val dx = event.rawX - downRawX
                        val dy = event.rawY - downRawY
                        if (moved || abs(dx) > slop || abs(dy) > slop) {
                            moved = true
                            // END gravity counts x from the right edge
                            params.x = if (params.gravity and Gravity.END == Gravity.END) startX - dx.toInt() else startX + dx.toInt()
                            params.y = startY + dy.toInt()
                            runCatching { wm.updateViewLayout(v, params) }
                        }
                        val loc = IntArray(2).also { v.getLocationOnScreen(it) }
                        listener?.onDragIng(event, loc[0].toFloat(), loc[1].toFloat())
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (moved && helper.enableEdgeAdsorption) adsorb(v)
                        listener?.onUp()
                        if (!moved && event.actionMasked == MotionEvent.ACTION_UP) view?.performClick()
                    }
                }
                true
            }
            wm.addView(frame, params)
            container = frame
            return frame
        }

        /** Moves a released window to the nearest edge of the adsorb direction. */
        private fun adsorb(v: View) {
            val metrics = helper.context.resources.displayMetrics
            // This stub sticks a released window to an edge only when its gravity is top-start,
            // and it jumps there at once, unlike FloatingX, which adsorbs from any gravity with an
            // animated move.
            if (params.gravity != (Gravity.TOP or Gravity.START)) return
            if (helper.adsorbDirection == com.petterp.floatingx.assist.FxAdsorbDirection.LEFT_OR_RIGHT) {
                params.x = if (params.x + v.width / 2 < metrics.widthPixels / 2) 0 else metrics.widthPixels - v.width
            } else {
                params.y = if (params.y + v.height / 2 < metrics.heightPixels / 2) 0 else metrics.heightPixels - v.height
            }
            runCatching { wm.updateViewLayout(v, params) }
        }

        override fun show() {
            attach().visibility = View.VISIBLE
        }

        override fun hide() {
            container?.visibility = View.GONE
        }

        override fun isShow(): Boolean = container?.visibility == View.VISIBLE

        override fun cancel() {
            container?.let { runCatching { wm.removeView(it) } }
            container = null
            if (installed[helper.tag] === this) installed.remove(helper.tag)
        }

        override fun getView(): View? = helper.layoutView

        /**
         * This stub ignores useAnimation and always jumps to the new place, unlike FloatingX,
         * which animates the move when useAnimation is true.
         */
        override fun move(x: Float, y: Float, useAnimation: Boolean) {
            params.gravity = Gravity.TOP or Gravity.START
            params.x = x.toInt()
            params.y = y.toInt()
            container?.let { runCatching { wm.updateViewLayout(it, params) } }
        }
    }
}
