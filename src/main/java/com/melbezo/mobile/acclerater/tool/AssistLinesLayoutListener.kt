package com.melbezo.mobile.acclerater.tool

import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.RelativeLayout
import kotlin.math.max
import kotlin.math.min
import logging.AppLogger
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils

class AssistLinesLayoutListener(
    private val layout: RelativeLayout,
    private val actions: AssistLineActions
) : OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so the ranges are computed once, not on every later layout pass.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        AppLogger.log("GameAssistLinesHelperLog-->showAssistLines-->assistLinesLyt: " + layout.width + "  " + layout.height)
        // A zero-sized layout has not been measured yet; the ranges stay unset and the listened
        // flag stays false.
        if (layout.width <= 0 || layout.height <= 0) return

        // Both sizes are in dp, e.g. a 2000 by 1000 px layout at 2x gives max 1000 and min 500.
        val max = SizeUtils.px2dp((max(layout.width, layout.height)).toFloat())
        val min = SizeUtils.px2dp((min(layout.width, layout.height)).toFloat())

        actions.setMaxWidthOf(max)
        actions.setMaxHeightOf(max)
        actions.setMaxOffsetXOf(max / 2)
        actions.setMinOffsetXOf(-max / 2)

        // With max 1000 and min 500, wide layouts get a vertical range of -250 to 250, tall
        // layouts -500 to 0.
        if (layout.width > layout.height) {
            actions.setMaxOffsetYOf(min / 2)
            actions.setMinOffsetYOf(-min / 2)
        } else {
            actions.setMaxOffsetYOf(0)
            actions.setMinOffsetYOf(-min)
        }

        // In landscape this replaces the vertical range set just above: with max 1000, min 500 and
        // an inset of 40 it becomes -460 to 40.
        if (ScreenUtils.isLandscape()) {
            // Shift the vertical offset range by the inset size
            actions.setMaxOffsetYOf((min - (max / 2)) + SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()))
            actions.setMinOffsetYOf(-(max / 2) + SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()))
        }

        // Set last, so the flag is only true once every range has been written.
        actions.setLayoutListenedOf(true)
    }
}
