package com.melbezo.mobile.acclerater.popup

import app.ui.binding.TipsDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppContext
import com.melbezo.mobile.acclerater.tool.RedirectHandler
import com.melbezo.mobile.acclerater.tool.setSingleClickListener
import com.melbezo.mobile.acclerater.widget.GradientColorTextView
import com.lxj.xpopup.core.CenterPopupView

/**
 * Built with a null context; width comes from the screen size in AppContext, not from a context.
 */
class VipExpiredPopup protected constructor() : CenterPopupView(null) {

    /**
     * Three fifths of screen width, e.g. 1080px → 648px. Shared by max and actual width so the
     * popup stays a fixed size.
     */
    private val mWidth by lazy { (AppContext.screenWidthInPixels * (3.0 / 5.0)).toInt() }
    
    override fun getImplLayoutId(): Int = R.layout.popup_vip_expired
    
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
        b.vipTv.setGradientColors(colors)
        b.flagTv.setGradientColors(colors)
        b.closeIv.setSingleClickListener {
            dismiss()
        }
        b.goItBtn.setSingleClickListener {
            // Navigates before dismissing; both analytics events fire on each click.
            RedirectHandler.jumpToMemberVipPage("VipExpiredPopup")
            dismiss()
            AnalyticsTracker.trackEvent("lagoM_subscribe_pop_click")
            AnalyticsTracker.trackPopupEvent("charge_pop_subscribe_click")
        }
        // The price argument is fixed text formatted into the string resource, whatever the
        // locale.
        b.btnTipsTv.text = AppContext.getFormattedString(R.string.price_day, "$0.05")

        AnalyticsTracker.trackEvent("lagoM_subscribe_pop_show")
        AnalyticsTracker.trackPopupEvent("charge_pop_show")
    }
}
