/*
 * Lays out visible children left to right and wraps to a new row when the next child plus spacing
 * would pass the padded width. onMeasure fills rows and rowHeights and sizes the view from the
 * widest row and the summed row heights. onLayout only reads those lists, so it depends on the
 * measure pass before it. The gravity fields align each row horizontally and the block of rows
 * vertically.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class FlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {


    /**
     * The defaults are 4dp converted at construction; assigning these fields later does not
     * request a new layout.
     */
    var horizontalSpacing = dpToPx(4)
    var verticalSpacing = dpToPx(4)
    /**
     * Only CENTER_HORIZONTAL and RIGHT are matched in onLayout; every other value puts rows at the
     * left padding.
     */
    var horizontalGravity = Gravity.CENTER_HORIZONTAL // 支持 LEFT / CENTER_HORIZONTAL / RIGHT
    /**
     * Only CENTER_VERTICAL and BOTTOM are matched; every other value starts at the top padding.
     */
    var verticalGravity = Gravity.CENTER_VERTICAL     // 支持 TOP / CENTER_VERTICAL / BOTTOM

    /**
     * Rebuilt on every onMeasure: rows holds each row's children in order, and rowHeights holds
     * the tallest child height plus vertical margins for the same index.
     */
    private val rows = mutableListOf<MutableList<View>>()
    private val rowHeights = mutableListOf<Int>()

    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }


    /**
     * Accepting only MarginLayoutParams keeps the casts in onMeasure and onLayout valid; other
     * params are converted through generateLayoutParams(p) when a child is added.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var y = paddingTop
        val availableWidth = width - paddingLeft - paddingRight
        val totalRowsHeight = rowHeights.sum() + verticalSpacing * (rowHeights.size - 1)

        /// ✅ 居中计算
        val availableHeight = height - paddingTop - paddingBottom
        val offsetY = when (verticalGravity) {
            Gravity.CENTER_VERTICAL -> (availableHeight - totalRowsHeight) / 2
            Gravity.BOTTOM -> availableHeight - totalRowsHeight
            else -> 0
        }
        // The offset is clamped so content taller than the available height starts at the top
        // padding rather than above it.
        y += offsetY.coerceAtLeast(0)

        for ((rowIndex, row) in rows.withIndex()) {
            val rowHeight = rowHeights[rowIndex]
            var totalRowWidth = 0
            for (child in row) {
                val params = child.layoutParams as MarginLayoutParams
                totalRowWidth += child.measuredWidth + params.leftMargin + params.rightMargin
            }
            totalRowWidth += horizontalSpacing * (row.size - 1)

            // Example: availableWidth 300 and a row totalling 211 give a centered offset of 44 and
            // a right offset of 89; a row wider than availableWidth gets 0.
            val offsetX = when (horizontalGravity) {
                Gravity.CENTER_HORIZONTAL -> (availableWidth - totalRowWidth).coerceAtLeast(0) / 2
                Gravity.RIGHT -> (availableWidth - totalRowWidth).coerceAtLeast(0)
                else -> 0
            }

            var x = paddingLeft + offsetX
            for (child in row) {
                if (child.visibility == View.GONE) continue
                val params = child.layoutParams as MarginLayoutParams
                val left = x + params.leftMargin
                val top = y + params.topMargin
                val right = left + child.measuredWidth
                val bottom = top + child.measuredHeight
                child.layout(left, top, right, bottom)
                x += child.measuredWidth + params.leftMargin + params.rightMargin + horizontalSpacing
            }
            y += rowHeight + verticalSpacing
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        rows.clear()
        rowHeights.clear()

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // An UNSPECIFIED width means no wrapping, so every visible child lands in one row.
        val availableWidth = if (widthMode == MeasureSpec.UNSPECIFIED)
            Int.MAX_VALUE else widthSize - paddingLeft - paddingRight

        var currentRow = mutableListOf<View>()
        var currentX = 0
        var currentY = 0
        var maxChildHeight = 0
        var maxLineWidth = 0


        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue

            // With zero used width and height, each child is measured against the whole parent
            // spec less padding and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin

            val spaceNeeded = if (currentRow.isEmpty()) 0 else horizontalSpacing
            // Example with availableWidth 300, spacing 11 and three 100px children: 100, then
            // 100+100+11 = 211, then 211+100+11 = 322 > 300, so the third child starts a second
            // row and 211 is recorded as a line width.
            if (currentX + childWidth + spaceNeeded > availableWidth) {
                // 换行
                rows.add(currentRow)
                rowHeights.add(maxChildHeight)
                maxLineWidth = maxOf(maxLineWidth, currentX)
                currentY += maxChildHeight + verticalSpacing
                currentRow = mutableListOf()
                currentX = 0
                maxChildHeight = 0
            }

            currentRow.add(child)
            currentX += childWidth + spaceNeeded
            maxChildHeight = max(maxChildHeight, childHeight)
        }

        // The last row is stored here because the loop only stores a row when a later child
        // overflows it; no vertical spacing is added after it.
        if (currentRow.isNotEmpty()) {
            rows.add(currentRow)
            rowHeights.add(maxChildHeight)
            maxLineWidth = maxOf(maxLineWidth, currentX)
            currentY += maxChildHeight
        }

        // EXACTLY keeps the parent's size, AT_MOST takes content plus padding capped by that size,
        // and UNSPECIFIED takes content plus padding.
        widthSize = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> min(maxLineWidth + paddingLeft + paddingRight, widthSize)
            else -> maxLineWidth + paddingLeft + paddingRight
        }

        heightSize = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(currentY + paddingTop + paddingBottom, heightSize)
            else -> currentY + paddingTop + paddingBottom
        }

        setMeasuredDimension(widthSize, heightSize)
    }


}
