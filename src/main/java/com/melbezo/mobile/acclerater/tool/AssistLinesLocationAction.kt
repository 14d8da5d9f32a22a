package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.widget.EllipseView
import app.ui.binding.EllipseLayoutBinding
import logging.AppLogger
import com.blankj.utilcode.util.BarUtils

internal class AssistLinesLocationAction(
    private val binding: EllipseLayoutBinding,
    private val view: EllipseView,
) : () -> Unit {
    override fun invoke() {
        val location2 = IntArray(2)
        binding.container.getLocationOnScreen(location2)
        AppLogger.log("GameAssistLinesHelperLog-->showAssistLines-->assistLinesLytLocation2: ${location2[0]} x ${location2[1]}")

        // A positive left edge means the container sits shifted right, so the ellipse moves back
        // by half of it; otherwise it moves right by half the inset.
        if (location2[0] > 0) {
            view.translationX -= location2[0] / 2
        } else {
            view.translationX += BarUtils.getStatusBarHeight() / 2
        }
    }
}
