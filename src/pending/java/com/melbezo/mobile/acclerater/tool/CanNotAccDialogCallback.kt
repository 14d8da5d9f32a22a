package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import com.melbezo.mobile.acclerater.R

/**
 * true shows the can-not-accelerate tips with tracking actions; false shows the expired VIP popup.
 */
class CanNotAccDialogCallback(private val activity: Activity) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (p1) {
            DialogHelper.showCanNotAccelerateTips(
                activity,
                AppContext.getStringRes(R.string.can_not_acc),
                AppContext.getStringRes(R.string.can_not_acc_msg),
                ShowPopLogAction,
                TelegramClickLogAction,
                VkClickLogAction
            )
        } else {
            DialogHelper.showVipExpiredPopup(activity)
        }
    }
}
