package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GoogleProductModel

/**
 * Reports sign-up, login and purchase milestones to the attribution trackers (AppsFlyer,
 * Facebook). A sign-up method set before write()/refresh()/notifyLoginResult() makes that call
 * report a completed registration with the method; without it the call reports a login.
 */
object LoginStateManager {

    private var method: String? = null

    fun setSource(source: String) {
        method = source
    }

    fun setLoginMethod(loginMethod: String) {
        method = loginMethod
    }

    fun write() {
        val signUpMethod = method
        method = null
        if (signUpMethod != null) {
            AnalyticsTracker.trackAppsFlyerEvent("af_complete_registration", mapOf("af_registration_method" to signUpMethod))
            AnalyticsTracker.trackFacebookEvent("fb_mobile_complete_registration", mapOf("fb_registration_method" to signUpMethod))
        } else {
            AnalyticsTracker.trackAppsFlyerEvent("af_login")
        }
    }

    fun refresh() = write()

    fun notifyLoginResult() = write()

    fun trackPurchase(currency: String, value: Double, isSubscription: Boolean) {
        AnalyticsTracker.trackAppsFlyerEvent(
            "af_initiated_checkout",
            mapOf("af_currency" to currency, "af_price" to value, "af_content_type" to if (isSubscription) "subs" else "inapp")
        )
        AnalyticsTracker.trackFacebookEvent("fb_mobile_initiated_checkout", mapOf("fb_currency" to currency), value)
    }

    fun trackOrder(orderId: String?, product: GoogleProductModel?) {
        AnalyticsTracker.trackAppsFlyerEvent(
            "af_purchase",
            mapOf("af_order_id" to (orderId ?: ""), "af_content_id" to (product?.productId ?: ""), "af_content_type" to (product?.type ?: ""))
        )
    }

    fun trackFreeTrial(orderId: String?, currency: String, value: Double) {
        AnalyticsTracker.trackAppsFlyerEvent("af_start_trial", mapOf("af_order_id" to (orderId ?: ""), "af_currency" to currency, "af_revenue" to value))
        AnalyticsTracker.trackFacebookEvent("StartTrial", mapOf("fb_currency" to currency, "fb_order_id" to (orderId ?: "")), value)
    }

    fun trackSubscription(orderId: String?, currency: String, value: Double, productId: String) {
        AnalyticsTracker.trackAppsFlyerEvent(
            "af_subscribe",
            mapOf("af_order_id" to (orderId ?: ""), "af_currency" to currency, "af_revenue" to value, "af_content_id" to productId)
        )
        AnalyticsTracker.trackFacebookEvent("Subscribe", mapOf("fb_currency" to currency, "fb_order_id" to (orderId ?: "")), value)
    }
}
