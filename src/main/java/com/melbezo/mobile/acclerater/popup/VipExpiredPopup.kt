/*
 * Centered popup, built on the application context, that prompts an expired member to subscribe.
 * Its width is fixed at three fifths of the screen width. Two labels get a shared gradient. The
 * confirm button opens the membership page, closes the popup and logs click events. Show events
 * are logged each time onCreate runs.
 */
package com.melbezo.mobile.acclerater.popup

import app.ui.binding.TipsDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.singleClick
import com.blankj.utilcode.util.ScreenUtils
import com.melbezo.mobile.acclerater.widget.GradientColorTextView
import com.lxj.xpopup.core.CenterPopupView

/**
 * Built with the application context; width comes from the screen size, not from a context.
 */
class VipExpiredPopup protected constructor() : CenterPopupView(App.context) {

    /**
     * Computed once on first use: on a 1080px-wide screen, 1080 × 0.6 = 648px.
     */
    private val mWidth by lazy { (ScreenUtils.getScreenWidth() * (3.0 / 5.0)).toInt() }
    
    override fun getImplLayoutId(): Int = R.layout.popup_vip_expired
    
    /**
     * Max width and popup width return the same value, so the popup always takes that exact width.
     */
    override fun getMaxWidth(): Int = mWidth
    
    override fun getPopupWidth(): Int = mWidth
    
    override fun onCreate() {
        super.onCreate()
        val b = TipsDialogBinding.bind(popupImplView)
        val colors = intArrayOf(
            0xFFFFFFFF.toInt(),
            0xFFFDE8FF.toInt(),
            0xFFFBCDFF.toInt(),
            0xFFF798FF.toInt()
        )
        // The same color array is applied to both labels, so they share one gradient.
        b.vipTv.setGradient(colors)
        b.flagTv.setGradient(colors)
        b.closeIv.singleClick {
            dismiss()
        }
        b.goItBtn.singleClick {
            // Navigation happens before dismiss. The analytics calls run after both.
            JumpTools.jumpToMemberVipPage("VipExpiredPopup")
            dismiss()
            AnalyticsTracker.trackAppsFlyerEvent("lagoM_subscribe_pop_click")
            AnalyticsTracker.reportClickEvent("charge_pop_subscribe_click")
        }
        // The price passed into the format string is a fixed literal.
        b.btnTipsTv.text = AppServiceManager.getFormattedString(R.string.price_day, "$0.05")

        // Logged on every onCreate, so each new popup instance logs its own show events.
        AnalyticsTracker.trackAppsFlyerEvent("lagoM_subscribe_pop_show")
        AnalyticsTracker.reportClickEvent("charge_pop_show")
    }
}
