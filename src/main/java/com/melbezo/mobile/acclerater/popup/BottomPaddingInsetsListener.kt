package com.melbezo.mobile.acclerater.popup

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view's bottom by the bottom edge of the chosen inset type, keeping its other padding
 * unchanged.
 */
class BottomPaddingInsetsListener(private val type: Int, private val consume: Boolean) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the bottom value is used; left, top and right insets are ignored.
        val systemBars = insets.getInsets(type)
        // Apply the insets as padding to this view.
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemBars.bottom)

        // Return CONSUMED if we don't want the window insets to keep being
        // passed down to descendant views.
        return if (consume) WindowInsetsCompat.CONSUMED else insets
    }
}
