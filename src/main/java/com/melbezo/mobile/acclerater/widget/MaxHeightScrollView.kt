/*
 * A ScrollView that caps its own height at mMaxHeight, read from the maxScrollHeight attribute, by
 * rewriting the height measure spec before the normal measurement; a cap of 0 leaves measuring
 * untouched.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.melbezo.mobile.acclerater.R

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    var mMaxHeight = 0
        set(value) {
            field = value
            // Remeasures so a new cap takes effect immediately.
            requestLayout()
        }

    init {
        val attribute = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        try {
            mMaxHeight = attribute.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxScrollHeight, 0)
        } finally {
            attribute.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var measureSpec = heightMeasureSpec
        if (mMaxHeight > 0) {
            // This replaces the parent's mode, so an EXACTLY parent height is also turned
            // into at most the smaller of the parent's height and mMaxHeight.
            val limit = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
                mMaxHeight
            } else {
                // Example: a cap of 300px under an AT_MOST 500px parent gives AT_MOST 300, so
                // short content can still wrap smaller; under UNSPECIFIED the cap alone is used.
                minOf(mMaxHeight, View.MeasureSpec.getSize(heightMeasureSpec))
            }
            measureSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
