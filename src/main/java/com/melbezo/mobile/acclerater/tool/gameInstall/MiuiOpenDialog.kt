/*
 * A centred popup that inflates dialog_miui_open and binds it through UpgradeDialogBinding to wire
 * three buttons. The later and close buttons both notify the close listener, then dismiss. The
 * confirm button calls JumpTools.jumpToMiuiGuide, dismisses, and only then notifies the listener.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall

import android.annotation.SuppressLint
import android.content.Context
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.gameInstall.GameInstaller.OnCloseListener
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.UpgradeDialogBinding
import com.blankj.utilcode.util.ScreenUtils

/**
 * MIUI 开启引导弹窗
 * 提供跳转到 MIUI 引导的入口，用户也可选择关闭或稍后。
 */
class MiuiOpenDialog(context: Context, private val closeListener: OnCloseListener?) :
    CenterPopupView(context) {

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val binding = UpgradeDialogBinding.bind(popupImplView)

        binding.laterButton.setOnClickListener {
            closeListener?.onClose()
            dismiss()
        }
        // Unlike the other two buttons, this one calls the listener after dismiss, once the jump
        // has been requested.
        binding.confirmButton.setOnClickListener {
            JumpTools.jumpToMiuiGuide()
            dismiss()
            closeListener?.onClose()
        }

        binding.closeButton.setOnClickListener {
            closeListener?.onClose()
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_miui_open

    /**
     * Caps the width at 80% of the app screen width, truncated to an Int.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.8f).toInt()
}
