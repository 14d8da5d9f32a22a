/*
 * Pairs source and translated text with an optional block bitmap and rectangle.
 */
package com.qy.android.components.translator.model

import android.graphics.Bitmap
import android.graphics.Rect

data class ScreenshotTransResultItemBitmap(
    val srcText: String,
    val dstText: String,
    val blockImg: Bitmap?,
    val blockPosition: Rect?
)
