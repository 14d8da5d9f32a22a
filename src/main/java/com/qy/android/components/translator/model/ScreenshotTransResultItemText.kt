/*
 * Describes one text region of a screenshot, with its source and target text, its Rect, and a
 * nested StyleInfo holding colours, both font sizes and weight.
 */
package com.qy.android.components.translator.model

import android.graphics.Rect

data class ScreenshotTransResultItemText(
    val text: String,
    val targetText: String,
    val styleInfo: StyleInfo,
    val position: Rect
) {
    data class StyleInfo(
        val textColor: Int,
        val fontSize: Int,
        val pixelFontSize: Int,  // 单位px
        val fontType: String,
        val fontWeight: Int,
        val bold: Boolean,
        val backgroundColor: Int
    )
}
