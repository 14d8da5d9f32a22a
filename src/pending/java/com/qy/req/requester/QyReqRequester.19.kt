package com.qy.req.requester

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * 单例(网络请求器)
 */
class QyReqRequester private constructor() {

    companion object {
        private var mInstance: QyReqRequester? = null

        /**
         * Creation is lazy and guarded by the companion's lock, so concurrent first calls share
         * one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

    private var application: Application? = null

    private var curActivity: Activity? = null

    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null

    private var commonLoadingMsgStr: String? = null

    private var isLocalFlowControlCheck: Boolean? = null//是否做本地流控限制判断

    private var requestBackUpServerAddressAry: ArrayList<String>? = null//备用域名数据请求服务器地址(设置几组基础备用的域名)

    private var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null//接口域名对应的备用域名数据映射字典

    private var onQyReqBackupDomainDataToListParser: OnQyReqBackupDomainDataToListParser? = null//备用域名数据解析器


    enum class ReqNetType {
        GetByNormal,//普通Get请求
        GetByGateWay,//网关的Get请求
        PostByNormal,//普通Post请求 (非json格式)
        PostByRaw,//普通Post请求 (Json格式)
        PostByForm,//普通Post请求 (MultiPart传参)
        PostByGateWay,//网关的Post请求 (非json格式)
        PatchByNormal,//普通Patch请求 (非json格式)
        PatchByForm,//Patch请求 (MultiPart传参)
        PatchByGateWay,//网关的Patch请求 (非json格式)
        PutByNormal,//普通Put请求 (非json格式)
        PutByForm,//Put请求 (MultiPart传参)
        PutByGateWay,//网关的Put请求 (非json格式)
        DeleteByNormal,//普通删除请求
        DeleteByGateWay,//网关的删除请求
        Download,//下载文件请求
        UploadByPost,//Post方式上传文件
        UploadByPut,//Put方式上传文件
    }

    enum class CompressAlgorithm(val value: String) {
        GZIP("gzip"),
        DEFLATE("deflate"),
        BROTLI("br")
    }

    /**
     * Each key is a URL path and each value is the unblock time in epoch milliseconds.
     */
    private val flowControlTimerMap: HashMap<String, Long> = HashMap()//流控计时器 （格式: key:请求地址的path、value:解封时间（毫秒））

    /**
     * Entries accumulate across parses. Nothing in this class clears the map.
     */
    private var backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>> = HashMap()//备份域名对应备用链接映射(key:备用域名数据中的key, value:备用域名集合)

    /**
     * 请求Get方法 备用域名方案核心代码(不做其它功能,只忠于做域名替换用的备用域名下载使用)
     * @param requestBackUpUrlAddress String? 备用域名数据请求地址
     * @param selfUserAgent String? 自定义User-Agent(可选参数)
     * @param selfHeaderMap Map<String, String>? 自定义请求头(可选参数)
     * @param isUseCacheJson Boolean? 全部请求结束后是否解析缓存的备用域名数据JSON
     * @param buildInDomainIndex Int? 请求域名下标(默认0)
     * @param onceResultCallback Function2<String?, Int?, Unit>?  单次请求结果回调方法（返回result、当前请求的域名下标）
     * @param finalCallback Function0<Unit>? 最终结果回调方法（所有域名请求结束后回调）
     */
    private fun initForBackupDomainDataCore(
        requestBackUpUrlAddress: String?,
        selfUserAgent: String? = null,
        selfHeaderMap: Map<String, String>? = null,
        isUseCacheJson: Boolean? = true,
        buildInDomainIndex: Int? = 0,
        onceResultCallback: ((String?, Int?) -> Unit)? = null,
        finalCallback: (() -> Unit)? = null
    ) {
        // When the context is not set up, this returns silently and neither callback ever fires.
        if (false == checkApplicationContextIsInit()) {
            return
        }
        //检查备用域名集合有没有填写
        if (requestBackUpServerAddressAry.isNullOrEmpty() || requestBackUpUrlAddress.isNullOrEmpty() || domainCorrespondBackUpKeyMap.isNullOrEmpty()) {
            // This is thrown before any request starts if any of the three settings is null or
            // empty.
            throw IllegalArgumentException(
                "=======QyReqRequester====initForBackupDomainData: To use domain name backup, please set up requestBackUpServerAddressAry、" +
                        "requestBackUpUrlAddress or domainCorrespondBackUpKeyMap first!"
            )
        } else {
            // The callbacks capture this holder, so the index they advance belongs to this call
            // only.
            val selfBean = object {
                var curDomainIndex: Int = 0//当前请求域名下标
            }
            // A null index becomes -1 and is then clamped to 0, as is any negative value.
            selfBean.curDomainIndex = buildInDomainIndex ?: -1//默认0开始请求
            if (selfBean.curDomainIndex < 0) {
                selfBean.curDomainIndex = 0
            }
            //
            if (selfBean.curDomainIndex >= (requestBackUpServerAddressAry?.size ?: 0)) {//循环到最后停止请求
                // This is where the recursion ends. With three server entries, indices 0, 1 and 2
                // are requested and index 3 lands here. The cached JSON is parsed only when
                // isUseCacheJson is true; otherwise null is passed in.
                QyReqUtilsTool.getInstance()
                    .logPrintln("====initForBackupDomainData====循环到最后===>curDomainIndex:${selfBean.curDomainIndex}====>Size:${requestBackUpServerAddressAry?.size}")
                parseBackupDomainDataToList(
                    if (true == isUseCacheJson) {
                        QyReqUtilsTool.getInstance().getSharePreferenceStr(application, "KeyBackupDomainConfigJson")
                    } else {
                        null
                    }
                )
                // The final callback is posted to the UI thread only while the activity is still
                // alive. Otherwise it runs on whatever thread delivered the last result.
                if (null != curActivity && false == curActivity?.isFinishing && false == curActivity?.isDestroyed) {
                    curActivity?.runOnUiThread {
                        finalCallback?.invoke()
                    }
                } else {
                    finalCallback?.invoke()
                }
            } else {//循环链接进行请求
                // The server entry and the path are joined with no separator added, so the slash
                // between them must come from one of the two strings.
                val url = "${requestBackUpServerAddressAry?.get(selfBean.curDomainIndex)}${requestBackUpUrlAddress}"
                doGet(
                    curActivity, url, ReqNetType.GetByNormal, backupDomainDataCoreCallback = object : BackupDomainDataCoreCallback {
                        override fun onQyReqStart(
                            loadingMsgStr: String?, isSelfLoadingShow: Boolean?, reqFlagParam: Any?, curReqRequesterStateListener: QyReqRequesterStateListener?,
                            urlString: String?
                        ) {
                            QyReqUtilsTool.getInstance().logPrintln("=====QyReqRequester====initForBackupDomainData===onQyReqStart===>curDomainIndex:${selfBean.curDomainIndex}====>url:$url")
                        }

                        override fun onQyReqFinish(
                            isSelfLoadingShow: Boolean?, reqFlagParam: Any?, curReqRequesterStateListener: QyReqRequesterStateListener?, urlString: String?
                        ) {
                            QyReqUtilsTool.getInstance().logPrintln("=====QyReqRequester====initForBackupDomainData===onQyReqFinish===>curDomainIndex:${selfBean.curDomainIndex}====>url:$url")
                        }

                        override fun onQyReqSuccess(
                            jsonObj: JSONObject?, headers: Map<String, List<String>>, fullResponseJsonString: String, curRandomRequestIndexParam: Int?, curUrl: String?
                        ) {
                            // A success does not stop the chain. Every server entry is requested
                            // in turn, and each success is reported with the index that doGet
                            // passed back.
                            onceResultCallback?.invoke(fullResponseJsonString, curRandomRequestIndexParam)//回调告诉调用方哪个域名下标请求成功
                            //还继续请求其它链接
                            selfBean.curDomainIndex++
                            //进行下一次请求
                            initForBackupDomainDataCore(
                                requestBackUpUrlAddress = requestBackUpUrlAddress,
                                selfUserAgent = selfUserAgent,
                                selfHeaderMap = selfHeaderMap,
                                isUseCacheJson = isUseCacheJson,
                                buildInDomainIndex = selfBean.curDomainIndex,
                                onceResultCallback = onceResultCallback,
                                finalCallback = finalCallback
                            )
                        }

                        // An error moves on to the next server, just as a success does, so one bad
                        // host never ends the run early.
                        override fun onQyReqError(
                            isSelfShowNetError: Boolean?,
                            errorResultText: String,
                            errorResultCode: Int,
                            errorInstance: Exception?,
                            curApiReqInstance: Any?,
                            curReqRequesterStateListener: QyReqRequesterStateListener?,
                            headerMap: HashMap<String, String>?,
                            invokeRequestUrl: String?,
                            curUrl: String?
                        ) {
                            QyReqUtilsTool.getInstance()
                                .logPrintln("=====QyReqRequester====initForBackupDomainData===onQyReqError===$errorResultText=====>curDomainIndex:${selfBean.curDomainIndex}")
                            //还继续请求其它链接
                            selfBean.curDomainIndex++
                            //进行下一次请求
                            initForBackupDomainDataCore(
                                requestBackUpUrlAddress = requestBackUpUrlAddress,
                                selfUserAgent = selfUserAgent,
                                selfHeaderMap = selfHeaderMap,
                                isUseCacheJson = isUseCacheJson,
                                buildInDomainIndex = selfBean.curDomainIndex,
                                onceResultCallback = onceResultCallback,
                                finalCallback = finalCallback
                            )
                        }

                        // A failure also moves on to the next server. Success, error and failure
                        // all end with the same recursive call.
                        override fun onQyReqFailure(
                            errorResultText: String?,
                            curApiReqInstance: Any?,
                            curReqRequesterStateListener: QyReqRequesterStateListener?,
                            errorInstance: Exception?,
                            headerMap: HashMap<String, String>?,
                            invokeRequestUrl: String?,
                            curUrl: String?
                        ) {
                            QyReqUtilsTool.getInstance().logPrintln("=====QyReqRequester====initForBackupDomainData===onQyReqFailure===$errorResultText=====>curDomainIndex:${selfBean.curDomainIndex}")
                            //还继续请求其它链接
                            selfBean.curDomainIndex++
                            //进行下一次请求
                            initForBackupDomainDataCore(
                                requestBackUpUrlAddress = requestBackUpUrlAddress,
                                selfUserAgent = selfUserAgent,
                                selfHeaderMap = selfHeaderMap,
                                isUseCacheJson = isUseCacheJson,
                                buildInDomainIndex = selfBean.curDomainIndex,
                                onceResultCallback = onceResultCallback,
                                finalCallback = finalCallback
                            )
                        }

                        override fun onQyReqOther(
                            successJsonStr: String,
                            curApiReqInstance: Any?,
                            curReqRequesterStateListener: QyReqRequesterStateListener?,
                            headerMap: HashMap<String, String>?,
                            invokeRequestUrl: String?,
                            curUrl: String?
                        ) {
                            QyReqUtilsTool.getInstance().logPrintln("=====QyReqRequester====initForBackupDomainData===onQyReqOther===$url=====>curDomainIndex:${selfBean.curDomainIndex}")
                        }
                    }
                )
            }
        }
    }

    /**
     * 是否为网关类型的请求
     */
    private fun isGateWayApiReqType(reqGetType: ReqNetType): Boolean {
        // Gateway handling depends on the enum constant's name. Renaming a constant to drop
        // "GateWay" (matched case-insensitively) changes how it is classified.
        return reqGetType.name.contains("GateWay", true)
    }

    /**
     * 请求地址的path是否处于本地流控中(流控中则通知流控监听器)
     */
    private fun isUrlPathFlowControlled(urlString: String?): Boolean {
        // A null flag counts as off, so flow control applies only when it is exactly true.
        if (true != isLocalFlowControlCheck) {
            return false
        }
        // A URL that cannot be parsed, or one without a path, is never treated as blocked.
        QyReqUtilsTool.getInstance().safeConvertToURL(urlString)?.let { url ->
            url.path?.let { path ->
                flowControlTimerMap[path]?.run {
                    // Expired entries are not removed by a timer. They are dropped here, the next
                    // time the same path is checked.
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis < this) {
                        // Integer division truncates the remaining time. With an unblock time of
                        // 10500 ms and a current time of 7000 ms, the remaining time is 3 seconds,
                        // not 3.5.
                        val remainSeconds = (this - currentTimeMillis) / 1000
                        QyReqUtilsTool.getInstance()
                            .logPrintln("==isUrlPathFlowControlled===>请求流控中,请等待${remainSeconds}秒后再试,url:$urlString,解封时间戳:$this,当前时间戳:$currentTimeMillis")
                        // The listener is notified only when an activity is set. The request is
                        // still reported as blocked either way.
                        curActivity?.runOnUiThread {
                            onQyReqFlowControlListener?.onRequestFlowControlIng(url, remainSeconds.toInt())
                        }
                        return true
                    }
                    //已过解封时间,移除流控记录
                    removeQyReqFlowControlTimerData(path)
                }
            }
        }
        return false
    }

