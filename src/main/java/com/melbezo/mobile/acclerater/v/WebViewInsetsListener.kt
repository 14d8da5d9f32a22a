package com.melbezo.mobile.acclerater.v

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the web view by the window insets of [insetsTypeMask] so the page is not drawn under the
 * system bars; with [consume] the insets stop here.
 */
class WebViewInsetsListener(private val insetsTypeMask: Int, private val consume: Boolean) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(insetsTypeMask)
        v.setPadding(bars.left, v.paddingTop, bars.right, bars.bottom)
        return if (consume) WindowInsetsCompat.CONSUMED else insets
    }
}
