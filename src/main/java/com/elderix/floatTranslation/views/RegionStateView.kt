/*
 * Lays out a highlighted screen region and its result panel in one vertical column. setRect
 * rebuilds the children in a posted task. The rectangle view is sized to the region and moved into
 * place with margins. The result panel sits 4dp away, below the region, or above it when the
 * region's center lies in the lower half of this view. hideOrShowResultView toggles the panel, and
 * its close button is passed on to onResultPopupClose.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space

import com.elderix.floatTranslation.floatingx.util.setVisibility

import kotlin.math.roundToInt

class RegionStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val rectView = RegionStateRectView(context)

    private val resultView = RegionStateResultView(context)

    private val space = Space(context)

    private val rect = Rect()

    private var showResult = false

    /**
     * addView rejects a child that already has a parent, so this lets setRect add the same views
     * again in a new order.
     */
    private fun detachFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun dp2px(dp: Number) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        context.resources.displayMetrics
    ).roundToInt()



    var onResultPopupClose = {}

    init {
        this.orientation = VERTICAL
        this.hideOrShowResultView(false)
        // Wrapped in a lambda that reads onResultPopupClose only when it runs, so assigning a new
        // handler later still takes effect.
        this.resultView.onClose = {
            onResultPopupClose()
        }
    }

    fun hideOrShowResultView(show: Boolean) {
        this.showResult = show
        resultView.setVisibility(show)
    }

    fun setRect(rect: Rect) {
        this.rect.set(rect)
        // Deferred with post, so the placement is decided from this view's height when the task
        // runs.
        post {
            val w = rect.width()
            val h = rect.height()
            // For example, with this view 2000 high and a region whose top is 1200 and height is
            // 200, the center is 1300. Since 1300 > 1000, the result panel goes above the region.
            val isResultViewOnTop = rect.top + h / 2 > this.height / 2
            detachFromParent(rectView)
            detachFromParent(resultView)
            detachFromParent(space)
            rectView.layoutParams = LayoutParams(w, h).apply {
                // The left margin and the top margin place the rect at its position relative to
                // this view in a vertical layout; with the result above it, children are packed
                // to the bottom and a bottom margin places it instead.
                if (isResultViewOnTop) setMargins(rect.left, 0, 0, this@RegionStateView.height - rect.bottom)
                else setMargins(rect.left, rect.top, 0, 0)
            }
            space.layoutParams = LayoutParams(0, dp2px(4))
            // The panel matches the region's width and left edge, and its height follows its
            // content.
            resultView.layoutParams = LayoutParams(w, LayoutParams.WRAP_CONTENT).apply {
                setMargins(rect.left, 0, 0, 0)
            }
            // BOTTOM packs the column against the bottom edge, so the rect's bottom margin places
            // it. TOP does the same for the top margin.
            gravity = if (isResultViewOnTop) Gravity.BOTTOM else Gravity.TOP
            if (isResultViewOnTop) {
                addView(resultView)
                addView(space)
                addView(rectView)
            } else {
                addView(rectView)
                addView(space)
                addView(resultView)
            }
        }
    }

    fun updateTranslateResult(text: String) {
        resultView.text = text
    }
}
