/*
 * Starts app payments through the WeChat or Alipay SDK and reports outcomes through an
 * OnPayResultListener call with a PaymentType, a success flag, a PaymentResult and a message.
 * There is at most one listener call per attempt, and a null listener receives nothing. The single
 * instance is created lazily and shared. Its main-thread Handler lets the Alipay path report on
 * the UI thread after PayTask finishes on a worker thread. wechatPay makes no listener call when
 * sendReq succeeds.
 */
package com.android.qy.payment.domestic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.android.qy.payment.R
import com.android.qy.payment.base.OnPayResultListener
import com.android.qy.payment.base.PaymentResult
import com.android.qy.payment.base.PaymentTool
import com.android.qy.payment.base.PaymentType
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * 国内支付: 微信 App 支付与支付宝 App 支付 (含支付宝签约)
 */
class DomesticPayment private constructor() {
    companion object {
        private val mInstance by lazy { DomesticPayment() }

        @JvmStatic
        fun getInstance(): DomesticPayment = mInstance
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** 微信支付, orderInfo 为服务器下单返回的调起支付参数 json */
    fun wechatPay(context: Activity, orderInfo: String?, onPayResultListener: OnPayResultListener?) {
        // Every early exit reports failure through this helper, with a localized message from the
        // given string resource.
        fun fail(result: PaymentResult, msgId: Int) {
            onPayResultListener?.onPayResult(PaymentType.WX, false, result, context.getString(msgId))
        }
        // The checks run in order: empty order info, missing app ID in the PaymentTool config,
        // unparseable JSON, then WeChat not installed. The first check that fails ends the call.
        if (orderInfo.isNullOrEmpty()) return fail(PaymentResult.OtherError, R.string.msg_wechat_req_param_empty)
        val appId = PaymentTool.paymentConfig?.appIdOrThirdIdOrKey
        if (appId.isNullOrEmpty()) return fail(PaymentResult.OtherError, R.string.msg_wechat_key_empty)
        // Any exception from parsing is caught, not only JSONException, and is reported as
        // PayException.
        val json = try {
            JSONObject(orderInfo)
        } catch (e: Exception) {
            return fail(PaymentResult.PayException, R.string.msg_wechat_req_param_error)
        }
        // The third argument, true, tells the SDK to check the app signature.
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        if (!api.isWXAppInstalled) return fail(PaymentResult.NotInstall, R.string.msg_wechat_uninstall_hint)
        val req = PayReq().apply {
            // The order's appid takes precedence over the configured one. Missing keys become
            // empty strings, because optString returns "" for an absent key.
            this.appId = json.optString("appid", appId)
            partnerId = json.optString("partnerid")
            prepayId = json.optString("prepayid")
            nonceStr = json.optString("noncestr")
            timeStamp = json.optString("timestamp")
            packageValue = json.optString("package")
            sign = json.optString("sign")
        }
        PaymentTool.printLog("wechatPay====>prepayId:${req.prepayId}")
        // Only a false return from sendReq is reported here.
        if (!api.sendReq(req)) fail(PaymentResult.PaymentFail, R.string.msg_wechat_pay_unknown)
    }

    /** 支付宝支付; 以签约标记开头的链接走签约(自动续费)流程 */
    fun alipay(context: Activity, orderInfo: String?, onPayResultListener: OnPayResultListener?) {
        if (orderInfo.isNullOrEmpty()) {
            onPayResultListener?.onPayResult(
                PaymentType.ALI, false, PaymentResult.OtherError, context.getString(R.string.msg_alipay_req_param_empty)
            )
            return
        }
        // The configured sign flag is used first. PaymentType.ALI.signFlag is the fallback when
        // either the config or its field is null.
        val signFlag = PaymentTool.paymentConfig?.aliPaySignFlag ?: PaymentType.ALI.signFlag
        // Order info that starts with the flag is opened as a URI by whichever app handles it,
        // instead of going through PayTask. The emptiness check matters because every string
        // starts with "", so an empty flag would otherwise match everything.
        if (!signFlag.isNullOrEmpty() && orderInfo.startsWith(signFlag)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo))
            // When no app can handle the URI, the result is NotInstall.
            if (intent.resolveActivity(context.packageManager) == null) {
                onPayResultListener?.onPayResult(
                    PaymentType.ALI, false, PaymentResult.NotInstall, context.getString(R.string.msg_alipay_uninstall_hint)
                )
                return
            }
            context.startActivity(intent)
            // Reported with success false and SignProcessing as soon as the activity has been
            // started. This method never delivers the result of the signing itself.
            onPayResultListener?.onPayResult(
                PaymentType.ALI, false, PaymentResult.SignProcessing, context.getString(R.string.msg_alipay_signing_pay_hint)
            )
            return
        }
        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. The
        // listener is then called on the main thread through mainHandler.
        Thread {
            val result = PayTask(context).payV2(orderInfo, true)
            PaymentTool.printLog("alipay====>result:$result")
            mainHandler.post {
                // Only "9000" counts as success, and it passes the result text. "8000" gives
                // SingleProcessing with memo, "6001" gives UserCancel with a localized message,
                // and any other or missing status gives PaymentFail with memo.
                when (result["resultStatus"]) {
                    "9000" -> onPayResultListener?.onPayResult(PaymentType.ALI, true, PaymentResult.PaymentOk, result["result"])
                    "8000" -> onPayResultListener?.onPayResult(PaymentType.ALI, false, PaymentResult.SingleProcessing, result["memo"])
                    "6001" -> onPayResultListener?.onPayResult(
                        PaymentType.ALI, false, PaymentResult.UserCancel, context.getString(R.string.msg_alipay_pay_cancel)
                    )
                    else -> onPayResultListener?.onPayResult(PaymentType.ALI, false, PaymentResult.PaymentFail, result["memo"])
                }
            }
        }.start()
    }
}