    /**
     * 请求结束(主线程回调结束监听并关闭加载框)
     */
    private fun onRequestFinishFunction(
        isSelfLoadingShow: Boolean? = true,
        urlString: String?,
        reqFlagParam: Any? = null,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null
    ) {
        // This posts to the main looper, so the finish listener and the dialog dismissal run on
        // the main thread whichever thread calls it.
        Handler(Looper.getMainLooper()).post {
            curReqRequesterStateListener?.onQyReqRequesterRequestFinish(urlString, reqFlagParam)
            if (true == isSelfLoadingShow) {
                QyReqUtilsTool.getInstance().dismissLoadingDialog()
            }
        }
    }

    /**
     * 请求开始(回调开始监听,未自定义加载框时显示默认加载框)
     */
    private fun onRequestStartFunction(
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        urlString: String?,
        reqFlagParam: Any? = null,
        curReqRequesterStateListener: QyReqRequesterStateListener?
    ) {
        // Unlike the finish path, this does not switch threads. The listener and the dialog run on
        // the caller's thread.
        curReqRequesterStateListener?.onQyReqRequesterRequestStart(urlString, reqFlagParam)
        // The custom-loading hook is consulted only when isSelfLoadingShow is true. The default
        // dialog appears unless the hook returns true, and a null listener counts as not returning
        // true.
        if (true == isSelfLoadingShow && true != curReqRequesterStateListener?.onQyReqRequesterCustomLoading(loadingMsgStr, urlString, reqFlagParam)) {
            QyReqUtilsTool.getInstance().showLoadingDialog(curActivity, loadingMsgStr)
        }
    }

