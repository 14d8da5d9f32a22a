package com.qy.req.requester.listener

import com.qy.req.requester.bean.QyReqOnceRequestBean

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    请求追踪事件监听
 */
interface QyReqRequesterTrackEventListener {
    /**
     * 回调请求时间
     * @param requestUrl
     * @param qyReqOnceRequestBean
     * @param responseHeaderMap 默认null
     */
    fun onQyOnceRequestEvent(
        requestUrl: String?,
        qyReqOnceRequestBean: QyReqOnceRequestBean?,
        responseHeaderMap: Map<String, List<String>>? = null
    )

    /**
     * 请求成功通知
     */
    fun onReqRequesterSuccess(requestUrl: String?) {}

    /**
     * 请求失败通知
     */
    fun onReqRequesterFail(errCode: Int, errMsg: String?, httpCode: Int, requestUrl: String?) {}
}
