/*
 * Builds a horizontal toolbar with three 36dp icon buttons, close, refresh and check, separated by
 * 16dp blank views, on a rounded, white-bordered colored background. A click on a button is passed
 * to the matching callback property. Setting an icon property or the color redraws the view at
 * once. Property initializers run before the init block, so the children exist when the block
 * wires listeners and adds them.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.melbezo.mobile.acclerater.R

import kotlin.math.roundToInt

class RegionSelectOperationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MoveableLinearLayout(context, attrs, defStyleAttr) {
    private val btnClose =
        ImageView(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    36.dp2px(),
                    36.dp2px(),
                )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.qyft_ic_close)
        }

    private val space1 =
        View(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    16.dp2px(),
                    36.dp2px(),
                )
        }

    private val btnRefresh =
        ImageView(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    36.dp2px(),
                    36.dp2px(),
                )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.qyft_ic_refresh)
        }

    private val space2 =
        View(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    16.dp2px(),
                    36.dp2px(),
                )
        }

    private val btnCheck =
        ImageView(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    36.dp2px(),
                    36.dp2px(),
                )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.qyft_ic_check)
        }

    /**
     * Each listener reads the callback property at click time, so assigning a new lambda after
     * construction takes effect. The default ignores the click.
     */
    var onClose: (v: View) -> Unit = {}

    var onRefresh: (v: View) -> Unit = {}

    var onCheck: (v: View) -> Unit = {}

    /**
     * The initial value matches the icon already set on the button, so the property and the
     * display agree before any assignment.
     */
    var closeImage: Int = R.drawable.qyft_ic_close
        set(value) {
            field = value
            btnClose.setImageResource(value)
        }

    var refreshImage: Int = R.drawable.qyft_ic_refresh
        set(value) {
            field = value
            btnRefresh.setImageResource(value)
        }

    var checkImage: Int = R.drawable.qyft_ic_check
        set(value) {
            field = value
            btnCheck.setImageResource(value)
        }

    /**
     * The hex literal exceeds Int range and is a Long, so toInt keeps its bits as a negative Int
     * color with full alpha.
     */
    var bgColor: Int = 0xff10b982.toInt()
        set(value) {
            field = value
            // A new drawable is built on every change rather than recoloring the current one.
            background = background(value)
        }

    init {
        orientation = HORIZONTAL

        setPadding(
            12.dp2px(),
            0,
            12.dp2px(),
            0,
        )

        // A property setter does not run for its initial value, so the default background must be
        // applied here.
        background = background(bgColor)

        btnClose.setOnClickListener {
            onClose(it)
        }

        btnRefresh.setOnClickListener {
            onRefresh(it)
        }

        btnCheck.setOnClickListener {
            onCheck(it)
        }

        // Swallow clicks on the gaps between the buttons
        space1.setOnClickListener { }
        space2.setOnClickListener { }

        // The order of these calls sets the order of the children from left to right.
        addView(btnClose)
        addView(space1)
        addView(btnRefresh)
        addView(space2)
        addView(btnCheck)
    }

    private fun background(bgColor: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE

            setColor(bgColor)

            // 18dp is half the 36dp button height, which gives round ends when the bar is that
            // tall.
            cornerRadius = 18.dp2px().toFloat()

            setStroke(2.dp2px(), Color.WHITE)
        }
    }

    /**
     * Converts using the device density. For example, 36dp at a density of 2.0 gives 72.0 before
     * it is rounded to the nearest pixel.
     */
    private fun Number.dp2px(): Int {
        return TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                this.toFloat(),
                context.resources.displayMetrics,
            ).roundToInt()
    }
}
