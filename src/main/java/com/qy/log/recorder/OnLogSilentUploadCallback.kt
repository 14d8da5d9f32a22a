package com.qy.log.recorder

/**
 *《静默上传日志 + Listener监听处理》
 *
 */
interface OnLogSilentUploadCallback {

    /**
     *  返回日志上传需要添加的请求头Map参数
     */
    fun provideUploadLogHeaderMap(): MutableMap<String, String>?

    /**
     *  返回日志上传需要添加的请求参数Map参数
     */
    fun provideUploadLogParamsMap(): MutableMap<String, String>?


    /**必须运行在主线程中*/
    fun showOrHideLoadingByUiThread(isShow: Boolean, showLoadingMsg: String?)

    /**必须运行在主线程中*/
    fun uploadStateMsgByUiThread(msg: String?)

    /**必须运行在主线程中*/
    fun onUploadLogResultByUiThread(isSuccess: Boolean, msg: String?)


}
