/*
 * Provides one shared entry point that turns a Retrofit service call into an RxJava pipeline and
 * reports the outcome through listener and callback interfaces. It also keeps a backup-domain
 * failover store. A request goes from execNetApiRequest through getRequestService, which builds or
 * reuses a Retrofit over one shared OkHttpClient.Builder. It then reaches
 * execApiForRequestObservableCore, which runs the source on the io scheduler, checks the
 * configured success code and delivers results or errors on the main thread. Failover state lives
 * in requestErrorUrlMap and reqErrOriginHostMap: NetRetryWhenInterceptor and handleWebLoadUrlError
 * write it, and getErrUrlBackUpHost reads it to pick a backup base URL by index. init must run
 * before any request.
 */
package com.qy.net.requester

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import com.qy.net.requester.bean.QyNetBaseResponse
import com.qy.net.requester.bean.QyNetErrResultException
import com.qy.net.requester.bean.QyNetOnceRequestBean
import com.google.gson.GsonBuilder
import retrofit2.converter.gson.GsonConverterFactory
import com.qy.net.requester.listener.OnQyNetBackupDomainDataToListParser
import com.qy.net.requester.listener.OnQyNetInitEventListener
import com.qy.net.requester.listener.OnQyNetLogCheckConverter
import com.qy.net.requester.listener.OnQyNetLogEventListener
import com.qy.net.requester.listener.OnQyNetSelfHostNameVerifier
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.observers.DisposableObserver
import io.reactivex.functions.Function
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.properties.Delegates
import org.json.JSONException
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.TlsVersion
import io.reactivex.schedulers.Schedulers

/**
 * description: 网络请求(Retrofit改造)
 */
class QyNetRequester private constructor() {
    var isDebug: Boolean = false
    /**
     * Set only by init after its process check passes; while it is null,
     * checkApplicationContextIsInit blocks requests and backup-domain setup.
     */
    var application: Application? = null
    /**
     * Last resumed Activity, set by the lifecycle callbacks registered in init and never cleared
     * here; it hosts the default loading dialog and receives finalCallback through runOnUiThread
     * while it is not finishing or destroyed.
     */
    private var curActivity: Activity? = null
    /**
     * Delegates.notNull makes a read before init throws IllegalStateException; the timeouts are
     * read only when the shared builder is first created, so a later init with other values does
     * not change a builder that already exists.
     */
    private var readTimeoutMill: Long by Delegates.notNull()
    private var writeTimeoutMill: Long by Delegates.notNull()
    private var connectTimeoutMill: Long by Delegates.notNull()
    /**
     * JSON field names used to read the code, message and data from a text response body, and the
     * code and message from an HttpException error body.
     */
    var apiKeyForCode: String? = null
    var apiKeyForMsg: String? = null
    var apiKeyForData: String? = null
    /**
     * Compared with == against each response's retCode, and only an exact match counts as success;
     * a retCode of null fails unless this value is also null.
     */
    var apiSuccessCode: Int? = 0
    private var commonLoadingMsgStr: String? = null

    /***网络请求对象默认通用的基础链接，尽量写成动态获取的请求地址方法，不然极端情况下建议及时更新*/
    private var commonBaseUrl: String? = null

    /***网络请求对象默认通用的请求UA，尽量写成动态获取的请求UA，不然极端情况下建议及时更新*/
    var commonUserAgent: String? = null
        /**
         * Written only by init and updateCommonUserAgent.
         */
        private set

    /***网络请求对象默认通用的请求头集合，尽量写成动态获取的请求头集合，不然极端情况下建议及时更新*/
    var commonHeaderMap: Map<String, String>? = null
        /**
         * Always holds a map created in this class (toMutableMap in init or hashMapOf in
         * updateCommonHeaderMap), which lets updateCommonHeaderMap cast it to MutableMap.
         */
        private set

    /***网络请求对象默认通用的拦截器集合*/
    private var commonInterceptorList: ArrayList<Interceptor>? = null
    /**
     * Fallback state listener used when a request passes no listener of its own. If this is also
     * null, no start or finish hooks fire, the default loading dialog still shows, and no error
     * toast appears, because checkShowRequestErrMsg needs a listener that returns true.
     */
    private var commonNetRequesterStateListener: QyNetRequesterStateListener? = null

    /***当前用户Token的键值对<注意要动态更新>*/
    private var qyUserTokenKey: String? = null
    /**
     * Read only through getQyUserTokenInfo; updateQyUserToken replaces both values together.
     */
    private var qyUserTokenVal: String? = null

    /***特定接口返回的数据类型集合*/
    var selfRespMediaTypeMap: HashMap<String, MediaType>? = null
    /**
     * Header name paired with saasAppIdVal. init adds the pair to the common headers, and
     * initForBackupDomainDataCore adds it to the config request headers. The app id and product
     * line values, joined by a dash, form the SharedPreferences key for the cached SAAS token.
     */
    private var saasAppIdKey: String? = null
    var saasAppIdVal: String? = null
    private var saasProductLineKey: String? = null
    var saasProductLineVal: String? = null
    /**
     * saasTokenReqKey names the header that sends the cached SAAS token; saasTokenResKey names the
     * response header whose first value replaces that cache.
     */
    var saasTokenReqKey: String? = null
    var saasTokenResKey: String? = null

    /***Retrofit对象缓存池集合*/
    private var netRetrofitMap: HashMap<String, Retrofit> = hashMapOf()

    /***是否抛出异常，若未进行全局初始化*/
    private var isThrowNotInit: Boolean? = false

    /***是否默认执行Toast请求错误信息，默认启用*/
    private var isDefaultToastErrMsg: Boolean? = true
    /**
     * Created lazily on the first getRequestService call. Its interceptor list is cleared and
     * rebuilt on every call, and onQyNetInitEventListener may replace the whole builder when a new
     * cached Retrofit is built.
     */
    private var okHttpClientBuilder: OkHttpClient.Builder? = null//当前OkHttpClient工厂类生成器对象
    /**
     * When set, checkSetHttpsCertificate only installs the HostnameVerifier this listener hands
     * back and does not install WrapSSLSocketFactory.
     */
    private var onNetSelfHostNameVerifier: OnQyNetSelfHostNameVerifier? = null//自定义证书验证监听器
    /**
     * When set, it replaces the built-in JSON parsing in parseBackupDomainDataToList; it receives
     * the raw JSON and backUpKeyCorrespondBackUpUrlMap to fill.
     */
    private var onQyNetBackupDomainDataToListParser: OnQyNetBackupDomainDataToListParser? =
        null//自定义域名备用数据解析监听器
    /**
     * The builder returned by onInitOkHttpClientBuilder replaces the one used for a new cached or
     * temporary Retrofit; a cache hit skips the listener.
     */
    private var onQyNetInitEventListener: OnQyNetInitEventListener? = null//自定义初始化配置监听器
    /**
     * Receives the URL, a QyNetOnceRequestBean and the response header map for one request; it can
     * be set directly or through setQyNetRequesterTrackEventListener1.
     */
    var qyNetRequesterTrackEventListener: QyNetRequesterTrackEventListener? = null//自定义请求追踪事件监听器

    /**
     * Preferred TLS versions in order of preference; WrapSSLSocketFactory reads this field at each
     * socket creation and intersects it with what that socket supports.
     */
    private var selfUseSslProtocols: Array<TlsVersion>? = null//自定义使用的Ssl协议
    private var isStopSelfSslProtocolNotSupport: Boolean? = false//自定义的Ssl协议与系统支持无交集时是否抛错停止（否则使用系统支持的协议），默认不停止使用

    /**
     * Read only by clearErrBackUpRecord: when true, a successful request keeps its path's backup
     * index, so later requests for that path stay on the backup.
     */
    private var isReuseLastOkBackupDomain: Boolean? = true//是否复用上次请求成功的备用域名
    /**
     * Read by loadRetryHttpUrlByDomainAndPath: when true, a path without a failover record
     * inherits the index already chosen for another path from the same origin.
     */
    var isUnifiedSwitchApiBackupDomain: Boolean? = true//接口备用域名切换是否统一标准
    var domainCorrespondBackUpKeyMap: HashMap<String, String>? =
        null//域名对应备用域名数据Key的映射集合
    /**
     * Maps a backup key to an ordered list of backup base URLs; the index in requestErrorUrlMap
     * selects the entry, for example index 1 of [u0, u1] gives u1.
     */
    var backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>> =
        hashMapOf()//备用域名数据Key对应备用域名数据的映射集合
    /**
     * Keyed by encoded path only, so the same path on different hosts shares one index; the value
     * is the current position in the backup list and starts at 0 on the first failure.
     */
    private val requestErrorUrlMap: HashMap<String, Int> = hashMapOf()//请求异常的Url集合(路径+替换Index)
    /**
     * Written once per path, on its first failure, and not overwritten while the entry exists, so
     * retries on a backup host still resolve backups through the first origin.
     */
    private val reqErrOriginHostMap: HashMap<String, String> = hashMapOf()//请求异常的Url对应原始域名的映射集合，方便进行复用和重试(路径+域名)
    /**
     * Config servers that initForBackupDomainDataCore tries in order; only the first
     * enableBackupDomainAbility overload sets them, and disableBackupDomainAbility clears them.
     */
    private var requestBackUpServerAddressAry: ArrayList<String>? = null//存放备用服务器地址数据

    /**
     * Hooks into one request: start runs on subscribe, the loading hook decides whether the
     * default dialog shows, finish is posted to the main looper once a result or error arrives,
     * and the error-message hook must return true for the default toast to appear.
     */
    interface QyNetRequesterStateListener {//自定义网络请求状态监听器(QyNetRequester)
        fun onQyNetRequesterRequestStart(requestUrl: String?, reqFlagParam: Any?)//开始请求数据

        /**
         * Return true when the listener shows its own loading UI; any other result, including a
         * null listener, lets the default dialog show when isSelfLoadingShow is true.
         */
        fun onQyNetRequesterCustomLoading(
            loadingMsgStr: String?,
            requestUrl: String?,
            reqFlagParam: Any?
        ): Boolean//是否自定义Loading
        fun onQyNetRequesterRequestFinish(requestUrl: String?, reqFlagParam: Any?)//请求数据结束
        /**
         * Return true to have the default toast shown; the request asks only when isToastErrMsg is
         * true.
         */
        fun onQyNetRequesterRequestErrMsg(
            errorMsg: String?,
            requestUrl: String?,
            reqFlagParam: Any?
        ): Boolean//请求数据异常
    }

    interface QyNetRequesterTrackEventListener {
        fun onQyOnceRequestEvent(
            requestUrl: String?,
            qyNetOnceRequestBean: QyNetOnceRequestBean?,
            responseMap: Map<String, List<String>>?,
        )
    }

