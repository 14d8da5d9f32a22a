/*
 * A centred dialog showing a caller-supplied title and message with two contact buttons. Each
 * button first runs its own callback, then reads a client config value by key. If that value is
 * present, it is opened in the external browser.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity

import app.ui.binding.DialogContactBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView

class CanNotAccelerateTipsPopup(
    private val activity: Activity,
    private val title: String,
    private val msg: String,
    private val onShowCallback: () -> Unit,
    private val onClickTelegramCallback: () -> Unit,
    private val onClickVkCallback: () -> Unit,
) : CenterPopupView(activity) {

    override fun getImplLayoutId() = R.layout.popup_can_not_accelerate_tips

    override fun onCreate() {
        super.onCreate()
        // Runs during onCreate, before the views are bound, so it fires once per creation of the
        // content.
        onShowCallback.invoke()

        val binding = DialogContactBinding.bind(getPopupImplView())
        binding.titleText.setText(title)
        binding.messageText.setText(msg)
        // The close icon uses a plain click listener, without the singleClick debounce the buttons
        // use.
        binding.closeIcon.setOnClickListener {
            dismiss()
        }
        binding.telegramButtonLayout.singleClick {
            onClickTelegramCallback.invoke()
            // The callback has already run even when this config is null, in which case no browser
            // is opened.
            AppServiceManager.getClientConfig("ru_gp_guide_telegram")?.let {
                JumpTools.openExternalBrowser(it)
            }
        }
        binding.vkButtonLayout.singleClick {
            onClickVkCallback.invoke()
            AppServiceManager.getClientConfig("ru_gp_guide_vk")?.let {
                JumpTools.openExternalBrowser(it)
            }
        }
    }

}
