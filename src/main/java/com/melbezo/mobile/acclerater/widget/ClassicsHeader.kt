/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout: a loading icon and a text line
 * inflated from a layout. The refresh layout drives it through the RefreshHeader callbacks. While
 * the user drags, onMoving sets the icon's rotation in proportion to the pull. Once the header is
 * no longer dragged and sits at its full height, onMoving starts an endless spin from that angle,
 * and reaching the None state cancels it. The objectAnimator field holds whichever spin animator
 * is current, and dragRotation carries the last drag angle into the spin so the icon does not
 * jump.
 */
package com.melbezo.mobile.acclerater.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melbezo.mobile.acclerater.R
import logging.AppLogger
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

/**
 * Extends RelativeLayout so the inflated layout becomes its children, and getView returns this
 * view itself for the refresh layout to place.
 */
@SuppressLint("RestrictedApi")
class ClassicsHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context), RefreshHeader {

    private lateinit var loading: ImageView
    private lateinit var titleText: TextView
    private lateinit var objectAnimator: ObjectAnimator

    /**
     * Angle in degrees set by the last drag step, for example percent 0.25 gives 90f; the endless
     * spin starts from this value.
     */
    private var dragRotation = 0f

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = View.inflate(context, R.layout.layout_classics_header, this)
        loading = rootView.findViewById(R.id.loading)
        titleText = rootView.findViewById(R.id.text)

        // Template spin of one turn per 1000 ms at constant speed, repeating forever; onMoving
        // replaces it with one that starts at the drag angle.
        objectAnimator = ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
    }


    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        AppLogger.log("ClassicsHeader onFinish ")
        // Milliseconds the refresh layout keeps the finished header shown before closing it.
        return 500
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
        AppLogger.log("ClassicsHeader onHorizontalDrag ")
    }

    override fun isSupportHorizontalDrag(): Boolean {
        // Horizontal drag is declined, so onHorizontalDrag does nothing beyond logging.
        return false
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsHeader onStartAnimator ")
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        AppLogger.log("ClassicsHeader onStateChanged $newState")
        // Only the None state stops the spin; every other state leaves the current animator
        // running.
        if (newState == RefreshState.None)
            objectAnimator.cancel()
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsHeader onInitialized ")
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the header move down together with the content as it is pulled.
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsHeader onReleased ")
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        if (isDragging) {
            // Pausing stops a running spin so it cannot overwrite the drag angle set below.
            objectAnimator.pause()
            dragRotation = 360f * percent
            // A zero-duration animator jumps the icon straight to dragRotation, and a new one is
            // built on every drag step.
            ObjectAnimator.ofFloat(
                loading, "rotation", 0f, dragRotation
            ).setDuration(0).start()
        } else if (percent == 1f) {
            // The not-dragged branch runs only when percent is exactly 1f. The new spin runs from
            // dragRotation to one turn beyond it, for example 90f to 450f, so the icon keeps the
            // angle the drag left it at and loops from there.
            objectAnimator =
                ObjectAnimator.ofFloat(loading, "rotation", dragRotation, dragRotation + 360f)
            objectAnimator.duration = 1000
            objectAnimator.interpolator = LinearInterpolator()
            objectAnimator.repeatCount = ObjectAnimator.INFINITE
            objectAnimator.repeatMode = ObjectAnimator.RESTART
            objectAnimator.start()
        }
    }

    /**
     * Theme colors sent by the refresh layout are ignored, so the header keeps the colors from its
     * layout.
     */
    override fun setPrimaryColors(vararg colors: Int) {

    }

    // The header opens only by drag, not by an automatic refresh animation of its own.
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false
}
