/*
 * Holds a fill fraction, progress, from 0 to 1 and draws it as a rounded bar over a faint track.
 * startLoading animates progress from its current value up to 1, so calling it again mid-stage
 * continues rather than restarting. stopLoading jumps to full and resetLoading to empty, and both
 * cancel any running animation.
 */
package com.melbezo.mobile.acclerater.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * The line between two speed-test stages: it fills from start to end while a stage is measured.
 */
class SpeedTestLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF3F8CFF.toInt() }
    private var progress = 0f
    private var animator: ValueAnimator? = null

    /** Fills the line over [durationMs]; it stays full until reset. */
    fun startLoading(durationMs: Long) {
        animator?.cancel()
        // Starting from progress 0.4 with 1000 ms, the bar fills the remaining 0.6 over the whole
        // 1000 ms, so a resumed fill moves more slowly than a full one of the same duration.
        animator = ValueAnimator.ofFloat(progress, 1f).apply {
            duration = durationMs
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /** Ends the stage: the line shows full. */
    fun stopLoading() {
        animator?.cancel()
        animator = null
        progress = 1f
        invalidate()
    }

    /** Empties the line for a new test. */
    fun resetLoading() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Half the height as the corner radius gives round ends. At progress 0 the fill has zero
        // width, so no fill shows.
        val r = height / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, trackPaint)
        canvas.drawRoundRect(0f, 0f, width * progress, height.toFloat(), r, r, progressPaint)
    }
}
