/*
 * An insets listener that sets a view's bottom margin to the chosen inset type's bottom value plus
 * 12dp, then optionally consumes the insets.
 */
package com.melbezo.mobile.acclerater.popup

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.melbezo.mobile.acclerater.App

class BottomMarginInsetsListener(private val type: Int, private val consume: Boolean) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(type)
        // The view must be a LinearLayout whose layout params are MarginLayoutParams. Otherwise
        // these casts throw ClassCastException.
        val linearLayout = v as LinearLayout
        val layoutParams = linearLayout.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a 126px navigation inset at density 3 gives 126 + (36.5 truncated to 36) =
        // 162.
        layoutParams.bottomMargin = systemBars.bottom + (App.getAppContext().resources.displayMetrics.density * 12 + 0.5f).toInt()
        // Reassigning the layout params is what makes the view lay out again with the new margin.
        linearLayout.layoutParams = layoutParams
        return if(consume) WindowInsetsCompat.CONSUMED else insets
    }
}
