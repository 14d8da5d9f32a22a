/*
 * Drives the purchase screen: it loads the purchasable packages into LiveData, starts a payment
 * from a JSON parameter string, and sends every outcome to onPayFinished. createOrderAndPay checks
 * login and the JSON, then reports purchase analytics and builds a PaymentConfig. A Google payment
 * goes straight to PaymentUtil, with a proof-upload hook that posts the purchase token to the
 * server. Other types first create a server order for WeChat or Ali. All results arrive through
 * one shared OnPayResultListener, and a Google failure is delayed by a timer so a later callback
 * can replace it. The payHandled flag, timer and orderId are shared by these paths and reset at
 * the start of each createOrderAndPay call.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import tj.ApiService
import com.android.qy.payment.PaymentUtil
import com.android.qy.payment.base.GooglePayUploadProofMethod
import com.android.qy.payment.base.OnPayMsgCallback
import com.android.qy.payment.base.OnPayResultListener
import com.android.qy.payment.base.PaymentConfig
import com.android.qy.payment.base.PaymentResult
import com.android.qy.payment.base.PaymentType
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GoogleProductModel
import com.melbezo.mobile.acclerater.model.PayModel
import com.melbezo.mobile.acclerater.model.PayOrderInfoBean
import com.melbezo.mobile.acclerater.model.UploadProofRequestBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.LoginStateManager
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.QyNetRequester
import app.event.EmptyEventG
import org.greenrobot.eventbus.EventBus
import logging.AppLogger
import app.payweb.PayWebBridge
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils

/**
 * Tracks one payment attempt at a time, because timer, orderId and payHandled are single fields
 * that each new createOrderAndPay call overwrites.
 */
class PaymentViewModel : BaseViewModel() {

    //支付包列表
    val payModelsLiveData = MutableLiveData<List<PayModel>>(ArrayList())

    /**
     * Weak so the view model does not keep an Activity alive; releaseResources clears it.
     */
    var activityRef: WeakReference<Activity>? = null
    /**
     * A pending, delayed delivery of a Google failure result. Non-null means a failure is waiting;
     * handlePayResult and releaseResources cancel it and set it to null.
     */
    var timer: Timer? = null

    //订单id
    var orderId: String = ""

    //标记支付是否已处理（防止重复回调）
    private var payHandled = false
    /**
     * Package category passed to loadPayPackages. It is read on each load, so a value set after
     * onInit only affects later reloads, such as the one after a successful payment.
     */
    var page: VipPage = VipPage.SubscribePage

    /**
     * 初始化
     */
    override fun onInit() {
        // Base initialisation runs before the first package request.
        super.onInit()
        //刷新支付包
        loadPayPackages()
    }

    /**
     * 加载支付包列表
     */
    private fun loadPayPackages() {
        // When the device check reports disabled, no request is made and payModelsLiveData keeps
        // its last value, which starts as an empty list.
        if (DeviceUtils.isDisabled()) {
            AppLogger.log("getPayPackages isRuStore")
            return
        }
        // postValue rather than setValue lets the callback run on any thread; several quick posts
        // may coalesce into the last list.
        AppServiceManager.loadPayPackages(payType = page) { list ->
            payModelsLiveData.postValue(list)
        }
    }

    /**
     * 刷新用户扩展信息后发送事件
     */
    private fun dismissPayDialog() {
        // Refreshes the user's extended info first and only then posts a sticky EmptyEventG, so
        // subscribers see refreshed user state. Because the event is sticky, a subscriber that
        // registers later still receives it.
        UserManager.refreshExpandInfo(false) {
            EventBus.getDefault().postSticky(EmptyEventG())
        }
    }

    /**
     * 刷新用户扩展信息
     */
    private fun hideLoadingDialog() {
        // Same refresh as dismissPayDialog but with no follow-up event; the Google path calls it
        // before launching the purchase.
        UserManager.refreshExpandInfo(false) {}
    }

    /**
     * 释放资源
     */
    fun releaseResources() {
        // Cancelling drops a pending delayed failure, so it cannot reach onPayFinished after the
        // screen is released.
        timer?.cancel()
        timer = null
        activityRef?.clear()
        activityRef = null
    }

