/*
 * Runs a subscription purchase screen that lists payment options as cards in a horizontal list and
 * starts an order for the chosen one. setupViews wires the window insets, page analytics and the
 * adapter, which starts with two empty placeholder models. observeData swaps in the view model's
 * list once it is non-empty. A card tap marks exactly one model as selected and rebinds every
 * card, which also refreshes the shared price tip. The subscribe button sends the first selected
 * model's package, as JSON, to the view model, which holds only a weak reference to this activity
 * and is released in onDestroy.
 */
package com.melbezo.mobile.acclerater.v

import android.graphics.Color
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.PayModel
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.viewmodel.PaymentViewModel
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import com.melbezo.mobile.acclerater.widget.GradientColorTextView
import app.ui.binding.ActivityPayV1Binding
import app.ui.binding.ItemPayV1Binding
import java.lang.ref.WeakReference
import app.payweb.PayWebBridge
import com.blankj.utilcode.util.SizeUtils
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.singleClick

class PayV1Activity : BaseActivity<ActivityPayV1Binding, PaymentViewModel>() {
    override val binding by lazy {
        ActivityPayV1Binding.inflate(layoutInflater)
    }

    override fun setupViews() {
        // Reserve space for the bottom buttons
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.bottomLayout,
            BottomInsetsListener(WindowInsetsCompat.Type.systemBars(), true)
        )

        // The WeakReference lets the view model reach this activity without keeping it from being
        // collected once it is destroyed.
        viewModel.page = VipPage.SubscribePage
        viewModel.activityRef = WeakReference(this)

        AnalyticsTracker.reportClickEvent("charge_subscribe_show1")
        AnalyticsTracker.trackFirebaseEvent("charge_subscribe_show1")

        // Start tracking page load time
        PerformanceTracer.startTrace("performance_subscribe_native_page_loading")

        // Log based on first-time status
        AnalyticsTracker.trackEventOnlyOnce(
            eventName = "performance_subscribe_native_page_loading_first",
            doneUpload = { PerformanceTracer.startTrace("performance_subscribe_native_page_loading_not_first") }
        )

        // Width of the payment option cards
        val payW = resources.displayMetrics.widthPixels - SizeUtils.dp2px(18f) * 2

        binding.close.setOnClickListener {
            onCloseClick(this, it)
        }

        // Set gradient colors on the subtitle
        val gradientColors = intArrayOf(
            Color.WHITE,
            0xFFF57DFF.toInt(),
        )
        binding.subTitle.setGradient(gradientColors)

        // Each card's width depends on how many items the list holds, so a new list changes the
        // size of every card.
        payAdapter = object : BaseQuickAdapter<PayModel, BaseViewHolder>(R.layout.item_pay_v1) {
            override fun convert(
                holder: BaseViewHolder, item: PayModel
            ) {
                val v = ItemPayV1Binding.bind(holder.itemView)
                // For example, on a 1080px-wide screen at density 3, dp2px(18f) is 54, so payW is
                // 972; two items get 486px each and three or more get 324px each.
                if (data.size <= 2) {
                    val lp = v.itemPayV1.layoutParams as MarginLayoutParams
                    lp.width = payW / 2
                    v.itemPayV1.layoutParams = lp
                } else if (data.size >= 3) {
                    val lp = v.itemPayV1.layoutParams as MarginLayoutParams
                    lp.width = payW / 3
                    v.itemPayV1.layoutParams = lp
                }

                // Show the price once the Google product has loaded
                if (item.googleProductModel == null) {
                    v.loading.visibility = View.VISIBLE
                    v.priceLayout.visibility = View.GONE
                } else {
                    v.loading.visibility = View.GONE
                    v.priceLayout.visibility = View.VISIBLE
                }

                // The selection marker and the discount badge are shown or hidden on every bind,
                // so views recycled by the RecyclerView do not keep stale state.
                v.selectPress.setVisibleOrGone(item.select)
                v.discount.setVisibleOrGone(item.payPackage?.discount_desc?.isNotEmpty() == true)
                v.discount.text = item.payPackage?.discount_desc
                v.packageName.text = item.payPackage?.package_name
                item.googleProductModel?.pricingPhase?.let {
                    v.price.text = it.formattedPrice
                    // This uses the device's default locale, so the decimal separator may be a
                    // comma.
                    v.dayPrice.text = String.format("%.2f", it.daysPrice)
                    v.priceUnit.text = it.priceUnit
                }
                // The "best" badge goes only on the card that indexOf reports at position 0.
                v.best.setVisibleOrGone(data.indexOf(item) == 0 || false)

                // The shared price tip below the list comes from whichever card is selected when
                // it binds, so it changes only when that card is rebound.
                if (item.select) {
                    binding.priceTips.text = item.googleProductModel?.priceTips
                }
            }
        }

