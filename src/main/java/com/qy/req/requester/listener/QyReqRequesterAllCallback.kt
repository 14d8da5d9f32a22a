package com.qy.req.requester.listener

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    全结果回调
 */
interface QyReqRequesterAllCallback: QyReqRequesterCallback {

    /**
     * 响应错误回调
     * @param errCode             typeCode
     * @param errMsg              错误消息
     * @param httpCode            httpCode
     * @param reqFlagParam        自定义参数
     */
    fun onFailure(errCode:Int , errMsg:String?, httpCode: Int, reqFlagParam: Any?): Boolean

}
