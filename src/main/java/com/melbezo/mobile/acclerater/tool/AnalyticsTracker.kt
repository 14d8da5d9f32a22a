/*
 * Sends analytics events to the app's own report server through QyNetRequester, and to the TikTok,
 * Facebook, Firebase and AppsFlyer SDKs; Adjust and Sensors events are only logged. Each server
 * report builds a JSON body from a model bean, wraps it as an application/json request body and
 * passes it to execNetApiRequest with error toasts off and an empty default callback, so the
 * response is not used. The once-only variants share executeOnce, which keeps a boolean flag per
 * key in the default MMKV store, so a key fires its block only on the first call, even across app
 * restarts. Search reports read SearchViewModel's state at call time, and the ping report encrypts
 * its node list with a key from QyAccelerator's config.
 */
package com.melbezo.mobile.acclerater.tool

import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.BeanUniversalSubmit
import com.melbezo.mobile.acclerater.model.ClickUploadBean
import com.melbezo.mobile.acclerater.model.SearchPageDataModel
import com.melbezo.mobile.acclerater.viewmodel.SearchViewModel
import com.renvatec.dravotia.QyAccelerator
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTBaseEvent
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import tj.ApiService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Singleton with no fields of its own; the only state it keeps is the once-only flags in MMKV.
 */
object AnalyticsTracker {
    /**
     * Base URL for reportClickEvent, submitUniversalData and submitSearchAct. reportPingResults
     * passes a different host, and checkAfEvent passes none, so the requester's default base URL
     * applies there.
     */
    private const val API_REPORT_DOMAIN = "https://report.speedapp.example"

