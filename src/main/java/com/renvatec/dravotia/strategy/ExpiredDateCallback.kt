/*
 * Turns the response of the user acceleration-expiry request into one call on the optional
 * callback. A request failure gives code 2700 for HTTP 403 and 2600 for anything else. On success,
 * the member object is parsed, and the duration_account entry whose duration_type equals
 * equities.label supplies an expiry in seconds. That expiry is converted to milliseconds and
 * measured against the accelerator's synced server time. A missing member, equities or label gives
 * 2400, and a missing, unparsable or non-positive expiry gives 2500.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper

/**
 * 用户加速到期时间网络请求回调
 *
 * @param back 结果回调（可为空）
 */
internal class ExpiredDateCallback(
    private val back: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack?
) : QyReqRequesterAllCallback {

    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date====err=>($httpCode)${errMsg}")
        back?.run {
            loadQyUserAccExpiredDate(
                false,
                if (403 == httpCode) 2700 else 2600,
                errMsg
            )
        }
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val json = JsonUtils.parseJsonObject(data)
        val userInfo = JsonUtils.fromJson(
            json?.takeIf { it.has("member") }?.optString("member"),
            QyUserInfoBean.QyUserInfoEntity::class.java
        )
        // A label that is blank or only whitespace counts as missing and leads to code 2400.
        if (userInfo != null && userInfo.equities != null && userInfo.equities?.label?.isNotBlank() == true) {
            // Only the first matching entry is used, and null entries are skipped. If no entry
            // matches, expiredAtStr is null and the 2500 branch runs.
            val expiredAtStr = userInfo.duration_account
                ?.find { it != null && it.duration_type == userInfo.equities?.label }
                ?.duration_expire_at
            var expiredAt: Long? = null
            try {
                // 到期时间以秒下发，转换为毫秒
                expiredAt = expiredAtStr?.toLong()?.times(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (expiredAt != null && expiredAt > 0) {
                // If no accelerator instance exists, this stays 0, so userCanAccMills equals the
                // full expiry timestamp.
                var curServerTime = 0L
                QyAccelerator.getInstanceOrNull()?.run {
                    curServerTime = curSyncDateTimeMill()
                }
                // This is negative when the expiry is already past. It is passed on unchanged, not
                // as a failure.
                val expiredTime = expiredAt - curServerTime
                val datStr = QyAccSdkHelper.getInstance().formatTime(expiredAt, "yyyy-MM-dd HH:mm:ss")
                QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date====role_expire_time===>$expiredAt==>$curServerTime==>$expiredTime==>$datStr")
                back?.run {
                    loadQyUserAccExpiredDate(
                        isSuccess = true,
                        userCanAccMills = expiredTime,
                        userAccExpiredMills = expiredAt,
                        userAccExpiredDate = datStr
                    )
                }
            } else {
                back?.run {
                    loadQyUserAccExpiredDate(
                        false,
                        2500,
                        "The user has no accelerated expiration time information!"
                    )
                }
            }
        } else {
            back?.run {
                loadQyUserAccExpiredDate(
                    false,
                    2400,
                    "The user’s accelerated expiration time information is empty!"
                )
            }
        }
    }
}
