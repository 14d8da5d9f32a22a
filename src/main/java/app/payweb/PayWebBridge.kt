/*
 * Exposes native features to a web page through the JS bridge: payments, product queries,
 * navigation, analytics, clipboard, toasts and device info. A payment starts in startPayment,
 * which parses the page's JSON and takes one of three paths. RuStore buys directly through
 * RuStorePayManager. Google runs the billing flow with a server-side proof upload. WeChat and Ali
 * first create a server order, then hand its pay data to PaymentUtil. Every path ends in
 * notifyPayResult, which builds the JSON handed to payResultCallback, shows a toast, and logs
 * success or failure. Google failures can be held back by payTimer and finished later by
 * handlePayResult.
 */
package app.payweb

import android.app.Activity
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.android.billingclient.api.ProductDetails
import com.android.qy.payment.PaymentUtil
import com.android.qy.payment.base.GooglePayUploadProofMethod
import com.android.qy.payment.base.GooglePayUploadProofMethod.OnUploadProofFinishCallback
import com.android.qy.payment.base.OnPayMsgCallback
import com.android.qy.payment.base.OnPayResultListener
import com.android.qy.payment.base.PaymentConfig
import com.android.qy.payment.base.PaymentResult
import com.android.qy.payment.base.PaymentType
import com.android.qy.payment.google.GoogleBillingUtil
import com.android.qy.payment.google.OnGoogleBillingListener
import com.android.qy.rustore.pay.RuStorePayManager
import com.blankj.utilcode.util.ActivityUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.BeanUniversalSubmit
import com.melbezo.mobile.acclerater.model.FireBaseMobClickEvent
import com.melbezo.mobile.acclerater.model.MobClickEvent
import com.melbezo.mobile.acclerater.model.PayOrderInfoBean
import com.melbezo.mobile.acclerater.model.ProductDataBean
import com.melbezo.mobile.acclerater.model.UploadProofRequestBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.DeviceIdProvider
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.logException
import com.melbezo.mobile.acclerater.v.MainActivity
import com.renvatec.dravotia.QyAccelerator
import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.QyNetRequester
import tj.ApiService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import app.event.CountryCodeEvent
import app.event.JsonPayloadEvent
import app.event.OperationsBadgeEvent
import app.event.RuStoreQueryEvent
import logging.AppLogger
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ThreadUtils

/**
 * closeCallback is run when the page asks to close and after the delayed Twitch step.
 * payResultCallback gets every payment result as JSON. floatSizeCallback, if given, gets pixel
 * sizes from changeDalreLinSize.
 */
