/*
 * Routes a payment request to one of three payment modules chosen by PaymentType, and keeps one
 * GooglePayment instance alive across the init, order and destroy calls. Each route first checks
 * by reflection that the module class is packaged, then checks a device prerequisite, then parses
 * orderInfo where needed and hands it to DomesticPayment or GooglePayment. A failure before
 * hand-off is reported once through OnPayResultListener with a PaymentResult and a localized
 * message, and the method returns; after hand-off the module reports the result. execInit sets the
 * debug flag and, when given an upload method, prepares Google billing; execPaymentDestroy
 * releases it so a later call builds a fresh instance.
 */
package com.android.qy.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.qy.payment.base.GooglePayUploadProofMethod
import com.android.qy.payment.base.OnPayResultListener
import com.android.qy.payment.base.PaymentConfig
import com.android.qy.payment.base.PaymentResult
import com.android.qy.payment.base.PaymentTool
import com.android.qy.payment.base.PaymentType
import com.android.qy.payment.domestic.DomesticPayment
import com.android.qy.payment.google.GoogleBillingUtil
import com.android.qy.payment.google.GooglePayment
import org.json.JSONException
import org.json.JSONObject

/**
 * Process-wide singleton whose only mutable state is googlePayment, kept between calls.
 */
class PaymentUtil private constructor() {
    companion object {
        private var mInstance: PaymentUtil? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): PaymentUtil {
            // Synchronized, so concurrent first calls still create one instance and every later
            // call returns that same object.
            if (mInstance == null) {
                mInstance = PaymentUtil()
            }
            return mInstance!!
        }

