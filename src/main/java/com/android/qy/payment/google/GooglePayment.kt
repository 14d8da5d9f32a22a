/*
 * Runs Google Play purchases on top of the shared GoogleBillingUtil singleton. purchaseInApp and
 * purchaseSubs record the sku's type, then either buy at once when billing is ready or run
 * initGooglePayment first and buy from its setup callback. initGooglePayment registers an internal
 * listener that turns billing events into results for onPayResultListener. A paid purchase,
 * whether new or found on recheck, goes to uploadProof, which hands its token and first product to
 * curGooglePayUploadProofMethod. Only after that upload reports success is an in-app item consumed
 * or an unacknowledged subscription acknowledged, and auto-acknowledge is switched off so this
 * upload-first order holds.
 */
package com.android.qy.payment.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.qy.payment.R
import com.android.qy.payment.base.GooglePayUploadProofMethod
import com.android.qy.payment.base.OnPayResultListener
import com.android.qy.payment.base.PaymentResult
import com.android.qy.payment.base.PaymentTool
import com.android.qy.payment.base.PaymentType
import java.lang.ref.WeakReference

/**
 * Google内购Helper辅助类
 */
class GooglePayment {
    /**
     * Each purchase call replaces this listener, so results from an earlier purchase that is still
     * pending go to the newest listener. While it is null, results are dropped.
     */
    internal var onPayResultListener: OnPayResultListener? = null

    /**
     * 获取当前GooglePlay上传凭证的方法
     * @return GooglePayUploadProofMethod?
     */
    var curGooglePayUploadProofMethod: GooglePayUploadProofMethod? = null

    /**
     * Holds skus bought through purchaseInApp. getSkuType reads it to decide whether uploadProof
     * consumes a purchase. It only grows until destroy clears it.
     */
    private val cacheInAppSKUS = mutableListOf<String>()
    /**
     * Holds skus bought through purchaseSubs. A sku that is in both lists resolves to INAPP,
     * because the in-app list is checked first.
     */
    private val cacheSubsSKUS = mutableListOf<String>()

    /**
     * 销毁
     * @param activity Activity
     */
    fun destroy(activity: Activity) {
        // Unregisters this activity's listeners before the util tears down its state for the
        // activity.
        GoogleBillingUtil.getInstance().removeOnGoogleBillingListener(activity)
        GoogleBillingUtil.getInstance().onDestroy(activity)
        // Once this is null, uploadProof does nothing (safe call), so later purchases get no
        // result until a new method is set.
        curGooglePayUploadProofMethod = null
        cacheInAppSKUS.clear()
        cacheSubsSKUS.clear()
    }

    /**
     * 根据sku获取对应Google内购类型
     * @param sku String
     * @return String
     */
    fun getSkuType(sku: String): String {
        // A sku that was never passed to a purchase method on this instance falls through to
        // INAPP. This includes every sku after destroy has cleared both lists, and uploadProof
        // would then consume such a purchase.
        return when {
            cacheInAppSKUS.contains(sku) -> {
                BillingClient.SkuType.INAPP
            }
            cacheSubsSKUS.contains(sku) -> {
                BillingClient.SkuType.SUBS
            }
            else -> {
                BillingClient.SkuType.INAPP
            }
        }
    }

