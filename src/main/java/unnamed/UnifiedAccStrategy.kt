/*
 * Runs the unified acceleration flow by delegating to inherited unified-process helpers and
 * sharing one constantVariableBean with the superclass. isAccelerating does not report state: it
 * starts a local GeoIP lookup and the unified config initialization, reports the outcome through
 * initCallback, then calls resetState, which measures the server clock offset and stores it in
 * serverDiffMills. startAccelerateWithPreStep must run before acceleration because it copies game
 * flags into inherited fields and merges user credentials into the shared bean. stopAccelerate
 * then records the GeoIP database file details and launches the unified process.
 * loadQyUserAccExpiredDate checks SDK state and token, and requestLoginStatus turns the server's
 * account list into remaining acceleration time.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback

import org.json.JSONObject

/**
 * 加速代理客户端服务策略类
 *
 * @param serverDiffMills             本地时间与服务器的误差时间
 * @param constantVariableBean        统一的共享变量
 * @param qyAccStatistics             加速相关记录信息实体
 * @param initCallback                初始化结果回调
 * @param checkHttpErrorCodeHint      http错误码提示检查回调
 * @param startGameAccForStartVpn     开始加速回调，用于启动vpn，并执行加速流程
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class UnifiedAccStrategy(
    private var serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    qyAccStatistics: QyAccReportStatistics?,
    val initCallback: ((initFailMsg: String?) -> Unit),
    checkHttpErrorCodeHint: ((errorCode: Int?, serverErrorMsg: String?) -> Boolean),
    startGameAccForStartVpn: ((QyAccTransferBean, QyAcctNodeBean.Node?) -> Unit),
) : QyUnifiedProcessStrategy(constantVariableBean, qyAccStatistics, checkHttpErrorCodeHint, startGameAccForStartVpn),
    QyAccProcessStrategy {

    /**
     * Returns the same shared bean that startAccelerateWithPreStep mutates, so callers see its
     * user info and focus-game fields.
     */
    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean = constantVariableBean

    /**
     * Always returns null. The useful result arrives later and asynchronously through
     * initCallback.
     */
    override fun isAccelerating(): Boolean? {
        (GeoIpManager.getInstance()).execLocalGeoIp()
        // The callback reports failure when the message is non-blank or no config bean was
        // produced, using a default text when the message is null. resetState then runs after
        // either outcome, so the clock offset is refreshed even on failure.
        execUnifiedApiInitConfig(useGeoIpDb = true,
            finishedCallback = { initFailMsg ->
                if (!initFailMsg.isNullOrBlank() || null == unifiedInitConfigBean) {
                    this.initCallback.invoke(initFailMsg ?: "Init config data is empty, please try again!")
                } else {
                    this.initCallback.invoke(null)
                }
                resetState()
            }
        )
        return null
    }

    /**
     * Offset between local and server time, passed to the time-correction helper and replaced by
     * its result.
     */
    override fun getServerDiffMills(): Long {
        return serverDiffMills
    }

    /**
     * Called from the resetState callback with the newly measured offset.
     */
    fun setServerDiffMills(serverDiffMills: Long) {
        this.serverDiffMills = serverDiffMills
    }

    /**
     * May be null when no statistics object was supplied to the constructor.
     */
    override fun getAccTime(): QyAccReportStatistics? {
        return qyAccStatistics
    }

    // 校正本地时间与服务器时间的误差
    override fun resetState() {
        // Passes the current offset and the ntp_time endpoint under the configured server base.
        // The lambda overwrites serverDiffMills with whatever difference the helper reports.
        checkExecServerNtpCorrect(
            getServerDiffMills(),
            QyAccelerator.getInstance()?.qyAccConfig?.serverAddressBase + "/api/common_bll/v1/external/ntp_time"
        ) { diffMills ->
            setServerDiffMills(diffMills)
        }
    }

    /**
     * Does nothing here; the unified acceleration process is started from stopAccelerate.
     */
    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
    }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        // Records the GeoIP database flag and file path in the statistics first, skipped when
        // statistics is null. The unified process is then started with the same game info.
        qyAccStatistics?.setFileMd5(useGeoIpDbFileFlag, useGeoIpDbFilePath)
        startUnifiedAccProcess(qyAccGameInfo)
    }

    /**
     * Game events are ignored by this strategy.
     */
    override fun reportGameEvent(
        curGamePkgName: String?, curGameZoneFlag: String?,
        eventCode: Int, eventMsg: String?, extraParam: Any?
    ) {
    }

    //-------------------------------------------------------------

    override fun loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack: OnLoadQyUserAccExpiredDateCallBack?) {
        // Error code 2000 is returned when the application context is not initialized. No request
        // is made in that case.
        if (QyAccelerator.getInstance()?.checkApplicationContextIsInit() == true) {
            // With a non-blank token the result comes asynchronously from requestLoginStatus.
            // memberJson is null here, so the point-member branch there never applies on this
            // path.
            if (!QyAccelerator.getInstance()?.qyUserToken.isNullOrBlank()) {
                requestLoginStatus(
                    loginCredential = QyAccelerator.getInstance()?.qyUserToken,
                    memberJson = null,
                    callback = onLoadQyUserAccExpiredDateCallBack
                )
                return
            }
            // Code 2100 with a localized message when the SDK has no user token.
            onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
                false,
                2100,
                QyAccelerator.getInstance()?.qyApplication?.getString(R.string.msg_user_token_empty)
            )
            return
        }
        onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
            false,
            2000,
            "The SDK is not initialized, please call init in Application to initialize the SDK"
        )
    }

    override fun updateQyUserToken(
        setOrDelTokenStr: String?, extraGuidStr: String?, extraSaltStr: String?,
        finishCallback: ((Boolean?, errStr: String?, msgStr: String?) -> Unit)?
    ) {
        // Stores the token under the requester's configured key, or under "Login-Credential" when
        // none is set. The third argument is true when the token is null or blank.
        QyReqRequester.getInstance().updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())
        // Reports success immediately and unconditionally, without waiting on any server call.
        finishCallback?.invoke(true, null, null)
    }

    override fun validateQyUserToken(validateTokenStr: String?, checkCallback: ((Boolean?, errStr: String?) -> Unit)?) {
        // Every token is accepted without any check.
        checkCallback?.invoke(true, null)
    }

    //-------------------------------------------------------------

    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: ((QyGameInfoBean.Game?) -> Unit)
    ) {
        (qyAccGameInfo.extraParam as QyGameInfoBean.Game?).let {
            // A null extraParam reports event code 212; a non-null one must be a
            // QyGameInfoBean.Game for the cast to succeed.
            if (null != it) {
                // A game without a zone reports event code 211, and the pre-step callback is not
                // invoked.
                if (null != it.zone) {
                    // The generic flag, tag, options and symbol fields are reused as the
                    // hot-update switch, package list, debug IP string and IP-address permission.
                    // Safe casts fall back to false or null when the types do not match.
                    isHotUpdateOpened = it.flag as? Boolean ?: false
                    accPackageNameList = it.tag as? ArrayList<String>
                    debugTestAccIpStr = it.options as? String
                    isCanUseIpAddress = it.symbol as? Boolean ?: false

                    // Incoming user info replaces the shared entity but keeps an already stored
                    // non-empty password. For example, stored pwd "a" plus incoming pwd null
                    // leaves "a" on the new entity.
                    val _vpnUserInfo: QyUserInfoBean.QyUserInfoEntity? = qyAccGameInfo.accUserInfoEntity
                    if (null != _vpnUserInfo) {
                        val constantVariableBean = constantVariableBean
                        if ((constantVariableBean.qyUserInfoBean?.member_pwd != null)
                            && (constantVariableBean.qyUserInfoBean!!.member_pwd!!.isNotEmpty())
                        ) {
                            _vpnUserInfo.member_pwd = constantVariableBean.qyUserInfoBean!!.member_pwd
                        }
                        constantVariableBean.qyUserInfoBean = _vpnUserInfo
                    }
                    // Guarantees a non-null entity so the credential sync below always has a
                    // target.
                    if (null == constantVariableBean.qyUserInfoBean) {
                        constantVariableBean.qyUserInfoBean = QyUserInfoBean.QyUserInfoEntity()
                    }
                    // The credential is synced in one direction only: an empty entity credential
                    // is filled from the SDK token, otherwise the entity credential is pushed into
                    // the SDK.
                    if (constantVariableBean.qyUserInfoBean?.login_credential.isNullOrBlank()) {
                        constantVariableBean.qyUserInfoBean?.login_credential = QyAccelerator.getInstance()?.qyUserToken
                    } else {
                        QyAccelerator.getInstance()?.setQyUserToken(constantVariableBean.qyUserInfoBean?.login_credential, null, null) { _, _ -> }
                    }

                    // The credential and token are logged only as "***" when present, never in
                    // plain text.
                    QyAccSdkHelper.getInstance().logMessage("======execGameAcceleratePreStep==>isHotUpdateOpened:${isHotUpdateOpened}==>debugTestAccIpStr:${debugTestAccIpStr}==>accPackageNameList:${accPackageNameList}==>isCanUseIpAddress:${isCanUseIpAddress}==>loginCredential:${constantVariableBean.qyUserInfoBean?.login_credential?.let { "***" }}==>qyUserToken:${QyAccelerator.getInstance()?.qyUserToken?.let { "***" }}")
                    // Reached only when both the game and its zone are non-null.
                    startQyGameAcceleratePreStep.invoke(it)
                } else {
                    QyAccelerator.getInstance()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        211,
                        QyAccelerator.getInstance()?.qyApplication?.getString(R.string.msg_game_info_null),
                        constantVariableBean.curFocusAccGamePkgName,
                        constantVariableBean.curFocusAccGameZoneFlag
                    )
                }
            } else {
                QyAccelerator.getInstance()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    212,
                    QyAccelerator.getInstance()?.qyApplication?.getString(R.string.msg_game_info_fail),
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag
                )
            }
        }
    }

    /**
     * Device kicking is not handled; the callback is never invoked.
     */
    override fun kickDevices(needKickDeviceIds: String?, extraParam: Any?, callback: ((Boolean?, errStr: String?) -> Unit)?) {
    }

    /**
     * 不需要参与加速流程的其它标记查询(如：用来获取设备信息)
     *
     * @param flag 查询标记，-1 返回设备相关信息
     */
    override fun queryFlag(flag: Int?): Any? {
        // Only flag -1 is handled, returning device info. Any other flag, including null, yields
        // null.
        when (flag) {
            -1 -> {
                // 获取设备相关信息
                return QyAccSdkHelper.getInstance().getDeviceInfo(QyAccelerator.getInstance()?.qyApplication)
            }
        }
        return null
    }

    override fun reportAccResult(gameId: Int?, areaId: Int?, accNodeIp: String?, isAccSuccess: Boolean) {
        // Forwards the node result to the speed-test recorder, which keys it by game, area and
        // node IP.
        QyAccSpeedTest.getInstance().recordAccNodeResult(gameId, areaId, accNodeIp, isAccSuccess)
    }

    //---------------------------------------------------------------

    /**
     * 请求获取用户剩余加速时间信息
     *
     * @param callback 请求用户剩余加速时间结果回调
     */
    private fun requestLoginStatus(
        loginCredential: String?,
        memberJson: JSONObject?,
        callback: OnLoadQyUserAccExpiredDateCallBack?
    ) {
        // A GET request to login_status. The Login-Credential header is sent only for a non-blank
        // credential.
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = QyAccelerator.getInstance()?.qyAccConfig?.serverAddressBase + "/api/common_bll/v1/member/login_status",
            reqNetType = QyReqRequester.ReqNetType.GetByNormal,
            selfHeaderMap = if (!loginCredential.isNullOrBlank()) mapOf(Pair("Login-Credential", loginCredential)) else null,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // The "member" field is parsed into a user entity. A null body or a missing
                    // field gives a null entity and leads to code 2500.
                    val json = JsonUtils.parseJsonObject(data)
                    val accountEntity = JsonUtils.fromJson(
                        if (null != json && json.has("member")) json.optString("member") else null,
                        QyUserInfoBean.QyUserInfoEntity::class.java
                    ) as QyUserInfoBean.QyUserInfoEntity?
                    val accounts = accountEntity?.accounts
                    if ((!accounts.isNullOrEmpty()) ) {
                        var curUserVipType: String? = normalUserType
                        // The reference time is server_at in seconds times 1000. Without it the
                        // synced SDK clock is used, or 0 when the SDK is unavailable.
                        val sysCurDateMills = let {
                            if (null != json && json.has("server_at")) {
                                json.optLong("server_at") * 1000
                            } else {
                                QyAccelerator.getInstance()?.curSyncDateTimeMill() ?: 0L
                            }
                        }
                        // -1 marks "no unexpired account found" for both the expiry time and the
                        // remaining time.
                        var accExpireMills = -1L
                        var userCanAccMills = -1L
                        // amount is read as expiry seconds. A PC entry wins when it is unexpired,
                        // and a mobile entry counts only if no PC entry was chosen yet. Example:
                        // now 1000000 ms and a PC amount of 1500 gives expiry 1500000 ms and
                        // remaining 500000 ms.
                        accountEntity?.accounts!!.forEach { userInfoEntity ->
                            if (null != userInfoEntity) {
                                userInfoEntity.amount?.let {
                                    val curDateMills = it.toLong() * 1000
                                    if (pcUserType == userInfoEntity.account_type) {
                                        if (curDateMills >= sysCurDateMills) {
                                            curUserVipType = pcUserType
                                            accExpireMills = curDateMills
                                            userCanAccMills = accExpireMills - sysCurDateMills
                                        }
                                    } else if (mobileUserType == userInfoEntity.account_type && curDateMills >= sysCurDateMills) {
                                        if (pcUserType != curUserVipType) {
                                            curUserVipType = mobileUserType
                                            accExpireMills = curDateMills
                                            userCanAccMills = accExpireMills - sysCurDateMills
                                        }
                                    }
                                }
                            }
                        }
                        var isPointMember = false
                        try {
                            // A non-boolean POINT_MEMBER value makes getBoolean throw. The catch
                            // then leaves isPointMember false.
                            if (null != memberJson && memberJson.has("POINT_MEMBER") && memberJson.getBoolean("POINT_MEMBER")) {
                                isPointMember = true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (isPointMember) {
                            // 积分会员忽略其它剩余加速时间
                            curUserVipType = normalUserType
                            accExpireMills = -1
                            userCanAccMills = -1
                        }
                        // Formatting is done only for a positive expiry; otherwise the fixed zero
                        // placeholder string is used.
                        val curAccExpireDate = if (accExpireMills > 0) {
                            QyAccSdkHelper.getInstance().formatTime(accExpireMills, "yyyy-MM-dd HH:mm:ss")
                        } else {
                            "0000-00-00 00:00:00"
                        }
                        QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date======>isPointMember:$isPointMember==>curUserVipType:$curUserVipType==>accExpireMills:$accExpireMills==>sysCurDateMills:$sysCurDateMills" +
                                "==>userCanAccMills:${userCanAccMills}==>curAccExpireDate:${curAccExpireDate}")

                        // Success is reported even when no account was unexpired, in which case
                        // both the expiry and remaining values are -1.
                        callback?.loadQyUserAccExpiredDate(
                            true,
                            userCanAccMills = userCanAccMills,
                            userAccExpiredMills = accExpireMills,
                            userAccExpiredDate = curAccExpireDate
                        )
                    } else {
                        // An empty or absent accounts list reports code 2500.
                        callback?.loadQyUserAccExpiredDate(false, 2500, "The user has no accelerated expiration time information!")
                    }
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date====err=>($httpCode)$errMsg")
                    // HTTP 403 maps to code 2700 and every other failure maps to 2600. The method
                    // returns false to the requester.
                    callback?.loadQyUserAccExpiredDate(false, if (403 == httpCode) 2700 else 2600, errMsg)
                    return false
                }
            }
        )
    }

    override fun execBusinessOperation(callTag: String?, callParam: Any?, callback: ((Boolean?, String?) -> Any?)?) {
        // Only the DelayDetectParamAssembleSet tag triggers work, and the callback is never
        // invoked for any tag.
        if (callTag == IntegratedParamTag.DelayDetectParamAssembleSet.name) {
            handleDelayDetectParamAssembleSet()
        }
    }

    //---------------------------------------------------------------------------

    companion object {
        /**
         * These strings are compared with each account's account_type in requestLoginStatus to
         * pick the VIP type.
         */
        private const val normalUserType = "NORMAL_USER"
        private const val pcUserType = "PC_USER"
        private const val mobileUserType = "MOBILE_USER"
        private const val mobileTimingType = "MOBILE_TIMING"
    }

}
