package com.qy.net.requester.listener

/**
 * 日志请求监听
 * Abhören von Protokollanfragen
 */
interface OnQyNetLogEventListener {

    /**
     * 回调
     * Rückruf
     * @param eventStr String?
     */
    fun onEvent(eventStr: String?)
}
