/*
 * Sets the attached view's bottom padding to 45dp plus the bottom inset of the chosen type,
 * keeping the other three paddings, and either consumes the insets or passes them on.
 */
package com.melbezo.mobile.acclerater.popup

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.melbezo.mobile.acclerater.App

class VpnAuthInsetsListener(
    val insetType: Int,
    val consume: Boolean
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {

        val inset = insets.getInsets(insetType)

        val bottomPaddingDP = 45F

        // dp to px, rounded, then added to the bottom inset
        val padding = (App.instance.resources.displayMetrics.density * bottomPaddingDP + 0.5).toInt()
        // At density 3, 45dp is 135.5, truncated to 135px, and a 63px inset gives 198. The value
        // is recomputed each call, so it does not accumulate.
        val newPadding = padding + inset.bottom
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, newPadding)

        return if (consume) WindowInsetsCompat.CONSUMED else insets
    }
}
