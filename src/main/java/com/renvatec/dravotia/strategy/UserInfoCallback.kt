/*
 * Adapts the logged-in user info request to two lambdas. A response whose JSON has a member key is
 * parsed into QyUserInfoEntity and passed to successCallback. A request failure passes the HTTP
 * code, not errCode, and the message to failureCallback. A null JSON object, or one without
 * member, reports -1 with a fixed message.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyUserInfoBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper

/**
 * 登录用户信息网络请求回调
 *
 * @param successCallback 请求成功回调
 * @param failureCallback 请求失败回调（可为空）
 */
internal class UserInfoCallback(
    private val successCallback: (QyUserInfoBean.QyUserInfoEntity?) -> Unit,
    private val failureCallback: ((Int, String?) -> Unit)?
) : QyReqRequesterAllCallback {

    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=====load====user====err=>($httpCode)${errMsg}")
        failureCallback?.invoke(httpCode, errMsg)
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val json = JsonUtils.parseJsonObject(data)
        if (json?.has("member") == true) {
            // successCallback takes a nullable entity, so it has to handle a null parse result
            // itself.
            successCallback(
                JsonUtils.fromJson(json.getString("member"), QyUserInfoBean.QyUserInfoEntity::class.java)
            )
        } else {
            failureCallback?.invoke(-1, "login user info empty")
        }
    }
}
