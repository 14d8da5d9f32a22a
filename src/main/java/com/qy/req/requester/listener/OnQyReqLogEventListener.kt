package com.qy.req.requester.listener

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    输出log事件
 */
interface OnQyReqLogEventListener {

    /**
     * 输出log事件回调
     * @param eventStr
     */
    fun onEvent(eventStr: String?)
}
