/*
 * Shows a centered popup built from the dialog_user_offline layout, binding its two buttons in
 * onCreate after the popup view has been inflated from getImplLayoutId. Each button dismisses the
 * popup first; the confirm button then logs the user out through UserManager, while the other
 * opens a fixed link in the external browser.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.ui.binding.TellUsDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView

class LoginUserOfflinePopup(context: Context) : CenterPopupView(context) {

    private fun onCustomerServiceClick(view: View) {
        dismiss()
        UserManager.logout()
    }

    private fun onDiscordClick(view: View) {
        dismiss()
        JumpTools.openExternalBrowser("https://discord.gg/exampleinvite")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val binding = TellUsDialogBinding.bind(popupImplView)
        binding.confirmButton.singleClick { onCustomerServiceClick(it) }
        binding.tellUsButton.singleClick { onDiscordClick(it) }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_user_offline
    }
}
