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
        val containerLocation = IntArray(2)
        binding.container.getLocationOnScreen(containerLocation)
        AppLogger.log("GameAssistLinesHelperLog-->showAssistLines-->assistLinesLytLocation2: ${containerLocation[0]} x ${containerLocation[1]}")

        // A positive left edge means the container sits shifted right, so the ellipse moves back
        // by half of it; otherwise it moves right by half the inset.
        if (containerLocation[0] > 0) {
            view.translationX -= containerLocation[0] / 2
        } else {
            view.translationX += BarUtils.getStatusBarHeight() / 2
        }
    }
}
