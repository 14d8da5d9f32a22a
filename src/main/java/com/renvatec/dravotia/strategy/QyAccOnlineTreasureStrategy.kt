/*
 * Connects the accelerator to one gateway-based backend: it keeps a server clock offset, asks the
 * backend how long the user's membership lasts, and gets game acceleration ready from the game
 * info it is given. startAccelerateWithPreStep must run first, because it fills curAccType,
 * accClientType and hotSpotLastUsePort, and several later calls read them. It also keeps the
 * stored user record and the accelerator's token in step. loadQyUserAccExpiredDate checks that the
 * SDK is set up and that a token exists, then requestUserAccStatus works out the remaining time
 * across the user's accounts, choosing a PC account over a mobile one. serverDiffMills is shared
 * by resetState, updateServerDiffMills and getServerDiffMills.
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
import org.json.JSONObject
import unnamed.QyAccSdkHelper

/**
 * 描述:在线宝对接的处理策略
 */
class QyAccOnlineTreasureStrategy(
    private var serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    private val statistics: QyAccReportStatistics?,
    checkHttpErrorCodeHint: (Int?, String?) -> Boolean,
    val startGameAccForStartVpn: (QyAccTransferBean, QyAcctNodeBean.Node?) -> Unit
) : QyUnifiedProcessStrategy(
    constantVariableBean,
    statistics,
    checkHttpErrorCodeHint,
    startGameAccForStartVpn
), QyAccProcessStrategy {

    /**
     * Returns the statistics object given to the constructor, which may be null;
     * setAccCommonlyParam reports through this getter.
     */
    override fun getAccTime(): QyAccReportStatistics? {
        return statistics
    }

    /**
     * Takes the current offset and sends it, with the NTP endpoint built from serverAddressTime,
     * to checkExecServerNtpCorrect; the new offset only reaches the field through the callback.
     */
    override fun resetState() {
        //同步服务器的时间 时差毫秒数
        val curServerDiffMills = this.serverDiffMills
        val qyAccConfig = QyAccelerator.getInstanceOrNull()?.qyAccConfig
        val urlStr =
            "${qyAccConfig?.serverAddressTime}/api/common_bll/v1/external/ntp_time"
        // The lambda parameter hides the field of the same name, so the write has to use
        // this.serverDiffMills.
        checkExecServerNtpCorrect(curServerDiffMills, urlStr) { serverDiffMills ->
            this.serverDiffMills = serverDiffMills
        }
    }

    /**
     * Sets the offset directly, with no NTP round trip, unlike resetState.
     */
    fun updateServerDiffMills(serverDiffMills: Long) {
        this.serverDiffMills = serverDiffMills
    }

    override fun getAccClientType(): Int? {
        return accClientType
    }

    /**
     * In hotspot mode this returns null instead of a value; in every other mode, including before
     * any game was prepared, it uses the base class setting.
     */
    override fun isConfigEnableLwip(): Boolean? {
        return if (isCurHotSpotAccType()) {
            null
        } else {
            super.isConfigEnableLwip()
        }
    }

    /**
     * Starts a config refresh that runs resetState once it finishes, and always returns null no
     * matter what the acceleration state is.
     */
    override fun isAccelerating(): Boolean? {
        //更新配置
        execUnifiedApiInitConfig(false) { resetState() }
        return null
    }

    /**
     * curAccType starts as null, so this stays false until startAccelerateWithPreStep has parsed a
     * HotSpotAccelerate tag.
     */
    override fun isCurHotSpotAccType(): Boolean {
        return LjbAccType.HotSpotAccelerate == curAccType
    }

    override fun isGateWayUnifiedApi(): Boolean {
        return true
    }

    /**
     * Fails with code 2000 when the SDK is not set up and 2100 when the token is blank; in every
     * other case the answer comes back later from the network request.
     */
    override fun loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack: OnLoadQyUserAccExpiredDateCallBack?) {
        val curApplication = QyAccelerator.getInstanceOrNull()
        if (null != curApplication && curApplication.checkApplicationContextIsInit()) {
            val curQyUserToken = QyAccelerator.getInstanceOrNull()?.qyUserToken
            if (curQyUserToken.isNullOrBlank()) {
                onLoadQyUserAccExpiredDateCallBack?.run {
                    loadQyUserAccExpiredDate(
                        false,
                        2100,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty)
                    )
                }
            } else {
                // accJsonConfig is passed as null here, so on this path the POINT_MEMBER check in
                // requestUserAccStatus always leaves isPointMember false.
                requestUserAccStatus(
                    QyAccelerator.getInstanceOrNull()?.qyUserToken,
                    null,
                    onLoadQyUserAccExpiredDateCallBack
                )
            }
        } else {
            onLoadQyUserAccExpiredDateCallBack?.run {
                loadQyUserAccExpiredDate(
                    false,
                    2000,
                    "The SDK is not initialized, please call init in Application to initialize the SDK"
                )
            }
        }
    }

    /**
     * Asks the backend for the login status and turns the member's accounts into the remaining
     * time, the expiry time and a formatted date for the callback.
     */
    private fun requestUserAccStatus(
        loginCredential: String?,
        accJsonConfig: JSONObject?,
        callback: OnLoadQyUserAccExpiredDateCallBack?
    ) {
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v2/member/login_status",
            QyReqRequester.ReqNetType.GetByGateWay,
            selfHeaderMap = loginCredential.let {
                if (!it.isNullOrBlank()) {
                    mapOf(Pair("Login-Credential", it))
                } else {
                    null
                }
            },
            isToastErrMsg = false,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(jsonDataStr: String?, reqTag: Any?, resJsonData: Any?) {

                    //返回的数据
                    val jsonData = JsonUtils.parseJsonObject(jsonDataStr)
                    // The member object is taken out as a string and mapped to the entity; when
                    // the member key is missing, null goes to fromJson.
                    val memberInfo = JsonUtils.fromJson(
                        if (null != jsonData && jsonData.has("member")) {
                            jsonData.optString("member")
                        } else {
                            null
                        }, QyUserInfoBean.QyUserInfoEntity::class.java
                    ) as QyUserInfoBean.QyUserInfoEntity?
                    if (null != memberInfo && null != memberInfo.accounts && !memberInfo.accounts.isNullOrEmpty()) {
                        var curUserVipType: String? = normalUserType //普通用户、PC用户、移动端用户
                        var accExpireMills: Long = -1 //当前过期的时间毫秒数
                        var userCanAccMills: Long = -1 //当前过期的时间到现在的毫秒数
                        // server_at is in seconds, for example 1000 becomes 1,000,000 ms; when it
                        // is missing, the accelerator's synced clock is used, or 0 if there is no
                        // instance.
                        val sysCurDateMills: Long = if (jsonData?.has("server_at") == true) {
                            //服务器的当前时间
                            val sysCurDateSeconds = jsonData.optLong("server_at")
                            //得到的时间是秒，需要转化为毫秒
                            sysCurDateSeconds * 1000
                        } else {
                            QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0
                        }

                        // A valid PC account always wins over a mobile one. With a server time of
                        // 1,000,000 ms, a mobile amount of 1600 and a PC amount of 1300, the PC
                        // account is chosen and userCanAccMills is 300,000, even though the mobile
                        // account lasts longer. Account types other than PC or mobile are skipped.
                        memberInfo.accounts!!.forEach {
                            // amount is read as an expiry time in seconds, and entries with no
                            // amount are skipped.
                            val curAccExpireSeconds = it?.amount
                            if (curAccExpireSeconds != null) {
                                val curAccMills = curAccExpireSeconds.toLong() * 1000
                                //只要有pc端可以加速，则采用pc端
                                if (pcUserType == it?.account_type) {
                                    // Because the test is >=, an expiry equal to the server time
                                    // still counts as valid, with 0 ms remaining.
                                    if (curAccMills >= sysCurDateMills) {
                                        curUserVipType = pcUserType
                                        accExpireMills = curAccMills
                                        userCanAccMills = curAccMills - sysCurDateMills
                                    }
                                } else if (mobileUserType == it?.account_type) {
                                    //记录移动端（只记录pc端不能加速的移动端）
                                    if (curAccMills >= sysCurDateMills && pcUserType != curUserVipType) {
                                        curUserVipType = mobileUserType
                                        accExpireMills = curAccMills
                                        userCanAccMills = curAccMills - sysCurDateMills
                                    }
                                }
                            }
                        }

                        //判断是否是长期会员
                        var isPointMember = false
                        // getBoolean throws when the value is not a boolean; the catch then leaves
                        // isPointMember false.
                        try {
                            if (null != accJsonConfig && accJsonConfig.has("POINT_MEMBER")) {
                                isPointMember = accJsonConfig.getBoolean("POINT_MEMBER")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A point member gets the normal type and -1 for both times, so no expiry
                        // is reported.
                        if (isPointMember) {
                            //当前是持久会员
                            curUserVipType = normalUserType
                            accExpireMills = -1 //当前过期的时间毫秒数
                            userCanAccMills = -1 //当前过期的时间到现在的毫秒数
                        }

                        // Only a positive expiry is formatted; -1 gives the all-zero placeholder
                        // date.
                        var curAccExpireDate: String? = if (accExpireMills > 0) {
                            QyAccSdkHelper.getInstance().formatTime(accExpireMills, "yyyy-MM-dd HH:mm:ss")
                        } else {
                            "0000-00-00 00:00:00"
                        }
                        QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date======>isPointMember:$isPointMember==>curUserVipType:$curUserVipType==>accExpireMills:$accExpireMills==>sysCurDateMills:$sysCurDateMills==>userCanAccMills:$userCanAccMills==>curAccExpireDate:$curAccExpireDate")

                        // This reports success even when no account is valid; the caller then gets
                        // the normal type, -1 times and the placeholder date.
                        callback?.run {
                            loadQyUserAccExpiredDate(
                                true,
                                userCanAccMills = userCanAccMills,
                                userAccExpiredMills = accExpireMills,
                                userAccExpiredDate = curAccExpireDate
                            )
                        }
                    } else {
                        callback?.loadQyUserAccExpiredDate(
                            false,
                            2500,
                            "The user has no accelerated expiration time information!"
                        )
                    }
                }

                // A 403 response maps to code 2700 and every other failure maps to 2600, with the
                // server message passed on.
                override fun onFailure(
                    statusCode: Int,
                    statusMsg: String?,
                    responseCode: Int,
                    resJsonData: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=====load====user acc expired date====err=>($responseCode)${statusMsg}")
                    callback?.loadQyUserAccExpiredDate(
                        false,
                        if (403 == responseCode) {
                            2700
                        } else {
                            2600
                        },
                        statusMsg
                    )
                    return false
                }
            })
    }

    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?,
        finishCallback: ((Boolean?, String?, String?) -> Unit)?
    ) {
        // The key name falls back to Login-Credential when the requester has none, and the last
        // argument is true exactly when the token is null or blank.
        QyReqRequester.getInstance().updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())
        // The callback reports success at once, and the guid and salt arguments are not used.
        finishCallback?.invoke(true, null, null)
    }

    /**
     * Reports success without looking at the token.
     */
    override fun validateQyUserToken(
        validateTokenStr: String?,
        checkCallback: ((isSuccess: Boolean?, tipMsg: String?) -> Unit)?
    ) {
        checkCallback?.invoke(true, null)
    }

    /**
     * 在线宝返回的会员类型：正常、移动或者pc
     */
    private val normalUserType = "NORMAL_USER"//普通会员
    private val pcUserType = "PC_USER"
    private val mobileUserType = "MOBILE_USER"
    private val mobileTimingType = "MOBILE_TIMING"

    /**
     * The game tag is matched against these names with valueOf, so it must match a constant name
     * exactly, including case.
     */
    enum class LjbAccType {
        HotSpotAccelerate,
        SmallToolAccelerate
    }

    /**
     * Null means the tag was missing or not recognised, and startAccelerateWithPreStep then stops
     * with event 210.
     */
    private var accClientType: Int? = null //加速类型对应的客户端类型
    /**
     * Cleared at the start of each pre-step.
     */
    private var accJsonConfig: JSONObject? = null //当前的配置

    private var curAccType: LjbAccType? = null

    /**
     * 加速前的准备：解析游戏信息中的加速类型、客户端类型和端口，并同步用户的登录凭证
     */
    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: (curGameInfoEntity: QyGameInfoBean.Game?) -> Unit
    ) {
        // The config is reset first, so nothing from an earlier game is carried into this one.
        accJsonConfig = null
        // The as cast accepts null but throws if extraParam holds some other type.
        val gameInfoEntity =
            qyAccGameInfo.extraParam as QyGameInfoBean.Game?
        if (null != gameInfoEntity) {
            // Game info that has no zone is reported as event 211.
            if (null != gameInfoEntity.zone) {
                // valueOf throws for an unknown name; the catch turns that into null, the same
                // result as a tag that is missing or not a string.
                curAccType = if (null != gameInfoEntity.tag && gameInfoEntity.tag is String) {
                    try {
                        LjbAccType.valueOf(gameInfoEntity.tag as String)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }

                // Hotspot mode uses clientType and small-tool mode uses clientType2 from the
                // config.
                accClientType = when (curAccType) {
                    LjbAccType.HotSpotAccelerate -> QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType
                    LjbAccType.SmallToolAccelerate -> QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType2
                    else -> null
                }

                // The port is taken from extend only when it is an Int; any other value gives
                // null.
                hotSpotLastUsePort = gameInfoEntity.extend as? Int

                //保存用户信息
                qyAccGameInfo.accUserInfoEntity?.run {
                    //本地存储的用户密码
                    if (!getConstantVariableBean().qyUserInfoBean?.member_pwd.isNullOrEmpty()) {
                        member_pwd = getConstantVariableBean().qyUserInfoBean?.member_pwd
                    }
                    getConstantVariableBean().qyUserInfoBean = this
                }
                // Makes sure a user record exists, so the credential sync below always has an
                // object to work on.
                if (getConstantVariableBean().qyUserInfoBean == null) {
                    getConstantVariableBean().qyUserInfoBean = QyUserInfoBean.QyUserInfoEntity()
                }
                //使用voucher
                if (getConstantVariableBean().qyUserInfoBean?.login_credential.isNullOrBlank()) {
                    getConstantVariableBean().qyUserInfoBean?.login_credential =
                        QyAccelerator.getInstanceOrNull()?.qyUserToken
                } else {
                    QyAccelerator.getInstanceOrNull()?.setQyUserToken(
                        getConstantVariableBean().qyUserInfoBean?.login_credential, null, null
                    ) { _, _ -> }
                }

                QyAccSdkHelper.getInstance().logMessage(
                    "======execGameAcceleratePreStep==>curLjbAccType:$curAccType==>clientTypeFlag:$accClientType==>hotSpotLastUsePort:$hotSpotLastUsePort" +
                            "==>hasLoginCredential:${!getConstantVariableBean().qyUserInfoBean?.login_credential.isNullOrBlank()}" +
                            "==>hasQyUserToken:${!QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()}"
                )

                // The pre-step callback runs only when a client type was resolved.
                if (null != accClientType) {

                    startQyGameAcceleratePreStep.invoke(gameInfoEntity)

                } else {
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        210,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_empty),
                        "com.qy.accelerator.placeholder.pkg",
                        qyAccGameInfo.accGameZoneFlag
                    )
                }
            } else {
                QyAccelerator.getInstanceOrNull()?.run {
                    notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        211,
                        qyApplication?.getString(R.string.msg_game_info_null),
                        getConstantVariableBean().curFocusAccGamePkgName,
                        getConstantVariableBean().curFocusAccGameZoneFlag
                    )
                }
            }
        } else {
            // Game info that is null is reported as event 212.
            QyAccelerator.getInstanceOrNull()?.run {
                notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag", 212,
                    qyApplication?.getString(R.string.msg_game_info_fail),
                    getConstantVariableBean().curFocusAccGamePkgName,
                    getConstantVariableBean().curFocusAccGameZoneFlag
                )
            }
        }
    }

    /**
     * 开始加速
     */
    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        // Only reports the current client type to statistics; this class does nothing else here.
        statistics?.getParamBoolean(accClientType, QyAccReportStatistics.ParamKey.UpdateClientType)
    }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        // Hands the same game info to the base class's unified process.
        startUnifiedAccProcess(qyAccGameInfo)
    }

    override fun execBusinessOperation(
        callTag: String?,
        callParam: Any?,
        callback: ((Boolean?, String?) -> Any?)?
    ) {
        // Only DelayDetectParamAssembleSet is acted on; callParam and callback are ignored, and
        // other tags do nothing.
        when (callTag) {
            IntegratedParamTag.DelayDetectParamAssembleSet.name -> {
                handleDelayDetectParamAssembleSet()
            }
        }
    }

    /**
     * Flag -1 returns the device info; any other flag returns null.
     */
    override fun queryFlag(flag: Int?): Any? {
        var result: Any? = null
        when (flag) {
            -1 -> {
                result = QyAccSdkHelper.getInstance()
                    .getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            }
        }
        return result
    }

    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        accNodeIp: String?,
        isAccSuccess: Boolean
    ) {
        // Records whether the node worked for this game and area, for use in speed tests.
        QyAccSpeedTest.SpeedTestCompanion.getInstance()
            .recordAccNodeResult(gameId, areaId, accNodeIp, isAccSuccess)
    }

    override fun getServerDiffMills(): Long {
        return serverDiffMills
    }

    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean {
        return constantVariableBean
    }

    /**
     * This backend has no dual-channel config, so this always returns null.
     */
    override fun getDualChannelConfigJson(): String? {
        return null
    }

    override fun setAccCommonlyParam(
        paramVal: Any?,
        paramKey: QyAccReportStatistics.ParamKey?
    ): Boolean? {
        // Only AccelerateProcessBefore triggers the client type report, and the method always
        // returns null.
        when (paramKey) {
            QyAccReportStatistics.ParamKey.AccelerateProcessBefore -> {
                getAccTime()?.getParamBoolean(
                    accClientType,
                    QyAccReportStatistics.ParamKey.UpdateClientType
                )
            }
            else -> {

            }
        }
        return null
    }

    /**
     * Game events are not reported for this backend.
     */
    override fun reportGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
    }

    /**
     * Kicking devices is not handled, and the callback is never called.
     */
    override fun kickDevices(
        needKickDeviceIds: String?,
        extraParam: Any?,
        callback: ((Boolean?, String?) -> Unit)?
    ) {
    }
}
