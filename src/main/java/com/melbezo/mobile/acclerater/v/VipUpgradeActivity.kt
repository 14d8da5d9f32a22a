/*
 * Shows an upgrade promotion page with two auto-scrolling feature lists and a button that leads to
 * the member VIP page. Every exit (system back, the close view, and the main button after it logs
 * and navigates) goes through finishPage(), which simply finishes the activity. Each list takes
 * string resource ids and renders them through a binder object that also mirrors the arrow icons
 * in right-to-left layouts. The page also closes itself when an EmptyEventG arrives from the event
 * bus.
 */
package com.melbezo.mobile.acclerater.v

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.VipUpgradeViewModel
import app.ui.binding.VipUpgradeBinding
import app.event.EmptyEventG
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.ViewUtils

class VipUpgradeActivity : BaseActivity<VipUpgradeBinding, VipUpgradeViewModel>() {

    /**
     * Inflated lazily so the base class and setupViews() share one instance.
     */
    override val binding: VipUpgradeBinding by lazy {
        VipUpgradeBinding.inflate(layoutInflater)
    }


    override val viewModel: VipUpgradeViewModel by lazy {
        ViewModelProvider(this).get(VipUpgradeViewModel::class.java)
    }


    /**
     * 设置视图
     */
    override fun setupViews() {


        // The callback is created enabled and tied to this activity's lifecycle, so back presses
        // reach finishPage() rather than the default handling.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 拦截返回
                finishPage()
            }
        })

        binding.close.setOnClickListener {
            finishPage()
        }
        // The event is logged and the VIP page is opened before finishPage(), so the new page is
        // started while this activity is still alive.
        binding.button.singleClick {
            AnalyticsTracker.trackEventOnlyOnce("lagoM_subscribe_page_guide_click")
            AnalyticsTracker.trackFirebaseEvent("lagoM_subscribe_page_guide_click")
            JumpTools.jumpToMemberVipPage("VipUpgradeActivity")
            finishPage()

        }

        // The two lists are shown in separate scroll views, and their last two entries are the
        // same resources, so those two texts appear in both.
        val resourceIdList = listOf(
            R.string.packet_loss_compensation_12100,
            R.string.ai_latency_reduction_12100,
            R.string.global_server_12100,
            R.string.unlimited_boost_time_12100,
            R.string.game_translation_12100,
            R.string.game_tool_12100,
        )
        val advantages = listOf(
            R.string.self_technology_11m_12100,
            R.string.users_30m_12100,
            R.string.games_3k_plus_12100,
            R.string.no_ban_risk_12100,
            R.string.game_translation_12100,
            R.string.game_tool_12100,
        )


        // Both scroll views use the same item layout, and each passes a function reference whose
        // parameters are the view, one resource id from the list and its position.
        binding.apply {
            cycleScrollViewUp.setData(
                items = resourceIdList,
                itemLayoutId = R.layout.item_three_days_cycle_scroll,
                bindView = CycleItemBinder::bindItem
            )
            cycleScrollViewDown.setData(
                items = advantages,
                itemLayoutId = R.layout.item_three_days_cycle_scroll,
                bindView = FeatureItemBinder::bindItem
            )
        }

        AnalyticsTracker.trackEventOnlyOnce("lagoM_subscribe_page_guid_show")
        AnalyticsTracker.trackFirebaseEvent("lagoM_subscribe_page_guid_show")





    }

    /**
     * Fills one item view: it looks up the text and the two arrow images, then sets the text from
     * the resource id through AppServiceManager.getStringRes.
     */
    object CycleItemBinder {
        fun bindItem(view: View, res: Int, position: Int) {

            val bg = view.findViewById<View>(R.id.bg)
            val text = view.findViewById<TextView>(R.id.text)
            val leftImage = view.findViewById<ImageView>(R.id.left)
            val rightImage = view.findViewById<ImageView>(R.id.right)

            // In a right-to-left layout the drawables are swapped, so the left image gets the
            // right arrow and the right image gets the left arrow. In left-to-right no image is
            // set here, and the layout's own drawables stay.
            if (ViewUtils.isLayoutRtl()) {
                leftImage.setImageResource(R.drawable.right_cycle_view_ic)
                rightImage.setImageResource(R.drawable.left_cycle_view_ic)
            }

            text.text = AppServiceManager.getStringRes(res)

        }
    }

    /**
     * Runs the same lookups, RTL swap and text binding as CycleItemBinder, for the lower list.
     */
    object FeatureItemBinder {
        fun bindItem(view: View, res: Int, position: Int) {
            val bg = view.findViewById<View>(R.id.bg)
            val text = view.findViewById<TextView>(R.id.text)


            val leftImage = view.findViewById<ImageView>(R.id.left)
            val rightImage = view.findViewById<ImageView>(R.id.right)

            if (ViewUtils.isLayoutRtl()) {
                leftImage.setImageResource(R.drawable.right_cycle_view_ic)
                rightImage.setImageResource(R.drawable.left_cycle_view_ic)
            }

            text.text = AppServiceManager.getStringRes(res)

        }
    }

    override fun finishPage() {
        finish()
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so finish() runs there whichever
     * thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessCheckUserStatusEvent(event: EmptyEventG) {

        finish()

    }

    /**
     * Only delegates to the base class and adds no page-specific work.
     */
    override fun onContentReady() {
        super.onContentReady()
    }

    // This page subscribes to events, so it is registered on the event bus
    override fun useEventBus(): Boolean {
        return true
    }

}
