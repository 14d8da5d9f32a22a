/*
 * Shows a free-trial subscription guide page. It watches the payment view model's product list,
 * fills in the price text and enables the try button once a product arrives, and starts a Google
 * payment for the first product when that button is tapped. The back press and the close button
 * both go through exitPage, which may open the rule page before finishing. Two cycling scroll
 * views show selling-point strings through the nested item binders, and BottomMarginInsetsListener
 * keeps the bottom block above the system bars.
 */
package com.melbezo.mobile.acclerater.v

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import com.melbezo.mobile.acclerater.viewmodel.PaymentViewModel
import app.ui.binding.PayThreeDaysValueBinding
import app.event.EmptyEventG
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.payweb.PayWebBridge
import java.lang.ref.WeakReference
import com.blankj.utilcode.util.ViewUtils

class PayThreeDaysValueActivity : BaseActivity<PayThreeDaysValueBinding, PaymentViewModel>() {

    /**
     * Scoped to this activity through ViewModelProvider and created lazily on first access, so
     * setupViews and observeViewModel share one instance.
     */
    override val viewModel: PaymentViewModel by lazy {
        ViewModelProvider(this).get(PaymentViewModel::class.java)
    }
    override val binding: PayThreeDaysValueBinding by lazy {
        PayThreeDaysValueBinding.inflate(layoutInflater)
    }

    /**
     * Starts as true and is handed to the base class through isLoadingAllowed.
     */
    private var isInitSuccess = true
    override fun isLoadingAllowed(): Boolean = isInitSuccess

    override fun observeViewModel() {
        super.observeViewModel()
        // Only the first model is read. An empty list clears the price and disables the button, so
        // onTryClick cannot start an order with nothing loaded.
        viewModel.payModelsLiveData.observe(this) { models ->
            if (models.isNotEmpty()) {
                val pkg = models[0].googleProductModel
                if (pkg != null) {
                    val pricingPhase = pkg.pricingPhase
                    // A free first-order offer would show a zero price, so the second pricing
                    // phase (the price after the trial) is shown instead. In both branches
                    // daysPrice is formatted with two decimals, for example 12.3456 becomes
                    // "12.35".
                    if (pricingPhase?.isFirstOrderOfferAndFree() == true) {
                        val payPeriod = pkg.secondPricingPhase
                        binding.priceInfo.text = String.format(
                            AppServiceManager.getStringRes(R.string.subscription_price_per_year_12100),
                            payPeriod?.formattedPrice, payPeriod?.daysType, String.format("%.2f", payPeriod?.daysPrice)
                        )
                    } else {
                        val payPeriod = pricingPhase
                        binding.priceInfo.text = String.format(
                            AppServiceManager.getStringRes(R.string.subscription_price_per_year_12100),
                            payPeriod?.formattedPrice, payPeriod?.daysType, String.format("%.2f", payPeriod?.daysPrice)
                        )
                    }
                }
                // Enabled for any non-empty list, even when googleProductModel is null and the
                // price text was left unchanged.
                binding.button.isEnabled = true
                // 支付产品信息获取成功
                AnalyticsTracker.trackFirebaseEvent("charge_free_trial_value_guide_load_success")
                AnalyticsTracker.reportClickEvent("charge_free_trial_value_guide_load_success")
            } else {
                binding.priceInfo.text = ""
                binding.button.isEnabled = false
            }
        }
    }

