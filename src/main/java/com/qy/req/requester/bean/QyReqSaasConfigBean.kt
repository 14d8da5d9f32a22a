package com.qy.req.requester.bean

/**
 * saas平台配置信息
 * saas Plattform Konfiguration Informationen
 * @property appIdVal String? 业务线字段值
 * @property productLineVal String? 产品线字段值
 * @property appIdKey String? 业务线字段key
 * @property productLineKey String? 产品线字段key
 * @property tokenResKey String? 服务端返回字段值
 * @property tokenReqKey String? 请求服务端字段key(请求头放入token)
 */
data class QyReqSaasConfigBean(
    val appIdVal: String? = null,
    val productLineVal: String? = null,
    val appIdKey: String? = "Saas-App-Id",
    val productLineKey: String? = "Saas-Product-Line",
    val tokenResKey: String? = "set-saas-token",
    val tokenReqKey: String? = "Saas-Token",
)
