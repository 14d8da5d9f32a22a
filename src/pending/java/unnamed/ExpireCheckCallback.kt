/*
 * Handles the game-permission check response. The parsed JSON reaches the callback only when
 * "game_acct_permission" reads "1". A missing field, any other value, an unparsable body or a
 * failed request each send a VPN event with its own code and localized message, tagged with the
 * manager's game id and package name. Events go through QyAccelerator.getInstanceOrNull(), so
 * nothing is sent when no instance exists.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import org.json.JSONObject

class ExpireCheckCallback(
    private val callback: (JSONObject) -> Unit,
    private val manager: AccelerateManager
) : QyReqRequesterAllCallback {

    /**
     * 请求成功
     *
     * @param data          响应体字符串
     * @param reqFlagParam
     * @param resExtendData
     */
    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val jsonResult: JSONObject? = JsonUtils.parseJsonObject(data)
        if (jsonResult != null) {
            if (jsonResult.has("game_acct_permission")) {
                // optString stringifies the value, so both the string "1" and the number 1 pass.
                // Values such as "0" or "true" count as expired.
                if ("1" == jsonResult.optString("game_acct_permission")) {
                    callback(jsonResult)
                } else {
                    // 过期了
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag", 220,
                        QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_acc_per_expire),
                        manager.getConstantVariables().getGameId(),
                        manager.getConstantVariables().getPkgName()
                    )
                } // end of if-else
            } else {
                // Response parsed, but the permission field is absent.
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    223,
                    QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_expire_empty),
                    manager.getConstantVariables().getGameId(),
                    manager.getConstantVariables().getPkgName()
                )
            } // end of if-else
        } else {
            // The body could not be parsed into a JSON object, which includes a null data string.
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 221,
                QyAccelerator.getInstanceOrNull()?.qyApplication
                    ?.getString(R.string.msg_game_expire_null),
                manager.getConstantVariables().getGameId(),
                manager.getConstantVariables().getPkgName()
            )
        } // end of if-else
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
        QyAccSdkHelper.getInstance().logMessage(
            "=====load====expire====err=>(${httpCode})$errMsg")
        // The manager's error hint handler gets the first chance at the failure. Only when it
        // returns false is the generic failure event sent. Both paths return false.
        return if (manager.checkHttpErrorCodeHint.invoke(httpCode, errMsg) as Boolean) {
            false
        } else {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 222,
                QyAccelerator.getInstanceOrNull()?.qyApplication
                    ?.getString(R.string.msg_game_expire_fail),
                manager.getConstantVariables().getGameId(),
                manager.getConstantVariables().getPkgName()
            )
            false
        } // end of if-else
    } // end of onFailure
} // end of ExpireCheckCallback