    /**
     * 解析备用域名数据至本地集合
     * @param jsonStr Json字符串处理
     */
    private fun parseBackupDomainDataToList(
        jsonStr: String?
    ) {
        // Any exception is logged and swallowed. Changes already made to the map stay in place.
        try {
            // A custom parser replaces the built-in parsing entirely. It receives the live map and
            // is expected to fill it.
            onQyReqBackupDomainDataToListParser?.let {//如果外界有自己定义解析规则,则直接使用即可
                it.onExecBackupDomainDataToList(jsonStr, backUpKeyCorrespondBackUpUrlMap)
            } ?: kotlin.run {
                val obj = QyReqUtilsTool.getInstance().fromJsonToObj(jsonStr)
                obj?.run {
                    this.keys().forEach { key ->
                        if (false == key.isNullOrEmpty()) {
                            val data = this.optJSONObject(key)
                            data?.run {
                                if (this.has("domains")) {
                                    val domainsArray = this.getJSONArray("domains")
                                    domainsArray?.run {
                                        if (length() > 0) {
                                            // Parsing merges into the existing list instead of
                                            // replacing it. New entries are appended without
                                            // duplicates, and a key with an empty array leaves its
                                            // old list untouched.
                                            val domainsBackUpList: ArrayList<String> = backUpKeyCorrespondBackUpUrlMap[key] ?: ArrayList()
                                            for (index in 0 until length()) {
                                                // A non-string element in "domains" makes this cast
                                                // throw. The catch below logs it, and the keys not
                                                // yet visited are skipped.
                                                val curItem: String? = get(index) as String?
                                                if (null != curItem && false == domainsBackUpList.contains(curItem)) {
                                                    domainsBackUpList.add(curItem)
                                                }
                                            }
                                            backUpKeyCorrespondBackUpUrlMap[key] = domainsBackUpList//更新对应链接(顶替原来的)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only whether JSON was present is logged, never its content.
            QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====解析备用域名数据使用==>jsonStr:${if (null != jsonStr) true else false}==>==>backUpKeyCorrespondBackUpUrlMap:${backUpKeyCorrespondBackUpUrlMap.size}")
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====解析备用域名数据异常==>${e.message}")
        }
    }

}
