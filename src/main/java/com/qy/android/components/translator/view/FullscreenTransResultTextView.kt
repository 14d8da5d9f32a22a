/*
 * Builds one TextView per result item at construction, each placed by margins at the item's
 * rectangle and styled from its styleInfo. The list is not kept, so later changes to it do not
 * reach the views.
 */
package com.qy.android.components.translator.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.qy.android.components.translator.model.ScreenshotTransResultItemText

/**
 * 整屏纯文本翻译结果: 每行译文按原文的位置、字号和颜色绘制
 */
@SuppressLint("ViewConstructor")
class FullscreenTransResultTextView(
    context: Context,
    result: List<ScreenshotTransResultItemText>,
) : FrameLayout(context) {

    init {
        for (item in result) {
            val rect = item.position
            addView(TextView(context).apply {
                text = item.targetText
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(item.styleInfo.textColor)
                setBackgroundColor(item.styleInfo.backgroundColor)
                // A size of 0 or less keeps TextView's default text size instead of shrinking the
                // text to nothing.
                if (item.styleInfo.pixelFontSize > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, item.styleInfo.pixelFontSize.toFloat())
                }
                if (item.styleInfo.bold) setTypeface(typeface, Typeface.BOLD)
                // Without font padding the text fits the original line's height more closely.
                includeFontPadding = false
            }, LayoutParams(rect.width(), rect.height()).apply {
                leftMargin = rect.left
                topMargin = rect.top
            })
        }
    }
}
