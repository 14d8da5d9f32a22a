/*
 * Shows a plain rectangle outlined by a dashed stroke 2dp wide, with 10dp dashes and 6dp gaps,
 * each converted to whole pixels. Setting borderColor builds a fresh drawable in that colour and
 * installs it as the background.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import kotlin.math.roundToInt

class RegionStateRectView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
  var borderColor: Int = 0x4D000000
    set(value) {
      field = value
      setBackground(background(value))
    }

  /**
   * A property initializer does not run its custom setter, so the first background has to be
   * installed here.
   */
  init {
    setBackground(background(borderColor))
  }

  private fun background(borderColor: Int): GradientDrawable {
    return GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      // The dash and gap lengths are rounded to whole pixels before being passed as floats.
      setStroke(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics).roundToInt(),
        borderColor,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).roundToInt().toFloat(),
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics).roundToInt().toFloat()
      )
    }
  }

  private fun Number.dp2px(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).roundToInt()
}
