package com.melbezo.mobile.acclerater.popup

import android.app.Activity

import app.ui.binding.RewardDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView

/**
 * The caller decides what the main button does and receives this popup so it can dismiss it.
 */
class CdkRewardPopup(
    private val activity: Activity,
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
     * super.onCreate() is not called here, unlike the other popups.
     */
    override fun onCreate() {
        val binding = RewardDialogBinding.bind(getPopupImplView())
        binding.bgLyt.setBackgroundResource(bgResId)
        binding.titleTv.setText(title)
        binding.msgTv.setText(msg)
        binding.rewardTv.setText(rewardStr)
        binding.gotBtn.setText(btnTextStr)
        // Dismisses before the close callback runs.
        binding.closeIv.setOnClickListener {
            dismiss()
            onClickCloseCallback.invoke()
        }
        // The main button does not dismiss on its own; that is left to onClickBtnCallback.
        binding.gotBtn.singleClick {
            onClickBtnCallback.invoke(this@CdkRewardPopup)
        }
    }

}
