/*
 * Mutable record of one request: its API name, parameters, URL and host, its outcome codes, raw
 * response, trace id and timing.
 */
package com.renvatec.dravotia.bean

data class QyReqTrackRequestBean(var api_name: String? = null,
                                 var request_param: String? = null,
                                 var request_url: String? = null,
                                 var server_host: String? = null,
                                 var server_ip: String? = null,

                                 var error_code: Int? = -1009,
                                 var http_code: Int? = -1009,
                                 var error_msg: String? = "Data acquisition failed, please try again!",
                                 var response_origin: String? = null,
                                 var req_trace_id: String? = null,

                                 var request_start_time: Long? = -1L,
                                 var response_consum_time: Long? = -1L

)
