/*
 * Turns the pay-package response into a list for onSuccess. It falls back to defaultPackages when
 * the list is missing, when parsing throws or when the request fails, so onSuccess gets a list on
 * every outcome. Each fallback also sends a load-failure analytics event chosen by vipPage. Only
 * three pages are tracked; any other page sends nothing.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.PayPackageModel
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import com.qy.net.requester.QyNetRequester
import logging.AppLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * vipPage only picks which analytics events a fallback sends; the list handed to onSuccess is the
 * same for every page.
 */
class PayPackagesCallback(
    private val onSuccess: (List<PayPackageModel.PayPackage>?) -> Unit,
    private val defaultPackages: List<PayPackageModel.PayPackage>,
    private val vipPage: VipPage
) : QyNetRequester.QyNetRequesterAllCallback<String?> {

    override fun onSuccess(data: String?, param: Any?) {
        AppLogger.log("PayLog-->getPayPackages-->onSuccess: $data")
        try {
            // An exception from parsing or from any later step in this block lands in the catch
            // block. That includes an exception thrown by onSuccess itself, in which case
            // onSuccess is called again with defaultPackages.
            val bean = JsonUtils.fromJson(data, PayPackageModel::class.java)
            val packageList = bean?.package_list
            // A null bean, a null list and an empty list all count as missing.
            if (packageList.isNullOrEmpty()) {
                onSuccess.invoke(defaultPackages)
                AppLogger.log("PayLog-->package_list is null")
                // SubscribePage reports to both Firebase and Facebook, under the key "error". The
                // two free-trial pages report to Facebook only, under "FailedReason".
                when (vipPage) {
                    VipPage.SubscribePage -> {
                        AnalyticsTracker.trackFirebaseEvent("native_subscription_loading_failed", mapOf("error" to "package_list is null"))
                        AnalyticsTracker.trackFacebookEvent("native_subscription_loading_failed", mapOf("error" to "package_list is null"))
                    }
                    VipPage.ThreeDaysValuePage -> {
                        AnalyticsTracker.trackFacebookEvent("charge_free_trial_value_guide_load_fail", mapOf("FailedReason" to "package_list is null"))
                    }
                    VipPage.ThreeDaysRulePage -> {
                        AnalyticsTracker.trackFacebookEvent("charge_free_trial_rule_page_load_fail", mapOf("FailedReason" to "package_list is null"))
                    }
                    else -> {}
                }
            } else {
                onSuccess.invoke(packageList)
            }
        } catch (e: Exception) {
            // The exception goes to Crashlytics, and its full stack trace also goes into the
            // analytics reason text.
            FirebaseCrashlytics.getInstance().recordException(e)
            AppLogger.log("PayLog-->getPayPackages ${e.stackTraceToString()} $e")
            onSuccess.invoke(defaultPackages)
            when (vipPage) {
                VipPage.SubscribePage -> {
                    AnalyticsTracker.trackFirebaseEvent("native_subscription_loading_failed", mapOf("error" to "getPayPackages ${e.stackTraceToString()} $e"))
                    AnalyticsTracker.trackFacebookEvent("native_subscription_loading_failed", mapOf("error" to "getPayPackages ${e.stackTraceToString()} $e"))
                }
                VipPage.ThreeDaysValuePage -> {
                    AnalyticsTracker.trackFacebookEvent("charge_free_trial_value_guide_load_fail", mapOf("FailedReason" to "getPayPackages ${e.stackTraceToString()} $e"))
                }
                VipPage.ThreeDaysRulePage -> {
                    AnalyticsTracker.trackFacebookEvent("charge_free_trial_rule_page_load_fail", mapOf("FailedReason" to "getPayPackages ${e.stackTraceToString()} $e"))
                }
                else -> {}
            }
        }
    }

    /**
     * Request failures use the same fallback and page-specific events. They add errCode and
     * httpCode as strings and send an empty string for a null errMsg.
     */
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, param: Any?): Boolean {
        AppLogger.log("PayLog-->getPayPackages-->onFailure-->errCode:$errCode, errMsg: $errMsg, httpCode: $httpCode")
        onSuccess.invoke(defaultPackages)
        when (vipPage) {
            VipPage.SubscribePage -> {
                AnalyticsTracker.trackFirebaseEvent("native_subscription_loading_failed", mapOf("error" to (errMsg ?: "") ,"errCode" to errCode.toString(),"httpCode" to httpCode.toString()))
                AnalyticsTracker.trackFacebookEvent("native_subscription_loading_failed", mapOf("error" to (errMsg ?: ""),"errCode" to errCode.toString(),"httpCode" to httpCode.toString()))
            }
            VipPage.ThreeDaysValuePage -> {
                AnalyticsTracker.trackFacebookEvent("charge_free_trial_value_guide_load_fail", mapOf("FailedReason" to (errMsg ?: ""),"errCode" to errCode.toString(),"httpCode" to httpCode.toString()))
            }
            VipPage.ThreeDaysRulePage -> {
                AnalyticsTracker.trackFacebookEvent("charge_free_trial_rule_page_load_fail", mapOf("FailedReason" to (errMsg ?: ""),"errCode" to errCode.toString(),"httpCode" to httpCode.toString()))
            }
            else -> {}
        }
        // Returns false in every case; what the requester does with that value is up to
        // QyNetRequester.
        return false
    }
}
