/*
 * Computes the width anew from the system display metrics on each read; at density 3 on a 1080 px
 * wide screen it gives min(900, 918) = 900 px.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.res.Resources

/**
 * Sizes shared by the centre popups.
 */
object PopupSizes {
    /** 300 dp, but never more than 85 % of the screen width. */
    val maxWidth: Int
        get() {
            val metrics = Resources.getSystem().displayMetrics
            return minOf((300 * metrics.density).toInt(), (metrics.widthPixels * 0.85f).toInt())
        }
}
