/*
 * Models a store product record whose subscription and one-time offer data are all optional, and
 * derives display text and per-day prices from it. The outer class reads the first offer's first
 * and second pricing phases and fills localized templates from AppServiceManager string resources.
 * PricingPhase turns billing-period codes such as "P1M" into day counts and labels.
 * OneTimePurchaseOfferDetails can be converted into a PricingPhase, so callers can handle both
 * price kinds the same way. Every field is nullable and defaulted, so instances can be built from
 * partial data.
 */
package com.melbezo.mobile.acclerater.model

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager

data class GoogleProductModel(
    val description: String? = null,
    val localizedIn: List<String>? = null,
    val name: String? = null,
    val productId: String? = null,
    val skuDetailsToken: String? = null,
    val subscriptionOfferDetails: List<SubscriptionOfferDetail>? = null,
    val oneTimePurchaseOfferDetailsList: List<OneTimePurchaseOfferDetails>? = null,
    val title: String? = null,
    val type: String? = null
) {

    /**
     * First pricing phase of the first subscription offer, or null when either list is null; a
     * non-null list is expected to hold that index.
     */
    val pricingPhase: SubscriptionOfferDetail.PricingPhase?
        get() = subscriptionOfferDetails?.get(0)?.pricingPhases?.get(0)

    /**
     * Second phase of the same offer, which priceTips shows after an introductory phase; needs at
     * least two phases when the list is present.
     */
    val secondPricingPhase: SubscriptionOfferDetail.PricingPhase?
        get() = subscriptionOfferDetails?.get(0)?.pricingPhases?.get(1)

    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
        get() = oneTimePurchaseOfferDetailsList?.get(0)

    /**
     * Exact string match on type, so any other value, including null, makes both isInApp and isSub
     * false.
     */
    fun isInApp(): Boolean{
        return type == "inapp"
    }

    fun isSub(): Boolean{
        return type == "subs"
    }

    /**
     * In-app products get a fixed notice. Otherwise the trial template receives the first and
     * second phases' prices and labels when the first phase passes isFirstOrderOffer, and the
     * plain template receives only the first phase's. A missing phase passes null arguments, which
     * String.format prints as "null".
     */
    val priceTips: String
        get() {
            val strRes = R.string.googleplay_price_template_11900
            if (isInApp()) {
                return AppServiceManager.getStringRes(R.string.one_time_purchase_notice_12120)
            }
            val price = pricingPhase?.formattedPrice
            val priceUnit = pricingPhase?.daysType
            return if (pricingPhase?.isFirstOrderOffer() == true) {
                String.format(
                    AppServiceManager.getStringRes(R.string.googleplay_trial_price_template_11900),
                    price,
                    priceUnit,
                    secondPricingPhase?.formattedPrice,
                    secondPricingPhase?.daysType
                )
            } else {
                String.format(
                    AppServiceManager.getStringRes(strRes),
                    price,
                    priceUnit
                )
            }
        }

    data class SubscriptionOfferDetail(
        val basePlanId: String? = null,
        val offerId: String? = null,
        val offerIdToken: String? = null,
        val offerTags: List<Any?>? = null,
        val pricingPhases: List<PricingPhase>? = null
    ) {
        data class PricingPhase(
            val billingCycleCount: Int? = null,
            val billingPeriod: String? = null,
            val formattedPrice: String? = null,
            val priceAmountMicros: Long? = null,
            val priceCurrencyCode: String? = null,
            val recurrenceMode: Int? = null
        ) {

            /**
             * True only when recurrenceMode is exactly 2; null gives false.
             */
            fun isFirstOrderOffer(): Boolean {
                return recurrenceMode != null && recurrenceMode == 2
            }

            /**
             * Same test as isFirstOrderOffer, plus a price of exactly 0 micros.
             */
            fun isFirstOrderOfferAndFree(): Boolean {
                return recurrenceMode != null && recurrenceMode == 2 && priceAmountMicros != null && priceAmountMicros == 0L
            }

            fun isP3dFree(): Boolean{
                return billingPeriod == "P3D" && priceAmountMicros != null && priceAmountMicros == 0L
            }

            /**
             * Converts micros to currency units and divides by the period's day count, giving 0.0
             * when the price is null. For example, "P2W" falls to the generic branch, becomes 14
             * days, and 14,000,000 micros gives 14.0 / 14 = 1.0.
             */
            val daysPrice:Double
                get(){
                    var days = 30
                    val billingPeriod:String = billingPeriod ?: ""
                    days = when(billingPeriod){
                        "P1D" -> 1
                        "P1W","P7D" -> 7
                        "P1M" -> 30
                        "P3M" -> 90
                        "P6M" -> 180
                        "P1Y" -> 365
                        else ->{
                            // Strips the leading P and the trailing unit letter, parses the
                            // number, and scales it by the unit's days; an unparsable number
                            // counts as 1, so "PXM" gives 30.
                            if(billingPeriod.startsWith("P") && billingPeriod.endsWith("D")){
                                billingPeriod.substring(1,billingPeriod.length - 1).toIntOrNull() ?: 1
                            }
                            else if(billingPeriod.startsWith("P") && billingPeriod.endsWith("W")){
                                (billingPeriod.substring(1,billingPeriod.length - 1).toIntOrNull() ?: 1) * 7
                            }
                            else if(billingPeriod.startsWith("P") && billingPeriod.endsWith("M")){
                                (billingPeriod.substring(1,billingPeriod.length - 1).toIntOrNull() ?: 1 )*30
                            }
                            else if(billingPeriod.startsWith("P") && billingPeriod.endsWith("Y")){
                                (billingPeriod.substring(1,billingPeriod.length - 1).toIntOrNull() ?: 1 )* 365
                            }
                            else{
                                // A period that matches no pattern, including a null one mapped to
                                // "", counts as 30 days.
                                30
                            }
                        }
                    }
                    return (priceAmountMicros?.toDouble()?.div(1000000))?.div(days) ?: 0.0
                }

            val priceUnit:String
                get(){
                    // Removes letters, digits, dots and commas, leaving symbols and spaces, so
                    // "US$4.99" becomes "$".
                    val priceUnit:String = formattedPrice?.replace("[a-zA-Z0-9.,]".toRegex(),"") ?: ""
                    return priceUnit
                }

            val daysType:String
                get(){
                    // Only the listed periods get their own labels, and some of those are fixed
                    // English text rather than resources; every other period, including null,
                    // shows "month".
                    return when(billingPeriod){
                        "P1D" -> "1 day"
                        "P1M" -> AppServiceManager.getStringRes(R.string.month_label_11900)
                        "P1Y" -> AppServiceManager.getStringRes(R.string.year_label_11900)
                        "P7D","P1W" -> AppServiceManager.getStringRes(R.string.week_label_11900)
                        "P6M" -> "6 month"
                        "P3M" -> AppServiceManager.getStringRes(R.string.three_months_label_11900)
                        else -> {
                            "month"
                        }
                    }
                }

        }
    }

    data class OneTimePurchaseOfferDetails(
        val priceAmountMicros: Long? = null,
        val priceCurrencyCode: String? = null,
        val formattedPrice: String? = null,
        val offerIdToken: String? = null,
        val purchaseOptionId: String? = null
    ){

        /**
         * Copies only the price fields, so billingPeriod and recurrenceMode stay null: the
         * resulting phase uses 30 days in daysPrice, and isFirstOrderOffer is false.
         */
        fun toPricingPhase(): GoogleProductModel.SubscriptionOfferDetail.PricingPhase {
            return GoogleProductModel.SubscriptionOfferDetail.PricingPhase(
                priceAmountMicros = this.priceAmountMicros,
                priceCurrencyCode = this.priceCurrencyCode,
                formattedPrice = this.formattedPrice
            )
        }

        val daysPrice:Double
            get(){
                // Uses a fixed divisor of 730 days, unlike the 30-day fallback in
                // PricingPhase.daysPrice.
                val days:Int = 730
                return (priceAmountMicros?.toDouble()?.div(1000000))?.div(days) ?: 0.0
            }

        val priceUnit:String
            get(){
                val priceUnit:String = formattedPrice?.replace("[a-zA-Z0-9.,]".toRegex(),"") ?: ""
                return priceUnit
            }

    }
}
