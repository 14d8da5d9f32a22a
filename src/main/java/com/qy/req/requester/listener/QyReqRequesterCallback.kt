package com.qy.req.requester.listener

import java.io.IOException

import org.json.JSONException

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    成功回调
 */
interface QyReqRequesterCallback {
    /**
     * 响应成功回调
     * @param data       返回数据
     * @param reqFlagParam 自定义的参数
     * @param resExtendData 扩展数据 默认是null
     */
    @Throws(IOException::class, JSONException::class)
    fun onSuccess(data: String?,reqFlagParam:Any? = null,resExtendData:Any? = null)
}
