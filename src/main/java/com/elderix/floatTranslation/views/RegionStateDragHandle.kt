/*
 * Draws a pill-shaped handle and turns touch gestures into drag offsets. Each gesture starts on
 * ACTION_DOWN, which records the raw screen point and calls onTouchDown. Each later move is
 * measured from that point. onDragging is called only once either axis reaches the touch slop.
 * After that, every move is reported until the pointer is lifted or the gesture is cancelled.
 */
package com.elderix.floatTranslation.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import kotlin.math.absoluteValue

class RegionStateDragHandle @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  private var isDragging = false
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  private var initX = 0f
  private var initY = 0f
  var color: Int = Color.GRAY
    set(value) {
      field = value
      invalidate()
    }

  var onDragging: (Float, Float) -> Unit = { _, _ -> }
  var onTouchDown: () -> Unit = {}


  override fun onDraw(canvas: Canvas) {
    // Integer half of the padded height, so both ends become semicircles; for example, height 40
    // with 4px top and bottom padding gives a radius of 16.
    val borderCircleRadius = (height - paddingTop - paddingBottom) / 2
    paint.color = color
    canvas.drawRoundRect(
      paddingLeft.toFloat(),
      paddingTop.toFloat(),
      (width - paddingRight).toFloat(),
      (height - paddingBottom).toFloat(),
      borderCircleRadius.toFloat(),
      borderCircleRadius.toFloat(),
      paint
    )
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Raw screen coordinates keep the offset stable even if the handle itself moves during the
        // drag.
        initX = event.rawX
        initY = event.rawY
        isDragging = false
        onTouchDown.invoke()
        // Claiming ACTION_DOWN is what makes the later MOVE and UP events reach this view.
        return true
      }

      MotionEvent.ACTION_MOVE -> {
        val rawX = event.rawX
        val rawY = event.rawY
        // The offset is cumulative from the down point, not per event: a down at x=100 and a move
        // to x=130 give 30, and a later move to 135 gives 35.
        val targetX = rawX - initX
        val targetY = rawY - initY
        if (isDragging) {
          onDragging.invoke(targetX, targetY)
          return true
        }
        // Dragging starts only once the movement reaches the touch slop
        if (targetX.absoluteValue < touchSlop && targetY.absoluteValue < touchSlop) {
          return super.onTouchEvent(event)
        }
        isDragging = true
        onDragging.invoke(targetX, targetY)
        return true
      }

      // Clears the flag so the next gesture must cross the slop again.
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
    }
    return super.onTouchEvent(event)
  }
}
