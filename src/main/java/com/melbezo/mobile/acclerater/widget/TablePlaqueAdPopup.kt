/*
 * Shows an image ad from advertData in a centred popup capped at 80% of the screen in each
 * direction. The advType picks the analytics event names for showing and tapping the ad, and the
 * show event is sent as soon as the popup opens. The image comes from the preloaded drawable when
 * one was passed, otherwise it is loaded from the ad's banner URL. Closing and tapping both record
 * the ad through AdBannerHelper before dismissing, and a tap also follows the ad's redirect.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.graphics.drawable.Drawable
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import app.ui.binding.ImageDialogBinding
import com.lxj.xpopup.core.CenterPopupView
import com.blankj.utilcode.util.ScreenUtils

class TablePlaqueAdPopup(
    context: Context?,
    private val advertData: ClientAdDataBean.Data.AdData,
    private val advertPicDrawable: Drawable?,
    private val advType: AdvType
) : CenterPopupView(context!!) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_table_plaque_ad
    }

    override fun onCreate() {
        super.onCreate()
        val binding = ImageDialogBinding.bind(popupImplView)
        // Any ad type other than these two maps to empty names, which turns off both analytics
        // events below.
        val slotShow = when(advType){
            AdvType.mobile_acct_detail_pop -> "boost_popup_slot_show"
            AdvType.mobile_game_list_pop -> "game_lib_popup_slot_show"
            else -> ""
        }
        val slotClick = when(advType){
            AdvType.mobile_acct_detail_pop -> "boost_popup_slot_confirm_click"
            AdvType.mobile_game_list_pop -> "game_lib_popup_slot_confirm_click"
            else -> ""
        }
        if (slotShow.isNotEmpty()) {
            // A missing ad id is reported as "0".
            AnalyticsTracker.reportClickEvent(slotShow, mapOf("ad_id" to (advertData.id ?: 0).toString()))
        }
        binding.closeButton.singleClick {
            AdBannerHelper.recordAdShown(advertData, false)
            dismiss()
        }

        val imagePath = advertPicDrawable
        if (imagePath != null) {
            binding.contentImgV.setImageDrawable(imagePath)
        } else {
            // The URL load is queued with post, so it runs after onCreate has finished rather than
            // during it.
            binding.contentImgV.post {
                binding.contentImgV.loadImage(advertData.xBannerUrl, context, TablePlaqueAdPopup::class.java.name)
            }
        }

        // The confirm event is sent only from a tap on the image; the close button records the ad
        // but reports no event.
        binding.contentImgV.singleClick {
            AdBannerHelper.recordAdShown(advertData, false)
            JumpTools.handleRedirect(advertData.redirect_way, advertData.redirect_content)
            if (slotClick.isNotEmpty()) {
                AnalyticsTracker.reportClickEvent(slotClick, mapOf("ad_id" to (advertData.id ?: 0).toString()))
            }
            dismiss()
        }
    }

    /**
     * On a screen 2400 px tall, this gives (0.8 * 2400).toInt() = 1920 px.
     */
    override fun getMaxHeight(): Int = (0.8f * ScreenUtils.getScreenHeight()).toInt()

    override fun getMaxWidth(): Int = (0.8f * ScreenUtils.getScreenWidth()).toInt()


}
