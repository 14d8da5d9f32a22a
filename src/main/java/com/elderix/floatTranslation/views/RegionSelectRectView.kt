package com.elderix.floatTranslation.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * The region picker: the screen is dimmed and a finger drag draws the rectangle to translate,
 * shown clear with a dashed border. [selectedRect] is in this view's coordinates.
 */
class RegionSelectRectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    val selectedRect = Rect()
    private var startX = 0f
    private var startY = 0f
    private val density = resources.displayMetrics.density
    private val dimPaint = Paint().apply { color = Color.parseColor("#80000000") }
    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
        pathEffect = DashPathEffect(floatArrayOf(8 * density, 4 * density), 0f)
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun reset() {
        selectedRect.setEmpty()
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                selectedRect.setEmpty()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                selectedRect.set(
                    min(startX, event.x).toInt().coerceAtLeast(0), min(startY, event.y).toInt().coerceAtLeast(0),
                    max(startX, event.x).toInt().coerceAtMost(width), max(startY, event.y).toInt().coerceAtMost(height)
                )
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        if (!selectedRect.isEmpty) {
            canvas.drawRect(selectedRect, clearPaint)
            canvas.drawRect(selectedRect, borderPaint)
        }
    }
}
