/*
 * Shows a text toast with the game assistant update-failed string; one shared instance lives in
 * the companion object.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.R

internal class UpdateFailedToast : () -> Unit {
    override fun invoke() {
        ToastHelper.showTextToast(
            AppServiceManager.getStringRes(R.string.game_assistant_update_failed),
        )
    }

    companion object {
        val instance = UpdateFailedToast()
    }
}
