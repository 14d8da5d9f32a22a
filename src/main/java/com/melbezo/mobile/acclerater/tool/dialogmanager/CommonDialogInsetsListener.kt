package com.melbezo.mobile.acclerater.tool.dialogmanager

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.lxj.xpopup.core.BottomPopupView

/**
 * 描述 将指定类型inset的底部值设为弹窗的底部margin
 */
class CommonDialogInsetsListener(
    private val type: Int,
    private val consume: Boolean
) : OnApplyWindowInsetsListener {

    /**
     * Runs on every insets dispatch, so the margin always tracks the latest bottom inset of the
     * given type.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Apply the bottom inset as the bottom margin of the popup view.
        val insetsValue = insets.getInsets(type)
        // The cast throws ClassCastException unless this listener is attached to a BottomPopupView
        // whose layout params are margin params.
        val marginLayoutParams = (v as BottomPopupView).layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.bottomMargin = insetsValue.bottom
        // Reassigning the params requests a new layout so the changed bottom margin takes effect.
        v.layoutParams = marginLayoutParams
        // Return CONSUMED if we don't want the window insets to keep being
        // passed down to descendant views.
        return if (consume) WindowInsetsCompat.CONSUMED else insets
    }
}
