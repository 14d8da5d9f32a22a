/*
 * Centered popup that promotes an upgrade. onCreate logs a show event and wires the gradient
 * button and the close image. The button logs a click, opens the member page tagged with this
 * popup's name, then dismisses.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.ui.binding.UpgradeBenefitsDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.lxj.xpopup.core.CenterPopupView
import com.blankj.utilcode.util.ScreenUtils

class UpgradeBenefitsPopup (context: Context) : CenterPopupView(context) {

    private fun onUpgradeClicked(v :View){
        AnalyticsTracker.reportClickEvent("function_pay_limit_click_upgrade")
        JumpTools.jumpToMemberVipPage("UpgradeBenefitsPopup")
        dismiss()
    }

    private fun onCloseClicked(v :View){
        dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.reportClickEvent("function_pay_limit_show")
        val bind = UpgradeBenefitsDialogBinding.bind(popupImplView)
        // In Kotlin, hex literals above Int.MAX_VALUE are Long, so each one is converted with
        // toInt.
        bind.btn.setGradientColors(intArrayOf(0xffDF3DFF.toInt(),0xff8834FF.toInt(), 0xff4934FF.toInt()))
        bind.btn.setBoldStyle(true)
        bind.btn.setOnClickListener { onUpgradeClicked(it) }
        bind.closeImage.setOnClickListener { onCloseClicked(it) }
    }


    override fun getImplLayoutId(): Int = R.layout.dialog_upgrade_benefits

    /**
     * Lets the popup be as wide as the screen.
     */
    override fun getMaxWidth(): Int = ScreenUtils.getScreenWidth()
}
