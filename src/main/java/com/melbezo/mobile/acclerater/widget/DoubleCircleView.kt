/*
 * Shows two circles that slide 9 dp toward each other and back in a 1.5 s loop. Both animators are
 * built and started as soon as the view is inflated. Attaching to a window restarts any that are
 * not running, and detaching cancels both, so the loop resumes when the view is attached again.
 */
package com.melbezo.mobile.acclerater.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.cy.necessaryview.shapeview.RecShapeLinearLayout
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper

//圆圈动画View
class DoubleCircleView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
	private lateinit var circleLeft: RecShapeLinearLayout
	private lateinit var circleRight: RecShapeLinearLayout
	private lateinit var rightAnimator: ObjectAnimator
	private lateinit var leftAnimator: ObjectAnimator

	init {
		initView(context)
	}

	private fun initView(context: Context) {
		val rootView = View.inflate(context, R.layout.layout_double_circle, this)
		circleLeft = rootView.findViewById(R.id.circleLeft)
		circleRight = rootView.findViewById(R.id.circleRight)

		// The right circle moves left by 9 dp and comes back. Each 1500 ms cycle covers the trip
		// out and back at constant speed, about 4.5 dp per 375 ms.
		ObjectAnimator.ofFloat(
			circleRight, "translationX", 0f, -ViewStyleHelper.dpToPx(context, 9f).toFloat(), 0f
		).apply {
			duration = 1500
			interpolator = LinearInterpolator()
			// Infinite loops started in init keep running while the view is attached, whether or
			// not it is visible.
			repeatCount = ObjectAnimator.INFINITE
			repeatMode = ObjectAnimator.RESTART
		}.also { rightAnimator = it }.start()

		// The left circle mirrors it with a positive offset, so the two meet in the middle and
		// separate again in step.
		ObjectAnimator.ofFloat(
			circleLeft, "translationX", 0f, ViewStyleHelper.dpToPx(context, 9f).toFloat(), 0f
		).apply {
			duration = 1500
			interpolator = LinearInterpolator()
			repeatCount = ObjectAnimator.INFINITE
			repeatMode = ObjectAnimator.RESTART
		}.also { leftAnimator = it }.start()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// isStarted is false after cancel, so this restarts the loops after a detach. On the first
		// attach they are already running and are left alone.
		if (!rightAnimator.isStarted) rightAnimator.start()
		if (!leftAnimator.isStarted) leftAnimator.start()
	}

	override fun onDetachedFromWindow() {
		// Cancelling here stops the infinite loops from updating a view that is no longer in a
		// window.
		rightAnimator.cancel()
		leftAnimator.cancel()
		super.onDetachedFromWindow()
	}
}
