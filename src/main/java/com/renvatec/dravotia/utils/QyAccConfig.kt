/*
 * Holds every setting of the acceleration SDK as public mutable fields, and only the nested
 * Builder can create an instance. Each Builder owns one config object. Its setters write straight
 * into that object and return the Builder for chaining, and build() fills one fallback address
 * before handing the same object back. Fields without a Builder setter keep the defaults written
 * here unless the caller assigns them on the built object.
 */
package com.renvatec.dravotia.utils

/**
 * 加速SDK全局初始化配置: 接入方经 Builder 构建后交给 QyAccelerator.init
 */
class QyAccConfig private constructor() {

    /** 接口环境: DebugProImg 时请求头加 X-Ca-Stage: PRE */
    enum class ServerAddressEnv { Release, Debug, DebugProImg }

    // 应用信息
    var appId: String? = null
    var appCode: Int = -1
    var appType: String? = null
    var appVersion: String? = null
    var appOsType: String? = null
    var isDebug: Boolean = false
    var useDeviceId: String? = null

    // 客户端类型与产品线(2: 虚拟空间加速, 3: 纯IP加速)
    var clientType: Int? = null
    var clientType2: Int? = null
    var clientType3: Int? = null
    var sdkChannelName: String? = null
    var sdkChannel2Name: String? = null
    var sdkChannel3Name: String? = null
    var sdkChannelVersion: String? = null

    // 服务器地址
    var serverAddressEnv: ServerAddressEnv = ServerAddressEnv.Release
    /**
     * Set through the Builder. serverAddressExtra0 has no setter of its own and is filled from
     * serverAddressReport in build().
     */
    var serverAddressBase: String? = null
    var serverAddressLine: String? = null
    var serverAddressReport: String? = null
    var serverAddressTime: String? = null
    var serverAddressExtra0: String? = null
    var isSetCustomUrlAddress: Boolean = false
    /**
     * These two defaults are paths starting with '/', not full URLs. logUploadApiUrl between them
     * has no default.
     */
    var multiLinkHopNodeApiUrl: String? = "/api/accelerate_bff/v1/acct_object/multi_link_hop_node"
    var logUploadApiUrl: String? = null
    var soLibraryRealtimeReportUrl: String? = "/api/data_report/v1/client/realtime_report"

    // 联网请求
    var isInitReqSdk: Boolean = true
    var apiUserAgent: String? = null
    var apiUaProLine: String? = null
    var apiGateWayKey: String? = null
    var apiGateWaySecret: String? = null
    var initHttpHeaderMap: Map<String, String>? = null
    var saasAppIdKey: String? = null
    var saasAppIdVal: String? = null
    var saasProductLineKey: String? = null
    var saasProductLineVal: String? = null
    var saasTokenReqKey: String? = null
    var saasTokenResKey: String? = null

    // 加解密
    var commonAesDesKey: String? = null
    var aesDecryptPwd: String? = null
    var aesDecryptIvS: String? = null

    // 加速功能开关
    var isNeedSplitFlow: Boolean = true
    var isNeedCn2: Boolean = false
    /**
     * A nullable Boolean, so null is a third state apart from true and false. No Builder setter
     * assigns it.
     */
    var isForceDualChannel: Boolean? = null
    var isSpeedCn2: Boolean = false
    var isFiveTuple: Boolean = false
    var isFiveTupleForMultiHop: Boolean = false
    var isNeedTls: Boolean = false
    var isUseExclusiveNode: Boolean = false
    var enableSpeedCounter: Boolean = false
    /**
     * Left null, these stay distinct from every number, 0 included.
     */
    var accDefaultPort: Int? = null
    var accMultiZonePort: Int? = null
    var soLibraryLogLevel: Int? = null
    var soLibSpeedRateLimit: Int? = null
    var sessionUploadSize: Int = 0

    // 事件回调延时(毫秒)
    var accOkEventDelayCallTime: Long = 0L
    var accFinalEventDelayCallTime: Long = 0L
    var stopReportEventDelayTime: Long = 0L

    // 统计上报与日志
    var isSubmitAttempt: Boolean = true
    var isSubmitQuality: Boolean = true
    var isSubmitVpnLog: Boolean = true
    var isLogCanUpload: Boolean = false
    var isLogEncrypt: Boolean = false
    var logFolder: String? = "QyAccLog"
    var logFileName: String? = "QyAccLog"

