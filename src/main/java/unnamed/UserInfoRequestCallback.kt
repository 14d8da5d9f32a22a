/*
 * Adapts a user-info request to a two-argument callback that receives the parsed entity, or null,
 * plus an error message.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.bean.QyUserInfoBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

internal class UserInfoRequestCallback(
    private val callback: (QyUserInfoBean.QyUserInfoEntity?, String?) -> Unit
) : QyReqRequesterAllCallback {
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        // On failure the entity is null and the message has the form "(httpCode)errMsg"; for
        // example, 500 and "timeout" give "(500)timeout".
        callback.invoke(null, "($httpCode)${errMsg}")
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        // The empty-credential message is sent even on success, so a receiver that finds the
        // credential present has to ignore it.
        callback.invoke(
            JsonUtils.fromJson(data, QyUserInfoBean.QyUserInfoEntity::class.java),
            "get login userInfoBean credential is empty!"
        )
    }
}