    override fun setupViews() {
        // Bound to this activity's lifecycle and enabled from the start, so the system back press
        // takes the same exitPage path as the close button.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    exitPage()
                }
            }
        )
        // The listener consumes the insets, so they do not reach the bottom view's children.
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottom, BottomMarginInsetsListener(WindowInsetsCompat.Type.systemBars(), true))
        // The page and the weak activity reference are set here, before any click can reach
        // createOrderAndPay. The weak reference means the view model does not keep a finished
        // activity in memory.
        viewModel.page = VipPage.ThreeDaysValuePage
        viewModel.activityRef = WeakReference(this)
        binding.close.setOnClickListener(::onCloseClick)
        binding.privatePolicy.singleClick(onClickListener = ::openPrivacyAgreement)
        binding.termsOfUse.singleClick(onClickListener = ::openUserAgreement)
        binding.button.singleClick(onClickListener = ::onTryClick)

        // 上方滚动条的卖点文案
        val limitTimeOffer = listOf(
            R.string.packet_loss_compensation_12100,
            R.string.ai_latency_reduction_12100,
            R.string.global_server_12100,
            R.string.unlimited_boost_time_12100,
            R.string.game_translation_12100,
            R.string.game_tool_12100
        )
        // 下方滚动条的卖点文案
        val freeTrialOffer = listOf(
            R.string.self_technology_11m_12100,
            R.string.users_30m_12100,
            R.string.games_3k_plus_12100,
            R.string.no_ban_risk_12100,
            R.string.game_translation_12100,
            R.string.game_tool_12100
        )
        // Each string resource id in the list is passed as the Int data argument to the binder.
        binding.cycleScrollViewUp.setData(
            limitTimeOffer,
            R.layout.item_three_days_cycle_scroll,
            CycleItemBinder
        )
        binding.cycleScrollViewDown.setData(
            freeTrialOffer, R.layout.item_three_days_cycle_scroll,
            CycleSecondaryItemBinder
        )

        // 价值引导页加载计时开始
        PerformanceTracer.startTrace("charge_free_trial_value_guide_load_duration")
    }

    /**
     * Users without acceleration access are sent to the rule page (reported with showTime "0")
     * before this page closes. The page finishes and the close events are logged in either case.
     */
    fun exitPage() {
        if (!UserManager.isAccelerationAllowed()) {
            // 跳转支付规则页
            JumpTools.jumpToPayThreeDaysRule()
            AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_enter", mapOf("showTime" to "0"))
            AnalyticsTracker.reportClickEvent("charge_free_trial_rule_page_enter", mapOf("showTime" to "0"))
        }
        finish()
        AnalyticsTracker.trackFirebaseEvent("charge_free_trial_value_guide_click_close")//支付引导页点击关闭
        AnalyticsTracker.reportClickEvent("charge_free_trial_value_guide_click_close")
    }

    private fun onCloseClick(view: View) {
        exitPage()
    }

    private fun openPrivacyAgreement(view: View) {
        JumpTools.openExternalBrowser(
            "https://www.accel.example/es/license/agreement-privacy/"
        )
    }

    private fun openUserAgreement(view: View) {
        JumpTools.openExternalBrowser(
            "https://h5win.accel.example/agreement-use?lang=en"
        )
    }

    private fun onTryClick(view: View) {
        // This is null when the list has not loaded or is empty. In that case no order is made,
        // but the try events are still logged.
        val price = viewModel.payModelsLiveData.value?.takeIf { it.isNotEmpty() }?.firstOrNull()
        price?.let {
            // The type is set on the model's own payPackage before it is serialized, so the JSON
            // sent to createOrderAndPay carries the Google pay type.
            it.payPackage?.type = PayWebBridge.PayType.Google.ordinal
            viewModel.createOrderAndPay(JsonUtils.toJson(it.payPackage), it)
        }
        AnalyticsTracker.trackFirebaseEvent("charge_free_trial_value_guide_click_try")//支付引导页点击试用
        AnalyticsTracker.reportClickEvent("charge_free_trial_value_guide_click_try")
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread. It logs the same close events
     * as exitPage but skips the rule-page jump.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessCheckUserStatusEvent(event: EmptyEventG) {
        finish()
        AnalyticsTracker.trackFirebaseEvent("charge_free_trial_value_guide_click_close")//支付引导页点击关闭
        AnalyticsTracker.reportClickEvent("charge_free_trial_value_guide_click_close")
    }

    // 按系统栏底部高度调整底部边距
    class BottomMarginInsetsListener(
        private val insetsType: Int,
        private val consumeInsets: Boolean
    ) : OnApplyWindowInsetsListener {
        /**
         * Reads the bottom inset of the configured type and adds a fixed 24dp gap.
         */
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBarsInsets = insets.getInsets(insetsType)
            val bottomMargin = systemBarsInsets.bottom

            (v as LinearLayout).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // 24dp is turned into pixels and rounded by adding 0.5. For example, at density
                // 2.75 with a 66px bottom inset, 24 × 2.75 + 0.5 = 66.5 becomes 66, so the margin
                // is 132px. The cast needs the target view to be a LinearLayout.
                this.bottomMargin = (bottomMargin + (24 * App.instance.resources.displayMetrics.density + 0.5f).toInt())
            }

            // Returns CONSUMED when consumeInsets is set, so the insets stop here. Otherwise the
            // original insets are passed on.
            return if (consumeInsets) WindowInsetsCompat.CONSUMED else insets
        }
    }


    /**
     * Binds one upper-row item, where data is a string resource id. The index is not read. In a
     * right-to-left layout the two arrow drawables are swapped so they point the mirrored way.
     */
    private object CycleItemBinder : (View, Int, Int) -> Unit {

        override fun invoke(view: View, data: Int, index: Int) {
            val background: View = view.findViewById(R.id.bg)
            val textView: TextView = view.findViewById(R.id.text)
            val leftArrow: ImageView = view.findViewById(R.id.left)
            val rightArrow: ImageView = view.findViewById(R.id.right)

            // 从右向左布局时交换左右箭头图片
            if (ViewUtils.isLayoutRtl()) {
                leftArrow.setImageResource(R.drawable.right_cycle_view_ic)
                rightArrow.setImageResource(R.drawable.left_cycle_view_ic)
            }

            textView.apply {
                // 设置文字
                text = AppServiceManager.getStringRes(data)
            }
        }
    }

    /**
     * Binds the lower row with the same steps as CycleItemBinder: RTL arrow swap, then the
     * resolved string text.
     */
    private object CycleSecondaryItemBinder : (View, Int, Int) -> Unit {

        override fun invoke(view: View, data: Int, index: Int) {
            val background: View = view.findViewById(R.id.bg)
            val textView: TextView = view.findViewById(R.id.text)
            val leftArrow: ImageView = view.findViewById(R.id.left)
            val rightArrow: ImageView = view.findViewById(R.id.right)

            // 从右向左布局时交换左右箭头图片
            if (ViewUtils.isLayoutRtl()) {
                leftArrow.setImageResource(R.drawable.right_cycle_view_ic)
                rightArrow.setImageResource(R.drawable.left_cycle_view_ic)
            }

            textView.apply {
                // 设置文字
                text = AppServiceManager.getStringRes(data)
            }
        }
    }
}