        // Two placeholder models with no product data show two half-width loading cards until
        // observeData delivers real data.
        payAdapter?.setList(listOf(PayModel(null, null), PayModel(null, null)))
        payAdapter?.setOnItemClickListener { adapter, view, position ->
            selectItem(adapter, view, position)
        }
        // Vertical scrolling is turned off so the card row only moves sideways.
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this@PayV1Activity, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        binding.recyclerView.adapter = payAdapter
        binding.privacy.singleClick(onClickListener = ::openPrivacyPolicy)

        binding.agreement.singleClick(onClickListener = ::openUserAgreement)

        binding.subscribe.singleClick(onClickListener = { onSubscribeClick(this, it) })
    }

    /**
     * Sets the bottom margin to the system-bar bottom inset plus a fixed 24dp. The margin is
     * rebuilt from that fixed base each time, so repeated inset passes do not add up. For example,
     * at density 2.75 the base is 66.0 + 0.5, truncated to 66; with a 63px bar the margin becomes
     * 129. When consume is true, the insets are not passed on to child views. The cast requires
     * the view to be a LinearLayout.
     */
    private class BottomInsetsListener(
        private val insetType: Int,
        private val consume: Boolean
    ) : OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(
            v: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            val navBarInset = insets.getInsets(insetType)
            val originalMarginPx = App.getInstance().resources.displayMetrics.density * 24
            val originalMargin = ((originalMarginPx) + 0.5).toInt()
            (v as LinearLayout).updateLayoutParams<MarginLayoutParams> {
                bottomMargin = navBarInset.bottom + originalMargin
            }
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

    /**
     * The adapter can be read from outside but only set here, in setupViews.
     */
    var payAdapter: BaseQuickAdapter<PayModel, BaseViewHolder>? = null
        private set

    private fun onCloseClick(activity: PayV1Activity, it: View) {
        activity.finish()
    }

    /**
     * Sets select to true only for the tapped position and false for all others, so at most one
     * model is selected. The analytics value is 1-based, so position 0 is sent as "1". The full
     * rebind then updates every marker and the price tip.
     */
    private fun selectItem(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        adapter.data.forEachIndexed { index, payModel ->
            (payModel as PayModel).select = index == position

            if (index == position) {
                AnalyticsTracker.trackFirebaseEvent(
                    eventName = "charge_subscribe_price_click1",
                    paramMap = mapOf("PriceNum" to "${index + 1}"),
                )
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun openPrivacyPolicy(v: View) {
        JumpTools.openExternalBrowser(
            "https://www.app.example/es/license/agreement-privacy/",
        )
    }

    private fun openUserAgreement(v: View) {
        JumpTools.openExternalBrowser(
            "https://h5.app.example/agreement-use?lang=en",
        )
    }

    /**
     * If no model is selected, or the selected one has no payPackage, no order is created, but the
     * click events below are still logged.
     */
    private fun onSubscribeClick(activity: PayV1Activity, it: View) {
        val selectedPackage =
            activity.payAdapter?.data?.filter { m -> m.select }?.firstOrNull()
        // This forces the pay type to Google on the selected package before the order JSON is
        // built. The change mutates the shared PayModel.
        selectedPackage?.payPackage?.type = PayWebBridge.PayType.Google.ordinal
        selectedPackage?.payPackage?.let {
            activity.viewModel.createOrderAndPay(JsonUtils.toJson(it), selectedPackage)
        }


        // Log subscription click event
        AnalyticsTracker.reportClickEvent("charge_subscribe_click1")
        AnalyticsTracker.trackFirebaseEvent("charge_subscribe_click1")
    }

    override val viewModel by lazy {
        ViewModelProvider(this).get(PaymentViewModel::class.java)
    }

    /**
     * The view model's resources are released before the base class finishes destroying the
     * activity.
     */
    override fun onDestroy() {
        viewModel.releaseResources()
        super.onDestroy()
    }

    override fun observeData() {
        super.observeData()
        // An empty list is ignored, so the placeholder or earlier cards stay on screen.
        viewModel.payModelsLiveData.observe(this) {
            if (it.isNotEmpty()) {
                payAdapter?.setList(it)
            }
        }
    }
}
