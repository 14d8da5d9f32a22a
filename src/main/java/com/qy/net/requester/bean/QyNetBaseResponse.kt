/*
 * Carries a parsed result to callers: code, error message, typed data, request URL and raw
 * Retrofit response; beanData has no default, so callers must always pass it, even as null.
 */
package com.qy.net.requester.bean

import retrofit2.Response
import okhttp3.ResponseBody

/**
 * @Description 解析 [ResponseBody]后，实际返回到上层调用的基本数据
 */
class QyNetBaseResponse<T>(
    var retCode: Int? = null,
    var errMsg: String? = null,
    var beanData: T?,
    var reqUrl: String? = null,

    //原始响应体
    var originResponseBody: Response<ResponseBody>? = null
) {
    companion object {
        /**
         * Compile-time constant, readable as QyNetBaseResponse.apiKeyForUrl without an instance.
         */
        const val apiKeyForUrl = "url"
    }
}