    /**
     * 处理支付回调
     */
    fun handlePayResult(
        paymentResult: PaymentResult? = null,
        msgOrData: String? = null
    ) {
        // Any pending delayed result is cancelled first, so a direct call and the timer do not
        // both deliver through this path.
        timer?.cancel()
        timer = null
        // With a null result, as createOrderAndPay passes it, only the timer cleanup happens.
        // Otherwise the result is reported as a failed Google payment, and UserCancel is flagged
        // as cancellation by the user.
        paymentResult?.let {
            onPayFinished(
                PayWebBridge.PayType.Google,
                false,
                paymentResult.toString(),
                msgOrData,
                paymentResult == PaymentResult.UserCancel
            )
        }
    }


    /**
     * 支付结束统一处理
     */
    fun onPayFinished(
        payType: PayWebBridge.PayType,
        isSuccess: Boolean,
        resultInfo: String,
        errMsg: String? = null,
        isCancelByUser: Boolean? = false,
        payMoney: Double? = null,
        payCurrency: String? = null
    ) {
        // Set before anything else, so later Google callbacks to the listener are dropped until
        // createOrderAndPay resets the flag.
        payHandled = true
        if (isSuccess) {
            // On success the packages are reloaded with the current page, so the list reflects the
            // new purchase state.
            ToastHelper.showTextToast(StringUtils.getString(R.string.pay_success))
            loadPayPackages()
        } else {
            // A failure with a null or empty message shows no toast, but it is still reported to
            // analytics below.
            if (!errMsg.isNullOrEmpty()) {
                ToastHelper.showTextToast(errMsg)
            }
        }
        if (isSuccess) {
            // The refresh and the sticky event run one second later on the UI thread, after the
            // success toast appears.
            ThreadUtils.runOnUiThreadDelayed({
                dismissPayDialog()
            }, 1000)
        } else {
            // Every failure that reaches here uses this event name, whatever the pay type; a
            // missing message is reported as "unknown".
            AnalyticsTracker.reportClickEvent(
                "charge_subscribe_google_failed",
                mapOf("FailedReason" to (errMsg ?: "unknown"))
            )
        }
    }

