/*
 * Picks which popup to show on the given activity from one boolean: the can't-accelerate tips with
 * three logging actions, or the VIP-expired popup.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import com.melbezo.mobile.acclerater.R

class CanNotAccDialogCallback(private val activity: Activity) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (p1) {
            AdNavigator.showCanNotAccelerateTips(
                activity,
                AppServiceManager.getStringRes(R.string.can_not_acc),
                AppServiceManager.getStringRes(R.string.can_not_acc_msg),
                ShowPopLogAction,
                TelegramClickLogAction,
                VkClickLogAction
            )
        } else {
            // A false argument shows only the VIP-expired popup.
            AdNavigator.showVipExpiredPopup(activity)
        }
    }
}
