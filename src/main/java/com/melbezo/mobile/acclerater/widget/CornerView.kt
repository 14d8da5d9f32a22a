/*
 * Clips a FrameLayout's children to a rounded rectangle whose corners come from XML attributes.
 * The constructor reads one shared radius and four per-corner radii. onSizeChanged rebuilds the
 * clip path to fit the new bounds, and dispatchDraw applies that path around the drawing of child
 * views. A positive shared radius takes the place of the per-corner values.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.melbezo.mobile.acclerater.R

//自定义圆角布局
class CornerView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	/**
	 * Rebuilt in onSizeChanged so it matches the view's current bounds.
	 */
	private val clipPath = Path()
	private var radius: Float = 0f
	private var topLeftRadius: Float = 0f
	private var topRightRadius: Float = 0f
	private var bottomLeftRadius: Float = 0f
	private var bottomRightRadius: Float = 0f

	init {
		context.obtainStyledAttributes(attrs, R.styleable.CornerView).apply {
			try {
				// Attributes that are not set default to 0f, which gives a square corner.
				radius = getDimension(R.styleable.CornerView_cornerRadius, 0f)
				topLeftRadius = getDimension(R.styleable.CornerView_cornerTopLeftRadius, 0f)
				topRightRadius = getDimension(R.styleable.CornerView_cornerTopRightRadius, 0f)
				bottomLeftRadius = getDimension(R.styleable.CornerView_cornerBottomLeftRadius, 0f)
				bottomRightRadius = getDimension(R.styleable.CornerView_cornerBottomRightRadius, 0f)
			} finally {
				// recycle sits in finally so the typed array is released even if reading it
				// throws.
				recycle()
			}
		}
	}

	override fun dispatchDraw(canvas: Canvas) {
		val saveCount = canvas.save()
		// Only children drawn by super.dispatchDraw are clipped; the view's own background is
		// drawn before this and is not clipped.
		canvas.clipPath(clipPath)
		super.dispatchDraw(canvas)
		// Restoring removes the clip so any drawing after this is not limited by it.
		canvas.restoreToCount(saveCount)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		val rectF = RectF()
		clipPath.reset()
		rectF.set(0f, 0f, w.toFloat(), h.toFloat())
		// For example, cornerRadius 8dp overrides all per-corner values; the four corner
		// attributes apply only when it is 0.
		if (radius > 0f) {
			clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW)
		} else {
			// addRoundRect takes eight values, an x and y pair for each corner, so each radius is
			// given twice to make circular corners.
			clipPath.addRoundRect(
				rectF, arrayOf(
					topLeftRadius, topLeftRadius,            // 左上角
					topRightRadius, topRightRadius,        // 右上角
					bottomRightRadius, bottomRightRadius,    // 右下角
					bottomLeftRadius, bottomLeftRadius        // 左下角
				).toFloatArray(), Path.Direction.CW
			)
		}
		clipPath.close()
	}
}
