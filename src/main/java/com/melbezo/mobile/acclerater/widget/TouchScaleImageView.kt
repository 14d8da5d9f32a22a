/*
 * Image view that reports drag offsets: each move is measured from where the finger first went
 * down and handed to onScaledListener along with the raw event.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class TouchScaleImageView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private var downX = 0f
    private var downY = 0f

    var onScaledListener: OnScaledListener? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        // Requested on every event, so the parent cannot take the gesture over.
        parent?.requestDisallowInterceptTouchEvent(true)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Offsets are measured from the down point, not the last move: down at (10, 20)
                // and a move to (25, 5) give (15, -15).
                onScaledListener?.onScaled(event.x - downX, event.y - downY, event)
            }
        }
        // Every non-null event is consumed, so the view receives the whole gesture.
        return true
    }

    interface OnScaledListener {
        fun onScaled(x: Float, y: Float, event: MotionEvent)
    }
}