    /**
     * Both inject methods write straight into the QyNetUtilsTool singleton, so they act
     * process-wide and do not depend on init having run.
     */
    fun injectDoLogAspectListener(onQyNetLogEventListener: OnQyNetLogEventListener?) =
        QyNetUtilsTool.getInstance().run { this.onQyNetLogEventListener = onQyNetLogEventListener }

    fun injectDoLogCheckConverter(onQyReqLogCheckConverter: OnQyNetLogCheckConverter?) =
        QyNetUtilsTool.getInstance().run { this.onQyReqLogCheckConverter = onQyReqLogCheckConverter }

    /**
     * 检测并获取最终Retrofit对象
     */
    private fun <T> getRequestService(
        retrofitService: Class<T>,
        selfBaseUrl: String? = null,
        selfInterceptorList: ArrayList<Interceptor>? = null,
        proxyHostName: String? = null,
        proxyPort: Int? = null,
        proxyType: Proxy.Type? = Proxy.Type.HTTP,
    ): T {
        //基础地址
        val finalBaseUrl = if (selfBaseUrl.isNullOrBlank()) {
            // A blank selfBaseUrl falls back to commonBaseUrl, and a blank result throws
            // IllegalArgumentException, which execNetApiRequest turns into an error stream. The
            // Retrofit is cached by base URL only when no extra interceptors and no proxy are
            // given; otherwise a one-off Retrofit is built from a copy of the shared builder.
            if (!commonBaseUrl.isNullOrBlank()) commonBaseUrl else null
        } else {
            selfBaseUrl
        }
        if (finalBaseUrl.isNullOrBlank()) throw IllegalArgumentException("=======QyNetRequester=====getRequestRetrofit: " + "the current base url is empty!")
        val finalRetrofit: Retrofit?
        if (okHttpClientBuilder == null) {
            // The timeouts are fixed here, when the builder is first created; later init calls do
            // not rebuild it.
            okHttpClientBuilder =
                OkHttpClient().newBuilder()
                    .readTimeout(readTimeoutMill, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutMill, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeoutMill, TimeUnit.MILLISECONDS)
        }
        if (okHttpClientBuilder == null) throw IllegalArgumentException("=======QyNetRequester=====getRequestRetrofit: " + "the current okHttpClientBuilder is empty!")
        //==========清空默认的配置=============
        okHttpClientBuilder!!.interceptors().clear()
        //做一次请求日志处理逻辑
        okHttpClientBuilder!!.addInterceptor(QyNetInterceptor())
        //若存在通用的拦截器集合则遍历添加
        if (!commonInterceptorList.isNullOrEmpty()) {
            // QyNetInterceptor always goes first, then the common interceptors in list order;
            // contains uses equals, so the same instance is not added twice.
            for (w in commonInterceptorList!!) {
                if (!okHttpClientBuilder!!.interceptors()
                        .contains(w)
                ) {//只能做简单的地址对比，具体完全对比变化暂未实现
                    okHttpClientBuilder!!.addInterceptor(w)
                }
            }
        }

        // Runs on every call, so the TLS or hostname setup is reapplied to the shared builder
        // before any copy or build below takes a snapshot of it.
        checkSetHttpsCertificate(okHttpClientBuilder!!)

        //定义临时的自定义OkHttpClient对象,注意！与缓存的Retrofit对象关联无关
        var tempOkHttpClientBuilder: OkHttpClient.Builder? = null

        //若存在自定义的拦截器集合则添加一次(只能做简单的地址对比)
        if (!selfInterceptorList.isNullOrEmpty()) {
            // build().newBuilder() gives an independent builder with everything configured so far,
            // so per-call interceptors and the proxy never reach the shared builder or a cached
            // Retrofit.
            tempOkHttpClientBuilder = okHttpClientBuilder!!.build().newBuilder()
            for (w in selfInterceptorList) {
                if (!tempOkHttpClientBuilder.interceptors()
                        .contains(w)
                ) {//只能做简单的地址对比，具体完全对比变化暂未实现
                    tempOkHttpClientBuilder.addInterceptor(w)
                }
            }
        }
        //若存在自定义的代理设置则添加
        if (!proxyHostName.isNullOrBlank() && proxyPort != null && proxyPort > 0) {
            // A proxy applies only with a non-blank host and a port above 0; for example, port 0
            // or null skips it, and the cached branch below can be used.
            if (tempOkHttpClientBuilder == null) {
                tempOkHttpClientBuilder = okHttpClientBuilder!!.build().newBuilder()
            }

            // proxyType defaults to HTTP in this method, but the first execNetApiRequest overload
            // passes null; the value only matters when a proxy host is given.
            tempOkHttpClientBuilder.proxy(
                Proxy(
                    proxyType, InetSocketAddress(proxyHostName, proxyPort)
                )
            )
            QyNetUtilsTool.getInstance()
                .logPrintln("==setProxy====$finalBaseUrl:" + "==>${proxyType?.name}==>${proxyHostName}==>${proxyPort}")
        }
        if (tempOkHttpClientBuilder == null) {
            // A cache hit returns the Retrofit built earlier with that URL's client snapshot, so
            // interceptor, TLS or listener changes made after it was created do not reach it.
            if (netRetrofitMap.containsKey(finalBaseUrl)) {
                QyNetUtilsTool.getInstance().logPrintln("=====getRequestRetrofit====>使用缓存的Retrofit对象===>${finalBaseUrl}")
                finalRetrofit = netRetrofitMap[finalBaseUrl]
            } else {
                //尝试更新OkHttpClientBuilder
                onQyNetInitEventListener?.run {
                    // The listener's returned builder replaces the shared one, so its changes
                    // carry into later calls and copies.
                    okHttpClientBuilder = onInitOkHttpClientBuilder(okHttpClientBuilder!!)
                }
                val retrofit = Retrofit.Builder().baseUrl(finalBaseUrl)
                // The Gson converter registers QyNetBaseResponseAdapterFactory and the RxJava2
                // adapter lets service methods return Observable; the temporary Retrofit below is
                // configured the same way.
                val curRetrofit = retrofit.client(okHttpClientBuilder!!.build())
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapterFactory(QyNetBaseResponseAdapterFactory()).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                netRetrofitMap[finalBaseUrl] = curRetrofit
                finalRetrofit = curRetrofit
                QyNetUtilsTool.getInstance()
                    .logPrintln("=====getRequestRetrofit====>使用新建的Retrofit对象===>${finalBaseUrl}")
            }
        } else {
            //尝试更新OkHttpClientBuilder
            onQyNetInitEventListener?.run {
                // Only the temporary builder is replaced here; the shared builder is untouched.
                tempOkHttpClientBuilder = onInitOkHttpClientBuilder(tempOkHttpClientBuilder!!)
            }
            QyNetUtilsTool.getInstance()
                .logPrintln("=====getRequestRetrofit====>使用临时的Retrofit对象===>${finalBaseUrl}")
            // A temporary Retrofit is rebuilt on every such call and is never stored in
            // netRetrofitMap.
            val retrofit = Retrofit.Builder().baseUrl(finalBaseUrl)
            finalRetrofit = retrofit.client(tempOkHttpClientBuilder!!.build())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapterFactory(QyNetBaseResponseAdapterFactory()).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        if (finalRetrofit == null) throw IllegalArgumentException("=======QyNetRequester=====getRequestRetrofit: " + "the current finalRetrofit is empty!")
        return finalRetrofit.create(retrofitService)
    }

    /***发起接口请求核心方法（重定向方法，伪普通接口）*/
    private fun execApiForRequestCallRetStringCore(
        call: Call<ResponseBody>,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        reqFlagParam: Any? = null,
        curNetRequesterStateListener: QyNetRequesterStateListener? = null,
        curNetRequesterResultCallback: QyNetRequesterCallback<Any?>?,
    ) {
        // Wraps a synchronous Call in an Observable so Call-returning service methods share the
        // Observable pipeline. isStrStyle true makes the core pass String or raw Response data
        // through unchanged, and urlString comes from the Call's own request path, while the
        // Observable path passes null.
        execApiForRequestObservableCore(
            observable = Observable.create<QyNetBaseResponse<Any?>> { emitter ->
                try {
                    //克隆一份请求对象执行，避免重复执行同一个Call
                    val tmpCall = call.clone()
                    // execute blocks the current thread; create's body runs on the io scheduler
                    // set by the core's subscribeOn.
                    val response = tmpCall.execute()
                    // Only exactly 200 counts; any other code, including other 2xx codes, goes to
                    // onError as an HttpException that carries the response.
                    if (200 == response.code()) {
                        val reqUrl = response.raw().request.url.encodedPath
                        // For a non-text body, the whole Response becomes the data and retCode is
                        // set to apiSuccessCode, so it always passes the core's success check.
                        if (!QyNetUtilsTool.getInstance()
                                .isTextType(reqUrl, response.body()?.contentType(), true)
                        ) {//非文本类型直接回传原始响应对象
                            val baseResponse = QyNetBaseResponse<Any?>(
                                retCode = apiSuccessCode,
                                beanData = response,
                                originResponseBody = response
                            )
                            baseResponse.reqUrl = response.raw().request.url.encodedPath
                            emitter.onNext(baseResponse)
                            emitter.onComplete()
                        } else {
                            // string() consumes the body. The code is read with optInt, so a
                            // missing code field reads as 0, which with the default apiSuccessCode
                            // of CodeSuccess (0) counts as success. A null jsonObj leaves every
                            // field null, and the core then reports an error.
                            val jsonObj =
                                QyNetUtilsTool.getInstance().fromJsonToObj(response.body()?.string())
                            var baseResponse: QyNetBaseResponse<Any?>? = null
                            try {
                                baseResponse = QyNetBaseResponse(
                                    jsonObj?.optInt(getInstance().apiKeyForCode),
                                    jsonObj?.optString(getInstance().apiKeyForMsg),
                                    jsonObj?.optString(getInstance().apiKeyForData),
                                    jsonObj?.optString("url"),
                                    response
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (baseResponse != null) {
                                baseResponse.reqUrl = response.raw().request.url.encodedPath
                                emitter.onNext(baseResponse)
                                emitter.onComplete()
                            } else {
                                // Reached only when the constructor above threw; the response is
                                // then reported as an HttpException.
                                emitter.onError(HttpException(response))
                            }
                        }
                    } else {
                        emitter.onError(HttpException(response))
                    }
                } catch (e: Exception) {
                    // Connection, I/O and parsing failures land here and go through the core's
                    // retryWhen and then onError.
                    emitter.onError(e)
                }
            },
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            urlString = call.request().url.encodedPath,
            isToastErrMsg = isToastErrMsg,
            reqFlagParam = reqFlagParam,
            isStrStyle = true,
            curNetRequesterStateListener = curNetRequesterStateListener,
            curNetRequesterResultCallback = curNetRequesterResultCallback,
        )
    }

    /***发起接口请求核心方法*/
    @Suppress("UNCHECKED_CAST")
    @SuppressLint("CheckResult")
    private fun execApiForRequestObservableCore(
        observable: Observable<QyNetBaseResponse<Any?>>,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        urlString: String?,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        reqFlagParam: Any? = null,
        isStrStyle: Boolean? = false,
        curNetRequesterStateListener: QyNetRequesterStateListener? = null,
        curNetRequesterResultCallback: QyNetRequesterCallback<Any?>? = null,
    ) {
        // The source runs on an io thread and every observer callback runs on the main thread.
        // retryWhen sits above flatMap, so it only sees errors from the source itself, and the
        // QyNetErrResultException thrown in flatMap goes straight to onError. The Disposable from
        // subscribeWith is not kept.
        observable
            .retryWhen(NetRetryWhenInterceptor(1000))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // doOnSubscribe sits below subscribeOn, so the start and loading hooks run on the
                // thread that called execNetApiRequest, before the source starts on io; when
                // urlString is null (the Observable path), lastRequestUrlPath is used.
                curNetRequesterStateListener?.onQyNetRequesterRequestStart(
                    urlString ?: lastRequestUrlPath,
                    reqFlagParam
                )
                // For example, isSelfLoadingShow true with a null listener gives null != true, so
                // the default dialog shows over curActivity; a listener returning true suppresses
                // it.
                if (isSelfLoadingShow == true && curNetRequesterStateListener?.onQyNetRequesterCustomLoading(
                        loadingMsgStr,
                        urlString ?: lastRequestUrlPath,
                        reqFlagParam
                    ) != true
                ) {//默认由QyNetRequester模块显示Loading
                    QyNetUtilsTool.getInstance().showLoadingDialog(curActivity, loadingMsgStr)
                }
            }
            .doFinally {
            }
            .flatMap { response ->
                try {
                    // Success means retCode equals apiSuccessCode. Any other value, including
                    // null, throws QyNetErrResultException with the response's message (or
                    // ReqErrorStr) and its code (or CodeUnknown).
                    if (apiSuccessCode == response.retCode) {
                        //尝试直接获取泛型类型变量对象
                        var finalBeanData: Any? = null
                        // String style (the Call path) passes a raw Response or a String through
                        // and turns anything else into JSON with toJson; the Observable path
                        // passes beanData unchanged.
                        if (isStrStyle!!) {
                            finalBeanData = if (response.beanData is Response<*>) {
                                response.beanData
                            } else if (response.beanData is String) {
                                response.beanData
                            } else {
                                QyNetUtilsTool.getInstance().toJson(response.beanData)
                            }
                        } else {
                            finalBeanData = response.beanData
                        }
                        return@flatMap Observable.create<TransmitParamBean<Any?>> { emit ->
                            emit.onNext(
                                TransmitParamBean(
                                    finalBeanData,
                                    response.originResponseBody
                                )
                            )
                            emit.onComplete()
                        }
                    } else {
                        throw QyNetErrResultException(
                            response.errMsg ?: ReqErrorStr,
                            response.retCode ?: CodeUnknown,
                            originResponseBody = response.originResponseBody
                        )
                    }
                } catch (e: Exception) {
                    // The catch also wraps the exception thrown just above, so the final message
                    // is that exception's message; other exceptions here, such as one from toJson,
                    // are converted the same way.
                    throw QyNetErrResultException(
                        e.message ?: response.errMsg ?: ReqErrorStr,
                        response.retCode ?: CodeUnknown,
                        originResponseBody = response.originResponseBody
                    )
                }
            }
            .subscribeWith(object : DisposableObserver<TransmitParamBean<Any?>>() {
                override fun onNext(transmitParamBean: TransmitParamBean<Any?>) {
                    // The finish handling is posted first and runs after this callback returns.
                    // For QyNetRequesterAllExtraCallback, onSuccess runs only if onComplete,
                    // called with CodeSuccess, ReqSuccessStr and 200, returns true.
                    onRequestFinishFunction(
                        isSelfLoadingShow,
                        urlString ?: lastRequestUrlPath,
                        reqFlagParam,
                        curNetRequesterStateListener
                    )
                    try {
                        if (curNetRequesterResultCallback is QyNetRequesterAllExtraCallback) {
                            if (curNetRequesterResultCallback.onComplete(
                                    CodeSuccess,
                                    ReqSuccessStr,
                                    200,
                                    transmitParamBean.originResponseBody,
                                    reqFlagParam
                                )
                            ) {
                                curNetRequesterResultCallback.onSuccess(
                                    transmitParamBean.value,
                                    reqFlagParam
                                )
                            }
                        } else {
                            curNetRequesterResultCallback?.onSuccess(
                                transmitParamBean.value,
                                reqFlagParam
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An exception from a callback is routed into onError, so the finish hook
                        // and the dialog dismissal are posted a second time and a failure callback
                        // follows the success call.
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    val errMessage = e.message
                    // Network-like failures are recognised only by these substrings in the
                    // lowercased message. For example, a message containing "timeout" gives
                    // finalMessage "ReqNotNetStr (message)" and, for an exception that is not
                    // HTTP, httpCode CodeNetWork.
                    val isNetErr = errMessage?.lowercase(Locale.getDefault())?.contains("failed to connect to") == true
                            || errMessage?.lowercase(Locale.getDefault())?.contains("unable to resolve host") == true
                            || errMessage?.lowercase(Locale.getDefault())?.contains("timeout") == true
                            || errMessage?.lowercase(Locale.getDefault())?.contains("closed") == true
                            || errMessage?.lowercase(Locale.getDefault())?.contains("connection reset") == true
                    var finalMessage: String = if (isNetErr) {
                        "$ReqNotNetStr ($errMessage)"
                    } else {
                        errMessage ?: ReqErrorStr
                    }
                    //======================================================================
                    var originResponseBody: Response<ResponseBody>? = null
                    var finalErrCode: Int = CodeUnknown
                    if (e is HttpException) {//接口异常时候的请求404、504
                        try {//尝试获取并解析默认错误对象
                            // bytes() reads the error body once. If its apiKeyForCode field is 5
                            // and its apiKeyForMsg field is m, errCode becomes 5 and the message
                            // becomes m. A body that is not JSON becomes the message word for
                            // word, unless the error looked network-like.
                            e.response()?.errorBody()?.bytes()?.let { errBytes ->
                                var errResponseBodyStr = String(errBytes, StandardCharsets.UTF_8)
                                val errJsonObj =
                                    QyNetUtilsTool.getInstance().fromJsonToObj(errResponseBodyStr)
                                if (errJsonObj == null) {
                                    if (isNetErr) {
                                        errResponseBodyStr = "$ReqNotNetStr ($errMessage)"
                                    }
                                    finalErrCode = CodeUnknown
                                } else {
                                    finalErrCode = if (errJsonObj.has(apiKeyForCode)) {
                                        errJsonObj.optInt(apiKeyForCode)
                                    } else {
                                        CodeUnknown
                                    }
                                    if (errJsonObj.has(apiKeyForMsg)) {
                                        finalMessage = errJsonObj.optString(apiKeyForMsg)
                                    }
                                    errResponseBodyStr = finalMessage
                                }
                                finalMessage = errResponseBodyStr
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        try {
                            // Kept for QyNetRequesterAllExtraCallback.onComplete; it stays null
                            // for errors that are not HttpException.
                            originResponseBody = e.response() as Response<ResponseBody>?
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    // httpCode is the HTTP status for HttpException, the exception's own code for
                    // QyNetErrResultException, and otherwise CodeNetWork or CodeUnknown by the
                    // network check; errCode stays CodeUnknown unless an HTTP error body supplied
                    // one.
                    val finalHttCode: Int = if (e is HttpException) {
                        e.code()
                    } else if (e is QyNetErrResultException) {
                        e.code
                    } else {
                        if (isNetErr) CodeNetWork else CodeUnknown
                    }
                    //=======================================================================
                    onRequestFinishFunction(
                        isSelfLoadingShow,
                        urlString ?: lastRequestUrlPath,
                        reqFlagParam,
                        curNetRequesterStateListener
                    )
                    // For the all-callback, onFailure returning true allows the toast; for the
                    // extra callback, onComplete returning true allows it. A plain callback gets
                    // no failure call, and the toast check always runs.
                    if (curNetRequesterResultCallback is QyNetRequesterAllCallback) {
                        if (curNetRequesterResultCallback.onFailure(
                                finalErrCode,
                                finalMessage,
                                finalHttCode,
                                reqFlagParam
                            )
                        ) {
                            checkShowRequestErrMsg(finalMessage)
                        }
                    } else if (curNetRequesterResultCallback is QyNetRequesterAllExtraCallback) {
                        if (curNetRequesterResultCallback.onComplete(
                                finalErrCode,
                                finalMessage,
                                finalHttCode,
                                originResponseBody,
                                reqFlagParam
                            )
                        ) {
                            checkShowRequestErrMsg(finalMessage)
                        }
                    } else {
                        checkShowRequestErrMsg(finalMessage)
                    }
                }

                override fun onComplete() {
                }

                private fun checkShowRequestErrMsg(errMsg: String?) {
                    // The toast needs isToastErrMsg true and the state listener's hook returning
                    // true; with no listener, no toast appears.
                    if (isToastErrMsg != true) return
                    if (curNetRequesterStateListener?.onQyNetRequesterRequestErrMsg(
                            errMsg,
                            urlString ?: lastRequestUrlPath,
                            reqFlagParam
                        ) == true
                    ) {//监听器确认后由QyNetRequester模块显示Msg
                        QyNetUtilsTool.getInstance()
                            .showMessageToast(application, errMsg ?: ReqErrorStr, true)
                    }
                }
            })
    }

    /***请求结束处理(主线程回调结束监听并关闭Loading)*/
    private fun onRequestFinishFunction(
        isSelfLoadingShow: Boolean? = true,
        urlString: String?,
        reqFlagParam: Any? = null,
        curNetRequesterStateListener: QyNetRequesterStateListener? = null,
    ) {
        // Always posts to the main looper, so even on the main thread the finish hook and the
        // dialog dismissal run after the current callback returns.
        Handler(Looper.getMainLooper()).post {
            curNetRequesterStateListener?.onQyNetRequesterRequestFinish(urlString, reqFlagParam)
            if (isSelfLoadingShow == true) {
                QyNetUtilsTool.getInstance().dismissLoadingDialog()
            }
        }
    }

    /**
     * Carries the converted data and the original Retrofit Response from flatMap to the observer.
     */
    private data class TransmitParamBean<F>(
        val value: F?,
        val originResponseBody: Response<ResponseBody>?,
    )

    /**
     * Fallback URL for the listener hooks when a request has no urlString. execNetApiRequest
     * resets it to null at the start of each request, so the hooks only see a value set through
     * setLastRequestUrl after that reset.
     */
    private var lastRequestUrlPath: String? = null

    fun setLastRequestUrl(requestUrlPath: String?) {
        lastRequestUrlPath = requestUrlPath
    }

    /**
     * Convenience overload with no base URL, interceptors or proxy; it forwards to the full
     * overload, so the request uses commonBaseUrl and can reuse the cached Retrofit.
     */
    fun <T, E, F> execNetApiRequest(
        retrofitService: Class<T>,
        qyNetRequesterProvideMethod: QyNetRequesterProvideMethod<T, E>,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        reqFlagParam: Any? = null,
        selfNetRequesterStateListener: QyNetRequesterStateListener? = null,
        curNetRequesterResultCallback: QyNetRequesterCallback<F>? = null,
    ) {
        execNetApiRequest(
            retrofitService = retrofitService,
            qyNetRequesterProvideMethod = qyNetRequesterProvideMethod,
            selfBaseUrl = null,
            selfInterceptorList = null,
            proxyHostName = null,
            proxyPort = null,
            proxyType = null,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            isToastErrMsg = isToastErrMsg,
            reqFlagParam = reqFlagParam,
            selfNetRequesterStateListener = selfNetRequesterStateListener,
            curNetRequesterResultCallback = curNetRequesterResultCallback,
        )
    }

    /**
     * Passes every socket creation to the platform factory and applies selfUseSslProtocols to each
     * SSLSocket it returns.
     */
    private inner class WrapSSLSocketFactory(private val delegate: SSLSocketFactory) :
        SSLSocketFactory() {
        override fun getDefaultCipherSuites(): Array<String> {
            return delegate.defaultCipherSuites
        }

        override fun getSupportedCipherSuites(): Array<String> {
            return delegate.supportedCipherSuites
        }

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
            return wrapSocket(delegate.createSocket(s, host, port, autoClose) as SSLSocket)
        }

        override fun createSocket(host: String, port: Int): Socket {
            return wrapSocket(delegate.createSocket(host, port) as SSLSocket)
        }

        override fun createSocket(
            host: String, port: Int, localHost: InetAddress, localPort: Int
        ): Socket {
            return wrapSocket(delegate.createSocket(host, port, localHost, localPort) as SSLSocket)
        }

        override fun createSocket(address: InetAddress, port: Int): Socket {
            return wrapSocket(delegate.createSocket(address, port) as SSLSocket)
        }

        override fun createSocket(
            address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int
        ): Socket {
            return wrapSocket(
                delegate.createSocket(
                    address, port, localAddress, localPort
                ) as SSLSocket
            )
        }

        /**
         * Registers a handshake listener that only logs the negotiated protocol, then narrows
         * enabledProtocols when custom versions are set; with none set, the socket keeps its
         * defaults.
         */
        private fun wrapSocket(socket: SSLSocket): SSLSocket {
            //握手完成后记录系统支持的协议及最终协商使用的协议
            socket.addHandshakeCompletedListener { event ->
                QyNetUtilsTool.getInstance()
                    .logPrintln("====checkSetHttpsCertificate(${event.session.peerHost})==>系统支持协议:${socket.supportedProtocols.joinToString(",")}==>协商使用协议:${event.session.protocol}")
            }

            // 此处可设置使用哪个或哪些TLS版本
            if (!selfUseSslProtocols.isNullOrEmpty()) {
                // Example: a preference of [TLS 1.3, TLS 1.2] on a socket that supports TLSv1.2
                // and lower intersects to [TLSv1.2]; that is fewer than requested, so it is
                // enabled and logged. Sorting by the preference index keeps the caller's order.
                val tlsProtocolStrList = selfUseSslProtocols!!.map { it.javaName }.toSet()
                val systemSupportTslProtocolStrList = socket.supportedProtocols.toSet()
                val finalTlsProtocolStrAry =
                    tlsProtocolStrList.intersect(systemSupportTslProtocolStrList)
                        .sortedBy { protocol -> selfUseSslProtocols!!.indexOfFirst { it.javaName == protocol } }
                        .toTypedArray()
                // An empty intersection either throws from socket creation (stop flag true) or
                // leaves the socket's default protocols unchanged.
                if (finalTlsProtocolStrAry.isEmpty()) {
                    if (isStopSelfSslProtocolNotSupport == true) {
                        throw UnsupportedOperationException("自定义Ssl协议与系统支持无交集！用户协议: ${tlsProtocolStrList.joinToString(",")} 系统支持协议: ${systemSupportTslProtocolStrList.joinToString(",")}")
                    } else {
                        //直接使用系统默认支持的
                        QyNetUtilsTool.getInstance()
                            .logPrintln("====checkSetHttpsCertificate(${socket.session.peerHost})==>自定义Ssl协议与系统支持无交集，使用系统默认协议")
                    }
                } else if (finalTlsProtocolStrAry.size < tlsProtocolStrList.size) {
                    socket.enabledProtocols = finalTlsProtocolStrAry
                    QyNetUtilsTool.getInstance()
                        .logPrintln("====checkSetHttpsCertificate(${socket.session.peerHost})==>部分自定义Ssl协议未生效，最终启用: ${finalTlsProtocolStrAry.joinToString(",")}")
                } else {
                    socket.enabledProtocols = finalTlsProtocolStrAry
                }
            }
            return socket
        }
    }


    /**
     * Any exception is only logged, and the builder keeps its earlier TLS and hostname settings.
     * Without a custom verifier, this installs WrapSSLSocketFactory over a TLS context built from
     * the platform default trust manager, together with that manager.
     */
    private fun checkSetHttpsCertificate(okHttpClientBuilder: OkHttpClient.Builder) {
        try {
            // With a custom verifier, only the HostnameVerifier the listener returns (if it is not
            // null) is installed; selfUseSslProtocols is not applied on this branch.
            if (onNetSelfHostNameVerifier != null) {
                //自定义的主机名验证算法
                onNetSelfHostNameVerifier?.onSelfHostNameVerifier("") { _, _, hostnameVerifier ->
                    hostnameVerifier?.let { okHttpClientBuilder.hostnameVerifier(it) }
                }
            } else {
                // 获取系统默认的TrustManager
                val trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm()
                )
                // A null KeyStore loads the platform default trust store; the first manager is
                // cast to X509TrustManager, and a cast failure ends up in the catch below.
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers
                val trustManager: X509TrustManager = trustManagers[0] as X509TrustManager
                // 创建包含该TrustManager的SSLContext
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(
                    null, arrayOf<TrustManager>(trustManager), SecureRandom()
                )
                val sslSocketFactory = sslContext.socketFactory
                okHttpClientBuilder.sslSocketFactory(
                    WrapSSLSocketFactory(sslSocketFactory), trustManager
                )
            }
        } catch (e: Exception) {
            QyNetUtilsTool.getInstance().logPrintln("=====checkSetHttpsCertificate===>Err:${e.message}")
        }
    }

    /**
     * Full request entry. If getting the service or calling the provide method throws, the
     * exception becomes an Observable that emits a CodeUnknown response, so the error still
     * reaches the callbacks. A null result starts nothing, and a result that is neither Observable
     * nor Call throws IllegalArgumentException to the caller.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T, E, F> execNetApiRequest(
        retrofitService: Class<T>,
        qyNetRequesterProvideMethod: QyNetRequesterProvideMethod<T, E>,
        selfBaseUrl: String? = null,
        selfInterceptorList: ArrayList<Interceptor>? = null,
        proxyHostName: String? = null,
        proxyPort: Int? = null,
        proxyType: Proxy.Type? = Proxy.Type.HTTP,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        reqFlagParam: Any? = null,
        selfNetRequesterStateListener: QyNetRequesterStateListener? = null,
        curNetRequesterResultCallback: QyNetRequesterCallback<F>? = null
    ) {
        // Without init, this returns silently or throws, depending on isThrowNotInit.
        if (!checkApplicationContextIsInit()) return
        lastRequestUrlPath = null
        val mFlowable: Any? = try {
            qyNetRequesterProvideMethod.onQyNetRequesterProvideMethod(
                getRequestService(
                    retrofitService,
                    selfBaseUrl,
                    selfInterceptorList,
                    proxyHostName,
                    proxyPort,
                    proxyType
                )
            )
        } catch (e: Exception) {
            //获取请求对象失败时转为携带错误信息的数据流
            Observable.create<QyNetBaseResponse<Any?>> { e1 ->
                e1.onNext(QyNetBaseResponse(CodeUnknown, e.message, null, selfBaseUrl))
            }
        }
        if (mFlowable != null) {
            if (mFlowable is Observable<*>) {
                // The Observable is cast unchecked to a QyNetBaseResponse stream; the state
                // listener falls back to commonNetRequesterStateListener, and the null urlString
                // makes the hooks use lastRequestUrlPath.
                execApiForRequestObservableCore(
                    observable = mFlowable as Observable<QyNetBaseResponse<Any?>>,
                    loadingMsgStr = loadingMsgStr,
                    isSelfLoadingShow = isSelfLoadingShow,
                    urlString = null,
                    isToastErrMsg = isToastErrMsg,
                    reqFlagParam = reqFlagParam,
                    isStrStyle = false,
                    curNetRequesterStateListener = if (selfNetRequesterStateListener != null) selfNetRequesterStateListener else this.commonNetRequesterStateListener,
                    curNetRequesterResultCallback = (curNetRequesterResultCallback as QyNetRequesterCallback<Any?>?),
                )
            } else if (mFlowable is Call<*>) {
                // A Call result is treated as Call<ResponseBody> and goes through the string-style
                // wrapper.
                execApiForRequestCallRetStringCore(
                    call = (mFlowable as Call<ResponseBody>),
                    loadingMsgStr = loadingMsgStr,
                    isSelfLoadingShow = isSelfLoadingShow,
                    isToastErrMsg = isToastErrMsg,
                    reqFlagParam = reqFlagParam,
                    curNetRequesterStateListener = if (selfNetRequesterStateListener != null) selfNetRequesterStateListener else this.commonNetRequesterStateListener,
                    curNetRequesterResultCallback = (curNetRequesterResultCallback as QyNetRequesterCallback<Any?>?),
                )
            } else {
                throw IllegalArgumentException("=======QyNetRequester=====getRequestRetrofit: " + "retrofit api method return type must be between Observable<*> and Call<ResponseBody>!")
            }
        }
    }

    /***执行备用域名请求回调处理*/
    private fun initForBackupDomainDataCore(
        requestBackUpUrlAddress: String?,
        selfUserAgent: String? = null,
        selfHeaderMap: HashMap<String, String>? = null,
        isUseCacheJson: Boolean? = true,
        buildInDomainIndex: Int? = 0,
        onceResultCallback: ((responseJsonStr: String?, responseHttpCode: Int) -> Unit)? = null,
        finalCallback: (() -> Unit)? = null,
    ) {
        // Fetches backup-domain config from requestBackUpServerAddressAry[index] plus
        // requestBackUpUrlAddress and moves to the next server on each failure by calling itself
        // with index + 1. Once every server has failed, it parses the cached JSON (or null when
        // caching is off) and still runs finalCallback. With three servers, failures at 0, 1 and 2
        // reach the fallback at 3.
        if (!checkApplicationContextIsInit()) return
        // Throws when any of the three inputs is missing or empty; enableBackupDomainAbility
        // assigns the fields before calling in.
        if (requestBackUpServerAddressAry.isNullOrEmpty() || requestBackUpUrlAddress.isNullOrEmpty() || domainCorrespondBackUpKeyMap.isNullOrEmpty()) {
            throw IllegalArgumentException("=======QyNetRequester=====initForBackupDomainData: To use domain name backup, please set up requestBackUpServerAddressAry、requestBackUpUrlAddress or domainCorrespondBackUpKeyMap first!")
        }
        // A negative start index becomes 0; a null one throws from !!.
        var curDomainIndex = buildInDomainIndex!!
        curDomainIndex = if (curDomainIndex < 0) 0 else curDomainIndex
        if (curDomainIndex >= requestBackUpServerAddressAry!!.size) {//所有备用服务器地址均已尝试，使用缓存数据兜底
            QyNetUtilsTool.getInstance()
                .logPrintln("====initForBackupDomainData====循环到最后===>curDomainIndex:${curDomainIndex}====>Size:${requestBackUpServerAddressAry!!.size}")
            parseBackupDomainDataToList(
                if (isUseCacheJson!!) QyNetUtilsTool.getInstance()
                    .getSharePreferenceStr(application, "KeyBackupDomainConfigJson") else null
            )
            // finalCallback runs through runOnUiThread while curActivity is alive, otherwise on
            // the current thread.
            if (curActivity != null && !curActivity!!.isFinishing && !curActivity!!.isDestroyed) {
                curActivity?.runOnUiThread { finalCallback?.invoke() }
            } else {
                finalCallback?.invoke()
            }
            return
        }
        // When selfHeaderMap is not empty, that same map is written to, so the SAAS headers end up
        // in the caller's map; the same map is then passed to the next attempt.
        val requestHeaderMapCopy =
            if (selfHeaderMap.isNullOrEmpty()) HashMap<String, String>() else selfHeaderMap
        //提前写入SaasHeadInfo数据
        //写入Saas-App-Id
        if (!saasAppIdKey.isNullOrBlank() && !saasAppIdVal.isNullOrBlank()) {
            requestHeaderMapCopy[saasAppIdKey!!] = saasAppIdVal!!
        }
        //写入Saas-Product-Line
        if (!saasProductLineKey.isNullOrBlank() && !saasProductLineVal.isNullOrBlank()) {
            requestHeaderMapCopy[saasProductLineKey!!] = saasProductLineVal!!
        }
        //如果未登录情况下默认不添加Token到Header中
        var finalSaasTokenVal: String? = null
        // The cached SAAS token is sent only when the app id, the product line and saasTokenReqKey
        // are all set.
        if (!saasAppIdVal.isNullOrBlank() && !saasProductLineVal.isNullOrBlank()) {
            finalSaasTokenVal = QyNetUtilsTool.getInstance()
                .getSharePreferenceStr(application, "${saasAppIdVal}-${saasProductLineVal}")
        }
        if (!finalSaasTokenVal.isNullOrBlank() && !saasTokenReqKey.isNullOrBlank()) {
            requestHeaderMapCopy[saasTokenReqKey!!] = finalSaasTokenVal
        }
        QyNetUtilsTool.getInstance()
            .doGet(
                "${requestBackUpServerAddressAry!![curDomainIndex]}${requestBackUpUrlAddress}",
                selfUserAgent,
                requestHeaderMapCopy
            ) { isSuccess, httpCode, responseMap, responseStr ->
                //保存响应Header中返回的Token
                if (responseMap?.containsKey(saasTokenResKey) == true) {
                    // Only the first value of the saasTokenResKey response header is stored, and
                    // only when the app id and product line are set; this runs on success and on
                    // failure.
                    responseMap[saasTokenResKey]?.takeIf { it.isNotEmpty() }?.getOrNull(0).let {
                        if (!it.isNullOrBlank()) {
                            if (!saasAppIdVal.isNullOrBlank() && !saasProductLineVal.isNullOrBlank()) {
                                QyNetUtilsTool.getInstance()
                                    .putSharePreferenceStr(
                                        application,
                                        "${saasAppIdVal}-${saasProductLineVal}",
                                        it
                                    )
                            }
                        }
                    }
                }
                //======================================================
                if (isSuccess) {
                    // On success, onceResultCallback gets a null body and the HTTP code; on
                    // failure it gets the response text.
                    onceResultCallback?.invoke(null, httpCode)
                    QyNetUtilsTool.getInstance()
                        .logPrintln("====initForBackupDomainData====请求成功===>response($httpCode):$responseStr")
                    // A blank successful body deletes the cached config, and a non-blank one
                    // replaces it; with caching off, both are skipped and responseStr is parsed
                    // directly.
                    if (responseStr.isNullOrBlank()) {
                        if (isUseCacheJson!!) {
                            QyNetUtilsTool.getInstance()
                                .removeSharePreferenceData(application, "KeyBackupDomainConfigJson")
                        }
                        QyNetUtilsTool.getInstance().logPrintln("====initForBackupDomainData====删除缓存")
                    } else {
                        if (isUseCacheJson!!) {
                            QyNetUtilsTool.getInstance().putSharePreferenceStr(
                                application, "KeyBackupDomainConfigJson", responseStr
                            )
                        }
                        QyNetUtilsTool.getInstance().logPrintln("====initForBackupDomainData====更新缓存")
                    }
                    //取缓存或网络的Json数据解析出对应的请求数据
                    parseBackupDomainDataToList(
                        if (isUseCacheJson) QyNetUtilsTool.getInstance()
                            .getSharePreferenceStr(application, "KeyBackupDomainConfigJson") else responseStr
                    )
                    if (curActivity != null && !curActivity!!.isFinishing && !curActivity!!.isDestroyed) {
                        curActivity?.runOnUiThread { finalCallback?.invoke() }
                    } else {
                        finalCallback?.invoke()
                    }
                } else {
                    onceResultCallback?.invoke(responseStr, httpCode)
                    QyNetUtilsTool.getInstance()
                        .logPrintln("====initForBackupDomainData====请求报错==>curDomainIndex:${curDomainIndex}")
                    // Each failure recurses with the next index from inside the doGet callback,
                    // and the SAAS headers are written into the header map again with their
                    // current values.
                    initForBackupDomainDataCore(
                        requestBackUpUrlAddress,
                        selfUserAgent,
                        requestHeaderMapCopy,
                        isUseCacheJson,
                        ++curDomainIndex,
                        onceResultCallback,
                        finalCallback
                    )
                }
            }
    }

    /***解析并设置备用域名数据*/
    private fun parseBackupDomainDataToList(jsonStr: String?) {
        // Default parsing expects an object of backup keys, each holding a "domains" array of base
        // URLs. For example, {K: {domains: [u1, u2]}} appends u1 and u2 to K's list unless they
        // are already present, keeping existing entries first; entries are never removed.
        try {
            if (onQyNetBackupDomainDataToListParser != null) {
                onQyNetBackupDomainDataToListParser!!.onExecBackupDomainDataToList(
                    jsonStr,
                    backUpKeyCorrespondBackUpUrlMap
                )
            } else {
                //解析备用域名数据
                val jsonObj = QyNetUtilsTool.getInstance().fromJsonToObj(jsonStr)
                jsonObj?.keys()?.forEach { finalKey ->
                    if (!finalKey.isNullOrEmpty()) {
                        jsonObj.optJSONObject(finalKey)?.let { valJsonObj ->
                            if (valJsonObj.has("domains")) {
                                val jsonAry = valJsonObj.optJSONArray("domains")
                                if (jsonAry != null && jsonAry.length() > 0) {
                                    var tempPathList = backUpKeyCorrespondBackUpUrlMap[finalKey]
                                    if (tempPathList == null) {
                                        tempPathList = arrayListOf()
                                    }
                                    for (i in 0 until jsonAry.length()) {
                                        // An element that is not a string fails the cast, and the
                                        // outer catch stops parsing; keys already merged stay.
                                        val pathItem = jsonAry.get(i) as String?
                                        if (pathItem != null && !tempPathList.contains(
                                                pathItem
                                            )
                                        ) {
                                            tempPathList.add(pathItem)
                                        }
                                    }
                                    backUpKeyCorrespondBackUpUrlMap[finalKey] = tempPathList
                                }
                            }
                        }
                    }
                }
            }
            QyNetUtilsTool.getInstance()
                .logPrintln("====initForBackupDomainData====解析备用域名数据使用==>jsonStr:${jsonStr != null}==>backUpKeyCorrespondBackUpUrlMap:${backUpKeyCorrespondBackUpUrlMap.size}")
        } catch (e: Exception) {
            QyNetUtilsTool.getInstance()
                .logPrintln("====initForBackupDomainData====解析备用域名数据报错==>Exception:${e.message}")
        }
    }

    /***清理设置备用域名数据*/
    fun disableBackupDomainAbility() {
        // After this, isEnabledBackupDomainAbility returns false and every backup lookup gives
        // null until new data is set.
        requestBackUpServerAddressAry = null
        domainCorrespondBackUpKeyMap = null
        backUpKeyCorrespondBackUpUrlMap.clear()
        requestErrorUrlMap.clear()
        reqErrOriginHostMap.clear()
    }

    /***查看当前备用域名能力是否启用*/
    fun isEnabledBackupDomainAbility() =
        !domainCorrespondBackUpKeyMap.isNullOrEmpty() && backUpKeyCorrespondBackUpUrlMap.isNotEmpty()

    /***启用设置备用域名数据*/
    fun enableBackupDomainAbility(
        requestBackUpServerAddressAry: ArrayList<String>?,
        requestBackUpUrlAddress: String?,
        domainCorrespondBackUpKeyMap: HashMap<String, String>?,
        isReuseLastOkBackupDomain: Boolean? = true,
        isUnifiedSwitchApiBackupDomain: Boolean? = true,
        selfUserAgent: String? = null,
        selfHeaderMap: HashMap<String, String>? = null,
        isUseCacheJson: Boolean? = true,
        onceResultCallback: ((responseJsonStr: String?, responseHttpCode: Int) -> Unit)? = null,
        callback: (() -> Unit)? = null,
    ) {
        // Stores the settings, then starts fetching config from server index 0; the callback fires
        // after a fetch succeeds or after every server has failed.
        this.requestBackUpServerAddressAry = requestBackUpServerAddressAry
        this.domainCorrespondBackUpKeyMap = domainCorrespondBackUpKeyMap
        this.isReuseLastOkBackupDomain = isReuseLastOkBackupDomain
        this.isUnifiedSwitchApiBackupDomain = isUnifiedSwitchApiBackupDomain
        QyNetUtilsTool.getInstance()
            .logPrintln("====initForBackupDomainData====启用设置备用域名数据==>isReuseLastOkBackupDomain:${this.isReuseLastOkBackupDomain}==>isUnifiedSwitchApiBackupDomain:${isUnifiedSwitchApiBackupDomain}")
        initForBackupDomainDataCore(
            requestBackUpUrlAddress,
            selfUserAgent,
            selfHeaderMap,
            isUseCacheJson,
            0,
            onceResultCallback,
            callback
        )
    }

    /***启用设置备用域名数据*/
    fun enableBackupDomainAbility(
        domainCorrespondBackUpKeyMap: HashMap<String, String>?,//域名对应备用域名数据Key的映射集合
        backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>>,//备用域名数据Key对应备用域名数据的映射集合
        isReuseLastOkBackupDomain: Boolean? = true,
        isUnifiedSwitchApiBackupDomain: Boolean? = true,
        callback: (() -> Unit)? = null,
    ) {
        // Uses the given maps directly, with no fetch, so later changes to the caller's maps are
        // seen here and parser writes reach the caller's map; requestBackUpServerAddressAry stays
        // as it was, and the callback runs at once.
        this.domainCorrespondBackUpKeyMap = domainCorrespondBackUpKeyMap
        this.backUpKeyCorrespondBackUpUrlMap = backUpKeyCorrespondBackUpUrlMap
        this.isReuseLastOkBackupDomain = isReuseLastOkBackupDomain
        this.isUnifiedSwitchApiBackupDomain = isUnifiedSwitchApiBackupDomain
        QyNetUtilsTool.getInstance()
            .logPrintln("====initForBackupDomainData====直接设置备用域名数据==>isReuseLastOkBackupDomain:${this.isReuseLastOkBackupDomain}==>isUnifiedSwitchApiBackupDomain:${isUnifiedSwitchApiBackupDomain}==>backUpKeyCorrespondBackUpUrlMap:${this.backUpKeyCorrespondBackUpUrlMap.size}")
        callback?.invoke()
    }

    /***获取指定域名映射的备用域名，若获取不到返回NULL*/
    fun getErrUrlBackUpHost(errHostName: String, errUrlPath: String): HttpUrl? {
        // Looks up errHostName in domainCorrespondBackUpKeyMap, then the backup list for that key,
        // and returns the entry at the path's recorded index. A missing index, an index past the
        // end of the list, or a URL that cannot be parsed all give null.
        var finalUrl: HttpUrl? = null
        try {
            val curReplaceIndex = requestErrorUrlMap[errUrlPath]!!
            val errHostKey = domainCorrespondBackUpKeyMap?.get(errHostName)
            val errHostUrlList = errHostKey?.let { backUpKeyCorrespondBackUpUrlMap[it] }
            if (!errHostUrlList.isNullOrEmpty()) {
                finalUrl = errHostUrlList[curReplaceIndex].toHttpUrlOrNull()
            }
        } catch (e: Exception) {
            QyNetUtilsTool.getInstance().logPrintln("==========获取备用域名异常=====>${e.message}")
        }
        return finalUrl
    }

    /**
     * Both getters return the live maps, which NetRetryWhenInterceptor changes directly.
     */
    fun getRequestErrorUrlMap() = requestErrorUrlMap

    fun getReqErrOriginHostMap() = reqErrOriginHostMap

    /**
     * True when the host maps to a backup list with more than replaceIndex entries; two backups
     * allow indices 0 and 1, and index 2 returns false.
     */
    fun canGetErrUrlBackUpHost(errHostName: String?, replaceIndex: Int): Boolean {
        val errHostKey = domainCorrespondBackUpKeyMap?.let { errHostName?.let { it1 -> it[it1] } }
        val errHostUrlList = errHostKey?.let { backUpKeyCorrespondBackUpUrlMap[it] }
        return !errHostUrlList.isNullOrEmpty() && errHostUrlList.size > replaceIndex
    }

    /***检测网页链接是否需要替换为备用域名加载，不需要则返回原链接*/
    fun checkLoadReplaceWebUrl(loadUrlStr: String?): String? {
        // Rewrites a web URL onto the backup chosen for its path, or for another path of the same
        // origin. Example: path /p with query q=1 and a recorded index 1 over backups [u0, u1/]
        // gives u1 + /p + ?q=1 after the trailing slash is stripped. Without a record, the input
        // comes back unchanged; a blank input returns null.
        if (loadUrlStr.isNullOrBlank()) return null
        val loadUri = Uri.parse(loadUrlStr)
        val encodedPath = loadUri.encodedPath
        if (encodedPath.isNullOrBlank()) return loadUrlStr
        val loadHost = "${loadUri.scheme}://${loadUri.host}"
        //复用同一原始域名下已切换的备用域名索引
        if (reqErrOriginHostMap.isNotEmpty() && !requestErrorUrlMap.containsKey(encodedPath)) {
            // Copies the first matching path's index and origin, so this path starts on the same
            // backup as earlier failures of that origin.
            for (key in reqErrOriginHostMap.keys) {
                if (reqErrOriginHostMap[key] == loadHost) {
                    val curReplaceIndex = requestErrorUrlMap[key]
                    if (curReplaceIndex != null) {
                        requestErrorUrlMap[encodedPath] = curReplaceIndex
                        reqErrOriginHostMap[encodedPath] = loadHost
                        break
                    }
                }
            }
        }
        val originHost = reqErrOriginHostMap[encodedPath]
        var backUpHost: String? = if (!originHost.isNullOrBlank()) {
            getErrUrlBackUpHost(originHost, encodedPath)?.toString()
        } else {
            null
        }
        if (!backUpHost.isNullOrBlank()) {
            val query = loadUri.query ?: ""
            if (backUpHost.endsWith("/")) {
                backUpHost = backUpHost.substring(0, backUpHost.length - 1)
            }
            val retryUrlPath = (backUpHost + encodedPath).replace("///", "//")
            // Adds & instead of ? when the backup URL already carries a query.
            var retryUrl = retryUrlPath + (if (query.isNotBlank()) {
                (if (retryUrlPath.contains("?")) "&" else "?") + query
            } else {
                ""
            })
            if (retryUrl.isBlank()) {
                retryUrl = loadUrlStr
            }
            QyNetUtilsTool.getInstance()
                .logPrintln("=============>需要替换加载的网页域名重试链接:$retryUrl")
            return retryUrl
        }
        return loadUrlStr
    }

    /***处理网页加载出错，可切换备用域名时回调重试链接，否则回调最终加载出错*/
    fun handleWebLoadUrlError(
        errorCode: Int,
        description: String?,
        failingUrl: String?,
        retryErrCodeAry: ArrayList<Int>? = arrayListOf(-2, -5, -6, -8, -1),
        onExecRetryLoad: (String) -> Unit,
        finallyWebLoadError: () -> Unit,
    ) {
        // Handles a failed web page load: it calls onExecRetryLoad with the URL moved to the next
        // backup host, calls finallyWebLoadError when no backup is left, or does nothing for
        // skipped URLs and codes.
        if (!failingUrl.isNullOrBlank()) {
            QyNetUtilsTool.getInstance()
                .logPrintln("=============>加载网页页面出错了($failingUrl)==$errorCode==>$description")
        }
        //忽略根路径及静态资源的加载出错
        if (!failingUrl.isNullOrBlank() && (failingUrl == "/"
                    || failingUrl.endsWith(".png", true) || failingUrl.endsWith(".jpg", true)
                    || failingUrl.endsWith(".jpeg", true) || failingUrl.endsWith(".gif", true)
                    || failingUrl.endsWith(".bmp", true) || failingUrl.endsWith(".js", true)
                    || failingUrl.endsWith(".css", true))
        ) {
            // The root path "/" (exact match) and image, script and stylesheet URLs return without
            // calling either callback.
            return
        }
        // Only a URL accepted by isUrlLink whose errorCode is in retryErrCodeAry is retried; a
        // null or empty list accepts every code. In every other case, neither callback is called.
        if (QyNetUtilsTool.getInstance().isUrlLink(failingUrl)
            && (retryErrCodeAry.isNullOrEmpty() || retryErrCodeAry.contains(errorCode))
        ) {
            QyNetUtilsTool.getInstance()
                .logPrintln("=============>检测是否执行替换网页域名重试:($failingUrl)")
            val failingUrlUri = Uri.parse(failingUrl)
            val encodedPath = failingUrlUri?.encodedPath
            if (encodedPath.isNullOrBlank()) {
                finallyWebLoadError()
            } else {
                // Each failure of the same path moves the index on: 0 on the first failure, 1 when
                // the retry on backup 0 fails, and so on. The path is the key, so the retry URL on
                // a backup host hits the same entry.
                val curReplaceIndex = if (requestErrorUrlMap.containsKey(encodedPath)) {
                    requestErrorUrlMap[encodedPath]!! + 1
                } else {
                    0
                }
                // The first failing host stays the origin, so backups are always looked up from
                // the original domain and not from the backup that just failed.
                if (!reqErrOriginHostMap.containsKey(encodedPath)) {
                    reqErrOriginHostMap[encodedPath] = "${failingUrlUri.scheme}://${failingUrlUri.host}"
                }
                // When the next index is past the list, the record keeps its previous index and
                // the error is final.
                if (!canGetErrUrlBackUpHost(reqErrOriginHostMap[encodedPath]!!, curReplaceIndex)) {
                    finallyWebLoadError()
                } else {
                    requestErrorUrlMap[encodedPath] = curReplaceIndex
                    if (requestErrorUrlMap.containsKey(encodedPath)) {
                        var backUpHost =
                            getErrUrlBackUpHost(reqErrOriginHostMap[encodedPath]!!, encodedPath)?.toString()
                        if (!backUpHost.isNullOrBlank()) {
                            val query = failingUrlUri.query ?: ""
                            if (backUpHost.endsWith("/")) {
                                backUpHost = backUpHost.substring(0, backUpHost.length - 1)
                            }
                            val retryUrlPath = (backUpHost + encodedPath).replace("///", "//")
                            val retryUrl = retryUrlPath + (if (query.isNotBlank()) {
                                (if (retryUrlPath.contains("?")) "&" else "?") + query
                            } else {
                                ""
                            })
                            QyNetUtilsTool.getInstance()
                                .logPrintln("=============>可以重试加载的网页域名重试链接:$retryUrl")
                            onExecRetryLoad(retryUrl)
                        } else {
                            finallyWebLoadError()
                        }
                    } else {
                        finallyWebLoadError()
                    }
                }
            }
        } else {
            QyNetUtilsTool.getInstance()
                .logPrintln("=============>Skip 检查替换网页域名重试:($failingUrl)")
        }
    }

    /***尝试兼容后置处理中的请求重试(在后续的非请求异常即请求重试等后置的设置重试的过程中)*/
    fun loadRetryHttpUrlByDomainAndPath(reqHostName: String?, encodedPath: String?): HttpUrl? {
        //当前正在请求的或请求出错的重试的Http链接
        var loadRetryHttpUrl: HttpUrl? = null
        // Returns the backup URL a request to reqHostName and encodedPath should use, or null when
        // the path has no record; reqHostName must match the origin format used as keys in
        // domainCorrespondBackUpKeyMap.
        if (!reqHostName.isNullOrBlank() && !encodedPath.isNullOrBlank()) {
            //尝试兼容统一备用域名切换标准的处理情况
            if (isUnifiedSwitchApiBackupDomain == true) {
                // With unified switching, a path without a record inherits the index of the first
                // recorded path with the same origin, so every API of that domain moves to the
                // same backup together.
                if (reqErrOriginHostMap.isNotEmpty() && !requestErrorUrlMap.containsKey(
                        encodedPath
                    )
                ) {
                    for (key in reqErrOriginHostMap.keys) {
                        val host = reqErrOriginHostMap[key]
                        if (host == reqHostName) {//存在相同的原始域名
                            val curReplaceIndex = requestErrorUrlMap[key]
                            if (curReplaceIndex != null) {
                                requestErrorUrlMap[encodedPath] = curReplaceIndex
                                reqErrOriginHostMap[encodedPath] = reqHostName
                                break
                            }
                        }
                    }
                }
            }
            //=================================
            if (requestErrorUrlMap.containsKey(encodedPath)) {
                loadRetryHttpUrl = getErrUrlBackUpHost(reqHostName, encodedPath)
            }
        }
        return loadRetryHttpUrl
    }

    /***清理请求出错的备用域名数据*/
    fun clearErrBackUpRecord(errUrlPath: String?, isReqSuccess: Boolean) {
        // Blank paths are ignored. With isReuseLastOkBackupDomain true, a success keeps the
        // record; a failure, or a success with the flag off, removes both the index and the
        // origin, so the next failure starts again at index 0.
        try {
            if (errUrlPath.isNullOrBlank()) return
            if (isReuseLastOkBackupDomain == true && isReqSuccess) {//复用上次成功的备用域名，保留记录
            } else {
                requestErrorUrlMap.remove(errUrlPath)
                reqErrOriginHostMap.remove(errUrlPath)
            }
        } catch (e: Exception) {
            QyNetUtilsTool.getInstance().logPrintln("==========清除备用域名异常=====>${e.message}")
        }
    }

    /***合并更新通用请求头集合*/
    fun updateCommonHeaderMap(commonHeaderMap: Map<String, String>?) {
        // A null argument changes nothing, but it is still logged.
        if (commonHeaderMap != null) {
            // Entries are merged, and later keys overwrite earlier ones. init stores a copy of the
            // caller's map, so the merge writes into that copy and never into the caller's map.
            if (this.commonHeaderMap == null) this.commonHeaderMap = hashMapOf()
            for (entry in commonHeaderMap.entries) {
                (this.commonHeaderMap as MutableMap<String, String>)[entry.key] = entry.value
            }
        }
        QyNetUtilsTool.getInstance().logPrintln("==updateCommonHeaderMap====>$commonHeaderMap")
    }

    /***重置当前请求UA*/
    fun updateCommonUserAgent(commonUserAgent: String?) {
        // Replaces the UA outright, including with null; only the stored value changes here.
        this.commonUserAgent = commonUserAgent
        QyNetUtilsTool.getInstance().logPrintln("==updateCommonUserAgent====>${this.commonUserAgent}")
    }

    /***重置当前用户Token键值对*/
    fun updateQyUserToken(
        qyUserTokenVal: String?,
        qyUserTokenKey: String? = "Login-Credential"
    ) {
        // The default key applies when only the value is passed. A null value also removes the
        // cached SAAS token from SharedPreferences when the app id and product line are set, but a
        // SAAS token already in commonHeaderMap stays.
        this.qyUserTokenVal = qyUserTokenVal
        this.qyUserTokenKey = qyUserTokenKey
        if (qyUserTokenVal == null && !this.saasAppIdVal.isNullOrBlank() && !this.saasProductLineVal.isNullOrBlank()) {//用户Token清空时同时清除缓存的SaasToken
            QyNetUtilsTool.getInstance()
                .removeSharePreferenceData(
                    application,
                    "${saasAppIdVal}-${saasProductLineVal}"
                )
        }
        QyNetUtilsTool.getInstance()
            .logPrintln("==updateQyUserToken====>${this.qyUserTokenKey}==>${this.qyUserTokenVal}")
    }

    /***暴露获取当前用户Token键值对*/
    fun getQyUserTokenInfo(): ArrayList<String?> {
        // Always two elements, key then value; either may be null.
        return arrayListOf(qyUserTokenKey, qyUserTokenVal)
    }

    fun setQyNetRequesterTrackEventListener1(qyNetRequesterTrackEventListener: QyNetRequesterTrackEventListener?) {
        this.qyNetRequesterTrackEventListener = qyNetRequesterTrackEventListener
    }

    fun setQyNetBackupDomainDataToListParser(onQyNetBackupDomainDataToListParser: OnQyNetBackupDomainDataToListParser?) {
        this.onQyNetBackupDomainDataToListParser = onQyNetBackupDomainDataToListParser
    }

    /**
     * Takes effect on the next getRequestService call, because checkSetHttpsCertificate runs every
     * time.
     */
    fun setSelfHostNameVerifier(onNetSelfHostNameVerifier: OnQyNetSelfHostNameVerifier? = null) {
        this.onNetSelfHostNameVerifier = onNetSelfHostNameVerifier
    }

    /**
     * WrapSSLSocketFactory reads these fields at each socket creation, so new connections of
     * clients that already use that factory pick up the change.
     */
    fun setSelfUseSslProtocols(
        selfUseSslProtocols: Array<TlsVersion>?,
        isStopSelfSslProtocolNotSupport: Boolean? = false
    ) {
        this.selfUseSslProtocols = selfUseSslProtocols
        this.isStopSelfSslProtocolNotSupport = isStopSelfSslProtocolNotSupport
    }

    /***初始化SDK
     * isKeepAlive 是否启用Keep-Alive功能，若是请求时不考虑此功能，可以设置为False
     * compressAlgorithms 请求头Accept-Encoding中声明支持的压缩算法，默认不声明
     * */
    fun init(
        application: Application,
        isDebug: Boolean,
        readTimeoutMill: Long? = 10000,
        writeTimeoutMill: Long? = 10000,
        connectTimeoutMill: Long? = 10000,
        apiKeyForCode: String? = "status",
        apiKeyForMsg: String? = "msg",
        apiKeyForData: String? = "data",
        apiSuccessCode: Int? = CodeSuccess,
        commonLoadingMsgStr: String? = "Loading…",
        commonBaseUrl: String? = null,
        commonUserAgent: String? = null,
        commonHeaderMap: Map<String, String>? = null,
        commonInterceptorList: ArrayList<Interceptor>? = null,
        commonNetRequesterStateListener: QyNetRequesterStateListener? = null,
        reqSuccessStr: String? = null,
        reqErrorStr: String? = null,
        reqNotNetStr: String? = null,
        selfRespMediaTypeMap: HashMap<String, MediaType>? = null,
        saasAppIdKey: String? = "Saas-App-Id",
        saasAppIdVal: String? = null,
        saasProductLineKey: String? = "Saas-Product-Line",
        saasProductLineVal: String? = null,
        saasTokenResKey: String? = "set-saas-token",
        saasTokenReqKey: String? = "Saas-Token",
        isThrowNotInit: Boolean? = false,
        isKeepAlive: Boolean? = true,
        isDefaultToastErrMsg: Boolean? = true,
        compressAlgorithms: Array<CompressAlgorithm>? = null,
        onQyNetInitEventListener: OnQyNetInitEventListener? = null
    ) {
        // When isRunningProcessTask returns a non-blank value, init returns before assigning
        // anything, so application stays null and requests stay blocked. Otherwise it stores the
        // settings, merges the common headers in order (keep-alive set, Accept-Encoding, SAAS id,
        // product line, cached SAAS token) and registers an Activity tracker.
        QyNetUtilsTool.getInstance()
            .logPrintln("=======QyNetRequester==PrePrint==>Application:$application===>${this.application}===>$mInstance")
        //每次初始化前检测后续是否需要初始化
        QyNetUtilsTool.getInstance().run {
            val curRunningProcessTask = isRunningProcessTask(
                application,
                Process.myPid(),
                application.packageName
            )
            if (!curRunningProcessTask.isNullOrBlank()) {
                logPrintln(
                    "=======QyNetRequester==ApplicationContext is Null Or Not App main process execution to initialize the QySdk"
                            + ":${QyNetRequester::class.java.simpleName}, interrupt initialization process!(processInfo:${Process.myPid()}/${curRunningProcessTask})"
                )
                return@init
            }
        }
        //======================================================
        this.application = application
        this.isDebug = isDebug
        // A null timeout throws here, after application and isDebug have already been set.
        this.readTimeoutMill = readTimeoutMill!!
        this.writeTimeoutMill = writeTimeoutMill!!
        this.connectTimeoutMill = connectTimeoutMill!!
        this.apiKeyForCode = apiKeyForCode
        this.apiKeyForMsg = apiKeyForMsg
        this.apiKeyForData = apiKeyForData
        this.apiSuccessCode = apiSuccessCode
        this.commonLoadingMsgStr = commonLoadingMsgStr
        this.isDefaultToastErrMsg = isDefaultToastErrMsg
        this.commonBaseUrl = commonBaseUrl
        this.commonUserAgent = commonUserAgent
        // Assigned before the header merges below, so those merges add on top of the caller's
        // entries and override keys with the same name.
        this.commonHeaderMap = commonHeaderMap?.toMutableMap()
        this.commonInterceptorList = commonInterceptorList
        this.commonNetRequesterStateListener = commonNetRequesterStateListener
        this.selfRespMediaTypeMap = selfRespMediaTypeMap
        this.saasAppIdKey = saasAppIdKey
        this.saasAppIdVal = saasAppIdVal
        this.saasProductLineKey = saasProductLineKey
        this.saasProductLineVal = saasProductLineVal
        this.saasTokenResKey = saasTokenResKey
        this.saasTokenReqKey = saasTokenReqKey
        this.isThrowNotInit = isThrowNotInit
        // These replace companion-level strings, so they affect every request in the process.
        if (reqSuccessStr != null) ReqSuccessStr = reqSuccessStr
        if (reqErrorStr != null) ReqErrorStr = reqErrorStr
        if (reqNotNetStr != null) ReqNotNetStr = reqNotNetStr
        this.onQyNetInitEventListener = onQyNetInitEventListener

        QyNetUtilsTool.getInstance().logPrintln("init====>初始化Qy网络请求库,application:$application")

        //注册Keep-Alive头
        if (isKeepAlive == true) {
            // Keep-alive adds three fixed headers, and a caller entry with the same key is
            // overwritten by them.
            updateCommonHeaderMap(
                mapOf(
                    "Connection" to "Keep-Alive",
                    "Charset" to "UTF-8",
                    "accept" to "*/*"
                )
            )
        }

        if (!compressAlgorithms.isNullOrEmpty()) {
            // Example: [GZIP, BROTLI] sends Accept-Encoding "gzip, br".
            updateCommonHeaderMap(
                mapOf("Accept-Encoding" to compressAlgorithms.joinToString(", ") { it.value })
            )
        }

        if (!saasAppIdKey.isNullOrBlank() && !saasAppIdVal.isNullOrBlank()) {
            updateCommonHeaderMap(mapOf(saasAppIdKey to saasAppIdVal))
        }

        if (!saasProductLineKey.isNullOrBlank() && !saasProductLineVal.isNullOrBlank()) {
            updateCommonHeaderMap(mapOf(saasProductLineKey to saasProductLineVal))
        }

        //添加缓存的Token
        val finalSaasTokenValFromSpKv = if (!saasAppIdVal.isNullOrBlank()
            && !saasProductLineVal.isNullOrBlank()
        ) {
            // The token cached from earlier backup-config responses is restored as a header at
            // startup.
            QyNetUtilsTool.getInstance()
                .getSharePreferenceStr(application, "${saasAppIdVal}-${saasProductLineVal}")
        } else {
            null
        }
        if (!finalSaasTokenValFromSpKv.isNullOrBlank() && !saasTokenReqKey.isNullOrBlank()) {
            updateCommonHeaderMap(mapOf(saasTokenReqKey to finalSaasTokenValFromSpKv))
        }

        //===================
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                // Only resume updates the tracked Activity, and each init call registers one more
                // tracker.
                curActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 按配置初始化（基础链接、UA、Saas键值），完成后回调onInitCallback
     */
    fun init(
        application: Application,
        config: QyNetRequesterConfig,
        onQyNetLogCheckConverter: OnQyNetLogCheckConverter? = null,
        onInitCallback: (() -> Unit)? = null
    ) {
        // Config-based init always uses isDebug false and the default timeouts and response keys;
        // keep-alive headers are added unless keepAliveTime is 0. The converter and onInitCallback
        // run synchronously, even when the process check stopped the inner init.
        init(
            application = application,
            isDebug = false,
            commonBaseUrl = config.apiBaseUrl,
            commonUserAgent = config.apiUserAgent,
            saasAppIdKey = config.apiSaasAppIdKey,
            saasAppIdVal = config.apiSaasAppIdVal,
            saasProductLineKey = config.apiSaasProductLineKey,
            saasProductLineVal = config.apiSaasProductLineVal,
            saasTokenResKey = config.apiSaasTokenResKey,
            saasTokenReqKey = config.apiSaasTokenKey,
            isKeepAlive = 0L != config.keepAliveTime
        )
        injectDoLogCheckConverter(onQyNetLogCheckConverter)
        onInitCallback?.invoke()
    }

    /**
     * 业务层调用的请求形式（classService/execRequestProvideMethod/isLoading/onceResultCallback）
     */
    fun <T, E, F> execNetApiRequest(
        classService: Class<T>,
        execRequestProvideMethod: QyNetRequesterProvideMethod<T, E>,
        baseUrl: String? = null,
        isLoading: Boolean? = true,
        showErrorToast: Boolean? = isDefaultToastErrMsg,
        reqFlagParam: Any? = null,
        onceResultCallback: QyNetRequesterCallback<F>?,
    ) {
        // The named arguments select the full overload; no state listener is passed, so
        // commonNetRequesterStateListener is used.
        execNetApiRequest(
            retrofitService = classService,
            qyNetRequesterProvideMethod = execRequestProvideMethod,
            selfBaseUrl = baseUrl,
            isSelfLoadingShow = isLoading,
            isToastErrMsg = showErrorToast,
            reqFlagParam = reqFlagParam,
            curNetRequesterResultCallback = onceResultCallback,
        )
    }

    /**
     * Gate used by the request and backup-config entry points; only a null application fails it.
     */
    private fun checkApplicationContextIsInit(): Boolean {
        if (application == null) {
            if (isThrowNotInit == true) {
                throw IllegalArgumentException("=======QyNetRequester====getRequestRetrofit: " + "Necessary Context is not initialized! Please call init function ahead of time")
            } else {
                QyNetUtilsTool.getInstance().logPrintln("=======QyNetRequester====getRequestRetrofit: " + "Necessary Context is not initialized! Please call init function ahead of time")
                return false
            }
        }
        return true
    }


    /**
     * Receives the created service and returns the service method's result, which must be an
     * Observable of QyNetBaseResponse or a Call<ResponseBody>; null starts nothing.
     */
    fun interface QyNetRequesterProvideMethod<T, E> {
        fun onQyNetRequesterProvideMethod(retrofitService: T): E
    }

    /**
     * onSuccess runs on the main thread, and an exception from it is routed to the same request's
     * onError.
     */
    interface QyNetRequesterCallback<T> {
        @Throws(JSONException::class) fun onSuccess(data: T?, reqFlagParam: Any? = null)
    }

    /**
     * The Boolean from onFailure decides whether the default toast check runs.
     */
    interface QyNetRequesterAllCallback<T> : QyNetRequesterCallback<T> {
        fun onFailure(
            errCode: Int = CodeUnknown, errMsg: String? = null, httpCode: Int = CodeUnknown,
            reqFlagParam: Any? = null,
        ): Boolean
    }

    /**
     * onComplete is called for both outcomes: on success with CodeSuccess, ReqSuccessStr and 200,
     * where true lets onSuccess run, and on failure, where true allows the toast.
     */
    interface QyNetRequesterAllExtraCallback<T> : QyNetRequesterCallback<T> {
        fun onComplete(
            errCode: Int = CodeUnknown, errMsg: String? = null, httpCode: Int = CodeUnknown,
            originResponseBody: Response<ResponseBody>?,
            reqFlagParam: Any? = null,
        ): Boolean
    }

    /**
     * Both defaults do nothing, and onFailure returning false means no toast unless a subclass
     * overrides it.
     */
    abstract class QyNetRequesterDefCallback<T> : QyNetRequesterAllCallback<T> {
        override fun onFailure(
            errCode: Int, errMsg: String?,
            httpCode: Int, reqFlagParam: Any?
        ): Boolean {
            return false
        }

        override fun onSuccess(data: T?, reqFlagParam: Any?) {}
    }

//=========================

    companion object {
        const val KeyForContentEncoding = "Content-Encoding"
        /**
         * CodeUnknown is used when no response code exists; CodeNetWork is reported as httpCode
         * for network-like failures that are not HTTP errors.
         */
        const val CodeUnknown = -1024
        const val CodeSuccess = 0
        const val CodeNetWork = -2048

        private var mInstance: QyNetRequester? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyNetRequester {
            if (mInstance == null) {
                mInstance = QyNetRequester()
            }
            return mInstance!!
        }

        /**
         * Mutable defaults that init replaces when it is given non-null text.
         */
        var ReqSuccessStr = "Data acquisition OK!"
        var ReqErrorStr = "Data acquisition failed, please try again!"
        var ReqNotNetStr = "Network connection failed, please try again!"

        const val sdkVerCode = "20251201_181039"
    }

    /***压缩算法类别*/
    enum class CompressAlgorithm(val value: String) {
        /**
         * value is the token written into the Accept-Encoding header.
         */
        GZIP("gzip"), DEFLATE("deflate"), BROTLI("br"), ZStandard("zstd")
    }

    /**
     * Retry policy: a QyNetErrResultException with a request path moves that path's backup index
     * on and resubscribes after retryDelayMillis. Any other error, a missing path, or a used-up
     * backup list passes the error on. With two backups for the origin, retries run at index 0 and
     * 1, and the third failure clears the record and errors.
     */
    private class NetRetryWhenInterceptor(private val retryDelayMillis: Long) :
        Function<Observable<out Throwable>, Observable<*>> {
        override fun apply(observable: Observable<out Throwable>): Observable<*> {
            return observable.flatMap(Function<Throwable, ObservableSource<*>> { e: Throwable ->
                //当observable不包含在内部定义的错误，将错误传递给下游
                if (!(e is QyNetErrResultException)) {
                    return@Function Observable.error<Any>(e)
                }
                val errJavaEntity = e
                val requestUrlStr = errJavaEntity.request?.url?.encodedPath
                if (TextUtils.isEmpty(requestUrlStr)) {
                    return@Function Observable.error<Any>(e)
                }
                val requestUrlPath = errJavaEntity.request!!.url.encodedPath
                //===============================
                val netRequester = QyNetRequester.getInstance()
                //获取当前备用域名映射地址存放集合
                val requestErrorUrlMap: HashMap<String, Int> = netRequester.getRequestErrorUrlMap()
                //拿到当前请求路径对应的Index,没有则从0开始处理
                val curItemReplaceIndex: Int = if (requestErrorUrlMap.containsKey(requestUrlPath)) {
                    requestErrorUrlMap[requestUrlPath]!! + 1
                } else {
                    0
                }

                //获取当前请求路径对应的Host，没有则提前处理记录一份
                if (!netRequester.getReqErrOriginHostMap().containsKey(requestUrlPath)) {
                    val urlPort = errJavaEntity.request!!.url.port
                    netRequester.getReqErrOriginHostMap()[
                        requestUrlPath
                    ] = "${errJavaEntity.request!!.url.scheme}://${errJavaEntity.request!!.url.host}${
                        if (urlPort > 0 && 80 != urlPort && 443 != urlPort) ":${urlPort}" else ""
                    }"
                }
                //======
                if (!netRequester.canGetErrUrlBackUpHost(
                        netRequester.getReqErrOriginHostMap()[requestUrlPath],
                        curItemReplaceIndex
                    )
                ) {//已没有备用域名可以使用了，不进行重试
                    netRequester.clearErrBackUpRecord(requestUrlPath, false)
                    return@Function Observable.error<Any>(e)
                } else {
                    // Only the index moves on here; the timer's emission makes retryWhen
                    // resubscribe to the source after the delay.
                    requestErrorUrlMap[requestUrlPath] = curItemReplaceIndex
                }
                //==============================
                return@Function Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
            })
        }
    }
}