    /**
     * 初始化Google内购服务
     * @param activity Activity
     * @param googlePayInitFinishCallback Function0<Unit>?
     */
    fun initGooglePayment(activity: Activity, googlePayInitFinishCallback: (() -> Unit)? = null) {
        // Logs the activity this initialization is bound to.
        PaymentTool.printLog("initGooglePayment====>activity:$activity")
        //注册内置内购监听，此处的监听器将承载内置逻辑处理
        GoogleBillingUtil.setIsAutoAcknowledgePurchase(false)
        // The activity is resolved once here, and the callbacks below use that resolved
        // tmpAtivity. Only onRecheck reads the weak reference again.
        val activityRef = WeakReference(activity)
        // If the activity is already gone, no listener is registered and
        // googlePayInitFinishCallback never runs.
        activityRef.get()?.let { tmpAtivity ->
            GoogleBillingUtil.getInstance().addOnGoogleBillingListener(
                tmpAtivity, INTERNAL_LISTENER_TAG,
                object : OnGoogleBillingListener() {

                    // Only logs, and only for queries this listener started itself.
                    override fun onQuerySuccess(
                        @BillingClient.SkuType skuType: String?,
                        list: List<ProductDetails>?,
                        isSelf: Boolean
                    ) {
                        //只处理内置监听自身的查询结果
                        if (!isSelf) return
                        list?.forEach {
                            PaymentTool.printLog("Successfully queried for product information on Google Play($skuType) : $it")
                        }
                    }

                    // Handles a purchase reported by the billing flow. Only a PURCHASED purchase
                    // with at least one product is uploaded. A PENDING purchase, or any other
                    // state, reports PaymentFail with the not-yet-paid message.
                    override fun onPurchaseSuccess(
                        purchase: Purchase?,
                        isSelf: Boolean
                    ): Boolean {
                        PaymentTool.printLog("googlePlay purchase successful: ${purchase?.products}(isSelf=$isSelf)")
                        purchase?.let {
                            val logSB = StringBuffer()
                            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.products.isNullOrEmpty()) {
                                logSB.append("googlePlay Purchase successful:")
                                // The sku type comes from the first product and the local caches,
                                // not from billing.
                                val skuType = getSkuType(it.products.first())
                                // isCompensate is false for a live purchase here, whereas
                                // onRecheck passes true.
                                uploadProof(tmpAtivity, it, skuType, false)
                            } else {
                                //未支付成功
                                logSB.append("googlePlay Not yet paid:" + it.purchaseState)
                                onPayResultListener?.onPayResult(
                                    PaymentType.GOOGLE,
                                    false,
                                    PaymentResult.PaymentFail,
                                    tmpAtivity.getString(R.string.msg_google_not_yet_paid)
                                )
                            }
                            // The first %s receives the whole Purchase object, not just its sku.
                            logSB.append(
                                String.format(
                                    "sku:%s purchaseToken:%s\n",
                                    it,
                                    it.purchaseToken
                                )
                            )
                            PaymentTool.printLog(logSB.toString())
                        }
                        return false
                    }

                    // USER_CANCELED maps to UserCancel. Every other response code maps to
                    // PaymentFail, and the message carries the tag name and the numeric code.
                    override fun onFail(
                        tag: GoogleBillingListenerTag?,
                        responseCode: Int,
                        isSelf: Boolean
                    ) {
                        PaymentTool.printLog("operation failed:tag=${tag?.name},responseCode=$responseCode")
                        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            onPayResultListener?.onPayResult(
                                PaymentType.GOOGLE,
                                false,
                                PaymentResult.UserCancel,
                                tmpAtivity.getString(R.string.msg_google_user_cancel_pay)
                            )
                        } else {
                            onPayResultListener?.onPayResult(
                                PaymentType.GOOGLE,
                                false,
                                PaymentResult.PaymentFail,
                                "googlePlay ${tag?.name}${
                                    tmpAtivity.getString(R.string.msg_google_payment_failure)
                                },responseCode:$responseCode"
                            )
                        }
                    }

                    // Errors map to PayException, whatever the isSelf flag says.
                    override fun onError(tag: GoogleBillingListenerTag?, isSelf: Boolean) {
                        PaymentTool.printLog("An error occurred:tag=${tag?.name},isSelf=$isSelf")
                        onPayResultListener?.onPayResult(
                            PaymentType.GOOGLE,
                            false,
                            PaymentResult.PayException,
                            "googlePlay ${tag?.name}${
                                tmpAtivity.getString(R.string.msg_google_payment_exception)
                            },isSelf:$isSelf"
                        )
                    }

                    // The init callback runs before the subscription query starts, so a purchase
                    // queued by purchaseInApp or purchaseSubs launches first.
                    override fun onSetupSuccess(isSelf: Boolean) {
                        PaymentTool.printLog("Internal purchase service initialization completed")
                        googlePayInitFinishCallback?.invoke()
                        //查询有效订阅数
                        GoogleBillingUtil.getInstance().getPurchasesSizeSubs(tmpAtivity) {
                            // The count has three meanings: -1 is a failed query, 0 means no
                            // active subscription, and any other value is the number found.
                            when {
                                it == -1 -> {
                                    PaymentTool.printLog("googlePlay Number of valid subscriptions:-1(Query failed)")
                                }
                                it == 0 -> {
                                    PaymentTool.printLog("googlePlay Number of valid subscriptions:0(No valid subscription)")
                                }
                                else -> {
                                    PaymentTool.printLog(
                                        "googlePlay Number of valid subscriptions:$it" +
                                                "(Effective subscription available)"
                                    )
                                }
                            }
                        }
                    }

