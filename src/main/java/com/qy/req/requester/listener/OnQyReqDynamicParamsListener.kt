package com.qy.req.requester.listener

import com.qy.req.requester.QyReqRequester

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    动态加载params
 */
interface OnQyReqDynamicParamsListener {

    /**
     * 加载动态 params 防止 params 因为业务需求内容会改变
     * @param urlString
     * @param reqGetType
     */
    fun onLoadDynamicParams(urlString: String, reqGetType: QyReqRequester.ReqNetType): Map<String, Any>?
}
