/*
 * Stores the KeyAuditVersionFlag boolean in the default MMKV store from the guest-audit response:
 * true only when is_guest equals 1, and false for unparseable data, a missing field or any
 * failure.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV

class KeyAuditFlagCallback() : QyNetRequester.QyNetRequesterAllCallback<String> {
    override fun onSuccess(data: String?, reqFlagParam: Any?) {
        val dataObj = JsonUtils.parseJsonObject(data)
        val isGuest = dataObj != null && dataObj.optInt("is_guest") == 1
        //审核版本标记
        MMKV.defaultMMKV().encode("KeyAuditVersionFlag", isGuest)
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        //默认给false
        MMKV.defaultMMKV().encode("KeyAuditVersionFlag", false)
        return false
    }
}