    // 通知栏
    var notifyChannelName: String? = null
    var notifyGlobalTxtTitle: String? = null
    /**
     * Defaults to -1 rather than null. setNotifyGlobalSmallLogo can still store null, because the
     * field is Int?.
     */
    var notifyGlobalSmallLogo: Int? = -1
    var notifyGlobalLargeLogo: Int? = -1
    var notifyGlobalClickParam: String? = null

    /**
     * Prints only a subset of the fields. The gateway key and secret, the AES values and the SaaS
     * keys are not part of the string.
     */
    override fun toString(): String =
        "QyAccConfig(appId=$appId, appCode=$appCode, appVersion=$appVersion, clientType=$clientType, " +
                "sdkChannelName=$sdkChannelName, serverAddressEnv=$serverAddressEnv, serverAddressBase=$serverAddressBase, " +
                "serverAddressReport=$serverAddressReport, isDebug=$isDebug)"

    /**
     * Nested in QyAccConfig, so it may call the private constructor. One Builder wraps exactly one
     * config instance.
     */
    class Builder {
        /**
         * Created once per Builder. Every setter mutates this object and build() returns it, so
         * setters called after build() still change the config already returned, and two build()
         * calls give the same object.
         */
        private val config = QyAccConfig()

        /**
         * Each setter wraps the assignment in apply, which returns this Builder, so calls chain.
         * Nothing is validated, and null or blank values are stored as given.
         */
        fun setAppId(appId: String?) = apply { config.appId = appId }
        fun setDebug(isDebug: Boolean) = apply { config.isDebug = isDebug }
        fun setAppCode(appCode: Int) = apply { config.appCode = appCode }
        fun setAccOkEventDelayCallTime(delayMills: Long) = apply { config.accOkEventDelayCallTime = delayMills }
        fun setAccFinalEventDelayCallTime(delayMills: Long) = apply { config.accFinalEventDelayCallTime = delayMills }
        fun setApiUserAgent(apiUserAgent: String?) = apply { config.apiUserAgent = apiUserAgent }
        fun setClientType(clientType: Int?) = apply { config.clientType = clientType }
        fun setClientType2(clientType: Int?) = apply { config.clientType2 = clientType }
        fun setAppVersion(appVersion: String?) = apply { config.appVersion = appVersion }
        fun setNotifyChannelName(channelName: String?) = apply { config.notifyChannelName = channelName }
        fun setNotifyGlobalSmallLogo(resId: Int?) = apply { config.notifyGlobalSmallLogo = resId }
        fun setSdkChannelName(channelName: String?) = apply { config.sdkChannelName = channelName }
        fun setSdkChannel2Name(channelName: String?) = apply { config.sdkChannel2Name = channelName }
        fun setSdkChannelVersion(channelVersion: String?) = apply { config.sdkChannelVersion = channelVersion }
        fun setServerUrlAddressBase(url: String?) = apply { config.serverAddressBase = url }
        fun setServerUrlAddressLine(url: String?) = apply { config.serverAddressLine = url }
        fun setServerUrlAddressReport(url: String?) = apply { config.serverAddressReport = url }
        fun setServerUrlAddressTime(url: String?) = apply { config.serverAddressTime = url }
        fun setUseDeviceId(deviceId: String?) = apply { config.useDeviceId = deviceId }
        fun setSaasAppIdKey(key: String?) = apply { config.saasAppIdKey = key }
        fun setSaasAppIdVal(value: String?) = apply { config.saasAppIdVal = value }
        fun setSaasProductLineKey(key: String?) = apply { config.saasProductLineKey = key }
        fun setSaasProductLineVal(value: String?) = apply { config.saasProductLineVal = value }
        fun setSaasTokenReqKey(key: String?) = apply { config.saasTokenReqKey = key }
        fun setSaasTokenResKey(key: String?) = apply { config.saasTokenResKey = key }
        fun setCommonAesDesKey(key: String?) = apply { config.commonAesDesKey = key }
        fun setAesDecryptPwd(pwd: String?) = apply { config.aesDecryptPwd = pwd }
        fun setAesDecryptIvS(ivS: String?) = apply { config.aesDecryptIvS = ivS }

        /**
         * Only fills a fallback and checks no field for being set, so a Builder with no setters
         * called still yields a config with every default.
         */
        fun build(): QyAccConfig {
            // 日志上传服务器未单独配置时使用上报服务器
            if (config.serverAddressExtra0.isNullOrBlank()) config.serverAddressExtra0 = config.serverAddressReport
            return config
        }
    }
}
