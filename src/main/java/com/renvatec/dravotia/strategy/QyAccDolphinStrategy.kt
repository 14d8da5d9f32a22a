/*
 * Adapts the unified process strategy to the accelerator's strategy interface. isAccelerating runs
 * a local GeoIP lookup and the unified init-config request, reports the outcome through
 * initCallback, then re-syncs the server time offset through resetState.
 * startAccelerateWithPreStep copies settings from the game bean's generic fields into inherited
 * flags, the accelerator config and the shared user info before handing the bean to the pre-step,
 * and stopAccelerate then starts the unified acceleration process. loadQyUserAccExpiredDate
 * queries the login status endpoint and turns the member's account list into remaining time and an
 * expiry date.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import org.json.JSONObject
import unnamed.GeoIpManager
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper
import java.net.HttpURLConnection

/**
 * initCallback receives an error message, or null when init config succeeded;
 * startGameAccForStartVpn is passed to the superclass and also kept as a private property.
 */
internal class QyAccDolphinStrategy(
    serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    qyAccStatistics: QyAccReportStatistics?,
    val initCallback: (String?) -> Unit,
    checkHttpErrorCodeHint: (Int?, String?) -> Boolean,
    private val startGameAccForStartVpn: (bean: QyAccTransferBean, node: QyAcctNodeBean.Node?) -> Unit
): QyUnifiedProcessStrategy(
    constantVariableBean,
    qyAccStatistics,
    checkHttpErrorCodeHint,
    startGameAccForStartVpn
), QyAccProcessStrategy {
    companion object {
        /**
         * execBusinessOperation matches this call tag to run handleDelayDetectParamAssembleSet.
         */
        const val TagForDelayDetectParamAssembleSet = "TagForDelayDetectParamAssembleSet"
    }

    private val qyAccConstantVariableBean =  constantVariableBean

    /**
     * Starts from the constructor value and is replaced by the NTP-corrected offset whenever the
     * callback in resetState fires; getServerDiffMills returns the current value.
     */
    private var serverDiffMills: Long = serverDiffMills
    override fun getServerDiffMills(): Long = serverDiffMills

    override fun getAccTime(): QyAccReportStatistics? {
        return qyAccStatistics
    }

    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean {
        return qyAccConstantVariableBean
    }

    /**
     * Always returns null at once; the init-config result arrives asynchronously. initCallback
     * gets an error when the result is non-blank or unifiedInitConfigBean is still null (a fixed
     * message stands in for a null result), and gets null only when the result is blank and the
     * config bean exists.
     */
    override fun isAccelerating(): Boolean? {
        GeoIpManager.getInstance().execLocalGeoIp()

        execUnifiedApiInitConfig(true) { initConfigResult ->
            initCallback.invoke(
                if (
                    !initConfigResult.isNullOrBlank()
                    || unifiedInitConfigBean == null
                ) {
                    initConfigResult ?: "Init config data is empty, please try again!"
                } else {
                    null
                }
            )

            // Runs after initCallback on both the success and the error path, so every init
            // attempt also re-syncs the server time offset.
            resetState()
        }

        return null
    }

    /**
     * Empty body, so calls have no effect in this strategy.
     */
    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) { }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        // Records the GeoIP database flag and path on the statistics object before the unified
        // process starts; this is skipped when there is no statistics object.
        getAccTime()?.setFileMd5(useGeoIpDbFileFlag, useGeoIpDbFilePath)

        startUnifiedAccProcess(qyAccGameInfo)
    }

    override fun startAccelerateWithPreStep(qyAccGameInfo: QyAcctGameInfo, startQyGameAcceleratePreStep: (QyGameInfoBean.Game?) -> Unit) {
        // A hard cast: extraParam must be null or a QyGameInfoBean.Game, and any other type throws
        // ClassCastException.
        val qyGameInfoBean = qyAccGameInfo.extraParam as QyGameInfoBean.Game?

        if (qyGameInfoBean == null) {
            // A missing bean is reported as event 212 and the pre-step is never invoked.
            with(QyAccelerator.getInstanceOrNull()) {
                this?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    212, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_fail),
                    qyAccConstantVariableBean.curFocusAccGamePkgName, qyAccConstantVariableBean.curFocusAccGameZoneFlag
                )
            }
            return
        }

        if (qyGameInfoBean.zone == null) {
            // A bean without a zone is reported as event 211, and again the pre-step is skipped.
            with(QyAccelerator.getInstanceOrNull()) {
                this?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    211, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_null),
                    qyAccConstantVariableBean.curFocusAccGamePkgName, qyAccConstantVariableBean.curFocusAccGameZoneFlag
                )
            }
            return
        }

        // The bean's generic fields carry these settings; each is safe-cast with a default, so a
        // missing or wrongly typed marker enables multi-link, while extend, flag and symbol
        // default to false.
        isEnableMultiLink = (qyGameInfoBean.marker as? Boolean) ?: true

        // Only a Boolean param changes the exclusive-node setting; otherwise the config keeps its
        // previous value.
        if (qyGameInfoBean.param != null && qyGameInfoBean.param is Boolean) {
            val isUseExclusiveNode = qyGameInfoBean.param as Boolean

            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isUseExclusiveNode = isUseExclusiveNode
        }

        isHasAcctPermission = (qyGameInfoBean.extend as? Boolean) ?: false

        isHotUpdateOpened = (qyGameInfoBean.flag as? Boolean) ?: false

        // The generic cast is unchecked, so element types of the list are not verified here.
        accPackageNameList = qyGameInfoBean.tag as? ArrayList<String>

        debugTestAccIpStr = qyGameInfoBean.options as? String

        isCanUseIpAddress = (qyGameInfoBean.symbol as? Boolean) ?: false

        // The incoming user entity replaces the stored one, but a non-empty stored member_pwd is
        // first copied onto it so it is kept across the swap.
        if (qyAccGameInfo.accUserInfoEntity != null) {
            if (qyAccConstantVariableBean.qyUserInfoBean?.member_pwd?.isEmpty() == false) {
                qyAccGameInfo.accUserInfoEntity?.member_pwd = qyAccConstantVariableBean.qyUserInfoBean?.member_pwd
            }

            qyAccConstantVariableBean.qyUserInfoBean = qyAccGameInfo.accUserInfoEntity
        }
        // Guarantees a user entity exists, so the credential sync below always has a target.
        if (qyAccConstantVariableBean.qyUserInfoBean == null) {
            qyAccConstantVariableBean.qyUserInfoBean = QyUserInfoBean.QyUserInfoEntity()
        }
        // Syncs the credential in one direction or the other: a blank stored credential is filled
        // from the accelerator's token; a non-blank one is pushed to the accelerator as its token,
        // with no guid or salt and an ignored result.
        if (qyAccConstantVariableBean.qyUserInfoBean?.login_credential.isNullOrBlank()) {
            qyAccConstantVariableBean.qyUserInfoBean?.let { userInfoBean ->
                userInfoBean.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
            }
        } else {
            QyAccelerator.getInstanceOrNull()?.setQyUserToken(
                qyAccConstantVariableBean.qyUserInfoBean?.login_credential,
                null,
                null
            ) { _, _ -> }
        }

        // Credential and token are passed through maskForLog, so only "***" or an empty or null
        // value reaches the log.
        QyAccSdkHelper.getInstance().logMessage(
            "======execGameAcceleratePreStep==>isEnableMultiLink:$isEnableMultiLink" +
                    "==>isUseExclusiveNode:${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isUseExclusiveNode}" +
                    "==>isHasAcctPermission:$isHasAcctPermission" +
                    "==>isHotUpdateOpened:$isHotUpdateOpened" +
                    "==>debugTestAccIpStr:${debugTestAccIpStr}" +
                    "==>accPackageNameList:${accPackageNameList}" +
                    "==>isCanUseIpAddress:${isCanUseIpAddress}" +
                    "==>loginCredential:${maskForLog(qyAccConstantVariableBean.qyUserInfoBean?.login_credential)}" +
                    "==>qyUserToken:${maskForLog(QyAccelerator.getInstanceOrNull()?.qyUserToken)}"
        )
        // Invoked only after every flag and the user info above are set, so the pre-step sees the
        // updated state.
        startQyGameAcceleratePreStep.invoke(qyGameInfoBean)
    }

    // Hides credential values in log output
    private fun maskForLog(value: String?): String? = if (value.isNullOrEmpty()) value else "***"

    /**
     * Only flag -1 returns device info; null and every other value return null.
     */
    override fun queryFlag(flag: Int?): Any? {
        if (flag != null && flag == -1) {
            return QyAccSdkHelper.getInstance().getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
        }

        return null
    }

    override fun reportAccResult(gameId: Int?, areaId: Int?, accNodeIp: String?, isAccSuccess: Boolean) {
        // Forwards the node outcome to the speed-test recorder, keyed by game, area and node IP.
        QyAccSpeedTest.getInstance().recordAccNodeResult(
            gameId, areaId,
            accNodeIp,
            isAccSuccess
        )
    }

    override fun reportGameEvent(curGamePkgName: String?, curGameZoneFlag: String?, eventCode: Int, eventMsg: String?, extraParam: Any?) { }

    override fun execBusinessOperation(callTag: String?, callParam: Any?, callback: ((Boolean?, String?) -> Any?)?) {
        // Only TagForDelayDetectParamAssembleSet has an effect; other tags, including null, fall
        // through.
        when (callTag) {
            TagForDelayDetectParamAssembleSet -> {
                handleDelayDetectParamAssembleSet()
            }
        }
    }

    override fun updateQyUserToken(setOrDelTokenStr: String?, extraGuidStr: String?, extraSaltStr: String?, finishCallback: Function3<Boolean?, String?, String?, Unit>?) {
        // Uses the requester's configured header key, or "Login-Credential" when none is set; the
        // last argument is true exactly when the token string is null or blank.
        QyReqRequester.getInstance().updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())

        // Reports success with no error text regardless of the update.
        finishCallback?.invoke(true, null, null)
    }

    override fun validateQyUserToken(validateTokenStr: String?, checkCallback: ((Boolean?, String?) -> Unit)?) {
        // Reports the token as valid without inspecting validateTokenStr.
        checkCallback?.invoke(true, null)
    }

    override fun resetState() {
        // Passes the current offset to the NTP check against the server's ntp_time endpoint;
        // serverDiffMills changes only if the callback runs.
        checkExecServerNtpCorrect(
            serverDiffMills,
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase +
                    "/api/common_bll/v1/external/ntp_time",
        ) { ntpCorrectDiffMills ->
            serverDiffMills = ntpCorrectDiffMills
        }
    }

    override fun kickDevices(needKickDeviceIds: String?, extraParam: Any?, callback: ((Boolean?, String?) -> Unit)?) { }

    /**
     * Returns error 2000 when the application context is not initialised and 2100 when the user
     * token is blank; otherwise it checks login status with a null jsonObject, so the point-member
     * branch in checkLoginStatus never applies on this path.
     */
    override fun loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack?) {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
                    false, 2100,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty)
                )
            } else {
                checkLoginStatus(QyAccelerator.getInstanceOrNull()?.qyUserToken, null, onLoadQyUserAccExpiredDateCallBack)
            }
        } else {
            onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
                false, 2000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * Strings compared against each account's account_type; NORMAL_USER is the type reported when
     * no PC or mobile account is active.
     */
    private val normalUserType = "NORMAL_USER"
    private val pcUserType = "PC_USER"
    private val mobileUserType = "MOBILE_USER"
    private val mobileTimingType = "MOBILE_TIMING"

    /**
     * Sends a GET to login_status with the Login-Credential header only when a non-blank
     * credential is given, and reports the outcome through callBack.
     */
    private fun checkLoginStatus(loginCredential: String?, jsonObject: JSONObject?, callBack: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack?) {
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase +
                    "/api/common_bll/v1/member/login_status",
            QyReqRequester.ReqNetType.GetByNormal,
            null,
            if (loginCredential.isNullOrBlank())
                null
            else
                mapOf(Pair("Login-Credential", loginCredential)),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            object: QyReqRequesterAllCallback {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A value of -1 means no active account was found; it stays so unless an
                    // unexpired PC or mobile account matches.
                    var userCanAccMills: Long = -1
                    var accExpireMills: Long = -1
                    var curUserVipType: String? = normalUserType
                    val responseResultObj = JsonUtils.parseJsonObject(data)

                    val memberInfoBean = JsonUtils.fromJson(
                        if (responseResultObj != null && responseResultObj.has("member"))
                            responseResultObj.optString("member")
                        else
                            null,
                        QyUserInfoBean.QyUserInfoEntity::class.java
                    )
                    // A missing member object or an empty accounts list is reported as error 2500.
                    if (memberInfoBean?.accounts.isNullOrEmpty()) {
                        callBack?.loadQyUserAccExpiredDate(
                            false, 2500,
                            "The user has no accelerated expiration time information!"
                        )
                        return
                    }

                    // server_at is in seconds and is scaled to milliseconds; without it the synced
                    // local time is used, and 0 when there is no accelerator instance.
                    val sysCurDateMills = if (responseResultObj?.has("server_at") == true)
                            responseResultObj.optLong("server_at") * 1000
                        else
                            QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L

                    // Entries that are null or have no amount are skipped, and amount is an end
                    // time in seconds. An unexpired PC account always overwrites the current
                    // choice, while a mobile account counts only until a PC account has been
                    // chosen. With several matches, the last match in list order wins, not the
                    // latest expiry. For example, with server time 1,000,000 s and a PC amount of
                    // 1,003,600, accExpireMills is 1,003,600,000 and userCanAccMills is 3,600,000
                    // (one hour); a later mobile entry is ignored.
                    memberInfoBean?.accounts?.let { accountArray ->
                        accountArray.forEach { eachElement ->
                            if (eachElement == null) return@forEach

                            val endTimeSecond = eachElement.amount?.toLong() ?: return@forEach
                            val endTimeMill = endTimeSecond * 1000

                            if (
                                pcUserType == eachElement.account_type &&
                                endTimeMill >= sysCurDateMills
                            ) {
                                accExpireMills = endTimeMill
                                userCanAccMills = (endTimeMill - sysCurDateMills)

                                curUserVipType = pcUserType
                            } else if (
                                mobileUserType == eachElement.account_type &&
                                pcUserType != curUserVipType &&
                                endTimeMill >= sysCurDateMills
                            ) {
                                accExpireMills = endTimeMill
                                userCanAccMills = (endTimeMill - sysCurDateMills)

                                curUserVipType = mobileUserType
                            }
                        }
                    }

                    // A missing key, a false value or a JSON error all yield false.
                    val isPointMember = try {
                        jsonObject?.has("POINT_MEMBER") == true && jsonObject.getBoolean("POINT_MEMBER")
                    } catch (jsonExc: Exception) {
                        jsonExc.printStackTrace()
                        false
                    }
                    if (isPointMember) {
                        //积分用户按普通用户处理
                        curUserVipType = normalUserType
                        // Discards any account chosen in the loop, so a point member always
                        // reports -1 for both values.
                        userCanAccMills = -1
                        accExpireMills = userCanAccMills
                    }
                    // Only a positive expiry is formatted; the -1 sentinel becomes the all-zero
                    // date text.
                    val curAccExpireDate = if (accExpireMills > 0) {
                        QyAccSdkHelper.getInstance().formatTime(accExpireMills, "yyyy-MM-dd HH:mm:ss")
                    } else {
                        "0000-00-00 00:00:00"
                    }

                    QyAccSdkHelper.getInstance().logMessage(
                        "=====load====user acc expired date======>" +
                                "isPointMember:$isPointMember==>curUserVipType:$curUserVipType" +
                                "==>accExpireMills:$accExpireMills==>sysCurDateMills:$sysCurDateMills" +
                                "==>userCanAccMills:$userCanAccMills==>curAccExpireDate:$curAccExpireDate"
                    )

                    // Reported as a success even when no account is active, in which case both
                    // values are -1 along with the all-zero date.
                    callBack?.loadQyUserAccExpiredDate(
                        true, null, null,
                        userCanAccMills, accExpireMills, curAccExpireDate
                    )
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    QyAccSdkHelper.getInstance().logMessage(
                        "=====load====user acc expired date====err=>($httpCode)$errMsg"
                    )
                    // HTTP 403 maps to error 2700; every other failure, including non-HTTP errors,
                    // maps to 2600, with the requester's message passed through.
                    callBack?.loadQyUserAccExpiredDate(
                        false, if (HttpURLConnection.HTTP_FORBIDDEN == httpCode)
                            2700
                        else
                            2600,
                        errMsg
                    )

                    return false
                }
            }
        )
    }
}
