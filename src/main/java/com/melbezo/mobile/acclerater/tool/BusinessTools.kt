/*
 * Holds callbacks and small tasks for the app's business flows: an NPS popup shown after a short
 * delay, a timer task that refreshes user info, captcha and tracing callbacks, NTP time sync, and
 * the handler that turns server pay packages into Google Billing queries. NtpTimeCallback stores a
 * server-time offset in AppServiceManager. PayPackageListHandler splits package product ids into
 * subscription and in-app lists, hands them to GoogleBillingUtil, and stores a PayQueryListener in
 * AppServiceManager through pendingListener before querying both inventories.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.graphics.Color
import com.android.qy.payment.google.GoogleBillingUtil
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.NtpTimeBean
import com.melbezo.mobile.acclerater.model.PayModel
import com.melbezo.mobile.acclerater.model.PayPackageModel
import com.melbezo.mobile.acclerater.model.ProductDataBean
import com.melbezo.mobile.acclerater.popup.NpsScoreBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import logging.AppLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tj.ApiService
import com.lxj.xpopup.enums.PopupAnimation
import java.util.TimerTask

object BusinessTools {
    @JvmStatic


    //是否需要打开 nps popup
    fun showNpsPopupIfNeeded(activity: Activity, model: GameListBean.Game) {
        // Runs on the main dispatcher, so the popup is built on the UI thread after the task's
        // suspend delay.
        MainScope().launch {
            NpsPopupDelayTask(activity, model).run()
        }
    }

    /**
     * Holds no state of its own; reads and writes go straight to AppServiceManager, so every user
     * of either name sees the same listener.
     */
    var pendingListener: PayQueryListener?
        get() = AppServiceManager.pendingListener
        set(value) {
            AppServiceManager.pendingListener = value
        }

    class UpdateTimerTask : TimerTask() {
        override fun run() {
            // Runs on the scheduling Timer's thread, not the main thread; it passes "updateTimer"
            // as the label for this refresh.
            UserManager.refreshExpandInfo(false, "updateTimer")
        }
    }

    private object BooleanCallbackAction : (Boolean) -> Unit {
        /**
         * The verified flag is ignored: the loading dialog is dismissed whether or not the captcha
         * passed.
         */
        override fun invoke(verified: Boolean) {
            AdNavigator.dismissLoadingDialog()
        }
    }

    private object SharedDialogLauncher : () -> Unit {
        override fun invoke() {
            val helper = VerifyCaptchaHelper.getInstance()
            // If getInstance returns null, nothing runs and no loading dialog is dismissed here.
            helper?.verifyCaptcha(callback = BooleanCallbackAction)
        }
    }

    private object PerformanceLogAction : () -> Unit {
        override fun invoke() {
            PerformanceTracer.stopTrace("performance_subscribe_native_page_loading_not_first")
        }
    }

    class RetrofitServiceProvider : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
        override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
            // Returns the NTP request built by the API service; QyNetRequester executes it and
            // reports to NtpTimeCallback.
            return retrofitService.getNtpTime()
        }
    }

    class NtpTimeCallback(
        private val onComplete: () -> Unit,
        private val requestStartTime: Long
    ) : QyNetRequester.QyNetRequesterAllCallback<NtpTimeBean> {
        override fun onSuccess(data: NtpTimeBean?, reqFlagParam: Any?) {
            if (data != null) {
                val timestamp = data.timestamp
                if (timestamp != null) {
                    //服务器时间戳加上整个请求的耗时
                    val serverTime = timestamp * 1000 + (System.currentTimeMillis() - requestStartTime)
                    AppServiceManager.serverTimeOffset = serverTime - System.currentTimeMillis()
                    AppLogger.d("\u7f51\u7edc\u65f6\u95f4 \u8bf7\u6c42\u540e\u7684\u65f6\u95f4\uff1a$serverTime, \u65f6\u5dee\uff1a${AppServiceManager.serverTimeOffset}")
                }
            }
            // Called on success even when data or timestamp is null, in which case the previous
            // offset is kept.
            onComplete.invoke()
        }

        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            // A failure also completes, so the caller's flow continues without a fresh offset;
            // returning false is the value handed back to QyNetRequester.
            onComplete.invoke()
            return false
        }
    }

    class PayPackageListHandler(
        private val page: VipPage,
        private val onResult: (List<PayModel>?) -> Unit,
        private val queryTag: String
    ) : (List<PayPackageModel.PayPackage>) -> Unit {
        override fun invoke(p1: List<PayPackageModel.PayPackage>) {
            AppLogger.d("PayLog-->getServicePayPackages packageList $p1")
            val packageList = p1
            // Packages whose toPayModel returns null are dropped here but may still contribute
            // product ids below.
            val payModels = packageList.mapNotNull { it.toPayModel() }.toMutableList()

            // A package with support_renewal true counts as a subscription and false as in-app; a
            // null support_renewal or an empty product id leaves it in neither list.
            val subsIds = packageList
                .filter { !it.google_product_id.isNullOrEmpty() && it.support_renewal == true }
                .let { list -> list.map { it.google_product_id ?: "" }.toList() }

            val inAppIds = packageList
                .filter { !it.google_product_id.isNullOrEmpty() && it.support_renewal == false }
                .let { list -> list.map { it.google_product_id ?: "" }.toList() }

            // With no ids at all there is nothing to query, so a load failure is reported for the
            // three VIP pages and the handler stops without setting a listener.
            if (subsIds.isEmpty() && inAppIds.isEmpty()) {
                AppLogger.d("PayLog-->No valid google_product_id found")
                when (page) {
                    VipPage.SubscribePage -> {
                        AnalyticsTracker.trackFirebaseEvent("native_subscription_loading_failed",
                            mapOf("error" to "No valid google_product_id found"))
                        AnalyticsTracker.reportClickEvent("native_subscription_loading_failed", mapOf("error" to "No valid google_product_id found"))
                    }
                    VipPage.ThreeDaysValuePage -> AnalyticsTracker.reportClickEvent(
                        "charge_free_trial_value_guide_load_fail",
                        mapOf("error" to "No valid google_product_id found")
                    )
                    VipPage.ThreeDaysRulePage -> AnalyticsTracker.reportClickEvent(
                        "charge_free_trial_rule_page_load_fail",
                        mapOf("error" to "No valid google_product_id found")
                    )
                    else -> {}
                }
                return
            }

            val productDataBean = ProductDataBean()
            productDataBean.productData = listOf(
                ProductDataBean.ProductData(subsIds, "subs"),
                ProductDataBean.ProductData(inAppIds, "inapp")
            )

            val subSkuIds = mutableListOf<String>()
            val inAppSkuIds = mutableListOf<String>()
            // Routes each id list by its type tag back into flat lists; setSkus takes the in-app
            // ids first and the subscription ids second.
            productDataBean.productData?.forEach {
                when (it?.type) {
                    "subs" -> it?.ids?.let { ids -> subSkuIds.addAll(ids) }
                    "inapp" -> it?.ids?.let { ids -> inAppSkuIds.addAll(ids) }
                }
            }
            GoogleBillingUtil.setSkus(
                inAppSkuIds.toTypedArray(),
                subSkuIds.toTypedArray()
            )
            // Prefers the activity tracked by the global model and falls back to the top activity;
            // an exception is reported per page and treated as no activity.
            val curActivity = try {
                App.instance.globalModel.mCurrentActivity
                    ?: ActivityUtils.getTopActivity()
            } catch (e: Exception) {
                AppLogger.error("PayLog-->Failed to get activity", e)
                when (page) {
                    VipPage.SubscribePage -> {
                        AnalyticsTracker.trackFirebaseEvent("native_subscription_loading_failed",
                            mapOf("error" to "Failed to get activity"))
                        AnalyticsTracker.reportClickEvent("native_subscription_loading_failed", mapOf("error" to "Failed to get activity"))
                    }
                    VipPage.ThreeDaysValuePage -> AnalyticsTracker.reportClickEvent(
                        "charge_free_trial_value_guide_load_fail",
                        mapOf("FailedReason" to "Failed to get activity")
                    )
                    VipPage.ThreeDaysRulePage -> AnalyticsTracker.reportClickEvent(
                        "charge_free_trial_rule_page_load_fail",
                        mapOf("FailedReason" to "Failed to get activity")
                    )
                    else -> {}
                }
                null
            }

            if (curActivity == null) {
                AppLogger.d("PayLog-->Activity is null")
                return
            }
            // The last flag is true only when both subscription and in-app ids exist, for example
            // two subs and one in-app id give true, two subs alone give false.
            pendingListener = PayQueryListener(
                payModels,
                page,
                onResult,
                queryTag,
                subSkuIds.isNotEmpty() && inAppSkuIds.isNotEmpty()
            )
            pendingListener?.let {
                AppLogger.d("PayLog-->googleQueryProductDetails addOnGoogleBillingListener ")
                // The listener is registered before the two inventory queries so it receives their
                // results.
                GoogleBillingUtil.getInstance().addOnGoogleBillingListener(curActivity, null, it)
            }
            GoogleBillingUtil.getInstance().queryInventorySubs(curActivity)
            GoogleBillingUtil.getInstance().queryInventoryInApp(curActivity)
        }
    }

    private class NpsPopupDelayTask(
        private val activity: Activity,
        private val game: GameListBean.Game
    ) {
        suspend fun run() {
            delay((1000).toLong())
            // The cast throws if the activity is not an AccelerateActivity; the popup is skipped
            // when the page is no longer visible after the one-second wait.
            if ((activity as AccelerateActivity).isPageVisible()) {
                // The flag is written before showing, so it records that the NPS popup was shown
                // even if the user dismisses it at once.
                MMKV.defaultMMKV().encode("KeyShowNpsScoreDialog", "YES")
                // Dragging is disabled and the popup is destroyed on dismiss, so each call builds
                // a fresh NpsScoreBottomPopup.
                CommonDialog.show(
                    NpsScoreBottomPopup(activity, game),
                    isDarkTheme = true, isViewMode = true,
                    maskColor = Color.parseColor("#FF1F1F1F"),
                    animation = PopupAnimation.TranslateAlphaFromBottom,
                    isDestroyOnDismiss = true, enableDrag = false
                )
            }
        }
    }
}
