package com.qy.net.requester.bean

import com.qy.net.requester.QyNetRequester

/**
 * @Description 每次请求数据实体
 */

data class QyNetOnceRequestBean(
    var api_name: String? = null,
    var request_param: String? = null,
    var request_url: String? = null,
    var server_host: String? = null,
    var server_ip: String? = null,
    var error_code: Int? = -1009,
    var http_code: Int? = -1009,
    var error_msg: String? = QyNetRequester.ReqErrorStr,
    var response_origin: String? = null,
    var response_time: Long? = -1L
)
