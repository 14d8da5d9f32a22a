/*
 * Draws a round magnifier icon that the user can drag or tap. Touches are tracked in raw screen
 * coordinates. Once a move passes the system touch slop, the gesture becomes a drag and each later
 * move sends its pixel delta to the OnDragListener. A gesture that never passed the slop ends in
 * performClick, so an ordinary click listener handles the tap.
 */
package com.elderix.apps.android.qyfpszoomlib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.min

/**
 * 放大镜入口悬浮图标: 可拖动, 点击打开放大镜
 */
@SuppressLint("ViewConstructor")
class FloatingIconView(context: Context) : View(context) {

    interface OnDragListener {
        fun onDrag(dx: Int, dy: Int)
    }

    private var dragListener: OnDragListener? = null
    /**
     * This is 48dp in pixels, for example 144 at density 3.
     */
    private val size = (48 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    fun setOnDragListener(listener: OnDragListener?) {
        dragListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored, and the icon is always size by size.
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is half the shorter side, so the circle still fits if layout gives a
        // non-square size.
        val r = min(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = 0xCC202632.toInt()
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        // 镜片与镜柄
        paint.style = Paint.Style.STROKE
        // Stroke width scales with the radius, so at r 72 it is 9 pixels.
        paint.strokeWidth = r / 8
        paint.color = Color.WHITE
        canvas.drawCircle(width * 0.45f, height * 0.45f, r * 0.42f, paint)
        canvas.drawLine(width * 0.62f, height * 0.62f, width * 0.78f, height * 0.78f, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates stay stable while the view itself moves during a drag,
                // unlike coordinates relative to the view.
                downX = event.rawX
                downY = event.rawY
                lastX = downX
                lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Distance is measured from the down point rather than the last event, so slow
                // moves still add up past the slop.
                if (!dragging && (abs(event.rawX - downX) > touchSlop || abs(event.rawY - downY) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    // Deltas are measured since the previous move and truncated to whole pixels.
                    dragListener?.onDrag((event.rawX - lastX).toInt(), (event.rawY - lastY).toInt())
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }
            // Only a gesture that never became a drag counts as a click.
            MotionEvent.ACTION_UP -> if (!dragging) performClick()
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
