package com.qy.req.requester.listener

import com.qy.req.requester.QyReqRequester

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    动态加载header
 */
interface OnQyReqDynamicHeaderListener {

    /**
     *  加载动态加载header ，防止header因为业务需求内容会改变
     * @param urlString
     * @param reqGetType
     */
    fun onLoadDynamicHeader(urlString: String, reqGetType: QyReqRequester.ReqNetType): Map<String, String>?
}
