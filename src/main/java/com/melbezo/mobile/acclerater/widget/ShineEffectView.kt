/*
 * Runs one endless animator whose 0-to-1 value, shineX, places a diagonal white band that
 * dispatchDraw paints over the children after they are drawn. The animator runs only while the
 * view is enabled and attached. Disabling the view sets shineX to -1, which dispatchDraw treats as
 * no band.
 */
package com.melbezo.mobile.acclerater.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

/**
 * A pay button whose content is swept by a band of light while it is enabled.
 */
class ShineEffectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var shineX = -1f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        startDelay = 500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            shineX = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        setWillNotDraw(false)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabling the view while it is detached does nothing here; onAttachedToWindow starts the
        // animator later.
        if (enabled && isAttachedToWindow) animator.start() else if (!enabled) {
            animator.cancel()
            shineX = -1f
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isEnabled) animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (shineX < 0 || width == 0) return
        val band = width / 3f
        // The band travels from fully left of the view to fully right: width 300 gives a band 100
        // wide, with left at -100 when shineX is 0 and at 300 when shineX is 1.
        val left = -band + (width + band) * shineX
        paint.shader = LinearGradient(left, 0f, left + band, height.toFloat(),
            intArrayOf(0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF), null, Shader.TileMode.CLAMP)
        canvas.drawRect(left, 0f, left + band, height.toFloat(), paint)
    }
}
