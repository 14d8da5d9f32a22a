package com.renvatec.dravotia.bean

/**
 * 并发请求的结果
 * @param isSuccess 是否成功。true-成功；false-失败；
 * @param okJsonStr Ok请求的json字符串。
 * @param errMsg 异常描述信息。
 * @param httpCode err的时候，http状态码。
 */
data class QyCommonParallelApiResult(
    val isSuccess: Boolean,
    val okJsonStr: String? = null,
    val errMsg: String? = null,
    val httpCode: Int? = null,
)
