/*
 * Builds its children once, at construction: one stretched ImageView per result item, sized and
 * offset by the item's rectangle in the layout's own coordinates.
 */
package com.qy.android.components.translator.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.qy.android.components.translator.model.ScreenshotTransResultItemBitmap

/**
 * 整屏带图翻译结果: 每个译文图块贴在原文所在位置
 */
@SuppressLint("ViewConstructor")
class FullscreenTransResultBitmapView(
    context: Context,
    result: List<ScreenshotTransResultItemBitmap>,
) : FrameLayout(context) {

    init {
        for (item in result) {
            // Items that lack a bitmap or a position are skipped, so the layout may hold fewer
            // views than the list has items.
            val img = item.blockImg ?: continue
            val rect = item.blockPosition ?: continue
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                setImageBitmap(img)
            }, LayoutParams(rect.width(), rect.height()).apply {
                leftMargin = rect.left
                topMargin = rect.top
            })
        }
    }
}
