/*
 * One recognized text block with its translation, plus an optional image and bounds.
 */
package com.elderix.floatTranslation.models

import android.graphics.Bitmap
import android.graphics.Rect

data class OcrResultBean(
    val srcText: String,
    val dstText: String,
    val blockImgBitmap: Bitmap?,
    val blockPositionRect: Rect?,
)
