/*
 * Saves the idd_code from the response under phone_area_code in the default MMKV store, writing
 * "1" when the code is missing, empty or unparseable. The callback gets the raw code, which may be
 * null or empty, not the defaulted one. On failure it gets null and nothing is stored.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV

class PhoneAreaCodeCallback(private val callback: (String?) -> Unit) :
    QyNetRequester.QyNetRequesterAllCallback<String> {
    override fun onSuccess(data: String?, reqFlagParam: Any?) {
        var iddCode: String? = null
        try {
            val dataObj = JsonUtils.parseJsonObject(data)
            iddCode = dataObj?.optString("idd_code")
        } catch (e: Exception) {

        }
        //为空时默认给1
        val defaultIddCode = if (iddCode.isNullOrEmpty()) "1" else iddCode
        MMKV.defaultMMKV().encode("phone_area_code", defaultIddCode)
        callback(iddCode)
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        callback(null)
        return false
    }
}
