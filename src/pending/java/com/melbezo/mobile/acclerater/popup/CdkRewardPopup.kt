package com.melbezo.mobile.acclerater.popup

import android.app.Activity

import app.ui.binding.RewardDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.setSingleClickListener
import com.lxj.xpopup.core.CenterPopupView

/**
 * The caller decides what the main button does and receives this popup so it can dismiss it.
 */
class CdkRewardPopup(
    val activity: Activity,
    private val title: String,
    private val msg: String,
    private val rewardStr: String,
    private val btnTextStr: String,
    private val bgResId: Int,
    private val onClickCloseCallback: () -> Unit,
    private val onClickBtnCallback: (CdkRewardPopup) -> Unit,
) : CenterPopupView(activity) {

    override fun getImplLayoutId() = R.layout.popup_cdk_reward

    /**
     * super.C() is not called here, unlike the other popups.
     */
    override fun C() {
        val binding = RewardDialogBinding.bind(getPopupImplView())
        binding.bgLayout.setBackgroundResource(bgResId)
        binding.titleText.setText(title)
        binding.messageText.setText(msg)
        binding.rewardText.setText(rewardStr)
        binding.gotButton.setText(btnTextStr)
        // Dismisses before the close callback runs.
        binding.closeImage.setOnClickListener {
            p()
            onClickCloseCallback.invoke()
        }
        // The main button does not dismiss on its own; that is left to onClickBtnCallback.
        binding.gotButton.setSingleClickListener {
            onClickBtnCallback.invoke(this@CdkRewardPopup)
        }
    }

}
