/*
 * Maps requester state events to UI. Loading shows a page-loading dialog on the tracked current
 * activity, an error shows its message as a toast, and finish dismisses the loading dialog; start
 * does nothing.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.qy.net.requester.QyNetRequester

//请求各种状态的回调
class RequesterStateListener : QyNetRequester.QyNetRequesterStateListener {
    /**
     * The activity comes from the global model and may be null here.
     */
    override fun onQyNetRequesterCustomLoading(
        loadingMsgStr: String?,
        requestUrl: String?,
        reqFlagParam: Any?
    ): Boolean {
        // 显示页面加载中动画
        AdNavigator.showLoadingDialog(
            AppServiceManager.getStringRes(R.string.page_loading),
            App.instance.globalModel.mCurrentActivity
        )
        return true
    }

    override fun onQyNetRequesterRequestErrMsg(
        errorMsg: String?,
        requestUrl: String?,
        reqFlagParam: Any?
    ): Boolean {
        //处理请求错误 (网络问题等)
        ToastHelper.showTextToast(errorMsg)
        return false
    }

    /**
     * Dismisses without a tag, unlike the tagged uploadLogLoading dialog.
     */
    override fun onQyNetRequesterRequestFinish(requestUrl: String?, reqFlagParam: Any?) {
        // 隐藏页面加载中动画
        AdNavigator.dismissLoadingDialog()
    }

    override fun onQyNetRequesterRequestStart(requestUrl: String?, reqFlagParam: Any?) {

    }
}
