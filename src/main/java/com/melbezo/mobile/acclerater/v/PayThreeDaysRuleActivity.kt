/*
 * Shows a free-trial rule page that displays the price of the first payment model and starts a
 * Google payment when the action button is tapped. PaymentViewModel supplies the models through
 * payModelsLiveData. observePayData fills the price text and enables the button, and onTryClicked
 * reads the same LiveData value to build the order. The page closes on back, on the close button,
 * or when a pay-success event arrives, and it logs analytics events along the way.
 */
package com.melbezo.mobile.acclerater.v

import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import app.event.EmptyEventG
import app.payweb.PayWebBridge
import app.ui.binding.PayThreeDaysRuleBinding
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GoogleProductModel
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.viewmodel.PaymentViewModel
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import base.BaseActivity
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class PayThreeDaysRuleActivity: BaseActivity<PayThreeDaysRuleBinding, PaymentViewModel>() {
    /**
     * The binding and the view model are created lazily, on first access through the overridden
     * properties.
     */
    private val bindingLazy: Lazy<PayThreeDaysRuleBinding> = lazy {
        PayThreeDaysRuleBinding.inflate(layoutInflater)
    }
    private val viewModelLazy: Lazy<PaymentViewModel> = lazy {
        ViewModelProvider(this)[PaymentViewModel::class.java]
    }

    override fun initViews() {
        // 注册返回键拦截
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back press closes the page and logs the same close event as the close button.
            override fun handleOnBackPressed() {
                finish()
                AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_click_close")
                AnalyticsTracker.trackTikTokEvent("charge_free_trial_rule_page_click_close")
            }
        })

        // The bottom margin is the system-bar inset plus 24dp rounded to pixels. For example, at
        // density 2.75, 24 × 2.75 + 0.5 = 66.5 truncates to 66, so a 48px navigation bar gives
        // 114px. Returning CONSUMED stops these insets from being passed on to the view's
        // children.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.bottom,
            object : OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(
                    v: View,
                    insets: WindowInsetsCompat
                ): WindowInsetsCompat {
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val marginBottom =
                        bars.bottom + (App.Companion.getInstance().getResources().getDisplayMetrics().density * 24 + 0.5).toInt()
                    v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        this.bottomMargin = marginBottom
                    }
                    return WindowInsetsCompat.CONSUMED
                }
            }
        )
        // The page marker and the activity reference are set before any click can reach
        // createOrderAndPay. The WeakReference does not by itself keep the activity from being
        // collected.
        viewModel.page = VipPage.ThreeDaysRulePage
        viewModel.activityRef = WeakReference(this)
        binding.closeButton.setOnClickListener(this::onCloseClicked)
        binding.actionButton.singleClick { onTryClicked(it) }
        PerformanceTracer.startTrace("charge_free_trial_rule_page_load_duration")
    }

    private fun onCloseClicked(v: View) {
        finish()
        AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_click_close")
        AnalyticsTracker.trackTikTokEvent("charge_free_trial_rule_page_click_close")
    }

    /**
     * Only the first model is used. Its payPackage type is set to the Google ordinal before
     * serialization, so the JSON carries that type. The try events are logged even when the list
     * is empty or null and no order is made.
     */
    private fun onTryClicked(v: View) {
        val payModels = viewModel.payModelsLiveData.value
        if (!payModels.isNullOrEmpty()) {
            val payModel = payModels.firstOrNull()
            payModel?.let {
                it.payPackage?.type = PayWebBridge.PayType.Google.ordinal
                viewModel.createOrderAndPay(JsonUtils.toJson(it.payPackage), it)
            }
        }
        AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_click_try")
        AnalyticsTracker.trackTikTokEvent("charge_free_trial_rule_page_click_try")
    }

    /**
     * Fills the string resource pattern with the formatted price, the days type and the per-day
     * price. The per-day price is rounded to two decimals, using the default locale's decimal
     * separator.
     */
    private fun formatPriceText(phase: GoogleProductModel.SubscriptionOfferDetail.PricingPhase?): String {
        val formatPattern =
            AppServiceManager.getStringRes(R.string.subscription_price_per_year_12100)
        return String.format(
            formatPattern,
            phase?.formattedPrice,
            phase?.daysType,
            String.format("%.2f", phase?.daysPrice)
        )
    }

    override val binding: PayThreeDaysRuleBinding
        get() = bindingLazy.value

    override val viewModel: PaymentViewModel
        get() = viewModelLazy.value

    /**
     * The view model's resources are released before the base class finishes destroying the
     * activity.
     */
    override fun onDestroy() {
        viewModel.releaseResources()
        super.onDestroy()
    }
    override val isAutoLoadEnabled: Boolean
        get() = true

    //当支付成功时，直接关闭该页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessCheckUserStatusEvent(event: EmptyEventG) {
        // Runs on the main thread for each EmptyEventG, closing the page and logging it as a
        // close.
        finish()
        AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_click_close")
        AnalyticsTracker.trackTikTokEvent("charge_free_trial_rule_page_click_close")
    }

    override fun observePayData() {
        super.observePayData()
        viewModel.payModelsLiveData.observe(this) { payModels ->
            if (payModels.isNotEmpty()) {
                payModels[0].googleProductModel?.apply {
                    val pricingPhase = this.pricingPhase
                    // When the first pricing phase is a free first-order offer, the second phase
                    // is shown instead, so the text shows the price charged after the trial.
                    val displayPricingPhase =
                        if (pricingPhase?.isFirstOrderOfferAndFree() == true) {
                            this.secondPricingPhase
                        } else {
                            pricingPhase
                        }
                    binding.priceInfo.text  = formatPriceText(displayPricingPhase)

                }
                // The button is enabled only once a non-empty list arrives. An empty list clears
                // the price text and disables the button again.
                binding.actionButton.isEnabled = true
                AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_load_success")
                AnalyticsTracker.trackTikTokEvent("charge_free_trial_rule_page_load_success")
            } else {
                binding.priceInfo.text = ""
                binding.actionButton.isEnabled = false
            }
        }
    }


}
