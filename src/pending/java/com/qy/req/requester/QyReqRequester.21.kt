package com.qy.req.requester

import android.app.Application
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqDynamicParamsListener
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class QyReqRequester private constructor() {
    /**
     * Passed to preference storage when tokens are read or removed, and checked before any request
     * is sent.
     */
    var application: Application? = null
    
    //通用固定请求栏参键值对
    private var commonParamMap: Map<String, Any>? = null

    //通用saas配置（无需动态修改）
    private var commonSaasConfig: QyReqSaasConfigBean? = null

    //动态请求参数键值对监听
    private var onQyReqDynamicParamsListener: OnQyReqDynamicParamsListener? = null

    //==begin==接口对应的后台备用域名修复功能的专用属性==
    //指定的备用域名地址list
    private var requestBackUpServerAddressAry: ArrayList<String>? = null

    //域名对应备用域名key的集合
    var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null
        private set

    //新增boolean标志位，标志是否开启备用域名复用上次成功的功能
    private var isReuseLastOkBackupDomain: Boolean? = false

    //新增boolean标志位，标志是否开启当有接口切换备用域名时，复用该域名到所有的api接口
    private var isUnifiedSwitchApiBackupDomain: Boolean? = false

    //域名对应的可用备用ip
    var backUpKeyCorrespondBackUpUrlMap = HashMap<String, ArrayList<String>>()
        private set

    //请求错误的接口路径对应的错误次数集合
    private var requestErrorUrlMap = ConcurrentHashMap<String, Int>()

    //请求错误的接口路径对应的原始域名集合
    private var reqErrOriginHostMap = ConcurrentHashMap<String, String>()
    //==end==接口对应的后台备用域名修复功能的专用属性==
    
    //api网关接口key
    private var apiGateWayKey: String? = null

    //api网关接口secret
    private var apiGateWaySecret: String? = null

    //文件下载取消请求的状态map集合
    private val downloadCancelledMap = ConcurrentHashMap<String, AtomicBoolean>()

    //自定义保存的saas配置集合
    private val customSaasConfigList = CopyOnWriteArrayList<QyReqSaasConfigBean>()

    companion object {
        private var mInstance: QyReqRequester? = null

        // A single shared instance is created on the first call. The method is synchronized, so
        // calls racing on first use still create only one instance.
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            if (null == mInstance) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

    /**
     * 检查指定的url加载字符串是否备用网站域名修复，方便进行自动切换进行重试加载
     * 注意：只有当备用域名功能正常开启且未被未手动禁用时才能有效，否则直接返回原参数字符串
     * @param loadUrlStr String?
     * @return String?
     */
    fun checkLoadReplaceWebUrl(loadUrlStr: String?): String? {
        var resultUrlStr: String? = loadUrlStr
        if (null != loadUrlStr && loadUrlStr.isNotBlank()) {
            val uri = QyReqUtilsTool.getInstance().safeConvertToUri(loadUrlStr)
            val path = uri?.encodedPath
            if (null != uri && null != path && path.isNotBlank()) {
                // The origin key is scheme plus host only, so the port is dropped and two ports on
                // one host share error records.
                val curHost = uri.scheme + "://" + uri.host
                //==begin==识别复用上次修复备用接口域名原始记录==
                if (reqErrOriginHostMap.isNotEmpty() && !requestErrorUrlMap.containsKey(path)) { //已经生成帮备用域名url，但不存在该url对应错误次数记录，则进行重新赋值匹配
                    for (key in reqErrOriginHostMap.keys) {
                        if (reqErrOriginHostMap[key] == curHost) { //在原始请求错误的origin列表中找到了同一个origin，转移其记录给当前判断的url
                            val failureCount = requestErrorUrlMap[key] //拿到key对应的错误次数赋值给新的url的错误次数
                            if (null != failureCount) {
                                requestErrorUrlMap[path] = failureCount //设置新路径的错误次数覆盖原始信息
                                reqErrOriginHostMap[path] = curHost
                                break
                            }
                        }
                    }
                }
                //==end==识别复用上次修复备用接口域名原始记录==
                val errOriginHost = reqErrOriginHostMap[path]
                // A backup host is looked up only for paths with a recorded origin host. Paths
                // that never failed keep their url unchanged.
                val curBackupHost = if (null != errOriginHost && errOriginHost.isNotBlank()) getErrUrlBackUpHost(errOriginHost, path) else null
                if (null != curBackupHost && curBackupHost.isNotBlank()) {
                    val query = uri.query ?: "" //新增获取url请求携带的参数
                    var newUrl = ""
                    // encodedPath starts with "/", so a trailing slash on the backup host is cut
                    // to avoid a double slash. For example, backup "h/" with path "/p" gives
                    // "h/p".
                    val tempUrl = (if (curBackupHost.endsWith("/")) curBackupHost.substring(0, curBackupHost.length - 1) else curBackupHost) + path
                    // The old query is appended with "?", or with "&" if the backup host already
                    // carries a query. For example, "h/p" with query "q" gives "h/p?q". A fragment
                    // in the old url is not carried over.
                    newUrl = tempUrl.replace("///", "//") + (if (query.isNotBlank()) ("${if (tempUrl.contains("?")) "&" else "?"}${query}") else "")
                    if (newUrl.isNotBlank()) {
                        resultUrlStr = newUrl
                    }
                    QyReqUtilsTool.getInstance().logPrintln("=============>需要替换加载的网页域名重试链接:${resultUrlStr}")
                }
            }
            // Returns the input unchanged when it cannot be parsed, has a blank path, or has no
            // backup host.
            return resultUrlStr
        }
        // Null or blank input yields null, not the blank string.
        return null
    }

    /**
     * 清除所有缓存的saasToken值
     */
    fun clearAllCacheSaasToken() {
        if (null != commonSaasConfig) {
            // Uses the same "appId-productLine" key as getCacheSaasToken. A config with a blank
            // appId or productLine has no stored token to remove.
            if (null != commonSaasConfig!!.appIdVal && commonSaasConfig!!.appIdVal!!.isNotBlank() && null != commonSaasConfig!!.productLineVal && commonSaasConfig!!.productLineVal!!.isNotBlank()) {
                QyReqUtilsTool.getInstance().removeSharePreferenceData(
                    application, commonSaasConfig!!.appIdVal + "-" + commonSaasConfig!!.productLineVal
                )
                QyReqUtilsTool.getInstance().logPrintln("==clearAllCacheSaasToken====>clear common saasToken:${commonSaasConfig!!.appIdVal}-${commonSaasConfig!!.productLineVal}")
            }
        }
        // Custom configs are cleared the same way as the common one. Two configs with the same
        // pair share one stored token.
        customSaasConfigList.forEach {
            if (null != it.appIdVal && it.appIdVal!!.isNotBlank() && null != it.productLineVal && it.productLineVal!!.isNotBlank()) {
                QyReqUtilsTool.getInstance().removeSharePreferenceData(
                    application, it.appIdVal + "-" + it.productLineVal
                )
                QyReqUtilsTool.getInstance().logPrintln("==clearAllCacheSaasToken====>clear custom saasToken:${it.appIdVal}-${it.productLineVal}")
            }
        }
    }

    /**
     * 实现对应域名错误记录功能
     * @param errUrlPath String?
     */
    private fun recordErrBackUp(errUrlPath: String?) {
        try {
            // Errors are counted only while both backup maps are configured. Otherwise nothing is
            // recorded and urls are never rewritten.
            if (null != errUrlPath && errUrlPath.isNotBlank() && null != domainCorrespondBackUpKeyMap && domainCorrespondBackUpKeyMap!!.isNotEmpty() && backUpKeyCorrespondBackUpUrlMap.isNotEmpty()) {
                // A missing or zero count becomes 1, and any count of 1 or more is increased by
                // one. For example, 0 becomes 1 and 3 becomes 4.
                var errFailCount = requestErrorUrlMap[errUrlPath] ?: 0
                val failCounter = 1
                if (errFailCount >= failCounter) {
                    errFailCount++
                    requestErrorUrlMap[errUrlPath] = errFailCount
                } else {
                    requestErrorUrlMap[errUrlPath] = 1
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========recordErrBackUp====>${e.message}")
        }
    }

    /**
     * 清除不符合条件的错误记录
     * @param errUrlPath String?
     * @param isReqSuccess Boolean
     */
    fun clearErrBackUpRecord(errUrlPath: String?, isReqSuccess: Boolean) {
        try {
            // The record is dropped on failure, or on success unless reuse of the last working
            // backup is on. With reuse on, a successful path keeps its record so later loads stay
            // on the backup. A null reuse flag counts as off.
            if (null != errUrlPath && errUrlPath.isNotBlank() && (!isReqSuccess || true != isReuseLastOkBackupDomain)) {
                requestErrorUrlMap.remove(errUrlPath)
                reqErrOriginHostMap.remove(errUrlPath)
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========清除备用域名异常=====>${e.message}")
        }
    }

    /**
     * 关闭备用域名功能，取消所有备用功能的对应设置
     */
    fun disableBackupDomainAbility() {
        // Turning the ability off clears the configuration and all error records, but leaves the
        // reuse and unified-switch flags as they were.
        try {
            requestBackUpServerAddressAry = null
            domainCorrespondBackUpKeyMap = null
            backUpKeyCorrespondBackUpUrlMap.clear()
            requestErrorUrlMap.clear()
            reqErrOriginHostMap.clear()
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("====disableBackupDomainAbility====禁用域名备份能力异常==>${e.message}")
        }
    }

    /**
     * 覆盖重置备用域名数据，并开始重新按照备份函数尝试连接
     * @param requestBackUpServerAddressAry ArrayList<String>?
     * @param domainCorrespondBackUpKeyMap HashMap<String, String>?
     * @param isReuseLastOkBackupDomain Boolean?
     * @param isUnifiedSwitchApiBackupDomain Boolean?
     * @param selfUserAgent String?
     * @param selfHeaderMap Map<String, String>? 自定义http的params参数集合
     * @param isUseCacheJson Boolean? 是否使用上次请求获取的备用域名Json缓存？
     * @param callback Function0<Unit>?
     */
    fun enableBackupDomainAbility(
        requestBackUpServerAddressAry: ArrayList<String>?,
        requestBackUpUrlAddress: String?,
        domainCorrespondBackUpKeyMap: HashMap<String, String>?,
        isReuseLastOkBackupDomain: Boolean?,
        isUnifiedSwitchApiBackupDomain: Boolean?,
        selfUserAgent: String?,
        selfHeaderMap: Map<String, String>?,
        isUseCacheJson: Boolean?,
        onceResultCallback: ((backupDomainCorrespondBackUpSrcHostCastMapJson: String?, backupDomainCorrespondBackUrlCastMapJson: Int?) -> Unit)?,
        callback: (() -> Unit)?
    ) {
        // The new configuration is stored before the core init runs, so that init and any callback
        // it fires see these values.
        this.requestBackUpServerAddressAry = requestBackUpServerAddressAry
        this.domainCorrespondBackUpKeyMap = domainCorrespondBackUpKeyMap
        this.isReuseLastOkBackupDomain = isReuseLastOkBackupDomain
        this.isUnifiedSwitchApiBackupDomain = isUnifiedSwitchApiBackupDomain
        QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====启用设置备用域名数据==>isReuseLastOkBackupDomain:${this.isReuseLastOkBackupDomain}" + "==>isUnifiedSwitchApiBackupDomain:${isUnifiedSwitchApiBackupDomain}")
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

    /**
     * 统一的执行接口请求
     * @param urlStr String 请求的url
     * @param reqNetType ReqNetType 请求类型类型
     * @param curParamMap Map<String, Any>? 请求的自定义的参数键值对
     * @param selfHeaderMap Map<String, String>? 自定义请求携带的头部参数
     * @param selfSaasConfig QyReqSaasConfigBean? 自定义的saas配置
     * @param downloadResumePath String? 下载文件暂存本地路径（断点续传使用，不传入时不支持）
     * @param uploadFileName String? 上传文件key名称
     * @param uploadFileByteAry ByteArray? 上传文件byte数组
     * @param uploadFileKey String? 上传使用的文件key值
     * @param uploadFileContentType String? 上传文件类型（image/jpeg;video/avi;audio/aac;application/octet-stream;文件根据情况设置，使用时不需要设置编码）
     * @param httpProxyIp String? Http代理的ip
     * @param httpProxyPort Int? Http代理的端口
     * @param reqFlagParam Any? 请求需要携带的标识，方便请求回调的时候自由识别
     * @param loadingMsgStr String? 请求加载需要显示的文本提示内容
     * @param isSelfLoadingShow Boolean? 是否需要手动自主控制请求时的调取的加载框显示隐藏方法？
     * @param isToastErrMsg Boolean? 请求错误时，是否直接toast显示的错误提示文本 （注意：需要结合子工程中notMatchCodeActionCallback进行处理 ；如果传入非空布尔值，则使用本地设置的覆盖全局配置）
     * @param curReqRequesterResultCallback QyReqRequesterCallback? 网络请求回调
     */
    fun execReqApiRequest(
        urlStr: String,
        reqNetType: ReqNetType,
        curParamMap: Map<String, Any>?,
        selfHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        downloadResumePath: String?,
        uploadFileName: String?,
        uploadFileByteAry: ByteArray?,
        uploadFileKey: String?,
        uploadFileContentType: String?,
        httpProxyIp: String?,
        httpProxyPort: Int?,
        reqFlagParam: Any?,
        loadingMsgStr: String?,
        isSelfLoadingShow: Boolean?,
        isToastErrMsg: Boolean?,
        selfReqRequesterStateListener: QyReqRequesterStateListener?,
        curReqRequesterResultCallback: QyReqRequesterCallback?
    ) {
        // Without an initialised application context the request is dropped, and no callback or
        // failure report is made.
        if (!checkApplicationContextIsInit()) {
            return
        }
        // The caller's map is copied, never changed. It stays null when no source gives any
        // parameter.
        var realParamMap: MutableMap<String, Any>? = null
        if (null != curParamMap && curParamMap.isNotEmpty()) {
            realParamMap = HashMap<String, Any>()
            realParamMap.putAll(curParamMap)
        }
        //查看是否动态需要添加的param参数值
        val onDynamicParamMap = onQyReqDynamicParamsListener?.onLoadDynamicParams(urlStr, reqNetType)
        // Dynamic parameters are added after the caller's, so a dynamic value replaces a caller
        // value with the same key.
        if (null != onDynamicParamMap && onDynamicParamMap.isNotEmpty()) { //开始追加动态添加map
            if (null == realParamMap) {
                realParamMap = HashMap<String, Any>()
            }
            realParamMap.putAll(onDynamicParamMap)
        }
        // Common parameters are added last, so they win over both dynamic and caller values with
        // the same key.
        if (null != commonParamMap && commonParamMap!!.isNotEmpty()) { //开始追加通用参数map
            if (null == realParamMap) {
                realParamMap = HashMap<String, Any>()
            }
            realParamMap.putAll(commonParamMap!!)
        }
        if (isGateWayApiReqType(reqNetType)) { //对网关请求model进行密钥相关参数的判定
            // Gateway requests need both key and secret. A blank one is reported as failure code
            // 777 and the request is not sent.
            if (apiGateWayKey.isNullOrBlank() || apiGateWaySecret.isNullOrBlank()) { //请求的网关参数K/S不能为空
                requestFailureCallback(
                    application,
                    QyReqUtilsTool.getInstance().safeConvertToURL(urlStr),
                    reqFlagParam,
                    isToastErrMsg,
                    curReqRequesterResultCallback,
                    "No Parameters",
                    777,
                    "网关请求key或secret参数为空",
                    false,
                    isSelfLoadingShow,
                    selfHeaderMap,
                    selfSaasConfig,
                    null,
                    selfReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        // The retry passes the already merged map, and dynamic and common
                        // parameters are merged over it again, with the same precedence.
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            execReqApiRequest(
                                retryUrlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, downloadResumePath,
                                uploadFileName, uploadFileByteAry, uploadFileKey, uploadFileContentType,
                                httpProxyIp, httpProxyPort, reqFlagParam, loadingMsgStr, isSelfLoadingShow,
                                isToastErrMsg, selfReqRequesterStateListener, curReqRequesterResultCallback
                            )
                        }
                    }
                )
                return
            }
        }
        //开始执行对应的请求方式
        when (reqNetType) {
            ReqNetType.GetByNormal,
            ReqNetType.GetByGateWay -> {
                execGetApiRequest(
                    urlStr,
                    reqNetType,
                    realParamMap,
                    selfHeaderMap,
                    selfSaasConfig,
                    httpProxyIp,
                    httpProxyPort,
                    reqFlagParam,
                    loadingMsgStr,
                    isSelfLoadingShow,
                    isToastErrMsg,
                    selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.PostByNormal,
            ReqNetType.PostByRaw,
            ReqNetType.PostByForm,
            ReqNetType.PostByGateWay -> {
                execPostApiRequest(
                    urlStr,
                    reqNetType,
                    realParamMap,
                    selfHeaderMap,
                    selfSaasConfig,
                    httpProxyIp,
                    httpProxyPort,
                    reqFlagParam,
                    loadingMsgStr,
                    isSelfLoadingShow,
                    isToastErrMsg,
                    selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.PatchByNormal,
            ReqNetType.PatchByForm,
            ReqNetType.PatchByGateWay -> {
                execPatchApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.PutByNormal,
            ReqNetType.PutByForm,
            ReqNetType.PutByGateWay -> {
                execPutApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.DeleteByNormal,
            ReqNetType.DeleteByGateWay -> {
                execDeleteApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            // Download takes no request type and is the only branch given the resume path. The
            // upload file fields go only to the upload branch.
            ReqNetType.Download -> {
                execDownloadApiRequest(
                    urlStr, realParamMap, selfHeaderMap, selfSaasConfig, downloadResumePath, httpProxyIp,
                    httpProxyPort, reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg,
                    selfReqRequesterStateListener, curReqRequesterResultCallback
                )
            }

            ReqNetType.UploadByPost,
            ReqNetType.UploadByPut -> {
                execUploadApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, uploadFileName, uploadFileByteAry,
                    uploadFileKey, uploadFileContentType, selfReqRequesterStateListener, curReqRequesterResultCallback
                )
            }
        }
    }

    /**
     * 执行文件下载取消请求
     * @param cancelUrlStr String? 需要取消的请求url
     */
    fun execReqDownloadCancel(cancelUrlStr: String?): Boolean {
        QyReqUtilsTool.getInstance().logPrintln("====execReqDownloadCancel====>开始取消下载请求==>cancelUrlStr:${cancelUrlStr}")
        // Only a download that is still running can be cancelled. Cancelling only sets its flag in
        // downloadCancelledMap.
        val canCancel = isReqDownloadRunning(cancelUrlStr)
        QyReqUtilsTool.getInstance().logPrintln("====execReqDownloadCancel====>执行取消下载请求==>(${canCancel})cancelUrlStr:${cancelUrlStr}")
        if (canCancel) { // 业务逻辑：判断视作取消下载
            downloadCancelledMap[cancelUrlStr]?.set(true)
            return true
        } else { //因为请求未运行，故返回false
            return false
        }
    }

    /**
     * 根据设置好的appId和productLine从本地缓存中获取对应的token值
     * @param saasAppIdVal String? 需要指定的appId
     * @param saasProductLineVal String? 需要指定的productLine参数
     * @return String? 获取到的本地token值，如果不存在则返回空
     */
    fun getCacheSaasToken(saasAppIdVal: String?, saasProductLineVal: String?): String? {
        // The token is stored under the key "appId-productLine", the same key that
        // clearAllCacheSaasToken removes. If either part is blank, storage is not read at all and
        // null is returned.
        return if (null != saasAppIdVal && saasAppIdVal.isNotBlank() && null != saasProductLineVal && saasProductLineVal.isNotBlank()) {
            QyReqUtilsTool.getInstance().getSharePreferenceStr(
                application,
                "${saasAppIdVal}-${saasProductLineVal}"
            )
        } else {
            null
        }
    }

    /**
     * Used to re-run a failed request against another url, with the original arguments kept.
     */
    interface OnExecRetryLoadListener {
        /**
         * 回调执行重试
         * @param retryUrlStr String 需要重试访问的url字符串
         */
        fun onExecRetryLoad(retryUrlStr: String)
    }

    /**
     * 网络请求的类型枚举标识
     */
    enum class ReqNetType {
        /**
         * get请求（普通）
         */
        GetByNormal,

        /**
         * get请求（api网关）
         */
        GetByGateWay,

        /**
         * post请求（普通）
         */
        PostByNormal,

        /**
         * post请求（raw）
         * */
        PostByRaw,

        /**
         * post请求（form）
         */
        PostByForm,

        /**
         * post请求（api网关）
         */
        PostByGateWay,

        /**
         * patch请求（普通）
         */
        PatchByNormal,

        /**
         * patch请求（form）
         * */
        PatchByForm,

        /**
         * patch请求（api网关）
         */
        PatchByGateWay,

        /**
         * put请求（普通）
         */
        PutByNormal,

        /**
         * put请求（form）
         */
        PutByForm,

        /**
         * put请求（api网关）
         */
        PutByGateWay,

        /**
         * delete请求（普通）
         */
        DeleteByNormal,

        /**
         * delete请求（api网关）
         */
        DeleteByGateWay,

        /**
         * 下载文件请求
         */
        Download,

        /**
         * Post上传文件请求
         */
        UploadByPost,

        /**
         * Put上传文件请求
         */
        UploadByPut
    }
}
