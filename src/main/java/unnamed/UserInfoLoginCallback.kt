/*
 * Turns a user-info response into a QyUserInfoEntity and reports it through the callback as either
 * (entity, null) or (null, message). The response must carry a "data" object that has both
 * "auth_account" and "auth_password". The token passed to the constructor becomes
 * login_credential. Blank fields are then filled from fallback keys.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.bean.QyUserInfoBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import org.json.JSONObject

class UserInfoLoginCallback(
    private val callback: (QyUserInfoBean.QyUserInfoEntity?, String?) -> Unit,
    private val token: String
) : QyReqRequesterAllCallback {
    /**
     * 请求成功
     *
     * @param data          响应体字符串
     * @param reqFlagParam
     * @param resExtendData
     */
    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val jsonResObj = JsonUtils.parseJsonObject(data)
        val userInfoDataJsonObject = if (jsonResObj?.has("data") == true) {
            jsonResObj.optJSONObject("data")
        } else {
            null
        }
        // The keys only need to be present, not non-blank. A blank auth_account passes this check
        // and is handled by the fallbacks below.
        if (null == userInfoDataJsonObject ||
            !userInfoDataJsonObject.has("auth_account") ||
            !userInfoDataJsonObject.has("auth_password")) {
            callback.invoke(null,"get login userInfoBean data is empty!")
            return
        }
        val userInfoEntity = QyUserInfoBean.QyUserInfoEntity(
            login_credential = token
        )
        userInfoEntity.uid = userInfoDataJsonObject.optString("uid")
        userInfoEntity.member_pwd = userInfoDataJsonObject.optString("auth_password")
        userInfoEntity.mobile = userInfoDataJsonObject.optString("phone")
        // optString gives "" for a missing key, so a missing "phone" also falls back to
        // "seller_phone".
        if (null == userInfoEntity.mobile || userInfoEntity.mobile.isNullOrBlank()) {
            userInfoEntity.mobile = userInfoDataJsonObject.optString("seller_phone")
        } // end of if
        userInfoEntity.member_name = userInfoDataJsonObject.optString("auth_account")
        // Name fallback chain: auth_account, then seller, then nickname. For example, auth_account
        // "" with seller "s1" gives member_name "s1", and nickname is not read.
        if (null == userInfoEntity.member_name || userInfoEntity.member_name.isNullOrBlank()) {
            userInfoEntity.member_name = userInfoDataJsonObject.optString("seller")
        } // end of if
        if (null == userInfoEntity.member_name || userInfoEntity.member_name.isNullOrBlank()) {
            userInfoEntity.member_name = userInfoDataJsonObject.optString("nickname")
        } // end of if
        callback.invoke(userInfoEntity, null)
    } // end of onSuccess
    /**
     * 请求失败
     *
     * @param errCode      请求错误码
     * @param errMsg       请求错误描述
     * @param httpCode     HTTP状态码
     * @param reqFlagParam
     */
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        // Failure message puts the HTTP code in brackets before the text: httpCode 500 with errMsg
        // "timeout" gives "(500)timeout". The method returns false.
        this.callback.invoke(null,"(${httpCode})$errMsg")
        return false
    } // end of onFailure
} // end of UserInfoLoginCallback
