package com.qy.req.requester.bean

/**
 * Defaults describe a failed request: error_code and http_code start at -1009 with a retry
 * message, and both time fields start at -1 until set, so an unfilled bean reads as failure.
 */
data class QyReqOnceRequestBean(
    var api_name: String? = null,            // 接口名
    var request_param: String? = null,       // 请求参数
    var request_url: String? = null,         // 请求地址
    var server_host: String? = null,         // 请求host
    var server_ip: String? = null,           // 请求ip
    var error_code: Int? = -1009,                   // 错误码 Fehlercode
    var http_code: Int? = -1009,                   // http状态码 http-Statuscode
    var error_msg: String? = "Data acquisition failed, please try again!",            // 错误msg Fehler msg
    var response_origin: String? = null,     // 请求应答数据 Anforderungsantwortdaten
    var req_trace_id: String? = null,        // 请求追踪id Anforderungs-Trace-ID
    var request_start_time: Long? = -1L,            // 请求开始时间 Anforderungsstartzeit
    var response_consum_time: Long? = -1L,          // 接口耗时 Zeitaufwand der Anforderung
)