    /**
     * 向自有服务端上报点击事件。
     * @param eventName 事件名称
     * @param paramMap 附加参数（可选）
     */
    fun reportClickEvent(
        eventName: String,
        paramMap: Map<String, Any>? = null,
        loginCredential: String? = null
    ) {
        // The body is a JSON array with one ClickUploadBean. Values are turned into strings with
        // toString, so mapOf("count" to 3) becomes "count" to "3", and a null map becomes an empty
        // map. A missing device id becomes "". If toJson returns null, the body passed is null.
        // loginCredential is forwarded unchanged as the second argument.
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.submitUniversalInterface(
                        JsonUtils.toJson(
                            arrayOf(
                                ClickUploadBean(
                                    paramMap?.mapValues { it.value.toString() } ?: emptyMap(),
                                    eventName,
                                    System.currentTimeMillis(),
                                    20,
                                    AppUtils.getAppVersionName(),
                                    ClickUploadBean.DeviceInfo(
                                        DeviceIdProvider.getInstance().getDeviceId(App.getContext()) ?: ""
                                    )
                                )
                            )
                        )?.let { it.toRequestBody("application/json; charset=utf-8".toMediaType()) },
                        loginCredential
                    )
                }
            },
            selfBaseUrl = API_REPORT_DOMAIN,
            reqFlagParam = null,
            isToastErrMsg = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterDefCallback<String>() {
            }
        )
    }
    //---------------------------tiktok----------------------------------------------------
    /**
     * tiktok上报
     * @param eventName 事件名称
     * @param paramMap 附加参数（可选）
     */
    fun trackTikTokEvent(eventName: String, paramMap: Map<String, String>? = null,value: Double? = null) {
        AppLogger.log("submitTikTokData $eventName $paramMap")
        // With no paramMap the event is built by name alone, and value is attached only in the
        // else branch.
        if (paramMap == null) {
            TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder(eventName).build())
        } else {
            // Each map entry is added as a string property, then value, if given, is added under
            // the key "value".
            TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder(eventName, null).apply {
                paramMap.forEach { addProperty(it.key, it.value)}
                value?.let {
                    addProperty("value", it)
                }
            }.build())
        }
    }

    //----------------------facebook-------------------------------------------------------------------------------------------------------

    /**
     * 提交facebook 监测打点数据
     * @param eventName 事件名称
     * @param paramMap 参数（可为null）
     */
    fun trackFacebookEvent(eventName: String, paramMap: Map<String, String>? = null, valueToSum: Double? = null) {
        AppLogger.log("submitFaceBookData $eventName $paramMap")

        // 获取 Facebook 日志实例
        val logger = AppEventsLogger.newLogger(
            ActivityUtils.getTopActivity() ?: App.getContext()
        )

        // 把 Map 转为 Bundle
        val bundle: Bundle? = paramMap?.let { map ->
            Bundle().apply {
                map.forEach { (key, value) ->
                    putString(key, value)
                }
            }
        }

        // 根据是否有 valueToSum 决定调用哪种上报方法
        if (valueToSum != null) {
            logger.logEvent(eventName, valueToSum,bundle)
        } else {
            logger.logEvent(eventName, bundle)
        }
    }

    // 首次调用时执行 block，之后调用时执行 action
    private fun executeOnce(eventName: String, block: () -> Unit, action:(()->Unit)?) {
        MMKV.defaultMMKV().run {
            if (decodeBool(eventName, true)) {
                encode(eventName, false)
                block()
            }else{
                action?.invoke()
            }
        }
    }

    //---------------------------submitUniversalInterface 接口-----------------------------------------------------
    /**
     * 向自有服务端上报事件,只上传一次
     *
     * @param doneUpload 已上报过时执行的操作
     */
    fun trackEventOnlyOnce(
        eventName: String,
        paramMap: Map<String, Any>? = null,
        doneUpload: (() -> Unit)? = null
    ) {
        AppLogger.log("submitUniversalInterfaceOnlyOne-->eventName:$eventName paramMap:$paramMap")
        // The MMKV key is eventName itself, the same key trackEventOnce uses, so whichever runs
        // first suppresses the other.
        executeOnce(eventName, { reportClickEvent(eventName, paramMap) }, doneUpload)
    }

    /**
     * 埋点统一通用接口上传
     *
     * @param data
     */
    fun submitUniversalData(data: BeanUniversalSubmit) {
        // Unlike reportClickEvent, the bean is posted as a single JSON object, not wrapped in an
        // array.
        AppLogger.log("submitUniversalInterface $data")
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.submitActionEvent(
                        JsonUtils.toJson(data)
                            ?.let { it.toRequestBody("application/json; charset=utf-8".toMediaType()) }
                    )
                }
            },
            selfBaseUrl = API_REPORT_DOMAIN,
            reqFlagParam = null,
            isToastErrMsg = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterDefCallback<String>() {
            }
        )
    }

    //////////////////////////////////////search click event upload
    private fun submitSearchAct(element: SearchPageDataModel) {
        // Also hides the requester's loading indicator. No reqFlagParam is passed.
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.submitSearchAct(
                        JsonUtils.toJson(element)
                            ?.let { it.toRequestBody("application/json; charset=utf-8".toMediaType()) }
                    )
                }
            },
            selfBaseUrl = API_REPORT_DOMAIN,
            isToastErrMsg = false,
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterDefCallback<String>() {
            }
        )
    }
    /**
     * Returns null, so nothing is sent, when the search keyword is blank or when building the
     * model throws; the exception is only printed. Every call makes a new model from device and
     * user info plus the current SearchViewModel state.
     */
    private fun getSearchPageDataModelFinal(): SearchPageDataModel? {
        return try {
            if(SearchViewModel.keyword.isBlank()){
                return null
            }
            SearchPageDataModel().apply {
                this.client_type = 20 //20-android
                this.client_version = AppUtils.getAppVersionName()
                this.app_type.code = 2
                this.app_type.name = "android"
                this.device_info.sn = DeviceIdProvider.getInstance().getDeviceId(App.getContext())
                // No separator is added, so a version string of "13" gives "android13".
                this.device_info.os = "android" + DeviceUtils.getAndroidVersion()
                this.device_info.mac = ""
                this.device_info.cpu = DeviceUtils.getHardware()
                this.device_info.device_model = DeviceUtils.getDeviceModel()
                this.member_name = UserManager.name

                this.search_trace_id = SearchViewModel.sessionId
                this.search_words = SearchViewModel.keyword
                this.search_results_mem = SearchViewModel.gameCount
                this.search_results = SearchViewModel.gameIds
            }
        }  catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    fun reportSearchPage(){
        getSearchPageDataModelFinal()?.let {
            submitSearchAct(it)
        }
    }
    /**
     * Sends a fresh snapshot of the search state with a search_results_click section added; a null
     * gameId is sent as 0.
     */
    fun reportSearchResultClick(gameId: Int?, rank: Int, buttonId: Int) {
        getSearchPageDataModelFinal()?.let {
            submitSearchAct(it.apply {
                this.search_results_click = SearchPageDataModel.Search_results_click().apply {
                    this.game_id = gameId ?: 0
                    this.button_id = buttonId
                    this.rank = rank
                }
            })
        }
    }

    //---------------------------firebase 自定义-----------------------------------------------------------------------------

    /**
     * 开始监测某一个流程
     * @param doneUpload 已上报过时执行的操作
     */
    fun startTimedEvent(eventName: String,doneUpload: (() -> Unit)? = null
    ) {
        // The flag key adds the suffix "Start", so start and stop are tracked separately.
        // discardTrace runs before startTrace so that any trace already open under this name is
        // dropped before a new one begins.
        executeOnce(eventName + "Start", {
            PerformanceTracer.run {
                discardTrace(eventName)
                startTrace(eventName)
                AppLogger.log("FireBasePmtUploadOnlyOneEvent ${eventName}Start start")
            }
        }, doneUpload)
    }

    /**
     * 结束监测某一个流程(不需要重复结束)
     * @param doneUpload 已上报过时执行的操作
     */
    fun stopTimedEvent(eventName: String, doneUpload: (() -> Unit)? = null
    ) {
        // Uses the key suffix "Stop"; a repeat stop skips stopTrace and runs doneUpload instead.
        executeOnce(eventName + "Stop", {
            PerformanceTracer.run {
                stopTrace(eventName)
                AppLogger.log("FireBasePmtUploadOnlyOneEvent ${eventName}Stop stop")
            }
        }, doneUpload)
    }

    /**
     * 上传firebase中的event自定义事件
     *
     * @param eventName
     * @param paramMap
     */
    fun trackFirebaseEvent(eventName: String, paramMap: Map<String, String>? = null) {
        // The bundle is never null; with no paramMap an empty bundle is sent.
        FirebaseAnalytics.getInstance(App.getContext()).logEvent(
            eventName,
            Bundle().apply {
                paramMap?.forEach {
                    putString(it.key, it.value)
                }
            }
        )
        // Logged right after handing the event to the SDK, without waiting for delivery.
        AppLogger.log("FireBase trackEvent $eventName Reported")
    }

    /**
     * 上传firebase事件,只上传一次
     *
     * @param doneUpload 已上报过时执行的操作
     */
    fun trackEventOnce(eventName: String, paramMap: Map<String, String>? = null, doneUpload: (() -> Unit)? = null) {
        // Shares its MMKV key with trackEventOnlyOnce for the same eventName.
        executeOnce(eventName, { trackFirebaseEvent(eventName, paramMap) }, doneUpload)
    }

    @Throws(JSONException::class)
    fun reportPingResults(pingResultAllNodeMap: Map<String, Int>) {
        // An empty map returns before any request is made.
        if (pingResultAllNodeMap.isNullOrEmpty()) {
            return
        }
        // Each entry becomes one object, so mapOf("nodeA" to 35) becomes
        // [{"ip":"nodeA","delay":35}].
        val jsonArray = JSONArray()
        pingResultAllNodeMap.forEach { entry ->
            val ip = entry.key
            val delay = entry.value
            val jsonObject = JSONObject()
            jsonObject.put("ip", ip)
            jsonObject.put("delay", delay)

            jsonArray.put(jsonObject)
        }
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    // The array's JSON text is encrypted with commonAesDesKey from the accelerator
                    // config before sending.
                    return retrofitService.submitNodeAreaDelay(
                        CipherHelper.instance.encrypt(
                            QyAccelerator.getInstance().qyAccConfig?.commonAesDesKey,jsonArray.toString())
                    )
                }
            },
            selfBaseUrl = "https://cbs.speedapp.example",
            isToastErrMsg = false,
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterDefCallback<String>() {
            }
        )
    }



    //----------------------AppsFlyer---------------------------------------------------------------------------------
    /**
     * AppsFlyer埋点上报
     * @param eventName 事件名称
     * @param paramMap 附加参数（可选）
     */
    fun trackAppsFlyerEvent(eventName: String, paramMap: Map<String, Any>? = null) {
        val appsflyer = AppsFlyerLib.getInstance()
        // paramMap is passed as is, null included. The listener only logs success or the error
        // code and message.
        appsflyer.logEvent(App.getContext(), eventName, paramMap, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                AppLogger.log("AppsFlyer trackEvent $eventName Success")
            }

            override fun onError(errCode: Int, errMsg: String) {
                AppLogger.log("AppsFlyer trackEvent $eventName Fail $errCode $errMsg")
            }
        })
    }

    //----------------------Adjust / Sensors---------------------------------------------------------------------------
    // Neither SDK is in the build: the events are only logged locally.
    fun trackAdjustEvent(eventName: String) {
        AppLogger.log("Adjust trackEvent $eventName")
    }

    fun trackSensorsEvent(eventName: String) {
        AppLogger.log("Sensors trackEvent $eventName")
    }

    //查询服务端该AppsFlyer事件的状态
    fun checkAfEvent(afEvent: AfEvent, callback: (Boolean) -> Unit) {
        // Sends the enum constant's name, for example "PAYMENT_SUCCESS", not its eventName
        // property.
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.checkReportEvent(afEvent.name)
                }
            },
            isToastErrMsg = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<String> {
                override fun onSuccess(data: String?, reqFlagParam: Any?) {
                    // The result is true only when the response parses as JSON whose "state" is
                    // the string "1". A missing field, any other value or an unparsable body gives
                    // false.
                    val value = JsonUtils.parseJsonObject(data)?.optString("state", "")
                    val reported = "1" == value
                    callback.invoke(reported)
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    // A failed request is reported to the caller as false, the same as an event
                    // that was not yet reported.
                    callback.invoke(false)
                    return false
                }
            }
        )
    }

    /**
     * Pairs each tracked AppsFlyer event with an event-name string; checkAfEvent uses only the
     * constant's name.
     */
    enum class AfEvent(val eventName: String) {
        TRIAL_ACTIVATION_SUCCESS("lagoM_use_trial"),//订阅试用激活成功
        PAYMENT_SUCCESS("lagoM_payment"),//付款成功
    }

}