class PayWebBridge(
    private val webView: BridgeWebView?,
    private val closeCallback: () -> Unit,
    private val payResultCallback: (JsonObject) -> Unit,
    private val floatSizeCallback: ((Int, Int) -> Unit)? = null,
) : BridgeWebView.BaseJavascriptInterface(webView?.callbacks) {
    /**
     * Read again on each access: the activity held in the global model, or the top activity when
     * that is null.
     */
    private val currentActivity: Activity get() = App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity()
    /**
     * Set only for a Google failure and cleared by handlePayResult and release, so a non-null
     * value means a delayed failure report is pending.
     */
    var payTimer: Timer? = null
    /**
     * Set true by every notifyPayResult and reset to false at the start of each payment. Once
     * true, further Google callbacks are ignored.
     */
    private var payCallbackReceived = false
    /**
     * Filled only by the WeChat/Ali order-creation success. It is reported as resultCode on
     * success and copied into failure reports.
     */
    var orderId = ""
    /**
     * One shared listener instance, re-registered with GoogleBillingUtil on each
     * googleQueryProductDetails call.
     */
    private val billingListener by lazy { BillingProductListener() }
    /**
     * Failure report template rebuilt for every payment. It is sent only on failure and only when
     * a user is logged in.
     */
    var universalSubmit: BeanUniversalSubmit? = null
        private set

    /**
     * The page sends type as this enum's ordinal, and results send the ordinal back: Err 0, WeChat
     * 1, Ali 2, Google 3, RuStore 4. Reordering the entries changes both directions.
     */
    enum class PayType {
        Err, WeChat, Ali, Google, RuStore
    }

    /**
     * Fallback handler for plain bridge messages; it echoes the data in a fixed string.
     */
    override fun send(data: String?): String = "it is default response, data:$data"

    // 获取谷歌渠安装情况(有返回值)
    @JavascriptInterface
    fun checkGoogleInstall(data: String?, callbackId: String?): Boolean {
        // Returned synchronously to the page, with no callback involved.
        return DeviceUtils.hasGoogleServices(currentActivity)
    }

    // 创建订单并支付(无返回值)
    @JavascriptInterface
    fun createOrderAndPay(data: String?, callbackId: String?) {
        // The callbackId is not used here; the result reaches the page later through
        // payResultCallback.
        startPayment(data)
    }

    /**
     * 启动支付
     */
    fun startPayment(jsonParam: String?) {
        // jsonParam must be a JSON object with an integer "type". The other keys it reads depend
        // on the path chosen below.
        AppLogger.log("PayLog-->createOrderAndPay-->jsonParam: $jsonParam")

        //创建新支付则清理上次支付结果
        orderId = ""
        // Runs with no arguments, so it only cancels a pending Google retry timer from the
        // previous payment and reports nothing. This must happen before payCallbackReceived is
        // reset, or the old timer could report into the new payment.
        handlePayResult()
        payCallbackReceived = false
        val actionExtraInfo = BeanUniversalSubmit.ActionExtraInfo(
            error_detail = BeanUniversalSubmit.ActionExtraInfo.ErrorDetail(),
            order = BeanUniversalSubmit.ActionExtraInfo.Order()
        )
        universalSubmit = BeanUniversalSubmit(
            action_key = "pay_failed_report",
            action_extra_info = actionExtraInfo
        )

        // A null or unparsable parameter, or one without "type", ends here with resultCode "-1".
        val jsonOb = JsonUtils.parseJsonObject(jsonParam)
        if (jsonOb == null || !jsonOb.has("type")) {
            notifyPayResult(PayType.Err, false, "-1", StringUtils.getString(R.string.pay_err_empty_data_or_type))
            return
        }

        // Values are matched against ordinals. For example 2 gives Ali and 3 gives Google, while 0
        // or any unknown number gives Err and the "-2" result below.
        val payType = when (jsonOb.optInt("type")) {
            PayType.Ali.ordinal -> PayType.Ali
            PayType.WeChat.ordinal -> PayType.WeChat
            PayType.Google.ordinal -> PayType.Google
            PayType.RuStore.ordinal -> PayType.RuStore
            else -> PayType.Err
        }
        if (PayType.Err == payType) {
            notifyPayResult(payType, false, "-2", StringUtils.getString(R.string.pay_err_not_support))
            return
        }

        if (payType == PayType.RuStore) {
            // When RuStore is not installed, the page gets a failure whose resultCode and message
            // are both the fixed text in the else branch.
            if (RuStorePayManager.getInstance().isRuStoreInstalled(App.context)){
                // The loading dialog is dismissed in all three purchase callbacks below, after the
                // result has been reported.
                AdNavigator.showLoadingDialog()
                // On success the whole payment result is serialized with Gson and passed as
                // resultCode. Cancel is reported as a failure with isCancelByUser set.
                RuStorePayManager.getInstance().purchaseProduct(
                    productId =jsonOb.optString("ru_store_product_id"),
                    onPayResult = { paymentResult ->
                        AppLogger.log("PayLog-->createOrderAndPay-->purchaseProduct-->success: $paymentResult")
                        val success = Gson().toJson(paymentResult)
                        notifyPayResult(payType, true, success)
                        AdNavigator.dismissLoadingDialog()
                    },
                    onPayError = { errorCode, errorMSg ->
                        AppLogger.log(
                            "PayLog-->createOrderAndPay-->onPayResult-->errorCode:$errorCode errorMSg: $errorMSg"
                        )
                        notifyPayResult(payType, false, errorCode.toString(), errorMSg)
                        AdNavigator.dismissLoadingDialog()
                    },
                    onPayCancel = {
                        AppLogger.log("PayLog-->createOrderAndPay-->onPayCancel-->paymentResult: $it")
                        notifyPayResult(payType, false, it.toString(), isCancelByUser = true)
                        AdNavigator.dismissLoadingDialog()
                    }
                )
            }else{
                notifyPayResult(payType, false, "not install rustore app", "not install rustore app")
            }

            // RuStore never reaches the listener and PaymentConfig below.
            return
        }

        // Shared by the Google, WeChat and Ali flows.
        val payResultListener = object : OnPayResultListener {

            /**
             * 返回支付结果
             * @param type 支付类型
             * @param isSuccess 支付是否成功。true 表示成功、false 表示失败
             * @param resultCode 支付结果码
             * @param msgOrData 描述信息 或 订单数据。
             */
            override fun onPayResult(
                type: PaymentType,
                isSuccess: Boolean,
                resultCode: PaymentResult,
                msgOrData: String?
            ) {
                AppLogger.log("PayLog-->createOrderAndPay-->onPayResult-->type: $type, isSuccess: $isSuccess, resultCode: $resultCode, msgOrData: $msgOrData")
                // After any result has been reported for this payment, Google callbacks are
                // dropped, so a repeated Google callback cannot report twice.
                if (type == PaymentType.GOOGLE && payCallbackReceived) {
                    AppLogger.log("===createOrderAndPay==>onPayResult==>google支付回调重复,已忽略")
                    return
                }
                // Successes of any type, and WeChat/Ali failures, are reported at once. A success
                // carries orderId as resultCode, and real_price and currency feed the revenue
                // event.
                if (isSuccess || type != PaymentType.GOOGLE) {
                    notifyPayResult(
                        payType,
                        isSuccess,
                        if (isSuccess) orderId else resultCode.toString(),
                        msgOrData,
                        resultCode == PaymentResult.UserCancel,
                        jsonOb.optDouble("real_price"),
                        jsonOb.optString("currency"),
                    )
                    return
                }

                // First Google failure: the report is deferred 2000 ms on a Timer thread. A second
                // Google failure inside that window goes to the else branch, which cancels the
                // timer and reports straight away.
                if (payTimer == null) {
                    payTimer = Timer().apply {
                        schedule(PayResultRetryTask(this@PayWebBridge, resultCode, msgOrData), 2000)
                    }
                } else {
                    handlePayResult(resultCode, msgOrData)
                }
            }
        }

        // The server order API path, the auto-renew path and the key under which the Google
        // product id sits in jsonParam are all set here. googlePayProductIdKey must match the
        // "google_product_id" key checked below.
        val paySetting = PaymentConfig(
            false,
            UserManager.id,
            AppConfig.wechatKey,
            createPayOrderApiUrl = "pay_url",
            onPayMsgCallback = PayLogListener(),
            createPayAutoRenewOrderApiPath = "support_renewal",
            isSupportAutoRenew = true,
            googlePayProductIdKey = "google_product_id"
        )

        when (payType) {
            PayType.Google -> {
                // Google is refused with "-3" when DeviceUtils.isDisabled() is true, before any
                // product check.
                if (DeviceUtils.isDisabled()) {
                    notifyPayResult(payType, false, "-3", "not support google pay")
                    return
                }

                if (!jsonOb.has("google_product_id")) {
                    notifyPayResult(payType, false, "-3", StringUtils.getString(R.string.pay_err_empty_product))
                    return
                }

                // Refreshes user info on the UI thread as soon as a Google payment starts.
                ThreadUtils.runOnUiThread {
                    notifyGooglePay()
                }

                // Package id and pay way are written into the failure template before billing
                // starts, so a later failure report carries them.
                universalSubmit?.action_extra_info?.order?.package_id = jsonOb.optString("package_id")
                universalSubmit?.action_extra_info?.order?.pay_way = "GOOGLE_PAY"
                // Called by the payment library with the purchase token. The token is sent to the
                // server, and UploadProofCallback passes the verdict back through
                // onUploadProofFinishCallback.
                paySetting.googlePayUploadProofMethod = object : GooglePayUploadProofMethod {
                    /**
                     * 上传谷歌订单凭证(获取订单id)
                     * @param purchaseToken 订单凭证
                     * @param payProductId 商品id
                     * @param onUploadProofFinishCallback 接口成功后返回凭证数据进行消耗 凭证失败返回的错误
                     */
                    override fun asyncUploadProof(
                        purchaseToken: String?, payProductId: String?,
                        onUploadProofFinishCallback: OnUploadProofFinishCallback
                    ) {
                        AppLogger.log("PayLog-->createOrderAndPay-->asyncUploadProof-->purchaseToken:$purchaseToken  payProductId:$payProductId")
                        QyNetRequester.getInstance()
                            .execNetApiRequest(
                                ApiService::class.java,
                                UploadProofProvider(purchaseToken, payProductId),
                                null,
                                false,
                                null,
                                null,
                                null,
                                UploadProofCallback(onUploadProofFinishCallback, this@PayWebBridge)
                            )
                    }
                }

                // With no top activity the Google flow stops here without reporting a result.
                val activity = ActivityUtils.getTopActivity() ?: return
                // The raw jsonParam is passed as order data; the product id is read from it under
                // googlePayProductIdKey.
                PaymentUtil.getInstance().execPaymentOrder(activity, PaymentType.GOOGLE, jsonParam, paySetting, payResultListener)
            }

            else -> {
                // Only WeChat and Ali reach this branch, since Err and RuStore returned earlier.
                val packageId = jsonOb.optString("package_id")
                universalSubmit?.action_extra_info?.order?.package_id = packageId
                val params = hashMapOf<String, String>()
                // Every non-blank key is copied as a string into the order request. If getString
                // throws, keys copied before the exception are kept.
                try {
                    jsonOb.keys().forEach {
                        if (it.isNotBlank()) {
                            val value = jsonOb.getString(it)
                            params[it] = value
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Because "type" is always present at this point, the map is empty only if the
                // copy failed on its first key.
                if (params.isEmpty()) {
                    notifyPayResult(payType, false, "-4", StringUtils.getString(R.string.pay_err_order))
                    return
                }

                // The pay data for the SDK comes from the server's reply, not from the page.
                QyNetRequester.getInstance().execNetApiRequest(
                    ApiService::class.java, PayOrderProvider(payType, packageId, params),
                    null, false, null, null, null,
                    object : QyNetRequester.QyNetRequesterAllCallback<PayOrderInfoBean> {
                        override fun onSuccess(data: PayOrderInfoBean?, reqFlagParam: Any?) {
                            val payData=data?.pay_detail
                            AppLogger.log("PayLog-->createOrderAndPay-->onSuccess: $data")
                            val payOrder = data?.order_detail
                            // Both order_detail and a non-blank pay_detail are required; otherwise
                            // the result is "-5".
                            if (payOrder == null || payData.isNullOrBlank()) {
                                notifyPayResult(payType, false, "-5", StringUtils.getString(R.string.pay_err_empty_order))
                                return
                            }

                            // Stored before the SDK call so onPayResult can return it as
                            // resultCode on success.
                            orderId = payOrder.order_id ?: ""
                            // Without a top activity nothing is launched and no result is sent for
                            // this payment.
                            ActivityUtils.getTopActivity()?.let {
                                when (payType) {
                                    PayType.WeChat -> {
                                        universalSubmit?.action_extra_info?.order?.pay_way = "WECHAT_APP_PAY"
                                        PaymentUtil.getInstance().execPaymentOrder(it, PaymentType.WX, payData, paySetting, payResultListener)
                                    }
                                    PayType.Ali -> {
                                        universalSubmit?.action_extra_info?.order?.pay_way = "ALI_APP_PAY"
                                        PaymentUtil.getInstance().execPaymentOrder(it, PaymentType.ALI, payData, paySetting, payResultListener)
                                    }
                                    else -> {
                                        notifyPayResult(payType, false, "-6", StringUtils.getString(R.string.pay_err_not_support))
                                    }
                                }
                            }
                        }

                        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                            AppLogger.log("PayLog-->createOrderAndPay-->onFailure-->errCode:$errCode, errMsg: $errMsg, httpCode: $httpCode")
                            // Reported as "-7", with a fixed fallback message when the server
                            // gives none.
                            notifyPayResult(payType, false, "-7", errMsg ?: "创建订单失败")
                            return false
                        }
                    })
            }
        }
    }

    // 查询谷歌商品信息(谷歌特有)
    @JavascriptInterface
    fun googleQueryProductDetails(json: String?, callbackId: String?) {
        AppLogger.log("googleQueryProductDetails $json")
        // Does nothing when DeviceUtils.isDisabled() is true. Results are not returned to the
        // caller but posted as a JsonPayloadEvent by BillingProductListener.
        if (DeviceUtils.isDisabled()) return

        json?.let {
            try {
                val productDataBean = Gson().fromJson(json, ProductDataBean::class.java)

                val skusList = mutableListOf<String>()
                val skusList_ = mutableListOf<String>()

                // Entries of type "subs" go to skusList and entries of type "inapp" go to
                // skusList_. Any other type, or a null entry, is skipped.
                productDataBean.productData?.forEach {
                    if (it?.type == "subs") {
                        it.ids?.let {
                            skusList.addAll(it)
                        }
                    } else if (it?.type == "inapp") {
                        it.ids?.let {
                            skusList_.addAll(it)
                        }
                    }
                }

                // The in-app list is passed first and the subscription list second. An empty list
                // becomes null rather than an empty array.
                GoogleBillingUtil.setSkus(skusList_.takeIf { it.isNotEmpty() }?.toTypedArray(), skusList.takeIf { it.isNotEmpty() }?.toTypedArray())
                AppLogger.log("googleQueryProductDetails addOnGoogleBillingListener ")
                // The listener must be registered before the two queries below so their results
                // reach it.
                GoogleBillingUtil.getInstance().addOnGoogleBillingListener(currentActivity, null, billingListener)
                GoogleBillingUtil.getInstance().queryInventorySubs(currentActivity)
                GoogleBillingUtil.getInstance().queryInventoryInApp(currentActivity)
            } catch (ex: Exception) {
                ex.logException()
            }
        }
    }

    // 查询ru商品信息
    @JavascriptInterface
    fun ruStoreQueryProductDetails(json: String?, callbackId: String?) {
        AppLogger.log("reStoreQueryProductDetails $json")
        if (!DeviceUtils.isDisabled()) return

        json?.let {
            try {
                val productDataBean = Gson().fromJson(json, ProductDataBean::class.java)

                val skusList = mutableListOf<String>()
                productDataBean.productData?.forEach {
                    it?.ids?.let {
                        skusList.addAll(it)
                    }
                }
                // Products are posted as a RuStoreQueryEvent only when the query succeeds;
                // failures post nothing.
                RuStorePayManager.getInstance().getProducts(skusList){success,products->
                    if (success) {
                        EventBus.getDefault().post(RuStoreQueryEvent(Gson().toJson(products)))
                    }
                }
            } catch (ex: Exception) {
                ex.logException()
            }
        }
    }

    // 更新浮窗大小(无返回值)
    @JavascriptInterface
    fun changeDalreLinSize(jsonParam: String?, callbackId: String?) {
        AppLogger.log("WebViewUtilsLog-->changeDalreLinSize-->jsonParam:$jsonParam")
        // A positive ratio wins over dp. For example, web_width_ratio 0.5 on a 1080 px wide screen
        // gives 540 px. With no ratio and no dp, the size is dp2px(0).
        JsonUtils.parseJsonObject(jsonParam)?.let { json ->
            val widthRatio = json.optDouble("web_width_ratio", 0.0)
            val heightRatio = json.optDouble("web_height_ratio", 0.0)

            val width = if (widthRatio > 0) {
                (ScreenUtils.getScreenWidth() * widthRatio).toInt()
            } else {
                SizeUtils.dp2px((json.optInt("web_width_dp", 0)).toFloat())
            }
            val height = if (heightRatio > 0) {
                (ScreenUtils.getScreenHeight() * heightRatio).toInt()
            } else {
                SizeUtils.dp2px((json.optInt("web_height_dp", 0)).toFloat())
            }

            floatSizeCallback?.invoke(width, height)
        }
    }

    // 跳转到本地浏览器界面(无返回值)
    @JavascriptInterface
    fun jumpNewPage(jsonParam: String?, callbackId: String?) {
        val jsonOb = JsonUtils.parseJsonObject(jsonParam)
        // A missing or unparsable parameter passes nulls for url and title. The bundle always sets
        // registerShowToast to true.
        JumpTools.openInternalBrowser(jsonOb?.optString("url"), jsonOb?.optString("title"), true, Bundle().apply { putBoolean("registerShowToast", true) })
    }

    // 关闭本地web页面(无返回值)
    @JavascriptInterface
    fun closeNativePage(jsonParam: String?, callbackId: String?) {
        closeCallback()
    }

    // 跳转会员中心界面(无返回值)
    @JavascriptInterface
    fun toMemberCenter(jsonParam: String?, callbackId: String?) {
        JumpTools.jumpToMemberVipPage("toMemberCenter")
    }

    // 上传自定义埋点用于BI数据(无返回值)
    @JavascriptInterface
    fun BIDataUpload(jsonParam: String?, callbackId: String?) {
        jsonParam?.let {
            try {
                // Events without a key are dropped; malformed JSON is logged through logException.
                val mobClickEvent = Gson().fromJson(jsonParam, MobClickEvent::class.java)
                mobClickEvent.key?.let {
                    AnalyticsTracker.reportClickEvent(it, mobClickEvent.param)
                }
            } catch (ex: Exception) {
                ex.logException()
            }
        }
    }

    // 上传Firebase事件(无返回值)
    @JavascriptInterface
    fun firebaseEventUpload(jsonParam: String?, callbackId: String?) {
        AppLogger.log("firebaseEventUpload $jsonParam")
        
        jsonParam?.let {
            try {
                val mobClickEvent = Gson().fromJson(jsonParam, FireBaseMobClickEvent::class.java)
                // isPerformance 1 selects a trace: isStart 1 starts it with its params, and any
                // other value stops it by name. Otherwise a normal event is sent, but only when
                // eventName is non-null.
                if (mobClickEvent.isPerformance == 1) {
                    if (mobClickEvent.isStart == 1) {
                        PerformanceTracer.startTrace(mobClickEvent.eventName,mobClickEvent.param)
                    }else{
                        PerformanceTracer.stopTrace(mobClickEvent.eventName)
                    }
                }else{
                    mobClickEvent.eventName?.let {
                        AnalyticsTracker.trackFirebaseEvent(it, mobClickEvent.param)
                    }
                }

            } catch (ex: Exception) {
                ex.logException()
            }
        }
    }

    // 复制文本(无返回值)
    @JavascriptInterface
    fun copyText(jsonParam: String?, callbackId: String?) {
        // Nothing is copied when the parameter does not parse.
        JsonUtils.parseJsonObject(jsonParam)?.optString("text")?.let {
            ClipboardUtils.copyText(it)
        }
    }

    // 跳转页面(无返回值)
    @JavascriptInterface
    fun jumpAppPage(jsonParam: String?, callbackId: String?) {
        val json = JsonUtils.parseJsonObject(jsonParam)
        val redirectWay = json?.optString("redirect_way")
        val redirectContent = json?.optString("redirect_content")
        // Both values may be null when the parameter does not parse; handleRedirect receives them
        // as they are.
        JumpTools.handleRedirect(redirectWay, redirectContent)
    }

    // 获取是否正在加速(有返回值)
    @JavascriptInterface
    fun getAccStatus(data: String?, callbackId: String?): String? {
        // Returns a JSON string such as {"isAccing":1,"gameID":...}, where isAccing is 1 only
        // while the current acceleration is successful.
        return JSONObject().apply { 
            put("isAccing", if (QyAccelerator.getInstance().isCurAccSuccess()) 1 else 0)
            put("gameID", QyAccelerator.getInstance().getCurAccOkGameId())
        }.toString()
    }

    // 关闭app账号(无返回值)
    @JavascriptInterface
    fun cancelAccountSuccess(data: String?, callbackId: String?) {
        // Other activities are finished before logout, so the login prompt opens over MainActivity
        // alone.
        ActivityUtils.finishOtherActivities(MainActivity::class.java)
        UserManager.logout()
        UserManager.promptLogin()
    }

    // 打开系统中设置-电源管理(无返回值)
    @JavascriptInterface
    fun jumpPowerManager(data: String?, callbackId: String?) {
        JumpTools.openPowerManager(currentActivity)
    }

    // 打开系统中设置-应用设置(无返回值)
    @JavascriptInterface
    fun jumpAppSetting(data: String?, callbackId: String?) {
        JumpTools.openAppSettings(currentActivity)
    }

    // 打开小米开发者模式(无返回值)
    @JavascriptInterface
    fun jumpXiaoMiDeveloper(data: String?, callbackId: String?) {
        JumpTools.openXiaomiDeveloper(currentActivity)
    }

    // 打开小米全量参数页面(无返回值)
    @JavascriptInterface
    fun jumpXiaoMiAllParameters(data: String?, callbackId: String?) {
        JumpTools.openXiaomiAllParameters(currentActivity)
    }

    // 打开系统中设置-省电模式(无返回值)
    @JavascriptInterface
    fun jumpPowerSavingMode(data: String?, callbackId: String?) {
        JumpTools.openPowerSavingMode(currentActivity)
    }

    // 打开登录界面(无返回值)
    @JavascriptInterface
    fun openLoginComponent(data: String?, callbackId: String?) {
        // Repeated fast taps are ignored so that only one login prompt opens.
        if (DeviceUtils.isRapidClick()) return
        UserManager.promptLogin()
    }

    // 无账号登录(无返回值)
    @JavascriptInterface
    fun loginWithoutAccount(data: String?, callbackId: String?) {
        AdNavigator.showGuestLoginPopup(currentActivity)
    }

    // 获取设备顶部状态栏高度(有返回值)
    @JavascriptInterface
    fun getDeviceStatusBarHeight(data: String?, callbackId: String?): Int {
        return ImmersionBar.getStatusBarHeight(currentActivity)
    }

    // 获取认证信息(有返回值)
    @JavascriptInterface
    fun getAuthenticationInfo(data: String?, callbackId: String?): String? {
        return AppServiceManager.getAuthenticationInfo()
    }

    // 获取countryCode(无返回值)
    @JavascriptInterface
    fun getCountryCode(data: String?, callbackId: String?) {
        // Asynchronous: the code is posted as a CountryCodeEvent carrying {"countryCode":...}. A
        // null code posts nothing.
        AppServiceManager.fetchGoogleCountryCode { countryCode ->
            countryCode?.also {
                EventBus.getDefault().post(CountryCodeEvent(JsonObject().apply { addProperty("countryCode", it) }.toString()))
            }
        }
    }

    // 获取设备uuid(有返回值)
    @JavascriptInterface
    fun getDeviceUuid(data: String?, callbackId: String?): String? {
        return DeviceIdProvider.getInstance().getDeviceId(App.context)
    }

    // 检测/授予推送权限(无返回值)
    @JavascriptInterface
    fun checkPushSwitch(data: String?, callbackId: String?) {
       // The dialog is shown only when notifications are off; the page gets no answer either way.
       val isEnabled =  JumpTools.isNotificationEnabled(App.instance.applicationContext)
        if(!isEnabled) {
            AdNavigator.showNotificationDialog(currentActivity)
        }
    }

    // 发送刷新事件(无返回值)
    @JavascriptInterface
    fun refreshDropAndOne(data: String?, callbackId: String?) {
        EventBus.getDefault().post(OperationsBadgeEvent())
    }

    // 提示信息文本提示(无返回值)
    @JavascriptInterface
    fun showNativeToast(jsonParam: String?, callbackId: String?) {
        AppLogger.log("===CommWebActivity=============>showNativeToast===>$jsonParam")
        val jsonObject = JsonUtils.parseJsonObject(jsonParam)
        // Shows nothing without "msgStr". A timeFlag of 1 gives a long toast; any other value
        // gives a short one.
        if (jsonObject != null && jsonObject.has("msgStr")) {
            if (1 == jsonObject.optInt("timeFlag")) {
                ToastHelper.showTextToastLong(jsonObject.getString("msgStr"))
            } else {
                ToastHelper.showTextToast(jsonObject.getString("msgStr"))
            }
        }
    }

    // 进入客服(无返回值)
    @JavascriptInterface
    fun toCustomerService(data: String?, callbackId: String?) {
        JumpTools.openInternalBrowser("https://discord.gg/example")
    }

    // Twitch绑定成功, 延迟打开绑定页并关闭当前页面(无返回值)
    @JavascriptInterface
    fun twitchBindSuccess(data: String?, callbackId: String?) {
        // After a 3000 ms delay on the UI thread, the binding page opens first and then the
        // current page closes.
        ThreadUtils.runOnUiThreadDelayed({
            JumpTools.openInternalBrowser("https://h5m.accel.example/twitch/binding")
            closeCallback()
        }, 3000L)
    }

    /**
     * 支付结果通知
     * @param payType       支付类型
     * @param payResult     结果
     * @param resultInfo    支付结果码
     * @param errMsg        错误消息
     */
    private fun notifyPayResult(
        payType: PayType, payResult: Boolean,
        resultInfo: String?, errMsg: String? = null,
        isCancelByUser: Boolean? = false, payMoney: Double? = null, payCurrency: String? = null,
    ) {
        // Set before anything else so any Google callback arriving after this point is ignored by
        // onPayResult.
        payCallbackReceived = true

        if(payResult){
            ToastHelper.showTextToast(StringUtils.getString(R.string.pay_success))
        }else{
            if (!errMsg.isNullOrEmpty()) {
                ToastHelper.showTextToast(errMsg)
            }
        }
        val params = JsonObject().apply {
            addProperty("type", payType.ordinal)
            // The page gets 1 for success and 2 for failure, not a boolean.
            addProperty("isSuccess", if (payResult) 1 else 2)
            // Omitted only when null. Callers that do not pass it send false, because of the
            // default.
            isCancelByUser?.also {
                addProperty("isCancelByUser", it)
            }
            addProperty("resultCode", resultInfo)
            // Example: notifyPayResult(Google, false, "-3", "not support google pay") gives
            // {"type":3,"isSuccess":2,"isCancelByUser":false,"resultCode":"-3","message":"not
            // support google pay"}.
            errMsg?.takeIf { it.isNotBlank() }?.also {
                addProperty("message", it)
            }
        }

        AppLogger.log("PayLog-->callPayResultToH5-->str: $params")
        payResultCallback(params)
        if (payResult) {
            // User info is refreshed 1000 ms after a successful payment.
            ThreadUtils.runOnUiThreadDelayed({ notifyPayOk() }, 1000L)

            val paymentSuccess = AnalyticsTracker.AfEvent.PAYMENT_SUCCESS
            val extraMap= HashMap<String,String>()
            // Missing amount and currency are sent as "-1" and "USD". RuStore successes pass
            // neither, so they always send these defaults.
            extraMap["af_revenue"] = (payMoney?.toString() ?: "-1")
            extraMap["af_currency"] = (payCurrency ?: "USD")
            AnalyticsTracker.trackAppsFlyerEvent(paymentSuccess.eventName,extraMap)

        }else{
            universalSubmit?.let {
                if (UserManager.isLoggedIn()) {
                    it.action_extra_info?.order?.fail_time = AppServiceManager.serverTimestamp
                    it.action_extra_info?.order?.order_id = orderId
                    // A numeric resultCode such as "-7" is stored as -7. A non-numeric one, for
                    // example "not install rustore app", becomes -88.
                    it.action_extra_info?.error_detail?.error_code = resultInfo?.toIntOrNull()?:-88
                    it.action_extra_info?.error_detail?.error_msg = errMsg
                    AnalyticsTracker.submitUniversalData(it)
                }
            }
        }

    }

    private fun notifyPayOk() {
        UserManager.refreshExpandInfo(false, "jsBridgePayOk")
    }

    private fun notifyGooglePay() {
        UserManager.refreshExpandInfo(false, "jsBridgePayGoogle") {}
    }

    /**
     * Cancels any pending Google failure report so it cannot fire after teardown, then destroys
     * the WebView.
     */
    fun release() {
        payTimer?.cancel()
        payTimer = null
        webView?.destroy()
    }

    /**
     * 处理支付结果
     */
    fun handlePayResult(resultCode: PaymentResult? = null, msgOrData: String? = null) {
        payTimer?.cancel()
        payTimer = null

        if (resultCode != null) {
            notifyPayResult(PayType.Google, false, resultCode.toString(), msgOrData, resultCode == PaymentResult.UserCancel)
            // On the Google Play channel, a failure may also show a tips dialog when
            // checkGoogleCountry answers true. The dialog's three callbacks only report click
            // events.
            if (DeviceUtils.isGooglePlayChannel()) {
                AppServiceManager.checkGoogleCountry {
                    if(it){
                        App.instance.globalModel.mCurrentActivity?.also {
                            AdNavigator.showCanNotAccelerateTips(it, it.getString(R.string.pay_fail), it.getString(R.string.pay_fail_msg), {
                                AnalyticsTracker.reportClickEvent("gp_ruvip_limitguide_pop_show")
                            }, {
                                AnalyticsTracker.reportClickEvent("gp_ruvip_limitguide_pop_telegram_click")
                            }, {
                                AnalyticsTracker.reportClickEvent("gp_ruvip_limitguide_pop_vk_click")
                            })
                        }
                    }
                }
            }
        }
    }

    // 谷歌商品查询回调(内部使用)
    class BillingProductListener : OnGoogleBillingListener() {
        /**
         * Posts the product list as JSON, then removes itself. Each googleQueryProductDetails call
         * adds it again before querying.
         */
        override fun onQuerySuccess(skuType: String?, list: MutableList<ProductDetails>?, isSelf: Boolean) {
            AppLogger.log("onQuerySuccess $skuType $list")
            val json = Gson().toJson(list)
            EventBus.getDefault().post(JsonPayloadEvent(json))
            super.onQuerySuccess(skuType, list, isSelf)
            GoogleBillingUtil.getInstance().removeOnGoogleBillingListener(this)
        }
    }

    // 支付提供商(内部使用)
    class PayOrderProvider(
        private val payType: PayType,
        private val packageId: String,
        private val params: HashMap<String, String>,
    ) : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
        /**
         * From startPayment only Ali (70) and WeChat (80) arrive here. Google maps to 130, and any
         * other type to -1.
         */
        override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
            return retrofitService.createPayOrder(
                when (payType) {
                    PayType.Ali -> 70
                    PayType.WeChat -> 80
                    PayType.Google -> 130
                    else -> -1
                }, packageId, params
            )
        }
    }

    // 谷歌订单校验提供商(内部使用)
    class UploadProofProvider(private val purchaseToken: String?, private val payProductId: String?) : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
        override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
            // Sends the token, the fixed channel "GOOGLE" and the product id as a JSON request
            // body.
            return retrofitService.uploadProof(
                JsonUtils.toJson(UploadProofRequestBean(purchaseToken, "GOOGLE", payProductId))
                    ?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        }
    }

    // 二次校验谷歌支付
    class UploadProofCallback(
        private val callback: OnUploadProofFinishCallback,
        private val payWeb: PayWebBridge
    ) : QyNetRequester.QyNetRequesterAllCallback<String> {
        override fun onSuccess(data: String?, reqFlagParam: Any?) {
            AppLogger.log("PayLog-->createOrderAndPay-->asyncUploadProof-->onSuccess: $data")
            val json = JsonUtils.parseJsonObject(data)
            // Success needs "success": true in the reply, and the server's order_id is then handed
            // to the billing library. Any other reply, or a network failure, passes false with the
            // bridge's current orderId.
            if (json != null && json.has("success") && json.getBoolean("success")) {
                callback.onUploadProofResult(true, json.optString("order_id"), "谷歌支付凭证上传成功")
            } else {
                callback.onUploadProofResult(false, payWeb.orderId, "谷歌支付凭证上传失败")
            }
        }

        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            AppLogger.log("PayLog-->createOrderAndPay-->asyncUploadProof-->onFailure-->errCode:$errCode, errMsg: $errMsg, httpCode: $httpCode")
            callback.onUploadProofResult(false, payWeb.orderId, errMsg)
            return false
        }
    }

    // 延迟处理谷歌支付失败结果(内部使用)
    class PayResultRetryTask(private val payWeb: PayWebBridge, private val resultCode: PaymentResult, private val msg: String?) : TimerTask() {
        /**
         * Timer tasks run off the main thread, so the report is moved to the UI thread before
         * handlePayResult shows toasts or dialogs.
         */
        override fun run() {
            ThreadUtils.runOnUiThread {
                payWeb.handlePayResult(resultCode, msg)
            }
        }
    }

    // 支付日志(内部使用)
    class PayLogListener : OnPayMsgCallback {
        /**
         * Payment library messages are appended to the app's own log recorder.
         */
        override fun onPayMsgPrint(msg: String?) {
            QyLogRecorder.getInstance().appendSelfLog(msg, null)
        }
    }
}
