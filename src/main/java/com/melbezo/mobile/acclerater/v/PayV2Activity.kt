/*
 * Shows a purchase screen with a horizontal row of plan cards, a price note and a subscribe
 * button, and logs analytics for showing, picking and buying. initViews must run first: it builds
 * the adapter with two empty placeholder cards, then payModelsLiveData swaps in the real list
 * through initObserver. Selection lives in each PayModel's select flag. Card binding reads that
 * flag to draw the highlight and to write the price note, refreshButtonText reads it for the
 * button label, and onSubscribeClick reads it to pick the package sent to the view model. Back
 * presses and the close button both end in closeAndExit.
 */
package com.melbezo.mobile.acclerater.v

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.PayModel
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.viewmodel.PaymentViewModel
import com.melbezo.mobile.acclerater.viewmodel.VipPage

import app.payweb.PayWebBridge

import app.ui.binding.PayV2Binding
import app.ui.binding.ProductItemBinding

import base.BaseActivity
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import java.lang.ref.WeakReference

class PayV2Activity : BaseActivity<PayV2Binding, PaymentViewModel>() {

    override val binding: PayV2Binding by lazy { PayV2Binding.inflate(layoutInflater) }
    override val viewModel: PaymentViewModel by lazy {
        ViewModelProvider(this)[PaymentViewModel::class.java]
    }

    /**
     * Null until initViews creates it; refreshButtonText and onSubscribeClick do nothing while it
     * is null.
     */
    var adapter: BaseQuickAdapter<PayModel, BaseViewHolder>? = null
        private set

