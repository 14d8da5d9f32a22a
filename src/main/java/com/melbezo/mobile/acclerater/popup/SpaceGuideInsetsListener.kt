/*
 * Sets the attached view's bottom padding to a fixed 12dp gap plus the current bottom inset of the
 * chosen type, then either consumes the insets or passes them on unchanged.
 */
package com.melbezo.mobile.acclerater.popup

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout
import com.melbezo.mobile.acclerater.App

class SpaceGuideInsetsListener(
    val insetType: Int,
    val consume: Boolean
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {

        val inset = insets.getInsets(insetType)

        // The cast throws ClassCastException unless the listener is attached to a
        // RecShapeRelativeLayout.
        val view = v as RecShapeRelativeLayout

        // Bottom padding is 12dp on top of the bottom inset
        val padding = (App.instance.resources.displayMetrics.density * 12 + 0.5).toInt()
        // At density 2.75, 12dp is 33.5, truncated to 33px, and a 48px inset gives 81. The base is
        // recomputed on every call, so repeated dispatches don't stack.
        val newPadding = padding + inset.bottom
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, newPadding)

        return if (consume) WindowInsetsCompat.CONSUMED else insets
    }
}
