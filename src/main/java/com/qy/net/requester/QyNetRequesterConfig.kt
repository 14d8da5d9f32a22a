/*
 * Holds the settings for QyNetRequester.init as read-only values copied out of a Builder. Callers
 * chain the Builder's setters, each of which stores one value and returns the same Builder, then
 * call build, the only way to construct a config. Each property is read from the builder once,
 * during construction, so changing the builder afterwards does not alter a config already built.
 */
package com.qy.net.requester

/**
 * QyNetRequester的初始化配置（Builder构建，交给QyNetRequester.init）
 */
class QyNetRequesterConfig private constructor(builder: Builder) {
    val logTag: String? = builder.logTag
    val apiVersion: String? = builder.apiVersion
    val keepAliveTime: Long? = builder.keepAliveTime
    val apiBaseUrl: String? = builder.apiBaseUrl
    val apiGTSUrl: String? = builder.apiGTSUrl
    val apiClientType: Int? = builder.apiClientType
    val apiClientType2: Int? = builder.apiClientType2
    /**
     * Typed Any?, so any value, such as an Int or a String, is kept as given without conversion;
     * the same holds for apiChannelVersion.
     */
    val apiVersionCode: Any? = builder.apiVersionCode
    val apiVersionName: String? = builder.apiVersionName
    val apiUserAgent: String? = builder.apiUserAgent
    val apiChannel: String? = builder.apiChannel
    val apiChannel2: String? = builder.apiChannel2
    val apiChannelVersion: Any? = builder.apiChannelVersion
    val isSupportManagerProxy: Boolean = builder.isSupportManagerProxy
    val isReplaceManagerProxy: Boolean = builder.isReplaceManagerProxy
    /**
     * The Saas key properties start from the Builder's default names, while the matching values
     * start as null.
     */
    val apiSaasAppIdKey: String? = builder.apiSaasAppIdKey
    val apiSaasAppIdVal: String? = builder.apiSaasAppIdVal
    val apiSaasProductLineKey: String? = builder.apiSaasProductLineKey
    val apiSaasProductLineVal: String? = builder.apiSaasProductLineVal
    val apiSaasTokenKey: String? = builder.apiSaasTokenKey
    val apiSaasTokenResKey: String? = builder.apiSaasTokenResKey
    val keyIsCacheResponseFromNet: Boolean = builder.keyIsCacheResponseFromNet
    val isEnableCryptoLogRecorder: Boolean = builder.isEnableCryptoLogRecorder
    val cryptoLogType: String? = builder.cryptoLogType
    val cryptoKey: String? = builder.cryptoKey

    /**
     * Fields are internal, so code outside this module can set them only through the chained
     * setters below.
     */
    class Builder {
        internal var logTag: String? = null
        internal var apiVersion: String? = null
        internal var keepAliveTime: Long? = null
        internal var apiBaseUrl: String? = null
        internal var apiGTSUrl: String? = null
        internal var apiClientType: Int? = null
        internal var apiClientType2: Int? = null
        internal var apiVersionCode: Any? = null
        internal var apiVersionName: String? = null
        internal var apiUserAgent: String? = null
        internal var apiChannel: String? = null
        internal var apiChannel2: String? = null
        internal var apiChannelVersion: Any? = null
        internal var isSupportManagerProxy: Boolean = false
        internal var isReplaceManagerProxy: Boolean = false
        /**
         * Default header names; passing null to the matching setter replaces the default with null
         * rather than restoring it.
         */
        internal var apiSaasAppIdKey: String? = "Saas-App-Id"
        internal var apiSaasAppIdVal: String? = null
        internal var apiSaasProductLineKey: String? = "Saas-Product-Line"
        internal var apiSaasProductLineVal: String? = null
        internal var apiSaasTokenKey: String? = "Saas-Token"
        internal var apiSaasTokenResKey: String? = "set-saas-token"
        /**
         * The boolean options all start as false.
         */
        internal var keyIsCacheResponseFromNet: Boolean = false
        internal var isEnableCryptoLogRecorder: Boolean = false
        internal var cryptoLogType: String? = null
        internal var cryptoKey: String? = null

        /**
         * Each setter returns this Builder via apply, so calls can be chained in any order;
         * calling one twice keeps the last value.
         */
        fun logTag(logTag: String?) = apply { this.logTag = logTag }
        fun apiVersion(apiVersion: String?) = apply { this.apiVersion = apiVersion }
        fun keepAliveTime(keepAliveTime: Long?) = apply { this.keepAliveTime = keepAliveTime }
        fun apiBaseUrl(apiBaseUrl: String?) = apply { this.apiBaseUrl = apiBaseUrl }
        fun apiGTSUrl(apiGTSUrl: String?) = apply { this.apiGTSUrl = apiGTSUrl }
        fun apiClientType(apiClientType: Int?) = apply { this.apiClientType = apiClientType }
        fun apiClientType2(apiClientType2: Int?) = apply { this.apiClientType2 = apiClientType2 }
        fun apiVersionCode(apiVersionCode: Any?) = apply { this.apiVersionCode = apiVersionCode }
        fun apiVersionName(apiVersionName: String?) = apply { this.apiVersionName = apiVersionName }
        fun apiUserAgent(apiUserAgent: String?) = apply { this.apiUserAgent = apiUserAgent }
        fun apiChannel(apiChannel: String?) = apply { this.apiChannel = apiChannel }
        fun apiChannel2(apiChannel2: String?) = apply { this.apiChannel2 = apiChannel2 }
        fun apiChannelVersion(apiChannelVersion: Any?) = apply { this.apiChannelVersion = apiChannelVersion }
        /**
         * supportManagerProxy can switch its flag either way, whereas replaceManagerProxy takes no
         * argument and can only turn its flag on for this Builder.
         */
        fun supportManagerProxy(isSupport: Boolean) = apply { this.isSupportManagerProxy = isSupport }
        fun replaceManagerProxy() = apply { this.isReplaceManagerProxy = true }
        fun apiSaasAppIdKey(key: String?) = apply { this.apiSaasAppIdKey = key }
        fun apiSaasAppIdVal(value: String?) = apply { this.apiSaasAppIdVal = value }
        fun apiSaasProductLineKey(key: String?) = apply { this.apiSaasProductLineKey = key }
        fun apiSaasProductLineVal(value: String?) = apply { this.apiSaasProductLineVal = value }
        fun apiSaasTokenKey(key: String?) = apply { this.apiSaasTokenKey = key }
        fun apiSaasTokenResKey(key: String?) = apply { this.apiSaasTokenResKey = key }
        fun keyIsCacheResponseFromNet(isCache: Boolean) = apply { this.keyIsCacheResponseFromNet = isCache }
        fun isEnableCryptoLogRecorder(isEnable: Boolean) = apply { this.isEnableCryptoLogRecorder = isEnable }
        fun cryptoLogType(cryptoLogType: String?) = apply { this.cryptoLogType = cryptoLogType }
        fun cryptoKey(cryptoKey: String?) = apply { this.cryptoKey = cryptoKey }

        /**
         * Builds from the Builder's current values; the Builder stays usable, so build can be
         * called again after further setter calls to get a second, independent config.
         */
        fun build(): QyNetRequesterConfig = QyNetRequesterConfig(this)
    }
}
