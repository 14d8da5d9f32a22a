/*
 * A dialog sized to the full screen width and height. It closes when its confirm button is tapped.
 */
package com.melbezo.mobile.acclerater.popup

import android.content.Context

import app.ui.binding.ConfirmDialogBinding
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.CenterPopupView
import com.blankj.utilcode.util.ScreenUtils


class DualChannelAccDescPopup(
    context: Context
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_dual_channel_acc_desc
    }

    override fun getPopupWidth(): Int {
        return ScreenUtils.getScreenWidth()
    }

    override fun getPopupHeight(): Int {
        return ScreenUtils.getScreenHeight()
    }

    /**
     * Returns 0 for both the width and height caps, while the popup size itself is the full
     * screen.
     */
    override fun getMaxWidth(): Int {
        return 0
    }

    override fun getMaxHeight(): Int {
        return 0
    }

    /**
     * super.onCreate() is not called. The only behaviour set up here is that the confirm button
     * dismisses.
     */
    override fun onCreate() {
        val binding = ConfirmDialogBinding.bind(getPopupImplView())
        binding.confirmBtn.setOnClickListener {
            dismiss()
        }
    }

}
