package com.qy.net.requester.bean

import retrofit2.Response
import okhttp3.ResponseBody
import okhttp3.Request

/**
 * @Description 服务请求异常
 */
class QyNetErrResultException(
    msg: String,
    val code: Int = -1024,
    val request: Request? = null,

    //原始响应体
    var originResponseBody: Response<ResponseBody>? = null
) : RuntimeException(msg) {
}
