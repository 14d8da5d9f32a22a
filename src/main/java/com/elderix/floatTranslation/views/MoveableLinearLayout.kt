/*
 * A LinearLayout that the user can drag within its parent while its children still receive taps.
 * onInterceptTouchEvent records the down point and, once a move passes the touch slop, sets
 * isDragging and takes over the gesture. onTouchEvent then moves the view by setting x and y from
 * raw screen deltas, clamped to limits that updatePositionLimits recomputes on attach and resize.
 * Both handlers share isDragging and clear it on up or cancel.
 */
package com.elderix.floatTranslation.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlin.math.abs

/**
 * 用于创建可拖动的浮动视图容器的自定义 LinearLayout。
 * 该视图允许用户在父容器边界内拖动它，同时与子视图的点击处理保持兼容。
 * 它仅在拖动操作期间拦截触摸事件，以避免干扰点击监听器。
 *
 * @property touchSlop 在识别拖动手势前所需的最小移动距离（像素）
 */
open class MoveableLinearLayout : LinearLayout {

    /**
     * These are raw screen coordinates, so moving the view itself does not shift the reference
     * point.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * The allowed range for x and y in parent coordinates runs from 0 to the parent size minus
     * this view's size.
     */
    private var minLeft = 0
    private var maxLeft = 0
    private var minTop = 0
    private var maxTop = 0
    private var parentWidth = 0
    private var parentHeight = 0
    private var isDragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Without an active drag, events get normal LinearLayout handling.
        if (!isDragging) return super.onTouchEvent(ev)

        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - lastX
                val dy = ev.rawY - lastY

                // Example: with x = 100 and rawX moving from 300 to 340, newLeft is 140, then
                // clamped to maxLeft.
                val newLeft = x + dx
                val newTop = y + dy

                // 限制范围在父容器范围内
                val clampedLeft = newLeft.coerceIn(minLeft.toFloat(), maxLeft.toFloat())
                val clampedTop = newTop.coerceIn(minTop.toFloat(), maxTop.toFloat())

                x = clampedLeft
                y = clampedTop

                // Resetting the reference on every move makes dx the step since the last event,
                // not the total since down.
                lastX = ev.rawX
                lastY = ev.rawY
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
            }
        }
        // While dragging, every other event is consumed.
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.rawX
                lastY = ev.rawY
                // Each new gesture starts as a possible click.
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.rawX - lastX)
                val dy = abs(ev.rawY - lastY)
                // If the slop were 8 px, a 5 px jitter would stay a click, while 9 px on either
                // axis would start a drag.
                if (dx > touchSlop || dy > touchSlop) {
                    // 移动超过了阈值，认为是拖动行为，接管事件
                    if (!isDragging) {
                        isDragging = true
                        parent.requestDisallowInterceptTouchEvent(true) // 告诉父容器不要拦截
                        // Returning true takes the rest of the gesture, so children get
                        // ACTION_CANCEL and later events reach onTouchEvent. lastX and lastY still
                        // hold the down point, so the first drag move covers the whole distance
                        // moved since down.
                        return true
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
            }
        }
        return false
    }

    private fun updatePositionLimits() {
        // If the parent is not a ViewGroup, the limits keep their previous values.
        val parent = parent as? ViewGroup ?: return
        parentWidth = parent.width
        parentHeight = parent.height

        minLeft = 0
        minTop = 0
        maxLeft = parentWidth - width
        maxTop = parentHeight - height
    }


    /**
     * This is called when layout gives this view a new size, so maxLeft and maxTop follow the new
     * width and height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updatePositionLimits()
    }

    /**
     * Sizes may still be zero at attach time until layout runs, so onSizeChanged recomputes the
     * limits later.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updatePositionLimits()
    }

}