                    // Only logs. The success result was already sent from uploadProof before
                    // consumption began.
                    override fun onConsumeSuccess(purchaseToken: String?, isSelf: Boolean) {
                        PaymentTool.printLog("Successful consumption of goods:$purchaseToken")
                    }

                    // Only logs, for the same reason as onConsumeSuccess.
                    override fun onAcknowledgePurchaseSuccess(
                        purchaseToken: String?,
                        isSelf: Boolean
                    ) {
                        PaymentTool.printLog("Confirm successful purchase of goods:$purchaseToken")
                    }

                    // Handles purchases the billing util finds still open. Here skuType comes from
                    // the query, not from the local caches.
                    override fun onRecheck(
                        @BillingClient.SkuType skuType: String?,
                        purchase: Purchase?,
                        isSelf: Boolean
                    ): Boolean {
                        PaymentTool.printLog("Recheck Google Play($skuType) order status")
                        purchase?.let {
                            if (!it.products.isNullOrEmpty()) {
                                PaymentTool.printLog(
                                    StringBuffer().apply {
                                        append(
                                            "Detected unprocessed orders on Google Play($skuType):" +
                                                    "${it.products}(${getPurchaseStateTxt(it.purchaseState)})"
                                        )
                                    }.toString()
                                )
                                // The activity is re-resolved because recheck can run long after
                                // setup. If the activity is gone, or the purchase is not
                                // PURCHASED, nothing is uploaded and no result is reported.
                                val ref = activityRef.get()
                                if (ref != null && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    //必须是已支付
                                    uploadProof(ref, it, skuType, true)
                                }
                            }
                        }
                        return false
                    }
                }
            ).build(tmpAtivity)
        }
    }

    /**
     * 上传凭证
     * @param tmpAtivity Activity
     * @param purchase Purchase
     * @param skuType String?
     * @param isCompensate Boolean
     */
    private fun uploadProof(
        tmpAtivity: Activity,
        purchase: Purchase,
        skuType: String?,
        isCompensate: Boolean
    ) {
        // If curGooglePayUploadProofMethod is null, the call below is skipped. The purchase then
        // gets no result and is neither consumed nor acknowledged.
        PaymentTool.printLog("==uploadProof====>purchase=$purchase,skuType=$skuType,isCompensate=$isCompensate===>curGooglePayUploadProofMethod:$curGooglePayUploadProofMethod")
        //上传订单到后台，具体实现由客户端自己处理
        curGooglePayUploadProofMethod?.asyncUploadProof(
            purchase.purchaseToken,
            purchase.products[0],
            object :GooglePayUploadProofMethod.OnUploadProofFinishCallback {
                // Receives the backend result. The upload is keyed by the purchase token and only
                // the first product.
                override fun onUploadProofResult(
                    isSuccess: Boolean,
                    orderId: String?,
                    errMsg: String?,
                    extraObj: Any?
                ) {
                    // Logs the backend's answer together with the listener that will receive it.
                    PaymentTool.printLog("==onUploadProofResult====>isSuccess=$isSuccess,orderId=$orderId,errMsg=$errMsg,extraObj:$extraObj===>onPayResultListener:$onPayResultListener")
                    // On success, PaymentOk with the backend orderId is reported before consume or
                    // acknowledge starts, so a later consume failure does not change it. The
                    // else-if condition below reads as "is SUBS and not yet acknowledged". For
                    // example, an INAPP purchase is consumed, an acknowledged SUBS purchase is
                    // left alone, and a null type gets neither consume nor acknowledge.
                    if (isSuccess) {
                        //支付成功：凭证上传完成后再消费或确认
                        onPayResultListener?.onPayResult(
                            PaymentType.GOOGLE,
                            true,
                            PaymentResult.PaymentOk,
                            orderId
                        )
                        //需要消耗的(inapp)：先完成后台验证再消耗
                        //订阅(subs)：尚未确认时确认购买
                        if (skuType == BillingClient.SkuType.INAPP) {
                            // A consumed in-app item can then be bought again.
                            PaymentTool.printLog("uploadProof Start consumption")
                            //消耗商品:
                            GoogleBillingUtil.getInstance().consumeAsync(tmpAtivity, purchase.purchaseToken)
                        } else if (!(skuType != BillingClient.SkuType.SUBS || purchase.isAcknowledged)) {
                            // Acknowledges the subscription only after the backend has accepted
                            // the proof.
                            PaymentTool.printLog("uploadProof Confirm purchase")
                            //确认购买
                            GoogleBillingUtil.getInstance().acknowledgePurchase(
                                tmpAtivity,
                                purchase.purchaseToken
                            )
                        }
                    } else {
                        // On failure, the purchase is left unconsumed and unacknowledged, and the
                        // backend's errMsg is appended to the message.
                        PaymentTool.printLog("uploadProof errMsg:$errMsg")
                        onPayResultListener?.onPayResult(
                            PaymentType.GOOGLE,
                            false,
                            PaymentResult.PaymentFail,
                            tmpAtivity.getString(R.string.msg_google_pay_credentials_upload_failed) + ",errMsg:$errMsg"
                        )
                    }
                }
            }
        );
    }

    /**
     * 获取订阅单状态显示文本
     * @param state Int
     * @see Purchase.PurchaseState
     * @return String
     */
    private fun getPurchaseStateTxt(state: Int): String {
        // Turns a purchase state into a readable name for the recheck log. Unlisted values become
        // Unknown_State.
        return when (state) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                "UNSPECIFIED_STATE"
            }
            Purchase.PurchaseState.PENDING -> {
                "PENDING"
            }
            Purchase.PurchaseState.PURCHASED -> {
                "PURCHASED"
            }
            else -> "Unknown_State"
        }
    }

    /**
     * 内置谷歌支付监听Tag
     */
    companion object {
        /**
         * The tag under which initGooglePayment registers its internal listener with
         * GoogleBillingUtil.
         */
        const val INTERNAL_LISTENER_TAG: String = "INTERNAL_LISTENER_TAG"
    }

    /**
     * 根据sku内购商品类型购买 可直接添加监听后可以直接购买(
     * 例如：点击事件中添加监听，点击就购买)
     */
    fun purchaseInApp(
        activity: Activity,
        sku: String,
        uid: String,
        tmpPayResultListener: OnPayResultListener?
    ) {
        // The listener is replaced first, even when the activity is already gone and nothing is
        // bought.
        onPayResultListener = tmpPayResultListener
        //将购买逻辑封装至这里
        val activityRef = WeakReference(activity)
        activityRef.get()?.let {
            // The sku is recorded before buying so that getSkuType types the coming purchase as
            // INAPP. The contains check avoids duplicates.
            if (!cacheInAppSKUS.contains(sku)) {
                cacheInAppSKUS.add(sku)
            }
            // isReady is read from the GoogleBillingUtil class, not from an instance.
            if (GoogleBillingUtil.isReady) {
                GoogleBillingUtil.getInstance().purchaseInApp(
                    it, sku, uid
                )
            } else {
                // When billing is not ready, the purchase runs from onSetupSuccess after the
                // activity is resolved again. If the activity is gone by then, nothing is bought
                // and no result is reported.
                initGooglePayment(it,googlePayInitFinishCallback = {
                    activityRef.get()?.let { ib->
                        GoogleBillingUtil.getInstance().purchaseInApp(
                            ib, sku, uid
                        )
                    }
                })
            }

        }
    }

    /**
     * 根据sku订阅商品类型购买
     * @param activity Activity
     * @param sku String
     * @param uid String
     * @param tmpPayResultListener OnPayResultListener?
     */
    fun purchaseSubs(
        activity: Activity,
        sku: String,
        uid: String,
        tmpPayResultListener: OnPayResultListener?
    ) {
        // Like purchaseInApp, this replaces the shared listener before checking the activity.
        onPayResultListener = tmpPayResultListener
        //将购买逻辑封装至这里
        val activityRef = WeakReference(activity)
        activityRef.get()?.let {
            // Recording the sku here makes getSkuType return SUBS, so uploadProof acknowledges
            // instead of consuming.
            if (!cacheSubsSKUS.contains(sku)) {
                cacheSubsSKUS.add(sku)
            }
            // Billing is ready, so the subscription flow starts immediately.
            if (GoogleBillingUtil.isReady) {
                GoogleBillingUtil.getInstance().purchaseSubs(
                    it, sku, uid
                )
            } else {
                // Same deferred path as purchaseInApp, but it launches the subscription flow once
                // setup succeeds.
                initGooglePayment(it,googlePayInitFinishCallback = {
                    activityRef.get()?.let { ib ->
                        GoogleBillingUtil.getInstance().purchaseSubs(
                            ib, sku, uid
                        )
                    }
                })
            }
        }
    }
}
