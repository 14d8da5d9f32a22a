package com.qy.req.requester.listener

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    请求状态监听器
 */
interface QyReqRequesterStateListener {

    /**
     * 开始请求执行回调
     * @param requestUrl
     * @param reqFlagParam    自定义参数
     */
    fun onQyReqRequesterRequestStart(requestUrl: String?, reqFlagParam: Any?)

    /**
     * 结束请求执行回调
     * @param requestUrl
     * @param reqFlagParam    自定义参数
     */
    fun onQyReqRequesterRequestFinish(requestUrl: String?, reqFlagParam: Any?)

    /**
     * 输出等待执行回调
     * @param loadingMsgStr     loadingMsg
     * @param requestUrl
     * @param reqFlagParam      自定义参数
     */
    fun onQyReqRequesterCustomLoading(loadingMsgStr: String?,
                                      requestUrl: String?,
                                      reqFlagParam: Any?): Boolean

    /**
     * 请求错误信息回调
     * @param errorMsg     显示ErrorMsg
     * @param requestUrl
     * @param reqFlagParam      自定义参数
     */
    fun onQyReqRequesterRequestErrMsg(errorMsg: String?,
                                      requestUrl: String?,
                                      reqFlagParam: Any?): Boolean

    /**
     * 请求成功（HttpResponseCall在主线程回调）
     */
    fun onSuccess() {}

    /**
     * 请求失败（HttpResponseCall在主线程回调）
     */
    fun onFailure(errCode: Int, errMsg: String?) {}

    /**
     * 接口返回401时（token失效）跳转登录
     */
    fun toLoginAccount() {}
}