    override fun initViews() {
        // Sends system back through closeAndExit, so back leaves the screen the same way the close
        // button does.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeAndExit()
            }
        })

        val bottomView = binding.bottom
        val insetsType = WindowInsetsCompat.Type.systemBars()
        // Lifts the bottom bar above the system bars by their height plus about 24dp, then
        // consumes the insets so child views get none.
        ViewCompat.setOnApplyWindowInsetsListener(bottomView) { v, insets ->
            val systemBars = insets.getInsets(insetsType)
            val view = v as LinearLayout
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            // Converts 24dp to pixels, rounding to nearest by adding 0.5 before truncating; at
            // density 2.75 this is 66.5, stored as 66.
            val dp24 = (24 * App.getInstance().resources.displayMetrics.density + 0.5).toInt()
            lp.bottomMargin = systemBars.bottom + dp24
            view.layoutParams = lp
            WindowInsetsCompat.CONSUMED
        }

        // The view model gets a weak reference to the activity, so holding it does not keep a
        // finished activity from being collected.
        viewModel.page = VipPage.SubscribePage
        viewModel.activityRef = WeakReference(this)
        AnalyticsTracker.trackFirebaseEvent("charge_subscribe_show2")
        AnalyticsTracker.reportClickEvent("charge_subscribe_show2")

        // Passes a block that stops the named performance trace; whether and when it runs is up to
        // the tracker.
        AnalyticsTracker.trackEventOnlyOnce("performance_subscribe_native_page_loading_first") {
            PerformanceTracer.stopTrace("performance_subscribe_native_page_loading_not_first")
        }

        // Usable row width is the screen width minus 18dp on each side; at 1080px and density 3
        // that is 1080 - 2*54 = 972px.
        val width = (resources.displayMetrics.widthPixels - SizeUtils.dp2px(18f) * 2)
        if (ViewStyleHelper.isSupported) {
            binding.arrowOne.setImageResource(R.mipmap.right_ms_v2)
            binding.arrowTwo.setImageResource(R.mipmap.left_ms_v2)
            binding.arrowThree.setImageResource(R.mipmap.right_ms_v2)
            binding.arrowFour.setImageResource(R.mipmap.left_ms_v2)
        }

        binding.close.setOnClickListener { onBackClick() }

        adapter = object : BaseQuickAdapter<PayModel, BaseViewHolder>(
            R.layout.item_pay_v2
        ) {
            override fun convert(holder: BaseViewHolder, model: PayModel) {
                val binding = ProductItemBinding.bind(holder.itemView)
                val packageContainer = binding.packageContainer
                val currentWidth = width
                binding.best.setGradient(
                    intArrayOf(
                        0xFFBDCEFF.toInt(), 0xFFFF93F4.toInt()
                    )
                )

                // Cards split the row width evenly: one or two cards get half each (486px in the
                // example above), three or more get a third (324px). The two branches cover every
                // size, so one of them always applies.
                if (data.size <= 2) {
                    val params = packageContainer.layoutParams as ViewGroup.MarginLayoutParams
                    params.width = currentWidth / 2
                    packageContainer.layoutParams = params
                } else if (data.size >= 3) {
                    val params = packageContainer.layoutParams as ViewGroup.MarginLayoutParams
                    params.width = currentWidth / 3
                    packageContainer.layoutParams = params
                }
                // A card with no store product yet, such as the two initial placeholders, shows
                // only its placeholder view.
                if (model.googleProductModel == null) {
                    binding.placeholderView.visibility = View.VISIBLE
                    binding.contentView.visibility = View.GONE
                } else {
                    binding.placeholderView.visibility = View.GONE
                    binding.contentView.visibility = View.VISIBLE
                }
                binding.selectPress.setVisibleOrGone(model.select)
                binding.discount.setVisibleOrGone(!model.payPackage?.discount_desc.isNullOrEmpty())
                binding.discountLyt.setVisibleOrGone(!model.payPackage?.discount_desc.isNullOrEmpty())
                binding.discount.text = model.payPackage?.discount_desc
                binding.packageName.text = model.payPackage?.package_name

                // One-time products take price and per-day cost from their one-time offer details.
                // Subscriptions use their first pricing phase, but when that phase is a free
                // first-order offer they show the second phase, so the card shows what the user
                // pays after the free period.
                if (model.googleProductModel?.type == "inapp") {
                    model.googleProductModel?.let {
                        it.oneTimePurchaseOfferDetails?.let { pricingPhase ->
                            binding.price.text = pricingPhase.formattedPrice
                            // The per-day price is always shown with two decimals, so 0.3333
                            // appears as 0.33.
                            binding.priceDay.text = String.format("%.2f", pricingPhase.daysPrice)
                            binding.dayUnit.text = pricingPhase.priceUnit
                        }
                    }
                } else {
                    model.googleProductModel?.let {
                        it.pricingPhase?.let { pricingPhase ->
                            binding.price.text =
                                if (pricingPhase.isFirstOrderOfferAndFree()) model.googleProductModel?.secondPricingPhase?.formattedPrice else pricingPhase.formattedPrice
                            binding.priceDay.text =
                                String.format(
                                    "%.2f",
                                    if (pricingPhase.isFirstOrderOfferAndFree()) model.googleProductModel?.secondPricingPhase?.daysPrice else pricingPhase.daysPrice
                                )
                            binding.dayUnit.text =
                                if (pricingPhase.isFirstOrderOfferAndFree()) model.googleProductModel?.secondPricingPhase?.priceUnit else pricingPhase.priceUnit
                        }
                    }


                }
                binding.best.setVisibleOrGone(!model.payPackage?.package_desc_2.isNullOrEmpty())
                binding.best.text = model.payPackage?.package_desc_2
                // Only the selected card writes the activity-level price note. Because
                // notifyDataSetChanged rebinds every card, the note follows the current selection.
                if (model.select) {
                    if (model.googleProductModel?.type == "inapp") {
                        this@PayV2Activity.binding.priceInfo.text =
                            model.googleProductModel?.priceTips
                    } else {
                        // When the first phase is a free first-order offer, the note fills the
                        // trial string with the second phase's price and period type. Otherwise it
                        // shows the product's priceTips.
                        if (model.googleProductModel?.pricingPhase?.isP3dFree() == true && model.googleProductModel?.pricingPhase?.isFirstOrderOfferAndFree() == true) {
                            model.googleProductModel?.secondPricingPhase.run {
                                this@PayV2Activity.binding.priceInfo.text = String.format(
                                    AppServiceManager.getStringRes(
                                        R.string.sub_3_day_free_trail_content_12100
                                    ), this?.formattedPrice, this?.daysType
                                )
                            }
                        } else if (model.googleProductModel?.pricingPhase?.isFirstOrderOfferAndFree() == true) {
                            model.googleProductModel?.secondPricingPhase.run {
                                this@PayV2Activity.binding.priceInfo.text = String.format(
                                    AppServiceManager.getStringRes(
                                        R.string.sub_3_day_free_trail_content_12100
                                    ), this?.formattedPrice, this?.daysType
                                )
                            }

                        } else {
                            this@PayV2Activity.binding.priceInfo.text =
                                model.googleProductModel?.priceTips
                        }
                    }

                }
            }
        }.apply {
            // Two empty models keep the row at two half-width placeholder cards until real data
            // arrives.
            setList(mutableListOf(PayModel(null, null), PayModel(null, null)))
        }

        adapter?.setOnItemClickListener { clickedAdapter, view, position ->
            onPlanSelected(clickedAdapter, view, position)
        }


        // A horizontal manager that reports it cannot scroll vertically, so the row only moves
        // sideways.
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        binding.recyclerView.adapter = adapter

        binding.privatePolicy.singleClick { onPrivacyClick(it) }
        binding.termsOfUse.singleClick { onTermsClick(it) }
        binding.button.singleClick { onSubscribeClick() }
    }

    /**
     * Sets the button text for the selected plan. It starts a trial only when the plan's first
     * phase is a three-day free one that is also a first-order offer; every other case gets the
     * continue text. With no selected item the text is left unchanged.
     */
    fun refreshButtonText() {
        val list = adapter?.data ?: return
        if (list.isEmpty()) return
        list.forEach { model ->
            if (model.select) {
                if (model.googleProductModel?.pricingPhase?.isP3dFree() == true) {
                    if (model.googleProductModel?.pricingPhase?.isFirstOrderOffer() == true) {
                        binding.button.text =
                            AppServiceManager.getStringRes(R.string.start_3_day_free_trail_12100)
                    } else {
                        binding.button.text =
                            AppServiceManager.getStringRes(R.string.continue_button_11900)
                    }
                } else {
                    binding.button.text =
                        AppServiceManager.getStringRes(R.string.continue_button_11900)
                }
            }
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Empty lists are ignored, which keeps the current cards. When no item is selected the
        // first is marked, so the price note, button text and subscribe action always have a plan.
        viewModel.payModelsLiveData.observe(this) { list ->
            if (list!!.isNotEmpty()) {
                if (list.none { it.select }) list[0].select = true
                adapter?.setList(list)
                refreshButtonText()
            }
        }
    }

    private fun onBackClick() {
        closeAndExit()
    }

    private fun onPlanSelected(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Makes selection exclusive: only the tapped index stays selected. PriceNum is 1-based, so
        // a tap at position 1 reports "2".
        adapter.data.forEachIndexed { index, model ->
            (model as PayModel).select = index == position
            if (index == position) {
                AnalyticsTracker.reportClickEvent(
                    "charge_subscribe_price_click2", mapOf(
                        "PriceNum" to (index + 1).toString()
                    )
                )
            }
        }
        // Rebinds every card so the old highlight clears and the price note is rewritten before
        // the button text is updated.
        adapter.notifyDataSetChanged()
        refreshButtonText()
    }

    private fun onPrivacyClick(view: View) {
        JumpTools.openInternalBrowser("https://www.accelerator.example/es/license/agreement-privacy/")
    }

    private fun onTermsClick(view: View) {
        JumpTools.openInternalBrowser("https://h5win.accelerator.example/agreement-use?lang=en")
    }

    private fun onSubscribeClick() {
        // Uses the first selected model. Its package is tagged with the Google pay type's ordinal,
        // serialized to JSON, and passed with the model to createOrderAndPay. With no selection or
        // no package, no order is made, but the click events below are still logged.
        adapter?.data?.find { it.select }?.also {
            it.payPackage?.type = PayWebBridge.PayType.Google.ordinal
            it.payPackage?.let { p ->
                viewModel.createOrderAndPay(JsonUtils.toJson(p), it)
            }
        }
        AnalyticsTracker.trackFirebaseEvent("charge_subscribe_click2")
        AnalyticsTracker.reportClickEvent("charge_subscribe_click2")
    }

    /**
     * When free trial is not enabled, opens the three-day rule page and logs its entry with
     * showTime "1". In every case the screen then finishes.
     */
    fun closeAndExit() {
        if (!UserManager.isFreeTrialEnabled()) {
            JumpTools.jumpToPayThreeDaysRule()
            AnalyticsTracker.trackFirebaseEvent(
                "charge_free_trial_rule_page_enter",
                mapOf("showTime" to "1")
            )
            AnalyticsTracker.reportClickEvent(
                "charge_free_trial_rule_page_enter",
                mapOf("showTime" to "1")
            )
        }
        finish()
    }

}
