package com.qy.req.requester.listener

import java.net.URL

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    全局流控策略监听
 */
interface OnQyReqFlowControlListener {

    /**
     * Only the retry-policy match value below is nullable, so implementers may leave it unset. The
     * other four keys must always be supplied as non-null strings.
     */
    val flowControlResTokenKey: String

    val flowControlReqTokenKey: String

    val flowControlResRetryAfterKey: String

    val flowControlRetryPolicyMatchVal: String?

    /**
     * 获取标识触发策略的key
     */
    val flowControlResRetryPolicyKey: String

    /**
     * 对比流控触发匹配
     *
     * @param url
     * @param httpCode 响应状态码
     */
    fun checkFlowControlByUrlOrHttpCode(url: URL?, httpCode: Int): Boolean

    /**
     * 主动请求流控策略
     * @param url            请求url
     * @param ctrlSecond     收到流控时策略控制时间(单位:秒)
     */
    fun onRequestFlowControlIng(url: URL?, ctrlSecond: Int)
}