        /**
         * Version label written into every execPaymentOrder log line.
         */
        const val sdkVerCode = "20260112_111939"
    }

    //海外支付，google pay
    private var googlePayment: GooglePayment? = null

    /*
     * 1. 用来 【1】海外支付初始化，google pay初始化
     *        【2】googleNotConsumeTokenUploadProofMethod非空表示： 接入有非消耗性商品，并进行后台上传服务器
     * */
    fun execInit(
        context: Activity,
        isGlobalDebug: Boolean? = false,
        googleNotConsumeTokenUploadProofMethod: GooglePayUploadProofMethod? = null
    ) {
        // Stored before any early return, so the flag is updated even when Google setup is
        // skipped.
        PaymentTool.isGlobalDebug = isGlobalDebug
        PaymentTool.printLog("execInit====>googleNotConsumeTokenUploadProofMethod:$googleNotConsumeTokenUploadProofMethod")
        // Google setup runs only when an upload method is passed; with null the call just stores
        // the debug flag and logs.
        googleNotConsumeTokenUploadProofMethod?.let {
            //google相关配置
            val googleClassName = "com.android.qy.payment.google.GooglePayment"
            // No listener is passed, so a missing module is only logged, never reported to a
            // caller.
            val isContainPayMethod = paymentPrepareCheck(googleClassName)
            if (!isContainPayMethod) {
                PaymentTool.printLog("execInit====>Sdk payment does not include Google Pay, skip detection")
                return
            }

            //判断是否安装谷歌三件套
            val ret = PaymentTool.checkGoogleInstall(context)
            // A failed device check also returns quietly, leaving any existing googlePayment
            // untouched.
            if (!ret) {
                PaymentTool.printLog("execInit====>Incomplete Google Three Piece Set not installed, skipping detection")
                return
            }
            // An existing instance is reused, so repeated execInit calls re-run initGooglePayment
            // on the same object with the newest upload method.
            if (googlePayment == null) {
                googlePayment = GooglePayment()
            }
            // The upload method is assigned first so it is already in place when initGooglePayment
            // runs.
            googlePayment?.curGooglePayUploadProofMethod =
                googleNotConsumeTokenUploadProofMethod
            googlePayment?.initGooglePayment(context)
        }
    }


    /*
     * 用来 停止连接
     * */
    fun execPaymentDestroy(context: Activity) {
        val googleClassName = "com.android.qy.payment.google.GooglePayment"
        val isContainPayMethod = paymentPrepareCheck(googleClassName)
        // Returns quietly when the module class is absent; no listener is involved on this path.
        if (!isContainPayMethod) {
                return
        }
        googlePayment?.destroy(context)
        // Nulling after destroy makes the next execInit or GOOGLE order build a new GooglePayment
        // instead of reusing the released one.
        googlePayment = null
    }


    /*
            1： paymentConfig
           【1】 aliPayJsonKey， 1：如果有值会从支付宝输入的json中取对应key的value，没值直接使用输入字符串
           【2】eg:输出 googlePaySubJsonKey:產品短名; googlePaySubJsonVal：time_product; googlePayProductIdKey：SKU encodedEventId;
                则接口输入的orderInfo：{"產品短名":"time_product","SKU encodedEventId":"play_xxxx","orderid":"xxxx"}
            2： onPayResultListener
     * */
    @Throws(JSONException::class)
    fun execPaymentOrder(
        context: Activity, payType: PaymentType,
        orderInfo: String?,
        paymentConfig: PaymentConfig? = null,
        onPayResultListener: OnPayResultListener? = null
    ) {
        // Overwrites the shared config on PaymentTool on every order, with null when none is
        // given, before any branch runs.
        PaymentTool.paymentConfig = paymentConfig
        PaymentTool.printLog(
            "execPaymentOrder==sdkVerCode:${sdkVerCode}=====>payType:${payType}" +
                    "=====>orderInfo:${orderInfo}=====>paymentConfig:$paymentConfig"
        )
        // msg and result are set in each branch just before the listener callback; issuccess holds
        // the latest device check.
        var msg = ""
        var result: PaymentResult
        var issuccess = true
        when (payType) {
            //微信
            PaymentType.WX -> {
                //检查sdk不存在的提示
                msg = context.getString(R.string.msg_sdk_not_contain_wechat)
                val wxClassName = "com.android.qy.payment.domestic.DomesticPayment"
                // With type, listener and message supplied, a missing DomesticPayment class is
                // reported as OtherError and the order stops.
                val isContainPayMethod =
                    paymentPrepareCheck(wxClassName, payType, onPayResultListener, msg)
                if (!isContainPayMethod) {
                    return
                }
                //判断是否安装微信
                issuccess = PaymentTool.checkPackInfo(context, "com.tencent.mm")
                // A missing package yields NotInstall with success false, and no payment is
                // attempted.
                if (!issuccess) {
                    //微信未安装
                    result = PaymentResult.NotInstall
                    msg = context.getString(R.string.msg_wechat_not_install)
                    onPayResultListener?.onPayResult(payType, false, result, msg)
                    return
                }

                //开始调起支付
                val wecahtWay = DomesticPayment.getInstance()
                // orderInfo is passed through unchanged; the outcome comes back through the
                // listener.
                wecahtWay.wechatPay(
                    context,
                    orderInfo,
                    onPayResultListener,
                )
            }
            //阿里
            PaymentType.ALI -> {
                //检查sdk不存在的提示
                msg = context.getString(R.string.msg_sdk_not_contain_alipay)
                val aliClassName = "com.android.qy.payment.domestic.DomesticPayment"
                val isContainPayMethod =
                    paymentPrepareCheck(aliClassName, payType, onPayResultListener, msg)
                if (!isContainPayMethod) {
                    return
                }

                //未配置paymentConfig.aliPayJsonKey，直接使用
                if (paymentConfig?.aliPayJsonKey.isNullOrEmpty()) {
                    //开始调起支付
                    DomesticPayment.getInstance()
                        .alipay(
                            context,
                            orderInfo,
                            onPayResultListener,
                        )
                    return
                }

                //已配置paymentConfig.aliPayJsonKey，解析为jsonObject
                var jsonObj: JSONObject? = null
                // A parse failure leaves jsonObj null; the exception is only printed, then
                // reported below as OtherError.
                try {
                    jsonObj = JSONObject(orderInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                PaymentTool.printLog("alipay===parse==>jsonObj:$jsonObj")
                //结果不为json
                if (jsonObj == null) {
                    result = PaymentResult.OtherError
                    msg = context.getString(R.string.msg_alipay_param_deletion)
                    onPayResultListener?.onPayResult(payType, false, result, msg)
                    return
                }
                //获取参与支付提交的字段
                var payData = orderInfo
                // If the key is absent the whole orderInfo JSON text is sent; with key pay and
                // orderInfo {"pay":"abc"} only abc is sent.
                if (jsonObj!!.has(paymentConfig!!.aliPayJsonKey)) {
                    payData = jsonObj!!.optString(paymentConfig.aliPayJsonKey)
                }
                DomesticPayment.getInstance()
                    .alipay(
                        context,
                        payData,
                        onPayResultListener,
                    )
            }
            //谷歌
            PaymentType.GOOGLE -> {
                //检查sdk不存在的提示
                msg = context.getString(R.string.msg_sdk_not_contain_google)
                val googleClassName = "com.android.qy.payment.google.GooglePayment"
                val isContainPayMethod =
                    paymentPrepareCheck(googleClassName, payType, onPayResultListener, msg)
                if (!isContainPayMethod) {
                    return
                }

                //判断是否有谷歌三件套
                issuccess = PaymentTool.checkGoogleInstall(context)
                if (!issuccess) {
                    //未安装
                    result = PaymentResult.NotInstall
                    msg = context.getString(R.string.msg_google_suite_deletion)
                    onPayResultListener?.onPayResult(payType, false, result, msg)
                    return
                }

                //谷歌开始拉起支付
                if (googlePayment == null) {
                    googlePayment = GooglePayment()
                }
                var jsonObj: JSONObject? = null
                try {
                    jsonObj = JSONObject(orderInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                PaymentTool.printLog("google=====>result:$jsonObj")
                //loginUserId不能为空
                if (paymentConfig?.uid.isNullOrEmpty() ||
                    paymentConfig?.googlePayProductIdKey.isNullOrEmpty() ||
                    jsonObj == null ||
                    !jsonObj.has(paymentConfig!!.googlePayProductIdKey)
                ) {
                    result = PaymentResult.OtherError
                    msg = context.getString(R.string.msg_google_param_deletion)
                    onPayResultListener?.onPayResult(payType, false, result, msg)
                    return
                }
                //设置googlePayUploadProofMethod，需要在PaymentConfig中配置
                paymentConfig?.let {
                    googlePayment?.curGooglePayUploadProofMethod =
                        paymentConfig?.googlePayUploadProofMethod ?: throw IllegalArgumentException(
                            "===PaymentSdk=====>googlePayUploadProofMethod is not available, " +
                                    "please provide in PaymentConfig.googlePayUploadProofMethod!"
                        )
                }

                //google 走订阅流程: 配置了订阅 key 时按其值判断, 否则按 GoogleBillingUtil.setSkus 登记的订阅商品判断
                val sku = jsonObj.getString(paymentConfig.googlePayProductIdKey)
                val isSubs = if (paymentConfig.googlePaySubJsonKey.isNullOrEmpty()) {
                    // Here the type comes from GoogleBillingUtil's lookup for this SKU, and only
                    // an exact SUBS match takes the subscription path.
                    GoogleBillingUtil.getInstance().getSkuType(sku) == BillingClient.SkuType.SUBS
                } else {
                    // With key type and value subs, orderInfo {"type":"subs","sku":"p1"} gives
                    // true, while {"sku":"p1"} gives false because opt returns null for a missing
                    // key, so it goes to purchaseInApp.
                    paymentConfig.googlePaySubJsonVal == jsonObj.opt(paymentConfig.googlePaySubJsonKey)
                }
                if (isSubs) {
                    // uid!! cannot fail here because the check above already rejected a null or
                    // empty uid.
                    googlePayment?.purchaseSubs(
                        context,
                        jsonObj.getString(paymentConfig.googlePayProductIdKey),
                        paymentConfig.uid!!,
                        onPayResultListener
                    )
                } else {//google 调走一次性商品流程
                    googlePayment?.purchaseInApp(
                        context,
                        jsonObj.getString(paymentConfig.googlePayProductIdKey),
                        paymentConfig.uid!!,
                        onPayResultListener
                    )
                }
            }
            else -> {
                // Any other PaymentType is reported under PaymentType.Err rather than the
                // requested type.
                result = PaymentResult.OtherError
                msg = context.getString(R.string.msg_sdk_pay_type_not_support)
                onPayResultListener?.onPayResult(PaymentType.Err, false, result, msg)
            }
        }
    }

    //检查sdk是否包含对应支付模块的类，不包含时回调错误
    private fun paymentPrepareCheck(
        className: String,
        paymentType: PaymentType? = null,
        onPayResultListener: OnPayResultListener? = null,
        errMsg: String? = null
    ): Boolean {
        // Class.forName both tests presence and loads the class; any exception, not only a missing
        // class, counts as absent.
        try {
            // 尝试加载类
            Class.forName(className)
            return true
        } catch (e: Exception) {
            // Reports only when both type and listener are given, which is why execInit and
            // execPaymentDestroy fail silently; the message appends the class name and exception
            // text to errMsg.
            if (paymentType != null && onPayResultListener != null) {
                onPayResultListener?.onPayResult(
                    paymentType,
                    false,
                    PaymentResult.OtherError,
                    errMsg + "==>$className==>${e.message}"
                )
            }
            return false
        }
    }

}