    /**
     * 创建订单并支付
     */
    fun createOrderAndPay(jsonParam: String?, payModel: PayModel) {

        //先验证用户是否已登录
        if (!UserManager.checkLogin(false, true)) {
            // Not logged in: returns without calling onPayFinished, so this case produces no toast
            // and no failure analytics.
            return
        }

        AppLogger.log("PayLog-->createOrderAndPay-->jsonParam: $jsonParam, payModel: ${JsonUtils.toJson(payModel)}")
        // The previous order id is cleared, and handlePayResult() with no result cancels the
        // previous attempt's pending timer. Only after that is payHandled reset, so the new
        // attempt's Google callbacks are accepted.
        orderId = ""
        handlePayResult()
        payHandled = false
        // If parsing yields null or the object lacks a "type" key, the attempt ends with result
        // code "-1".
        val jsonObj = JsonUtils.parseJsonObject(jsonParam)
        var payType = PayWebBridge.PayType.Err

        if (jsonObj != null && jsonObj.has("type")) {
            val typeInt = jsonObj.optInt("type")
            // Only the integer equal to Google's ordinal position in PayWebBridge.PayType selects
            // Google, so reordering that enum changes which "type" value is accepted. Any other
            // value leaves Err and ends at "-2".
            if (typeInt == PayWebBridge.PayType.Google.ordinal) {
                payType = PayWebBridge.PayType.Google
            }
        } else {
            onPayFinished(
                PayWebBridge.PayType.Err,
                false,
                "-1",
                errMsg = StringUtils.getString(R.string.pay_err_empty_data_or_type)
            )
            return
        }

        if (payType == PayWebBridge.PayType.Err) {
            onPayFinished(
                payType,
                false,
                "-2",
                errMsg = StringUtils.getString(R.string.pay_err_not_support)
            )
            return
        }

        //埋点
        if (payModel.googleProductModel?.type == "subs") {
            // Subscriptions report the pricing phase held on the product model. Prices come in
            // micros, so 4990000 micros is reported as 4.99, and a missing amount as 0.0.
            val offerPricingPhase: GoogleProductModel.SubscriptionOfferDetail.PricingPhase? =
                payModel.googleProductModel?.pricingPhase
            if (offerPricingPhase != null) {
                //埋点：订阅
                LoginStateManager.trackPurchase(
                    (offerPricingPhase.priceCurrencyCode) ?: "",
                    offerPricingPhase.priceAmountMicros?.toDouble()
                        ?.div(1_000_000.0) ?: 0.0,
                    true
                )
            }
        } else {
            // One-time products convert their offer details to the same pricing phase shape. The
            // final true/false tells trackPurchase whether this is a subscription; without a
            // pricing phase nothing is tracked.
            val pricingPhase = payModel.googleProductModel?.oneTimePurchaseOfferDetails?.toPricingPhase()
            if (pricingPhase != null) {
                LoginStateManager.trackPurchase(
                    pricingPhase.priceCurrencyCode ?: "",
                    pricingPhase.priceAmountMicros?.toDouble()
                        ?.div(1_000_000.0) ?: 0.0,
                    false
                )
            }
        }
        // One listener serves all payment types and is passed to every execPaymentOrder call
        // below. Successes and non-Google failures go straight to onPayFinished with orderId on
        // success or the result code text otherwise, plus real_price and currency from jsonParam.
        // jsonObj is non-null here because the null case returned earlier.
        val onPayResultListener = object : OnPayResultListener {
            override fun onPayResult(
                type: PaymentType,
                isSuccess: Boolean,
                resultCode: PaymentResult,
                msgOrData: String?
            ) {
                AppLogger.log(
                    "PayLog-->createOrderAndPay-->onPayResult-->type: $type, isSuccess: $isSuccess, resultCode: $resultCode, msgOrData: $msgOrData"
                )
                //google支付结果重复回调，已处理，忽略
                if (type == PaymentType.GOOGLE && payHandled) {
                    // Once onPayFinished has run for this attempt, further Google callbacks are
                    // only logged.
                    AppLogger.log("===createOrderAndPay==>onPayResult==>google支付回调重复,已忽略")
                    return
                }
                //google异常处理
                if (!isSuccess && type == PaymentType.GOOGLE) {
                    //google支付结果延迟两秒回调
                    if (timer == null) {
                        // On the first Google failure, delivery is deferred 2000 ms on the Timer's
                        // thread and then moved to the UI thread, so a second callback within that
                        // window can replace it.
                        timer = Timer()
                        timer!!.schedule(object : TimerTask() {
                            override fun run() {
                                ThreadUtils.runOnUiThread {
                                    handlePayResult(resultCode, msgOrData)
                                }
                            }
                        }, 2000)
                    } else {
                        // A second failure while the timer is pending is delivered at once with
                        // the newer code and message; handlePayResult then cancels the timer.
                        handlePayResult(resultCode, msgOrData)
                    }
                } else {
                    //统一回调
                    onPayFinished(
                        payType,
                        isSuccess,
                        if (isSuccess) orderId else resultCode.toString(),
                        msgOrData,
                        resultCode == PaymentResult.UserCancel,
                        jsonObj!!.optDouble("real_price"),
                        jsonObj.optString("currency")
                    )
                }
            }
        }

        // Built for every pay type. googlePayProductIdKey names the same "google_product_id" key
        // that the Google branch requires in jsonParam, and the message callback forwards library
        // messages to the log recorder.
        val paymentConfig = PaymentConfig(
            isDebug = false,
            uid = UserManager.id,
            appIdOrThirdIdOrKey = AppConfig.wechatKey,
            createPayOrderApiUrl = "pay_url",
            onPayMsgCallback = object : OnPayMsgCallback {
                override fun onPayMsgPrint(msg: String?) {
                    QyLogRecorder.getInstance().appendSelfLog(msg, null)
                }
            },
            createPayAutoRenewOrderApiPath = "support_renewal",
            isSupportAutoRenew = true,
            googlePayProductIdKey = "google_product_id"
        )

        when (payType) {
            PayWebBridge.PayType.Google -> {
                // A device reported as disabled cannot start a Google payment even after the
                // earlier checks; the attempt ends at "-3".
                if (DeviceUtils.isDisabled()) {
                    onPayFinished(payType, false, "-3", errMsg = "not support google pay")
                    return
                }
                // A missing product id also ends at "-3", but with a different message.
                if (!jsonObj.has("google_product_id")) {
                    onPayFinished(
                        payType,
                        false,
                        "-3",
                        errMsg = StringUtils.getString(R.string.pay_err_empty_product)
                    )
                    return
                }
                // Refreshes the user's extended info on the UI thread before the purchase starts.
                ThreadUtils.runOnUiThread {
                    hideLoadingDialog()
                }
                //google支付凭证上传
                paymentConfig.googlePayUploadProofMethod =
                    object : GooglePayUploadProofMethod {
                        // Invoked by the payment library with the purchase token and product id.
                        // The server's answer decides what the library is told through
                        // onUploadProofFinishCallback.
                        override fun asyncUploadProof(
                            purchaseToken: String?,
                            payProductId: String?,
                            onUploadProofFinishCallback: GooglePayUploadProofMethod.OnUploadProofFinishCallback
                        ) {
                            AppLogger.log(
                                "PayLog-->createOrderAndPay-->asyncUploadProof-->purchaseToken:$purchaseToken" +
                                        "  payProductId:$payProductId"
                            )
                            // The loading dialog is dismissed before the upload request and again
                            // when it completes, whether it succeeds or fails.
                            AdNavigator.dismissLoadingDialog()
                            QyNetRequester.getInstance().execNetApiRequest(
                                ApiService::class.java,
                                { retrofitService: ApiService ->
                                    val json = JsonUtils.toJson(
                                        UploadProofRequestBean(
                                            purchaseToken, "GOOGLE", payProductId
                                        )
                                    )
                                    // The body is the JSON of the token, the literal "GOOGLE" and
                                    // the product id; if the JSON string is null, a null body is
                                    // passed.
                                    retrofitService.uploadProof(
                                        json?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                                    )
                                },
                                isSelfLoadingShow = false,
                                curNetRequesterResultCallback = object :
                                    QyNetRequester.QyNetRequesterAllCallback<String> {
                                    override fun onSuccess(
                                        data: String?,
                                        reqFlagParam: Any?
                                    ) {
                                        AppLogger.log("PayLog-->createOrderAndPay-->asyncUploadProof-->onSuccess: $data")
                                        val obj = JsonUtils.parseJsonObject(data)
                                        // Only an explicit true "success" counts. In that case the
                                        // response's order_id is passed to the library and to
                                        // order tracking.
                                        if (obj != null && obj.has("success") && obj.getBoolean("success")) {
                                            val orderIdDone = obj.optString("order_id")
                                            onUploadProofFinishCallback.onUploadProofResult(
                                                true, orderIdDone, "谷歌支付凭证上传成功"
                                            )
                                            //埋点
                                            LoginStateManager.trackOrder(
                                                orderIdDone,
                                                payModel.googleProductModel
                                            )
                                            // Further tracking happens only for subscriptions. A
                                            // free first-order offer is reported as a free trial
                                            // at 0.0; otherwise it is reported as a subscription
                                            // with its micros price converted as above. One-time
                                            // products get only trackOrder.
                                            if(payModel.googleProductModel?.type == "subs"){
                                                //订阅
                                                if (payModel.googleProductModel?.pricingPhase?.isFirstOrderOfferAndFree() == true) {
                                                    //开始免费试用
                                                    payModel.googleProductModel?.pricingPhase?.let {
                                                        LoginStateManager.trackFreeTrial(
                                                            orderIdDone,
                                                            it.priceCurrencyCode ?: "",
                                                            0.0
                                                        )
                                                    }
                                                } else {
                                                    val pricingPhase = payModel.googleProductModel?.pricingPhase
                                                    if (pricingPhase != null) {
                                                        //订阅
                                                        LoginStateManager.trackSubscription(
                                                            orderIdDone,
                                                            pricingPhase.priceCurrencyCode ?: "",
                                                            pricingPhase.priceAmountMicros?.toDouble()
                                                                ?.div(1_000_000.0) ?: 0.0,
                                                            payModel.googleProductModel?.productId ?: ""
                                                        )
                                                    }
                                                }
                                            }
                                        } else {
                                            // A response without "success" set to true is reported
                                            // to the library as a failed upload, with the current
                                            // orderId.
                                            onUploadProofFinishCallback.onUploadProofResult(
                                                false, orderId, "谷歌支付凭证上传失败"
                                            )
                                        }
                                        AdNavigator.dismissLoadingDialog()
                                    }

                                    override fun onFailure(
                                        errCode: Int,
                                        errMsg: String?,
                                        httpCode: Int,
                                        reqFlagParam: Any?
                                    ): Boolean {
                                        AppLogger.log("PayLog-->createOrderAndPay-->asyncUploadProof-->onFailure-->errCode:$errCode, errMsg: $errMsg, httpCode: $httpCode")
                                        // A network or server failure passes the requester's
                                        // message through to the library as a failed upload.
                                        onUploadProofFinishCallback.onUploadProofResult(
                                            false, orderId, errMsg
                                        )
                                        AdNavigator.dismissLoadingDialog()
                                        return false
                                    }
                                })
                        }
                    }

                // Without a top activity the purchase is not launched, and no onPayFinished call
                // is made for this attempt.
                ActivityUtils.getTopActivity()?.let {
                    PaymentUtil.getInstance().execPaymentOrder(
                        it,
                        PaymentType.GOOGLE,
                        jsonParam, paymentConfig, onPayResultListener
                    )
                }
                return
            }

            else -> {
                // This path requires "package_id". Every non-blank key of jsonParam, package_id
                // included, is copied as a string into the order parameters.
                val packageId = jsonObj.getString("package_id")
                val param = HashMap<String, String>()
                // An exception while copying stops the loop but keeps the entries already copied;
                // only a completely empty map ends at "-4".
                try {
                    val keys = jsonObj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key.isNotBlank()) {
                            val value = jsonObj.getString(key)
                            param[key] = value
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (param.isEmpty()) {
                    onPayFinished(
                        payType,
                        false,
                        "-4",
                        errMsg = StringUtils.getString(R.string.pay_err_order)
                    )
                    return
                }

                QyNetRequester.getInstance().execNetApiRequest(
                    ApiService::class.java,
                    { retrofitService: ApiService ->
                        val payTypeInt = when (payType) {
                            PayWebBridge.PayType.Google -> 130
                            PayWebBridge.PayType.WeChat -> 80
                            PayWebBridge.PayType.Ali -> 70
                            else -> -1
                        }
                        retrofitService.createPayOrder(payTypeInt, packageId, param)
                    },
                    isSelfLoadingShow = false,
                    curNetRequesterResultCallback = object :
                        QyNetRequester.QyNetRequesterAllCallback<PayOrderInfoBean> {
                        override fun onSuccess(
                            data: PayOrderInfoBean?,
                            reqFlagParam: Any?
                        ) {
                            AppLogger.log("PayLog-->createOrderAndPay-->onSuccess: $data")
                            // An order counts only if order_detail is present and pay_detail is
                            // not blank; otherwise the attempt ends at "-5".
                            if (data?.order_detail != null && !data.pay_detail.isNullOrBlank()) {
                                // orderId is stored before launching, so the shared listener can
                                // report it on success.
                                orderId = data.order_detail!!.order_id ?: ""
                                val topActivity = ActivityUtils.getTopActivity()
                                topActivity?.let {
                                    // pay_detail is handed to the library as the order payload.
                                    // Pay types other than WeChat and Ali end at "-6", and with no
                                    // top activity nothing is launched.
                                    when (payType) {
                                        PayWebBridge.PayType.WeChat -> {
                                            PaymentUtil.getInstance().execPaymentOrder(
                                                it,
                                                PaymentType.WX,
                                                data.pay_detail!!, paymentConfig, onPayResultListener
                                            )
                                        }

                                        PayWebBridge.PayType.Ali -> {
                                            PaymentUtil.getInstance().execPaymentOrder(
                                                it,
                                                PaymentType.ALI,
                                                data.pay_detail!!, paymentConfig, onPayResultListener
                                            )
                                        }

                                        else -> {
                                            onPayFinished(
                                                payType,
                                                false,
                                                "-6",
                                                errMsg = StringUtils.getString(R.string.pay_err_not_support)
                                            )
                                        }
                                    }
                                }
                            } else {
                                onPayFinished(
                                    payType,
                                    false,
                                    "-5",
                                    errMsg = StringUtils.getString(R.string.pay_err_empty_order)
                                )
                            }
                        }

                        override fun onFailure(
                            errCode: Int,
                            errMsg: String?,
                            httpCode: Int,
                            reqFlagParam: Any?
                        ): Boolean {
                            AppLogger.log("PayLog-->createOrderAndPay-->onFailure-->errCode:$errCode, errMsg: $errMsg, httpCode: $httpCode")
                            // A failed order request ends at "-7", using the requester's message
                            // when one is given and a fixed fallback text otherwise.
                            onPayFinished(
                                payType,
                                false,
                                "-7",
                                errMsg = errMsg ?: "创建订单失败"
                            )
                            return false
                        }
                    })
                return
            }
        }
    }
}
