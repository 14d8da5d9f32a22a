/*
 * Draws one oval outline that fills the view. It is white and 2 dp wide until setLine changes the
 * paint's colour and width and requests a redraw.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * An assist-line ellipse: the outline of an oval filling the view's bounds.
 */
class EllipseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /** Colour and stroke width (px) of the outline. */
    fun setLine(color: Int, strokeWidthPx: Float) {
        paint.color = color
        paint.strokeWidth = strokeWidthPx
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps the whole line
        // inside the view; a 4 px stroke in a 100 px wide view draws the oval from x = 2 to 98.
        val half = paint.strokeWidth / 2
        canvas.drawOval(half, half, width - half, height - half, paint)
    }
}
