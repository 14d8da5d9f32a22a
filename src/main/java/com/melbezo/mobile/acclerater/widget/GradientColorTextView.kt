/*
 * Draws a TextView's text with a LinearGradient shader whose colors, stops and direction are
 * stored by setGradient. Each onDraw picks a rectangle, either the whole view or the horizontal
 * span of the laid-out lines, and createShader builds a gradient across it at an angle,
 * horizontally or vertically. A single line with no ellipsis is drawn here with drawText, centered
 * in the view. Any other text goes through the normal TextView drawing with the shader set on the
 * paint. setGradient invalidates so the next draw uses the new settings.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class GradientColorTextView(context: Context?, attrs: AttributeSet?) :
    AppCompatTextView(context!!, attrs) {

    private val textBounds = Rect()
    private var horizontal = true
    /**
     * These default colors apply until setGradient replaces them. A null positions array makes
     * LinearGradient space the colors evenly.
     */
    private var colors = intArrayOf(0xFFF79FFF.toInt(), 0xFFFFFAFF.toInt(), 0xFFF798FF.toInt())
    private var positions: FloatArray? = null
    /**
     * When this angle in degrees is non-null, createShader uses it and ignores horizontal.
     */
    private var angle: Float? = null
    /**
     * This flag only matters on the multi-line path in onDraw.
     */
    private var useTextBounds = true

    private fun createShader(rect: RectF): Shader {
        val currentAngle = angle
        if (currentAngle != null) {
            val radians = Math.toRadians(currentAngle.toDouble())
            val dx = cos(radians)
            val dy = sin(radians)
            val centerX = rect.centerX()
            val centerY = rect.centerY()
            // The half-extents are projected onto the direction so that both gradient ends land on
            // the rectangle's edges. For a 100x50 rect at 45°, dx and dy are about 0.707, so half
            // ≈ 35.4 + 17.7 = 53.0 and each end sits about 37.5 px from the center on both axes.
            // At 0° it reduces to left-to-right.
            val halfDiagonal = abs((rect.width() / 2.0) * dx) + abs((rect.height() / 2.0) * dy)

            val startX = (centerX - halfDiagonal * dx).toFloat()
            val startY = (centerY - halfDiagonal * dy).toFloat()
            val endX = (centerX + halfDiagonal * dx).toFloat()
            val endY = (centerY + halfDiagonal * dy).toFloat()

            return LinearGradient(
                startX,
                startY,
                endX,
                endY,
                colors,
                positions,
                Shader.TileMode.REPEAT
            )
        }
        // Without an angle, the gradient runs from left to right at y 0, or from top to bottom at
        // x 0.
        return if (horizontal) {
            LinearGradient(
                rect.left,
                0f,
                rect.right,
                0f,
                colors,
                positions,
                Shader.TileMode.REPEAT
            )
        } else {
            LinearGradient(0f, rect.top, 0f, rect.bottom, colors, positions, Shader.TileMode.REPEAT)
        }
    }

    fun setGradient(
        colors: IntArray,
        positions: FloatArray? = null,
        horizontal: Boolean = true,
        useTextBounds: Boolean = true,
        angle: Float? = null
    ) {
        this.colors = colors
        this.positions = positions
        this.horizontal = horizontal
        this.useTextBounds = useTextBounds
        this.angle = angle
        // The shader is not rebuilt here; the invalidate makes onDraw build it from the new
        // fields.
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()

        val isSingleLine =
            textLayout != null && textLayout.lineCount == 1 && textLayout.getEllipsisCount(0) == 0

        if (isSingleLine) {
            val currentText = text.toString()
            // Only the width of these bounds is used, to center the text horizontally.
            paint.getTextBounds(currentText, 0, currentText.length, textBounds)

            val rect = RectF(0f, 0f, viewWidth, viewHeight)
            paint.shader = createShader(rect)
            val fontMetrics = paint.fontMetrics
            // Because fontMetrics.top is negative, halving this centers the font box vertically.
            // With height 100, top -40 and bottom 10, the baseline is (100+40-10)/2 = 65, so the
            // box spans 25 to 75.
            val baseLine = viewHeight - fontMetrics.top - fontMetrics.bottom
            // This path skips super.onDraw, so placement comes only from the measured size and the
            // text bounds.
            canvas.drawText(currentText, (viewWidth / 2) - (textBounds.width() / 2f), baseLine / 2, paint)
        } else {
            val rect: RectF
            if (useTextBounds && textLayout != null && textLayout.lineCount > 0) {
                var minLeft = Float.MAX_VALUE
                var maxRight = Float.MIN_VALUE

                for (i in 0 until textLayout.lineCount) {
                    minLeft = min(minLeft, textLayout.getLineLeft(i))
                    maxRight = max(maxRight, textLayout.getLineRight(i))
                }

                // If no line has positive width, the gradient falls back to the full measured
                // width.
                if (minLeft >= maxRight) {
                    minLeft = 0f
                    maxRight = measuredWidth.toFloat()
                }

                rect = RectF(minLeft, 0f, maxRight, textLayout.height.toFloat())
            } else {
                rect = RectF(0f, 0f, viewWidth, viewHeight)
            }

            paint.shader = createShader(rect)
            // The TextView draws its layout with the paint that now carries the shader.
            super.onDraw(canvas)
        }
    }
}
