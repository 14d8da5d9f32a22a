/*
 * Provides an ImageView that spins without stopping by animating its rotation property with an
 * infinite linear ObjectAnimator. When it is inflated with attributes, the duration and direction
 * come from XML and rotation starts inside the constructor. The one-argument constructor reads
 * nothing and starts nothing. Callers start or stop the spin through setRotating, and detaching
 * from the window cancels and drops the animator.
 */
package com.melbezo.mobile.acclerater.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.R

/**
 * Description: 带有自动旋转动画的 ImageView
 */
class AutoRotationImageView : AppCompatImageView {

    /**
     * Stays at 2000 ms when the attribute is absent or the one-argument constructor is used.
     */
    private var rotationDuration: Int = 2000
    private var reverseRotation: Boolean = false
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * A null context throws a NullPointerException through the !! in every constructor.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        initAttributes(attrs)
    }

    /**
     * Starting cancels any earlier animator first, so only one runs, and each start begins again
     * from 0 degrees. Stopping with reset=false leaves the view at whatever angle it had reached.
     */
    fun setRotating(isStart: Boolean, reset: Boolean = false) {
        if (isStart) {
            rotationAnimator?.cancel()
            rotationAnimator = if (!reverseRotation) {
                ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)
            } else {
                ObjectAnimator.ofFloat(this, "rotation", 0f, -360f)
            }.apply {
                duration = rotationDuration.toLong()
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }
            rotationAnimator?.start()
        } else {
            rotationAnimator?.cancel()
            rotationAnimator = null
            if (reset) {
                rotation = 0f
            }
        }
    }

    fun initAttributes(attrs: AttributeSet?) {
        // In the layout editor no attributes are read and no rotation starts.
        if (isInEditMode) return
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.AutoRotationImageView
        )
        try {
            // Without the direction flag, direction follows ViewStyleHelper.isSupported().
            rotationDuration = ta.getInt(R.styleable.AutoRotationImageView_rotationDuration, 2000)
            reverseRotation = ta.getBoolean(R.styleable.AutoRotationImageView_rotationReverse, ViewStyleHelper.isSupported)
            // Called from the constructor, so the view spins before it is attached.
            setRotating(true)
        } finally {
            ta.recycle()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Rotation is not reset here; after re-attaching, the view stays still until
        // setRotating(true) is called again.
        rotationAnimator?.cancel()
        rotationAnimator = null
    }
}
