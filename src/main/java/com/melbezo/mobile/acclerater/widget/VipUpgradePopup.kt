/*
 * Bottom-sheet subscription popup. onCreate binds the layout, pads the content for system bars,
 * styles the flag text and wires the close and upgrade buttons. It then fills two cycling scroll
 * rows from lists of string resource ids and logs a show event through both reportClickEvent and
 * trackFirebaseEvent. The upgrade button logs its click event under the same name through both
 * calls, opens the member page tagged with this popup's name and dismisses. Each row's item
 * callback receives a resource id, not text, and resolves it with AppServiceManager.getStringRes.
 */
package com.melbezo.mobile.acclerater.widget

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.binding.PayUpgradeBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.lxj.xpopup.core.BottomPopupView
import com.blankj.utilcode.util.ViewUtils

class VipUpgradePopup(private val activity: Activity) : BottomPopupView(activity) {

    private fun onCloseClicked(v :View){
        dismiss()
    }

    private fun onUpgradeClicked(v :View){
        AnalyticsTracker.reportClickEvent("lagoM_subscribe_pop_click_new")
        AnalyticsTracker.trackFirebaseEvent("lagoM_subscribe_pop_click_new")
        JumpTools.jumpToMemberVipPage("VipUpgradePopup")
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        val bind = PayUpgradeBinding.bind(popupImplView)
        // Keep the content above the system bars and consume the insets
        ViewCompat.setOnApplyWindowInsetsListener(popupImplView) { _, insets ->
            val e = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the bottom padding changes, and it is set to the system bar bottom inset. For
            // example, a 48px inset gives 48px of bottom padding, and the other three sides keep
            // their current values.
            bind.content.setPadding(bind.content.paddingLeft, bind.content.paddingTop, bind.content.paddingRight, e.bottom)
            // Returning CONSUMED means child views see no further system bar insets, so they do
            // not pad a second time.
            WindowInsetsCompat.CONSUMED
        }
        // As with other ARGB hex literals here, toInt turns each Long literal into the Int color
        // array.
        bind.flagTv.setGradient(intArrayOf( 0xfff9feb9.toInt(),0xfffdffe3.toInt(), 0xfff9fdff.toInt(),0xff98eaff.toInt()))
        bind.close.setOnClickListener { onCloseClicked(it) }
        bind.upgradeBtn.setOnClickListener { onUpgradeClicked(it) }

        // Both lists end with the same two strings, so both rows show game translation and game
        // tool.
        val upRowTextIds: List<Int> = listOf(
            R.string.packet_loss_compensation_12100,
            R.string.ai_latency_reduction_12100,
            R.string.global_server_12100,
            R.string.unlimited_boost_time_12100,
            R.string.game_translation_12100,
            R.string.game_tool_12100
        )
        val downRowTextIds: List<Int> = listOf(
            R.string.self_technology_11m_12100,
            R.string.users_30m_12100,
            R.string.games_3k_plus_12100,
            R.string.no_ban_risk_12100,
            R.string.game_translation_12100,
            R.string.game_tool_12100
        )
        // The callback's second argument is the resource id from the list, and the third is
        // ignored. Under RTL layout the left and right images swap drawables.
        bind.cycleScrollViewUp.setData(upRowTextIds, R.layout.item_three_days_cycle_scroll) { view, s, _ ->
            val text = view.findViewById<TextView>(R.id.text)
            val left = view.findViewById<ImageView>(R.id.left)
            val right = view.findViewById<ImageView>(R.id.right)
            if (ViewUtils.isLayoutRtl()) {
                left.setImageResource(R.drawable.right_cycle_view_ic)
                right.setImageResource(R.drawable.left_cycle_view_ic)
            }
            text.text = AppServiceManager.getStringRes(s)
        }
        // Same item binding as the upper row; any change to one handler should be made to both.
        bind.cycleScrollViewDown.setData(downRowTextIds, R.layout.item_three_days_cycle_scroll) { view, s, _ ->
            val text = view.findViewById<TextView>(R.id.text)
            val left = view.findViewById<ImageView>(R.id.left)
            val right = view.findViewById<ImageView>(R.id.right)
            if (ViewUtils.isLayoutRtl()) {
                left.setImageResource(R.drawable.right_cycle_view_ic)
                right.setImageResource(R.drawable.left_cycle_view_ic)
            }
            text.text = AppServiceManager.getStringRes(s)
        }
        AnalyticsTracker.reportClickEvent("lagoM_subscribe_pop_show_new")
        AnalyticsTracker.trackFirebaseEvent("lagoM_subscribe_pop_show_new")
    }

    override fun getImplLayoutId(): Int = R.layout.popup_vip_upgrade
}
