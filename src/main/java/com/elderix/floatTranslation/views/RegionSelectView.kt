/*
 * Lays out a selection view filling the whole frame with an operations bar 36dp tall, centred
 * horizontally and held 60dp above the bottom edge. It wires the bar's buttons to this view: close
 * goes to onClose, check hands the current selectedRect to onCheck, and refresh resets the
 * selection. rectView is added first, so the bar draws on top of it.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout

import kotlin.math.roundToInt

class RegionSelectView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  internal val rectView = RegionSelectRectView(context).apply {
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
  }
  internal val operationsView = RegionSelectOperationsView(context).apply {
    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 36.dp2px()).apply {
      gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      setMargins(0, 0, 0, 60.dp2px())
    }
  }
  var onClose: () -> Unit = {}
  var onCheck: (Rect) -> Unit = {}

  init {
    addView(rectView)
    addView(operationsView)
    // Each lambda reads onClose or onCheck only when the button fires, so callers can assign them
    // after construction; the check handler also takes selectedRect at that moment.
    operationsView.onClose = { onClose.invoke() }
    operationsView.onCheck = { onCheck.invoke(rectView.selectedRect) }
    operationsView.onRefresh = { rectView.reset() }
  }

  private fun Number.dp2px(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).roundToInt()
}
