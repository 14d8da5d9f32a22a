/*
 * Stores the raw translation dictionary response in the default MMKV store under
 * KeyTranslateDictContent. A failure writes nothing, so any stored copy stays.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV

class TranslateDictCallback : QyNetRequester.QyNetRequesterAllCallback<String?> {
    override fun onSuccess(data: String?, reqFlagParam: Any?) {
        MMKV.defaultMMKV().encode("KeyTranslateDictContent", data)
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        return false
    }
}
