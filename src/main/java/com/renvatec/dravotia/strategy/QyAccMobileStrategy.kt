/*
 * Implements the mobile acceleration strategy on top of QyUnifiedProcessStrategy. It loads the
 * unified init config, keeps a server clock offset corrected over NTP, prepares per-game state
 * before acceleration, and queries how much acceleration time the user has left. isAccelerating's
 * init callback ends by running resetState, which refreshes serverTimeDiff. startAccelerate only
 * reports a game id once startAccelerateWithPreStep has set realAccGameId. Most mutable state
 * lives in base-class fields and in constantVariableBean, which the base shares. Expiry queries
 * enter through loadQyUserAccExpiredDate, which checks SDK setup and the token before
 * queryLoginStatus calls the gateway and reduces the account list to one remaining-time result.
 */
package com.renvatec.dravotia.strategy

import com.melbezo.mobile.acclerater.tool.JsonUtils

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
import java.net.HttpURLConnection
import org.json.JSONObject
import unnamed.GeoIpManager
import unnamed.QyAccSdkHelper

/**
 * The constructor keeps initCallback for isAccelerating and hands the remaining collaborators to
 * QyUnifiedProcessStrategy. serverDiffMills only seeds the mutable offset below.
 */
class QyAccMobileStrategy(
    serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    qyAccStatistics: QyAccReportStatistics?,
    val initCallback: (description: String?) -> Unit,
    checkHttpErrorCodeHint: (httpCode: Int?, httpErrCodeMsg: String?) -> Boolean,
    startGameAccForStartVpn: (accResultBean: QyAccTransferBean, curSelectNode: QyAcctNodeBean.Node?) -> Unit
) : QyUnifiedProcessStrategy(
    constantVariableBean,
    qyAccStatistics,
    checkHttpErrorCodeHint,
    startGameAccForStartVpn
), QyAccProcessStrategy {

    /**
     * Starts as the constructor value and is replaced whenever resetState's NTP check reports a
     * new difference. getServerDiffMills therefore returns the latest corrected offset.
     */
    private var serverTimeDiff: Long = serverDiffMills
    override fun getServerDiffMills(): Long = serverTimeDiff
    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean = constantVariableBean

    /**
     * These strings are compared against each account's account_type in queryLoginStatus.
     * NORMAL_USER is the result reported when no unexpired PC or mobile account is found.
     */
    private val normalUserType: String = "NORMAL_USER"
    private val pcUserType: String = "PC_USER"
    private val mobileUserType: String = "MOBILE_USER"
    private val mobileTimingType: String = "MOBILE_TIMING"

    override fun getAccTime(): QyAccReportStatistics? {
        return this.qyAccStatistics
    }

    /**
     * The current offset goes into the check, and the lambda stores whatever corrected difference
     * comes back, so repeated calls refine the same field.
     */
    override fun resetState() {
        // 校正与服务器NTP时间的差值
        this.checkExecServerNtpCorrect(
            curServerDiffMills = serverTimeDiff,
            requestUrl = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime +
                    "/api/common_bll/v1/external/ntp_time"
        ) { changeDiffMills ->
            serverTimeDiff = changeDiffMills
        }
    }

    /**
     * 是否使用网关新接口获取以及查询使用
     */
    override fun `isGateWayUnifiedApi`(): Boolean {
        return true
    }

    /**
     * Failures are reported through the callback with fixed codes rather than thrown: 2000 when
     * the SDK context is not initialized, and 2100 when the stored user token is null or blank.
     */
    override fun loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack: OnLoadQyUserAccExpiredDateCallBack?) {
        val qyAccelerator = QyAccelerator.getInstanceOrNull()
        if (qyAccelerator?.checkApplicationContextIsInit() != true) {
            onLoadQyUserAccExpiredDateCallBack
                ?.loadQyUserAccExpiredDate(
                    isSuccess = false, errCode = 2000,
                    errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
                )
            return
        }
        if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
            onLoadQyUserAccExpiredDateCallBack
                ?.loadQyUserAccExpiredDate(
                    isSuccess = false, errCode = 2100,
                    errMsg = QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_user_token_empty)
                )
            return
        }
        // The null second argument means the point-member override in queryLoginStatus is never
        // applied on this path.
        queryLoginStatus(
            QyAccelerator.getInstanceOrNull()?.qyUserToken, null,
            onLoadQyUserAccExpiredDateCallBack
        )
    }

    override fun kickDevices(
        needKickDeviceIds: String?,
        extraParam: Any?,
        callback: ((kickDevicesResult: Boolean?, kickDevicesFailTips: String?) -> Unit)?
    ) {

    }

    override fun reportGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {

    }

    /**
     * The call starts a local GeoIP lookup and the init-config load, then returns null at once
     * instead of waiting for either to finish. The result is delivered later through initCallback.
     */
    override fun isAccelerating(): Boolean? {
        GeoIpManager.getInstance().execLocalGeoIp()
        execUnifiedApiInitConfig(true) {
            // A non-blank message, or a missing unifiedInitConfigBean even without a message,
            // counts as failure. initCallback receives that text or a fallback message on failure,
            // and null on success.
            if ((!it.isNullOrBlank())
                || unifiedInitConfigBean == null
            ) {
                initCallback(it ?: "Init config data is empty, please try again!")
            } else {
                initCallback(null)
            }
            // Runs after both outcomes, so the server time offset is refreshed even when init
            // failed.
            resetState()
        }
        return null
    }

    /**
     * 剖析和预处理一些配置操作
     *
     * @param callTag [IntegratedParamTag] key常量
     * @param callParam Any?
     * @param callback (execRitRes: Boolean?, execRitTips: String?) -> Any? ?
     */
    override fun execBusinessOperation(
        callTag: String?,
        callParam: Any?,
        callback: ((execRitRes: Boolean?, execRitTips: String?) -> Any?)?
    ) {
        // Only the DelayDetectParamAssembleSet tag does anything here; every other tag, and
        // callParam, is ignored.
        if (callTag == IntegratedParamTag.DelayDetectParamAssembleSet.name) {
            handleDelayDetectParamAssembleSet()
        }
    }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        startUnifiedAccProcess(qyAccGameInfo)
    }

    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?,
        finishCallback: ((Boolean?, String?, String?) -> Unit)?
    ) {
        // The header key falls back to "Login-Credential" when the requester has none configured.
        // The third argument is true exactly when the passed token is null or blank.
        QyReqRequester.getInstance()
            .updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())
        // Success is reported unconditionally right after the requester call.
        finishCallback?.invoke(true, null, null)
    }

    override fun validateQyUserToken(
        validateTokenStr: String?,
        checkCallback: ((validateResult: Boolean?, validateFailDespite: String?) -> Unit)?
    ) {
        checkCallback?.invoke(true, null)
    }

    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: (acceleratePreBean: QyGameInfoBean.Game?) -> Unit
    ) {
        // The game bean arrives through extraParam. A null bean produces event 212, and a bean
        // without a zone produces event 211. Only a bean with a zone reaches the pre-step
        // callback.
        val curPreBean = qyAccGameInfo.extraParam as QyGameInfoBean.Game?
        if (curPreBean != null) {
            if (curPreBean.zone != null) {
                // Loosely typed bean fields are mapped onto strategy state. Booleans that are
                // missing or of the wrong type default to true for multi-link and to false for the
                // other flags.
                this.isEnableMultiLink = curPreBean.flag as? Boolean ?: true
                this.debugTestAccIpStr = curPreBean.tag as? String
                QyAccelerator.getInstanceOrNull()
                    ?.qyAccConfig?.isUseExclusiveNode = curPreBean.param
                    ?.let { it as? Boolean } ?: false
                this.realAccGameId = curPreBean.extension as? Int
                this.isCurZoneLimitFree = curPreBean.marker as? Boolean ?: false
                this.isCanUseIpAddress = curPreBean.options as? Boolean ?: false
                // When the game info carries a user entity, it replaces the stored one. An
                // existing non-empty member_pwd is first copied into the new entity so it is not
                // lost.
                qyAccGameInfo.accUserInfoEntity?.run {
                    if (!constantVariableBean.qyUserInfoBean?.member_pwd
                            .isNullOrEmpty()
                    ) {
                        member_pwd = constantVariableBean.qyUserInfoBean?.member_pwd
                    }
                    constantVariableBean.qyUserInfoBean = this
                }
                // Guarantees a non-null user bean so the credential sync below always has a
                // target.
                if (constantVariableBean.qyUserInfoBean == null) {
                    constantVariableBean.qyUserInfoBean =
                        QyUserInfoBean.QyUserInfoEntity()
                }
                // Syncs credentials in one direction only. A blank login_credential is filled from
                // the SDK token; otherwise the bean's credential overwrites the SDK token.
                if (constantVariableBean.qyUserInfoBean
                        ?.login_credential.isNullOrBlank()
                ) {
                    constantVariableBean.qyUserInfoBean
                        ?.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
                } else {
                    QyAccelerator.getInstanceOrNull()
                        ?.setQyUserToken(
                            token = constantVariableBean
                                .qyUserInfoBean?.login_credential, qyExtraGuid = null, qyExtraSalt = null
                        ) { _, _ -> }
                }
                QyAccSdkHelper.getInstance()
                    .logMessage(
                        "======execGameAcceleratePreStep==>debugTestAccIpStr:" + this.debugTestAccIpStr +
                                "==>isCanUseIpAddress:" + this.isCanUseIpAddress +
                                "==>isUseExclusiveNode:" + QyAccelerator.getInstanceOrNull()
                            ?.qyAccConfig?.isUseExclusiveNode +
                                "==>isEnableMultiLink:" + this.isEnableMultiLink +
                                "==>realAccGameId:" + this.realAccGameId +
                                "==>isCurZoneLimitFree:" + this.isCurZoneLimitFree +
                                "==>loginCredential:" + constantVariableBean
                            .qyUserInfoBean?.login_credential +
                                "==>qyUserToken:" + QyAccelerator
                            .getInstanceOrNull()?.qyUserToken
                    )
                // This is the only path that reaches the pre-step callback, after all state above
                // is set and logged.
                startQyGameAcceleratePreStep(curPreBean)
            } else {
                val qyAccelerator = QyAccelerator.getInstanceOrNull()
                qyAccelerator?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag", 211,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_null),
                    constantVariableBean.curFocusAccGamePkgName, constantVariableBean
                        .curFocusAccGameZoneFlag
                )
                return
            }
        } else {
            val qyAccelerator = QyAccelerator.getInstanceOrNull()
            qyAccelerator?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 212,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_fail),
                constantVariableBean.curFocusAccGamePkgName, constantVariableBean
                    .curFocusAccGameZoneFlag
            )
            return
        }
    }

    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        // The id and clientType2 are passed to the statistics object under their ParamKey. This
        // happens only when the pre-step stored a realAccGameId.
        this.realAccGameId?.run {
            val i = this.toInt()
            getAccTime()?.getParamBoolean(i, QyAccReportStatistics.ParamKey.UpdateGameId)
            getAccTime()?.getParamBoolean(
                paramVal = QyAccelerator.getInstanceOrNull()
                    ?.qyAccConfig?.clientType2,
                paramKey = QyAccReportStatistics.ParamKey.UpdateClientType
            )
        }
        // Passes the GeoIP database flag and path held by the base strategy to the statistics
        // object on every start, with or without a game id.
        getAccTime()?.setFileMd5(
            this.useGeoIpDbFileFlag,
            this.useGeoIpDbFilePath
        )
    }

    /**
     * Only flag -1 is recognized and returns device information; any other value, including null,
     * yields null.
     */
    override fun queryFlag(flag: Int?): Any? {
        return when (flag) {
            -1 -> {
                QyAccSdkHelper.getInstance()
                    .getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            }

            else -> {
                null
            }
        }
    }

    /**
     * 记录当前加速节点的结果
     *
     * @param gameId Int?
     * @param areaId Int?
     * @param accNodeIp String?
     * @param isAccSuccess Boolean
     */
    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        accNodeIp: String?,
        isAccSuccess: Boolean
    ) {
        // Forwards the outcome to the shared speed-test singleton, which keeps per-node results
        // keyed by game, area and node IP.
        QyAccSpeedTest.getInstance()
            .recordAccNodeResult(gameId, areaId, accNodeIp, isAccSuccess)
    }

    /**
     * 根据 加速token(loginCredential)向服务器端查询加速剩余时长
     *
     * @param loginCredential String?
     * @param pointMemberJson JSONObject?
     * @param expiredDateCallBack OnLoadQyUserAccExpiredDateCallBack?
     */
    private fun queryLoginStatus(
        loginCredential: String?,
        pointMemberJson: JSONObject?,
        expiredDateCallBack: OnLoadQyUserAccExpiredDateCallBack?
    ) {
        // The token goes in a Login-Credential header only when non-blank, so a blank credential
        // sends the request without that header.
        QyReqRequester.getInstance()
            .execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()
                    ?.qyAccConfig?.serverAddressBase}/api/common_bll/v2/member/login_status",
                QyReqRequester.ReqNetType.GetByGateWay,
                selfHeaderMap = if (!loginCredential.isNullOrBlank())
                    hashMapOf("Login-Credential" to loginCredential) else null,
                selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        // The member object is parsed from the "member" field. A missing field, a
                        // missing body or an empty accounts list all end in error 2500.
                        val dataJson = JsonUtils.parseJsonObject(data)
                        val curQyUserInfo: QyUserInfoBean.QyUserInfoEntity? = JsonUtils.fromJson(
                            if (dataJson != null && dataJson.has("member"))
                                dataJson.optString("member") else null,
                            QyUserInfoBean.QyUserInfoEntity::class.java
                        )
                        if (curQyUserInfo?.accounts.isNullOrEmpty()) {
                            expiredDateCallBack?.loadQyUserAccExpiredDate(
                                isSuccess = false,
                                errCode = 2500,
                                errMsg = "The user has no accelerated expiration time information!"
                            )
                        } else {
                            var userCanAccMills = -1L
                            var accExpireMills = -1L
                            var curUserVipType: String? = normalUserType
                            // "now" comes from server_at in seconds times 1000 when present, else
                            // from the SDK's synced clock, else 0. Example: server_at 1000 gives
                            // 1,000,000 ms.
                            val sysCurDateMills =
                                if (dataJson != null && dataJson.has("server_at")) dataJson.optLong("server_at") * 1000
                                else (QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L)
                            // A PC account that has not expired always takes over, and a later one
                            // replaces an earlier one. A mobile account counts only until a PC
                            // account has been chosen. Example with now at 1,000,000: mobile
                            // amount 2000 gives 1,000,000 ms remaining; a following PC amount 1500
                            // switches to PC with 500,000 remaining; a mobile entry after that is
                            // skipped. Entries whose amount is null are skipped.
                            curQyUserInfo?.accounts!!.forEach {
                                val amount = it?.amount ?: return@forEach
                                val curMillsExpired = amount.toLong() * 1000
                                if (pcUserType == it.account_type) {
                                    // Expiry exactly equal to now still passes, giving a remaining
                                    // time of 0.
                                    if (curMillsExpired < sysCurDateMills) {
                                        return@forEach
                                    }
                                    curUserVipType = pcUserType
                                    accExpireMills = curMillsExpired
                                    //剩余时长
                                    userCanAccMills = accExpireMills - sysCurDateMills
                                } else if (mobileUserType == it.account_type) {
                                    if (curMillsExpired < sysCurDateMills || pcUserType == curUserVipType) {
                                        return@forEach
                                    }
                                    curUserVipType = mobileUserType
                                    accExpireMills = curMillsExpired
                                    //剩余时长
                                    userCanAccMills = accExpireMills - sysCurDateMills
                                }
                            }
                            // Any exception while reading the flag is logged and treated as not a
                            // point member.
                            val isPointMember = try {
                                pointMemberJson?.run {
                                    has("POINT_MEMBER") && getBoolean("POINT_MEMBER")
                                } ?: false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                false
                            }
                            // A point member is reported as a normal user with both times at -1,
                            // whatever the accounts said.
                            if (isPointMember) {
                                curUserVipType = normalUserType
                                userCanAccMills = -1
                                accExpireMills = -1
                            }
                            //过期时间
                            val curAccExpireDate =
                                if (accExpireMills > 0) QyAccSdkHelper.getInstance().formatTime(
                                    accExpireMills, "yyyy-MM-dd HH:mm:ss"
                                ) else "0000-00-00 00:00:00"
                            QyAccSdkHelper.getInstance()
                                .logMessage("=====load====user acc expired date======>isPointMember:$isPointMember==>curUserVipType:$curUserVipType==>accExpireMills:$accExpireMills==>sysCurDateMills:$sysCurDateMills==>userCanAccMills:$userCanAccMills==>curAccExpireDate:$curAccExpireDate")
                            expiredDateCallBack?.loadQyUserAccExpiredDate(
                                isSuccess = true,
                                userCanAccMills = userCanAccMills,
                                userAccExpiredMills = accExpireMills,
                                userAccExpiredDate = curAccExpireDate
                            )
                        }
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=====load====user acc expired date====err=>($httpCode)$errMsg")
                        // An HTTP 403 maps to error 2700 and every other failure to 2600, with the
                        // server message passed through.
                        expiredDateCallBack?.loadQyUserAccExpiredDate(
                            isSuccess = false,
                            errCode = if (HttpURLConnection.HTTP_FORBIDDEN ==
                                httpCode
                            ) 2700 else 2600,
                            errMsg = errMsg
                        )
                        return false
                    }
                }
            )
    }

}
