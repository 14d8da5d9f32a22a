/*
 * Looks up games by package name through the server's package-name search endpoint, and swaps a
 * user token for a login credential through the user info endpoint. Replies arrive later in two
 * private callback classes. gameInfoCallback picks a zone, sets the hot-update and debug IP fields
 * and the user info on the strategy, and then runs the caller's pre-step. gameZoneCallback groups
 * the returned zone lists by package name for a zone-load listener. User info lives in the shared
 * constant variable bean, and the statistics object is given the same user info each time it
 * changes.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameDetailListBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy.OnLoadQyGameZoneDataCallBack
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback

/**
 * Process strategy that looks up game info and game zones by package name
 * through the open platform API.
 */
class UnifiedAccStrategy2(
    serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    qyAccStatistics: QyAccReportStatistics?,
    checkHttpErrorCodeHint: (Int, String?) -> Boolean,
    startGameAccForStartVpn: (QyAccTransferBean, QyAcctNodeBean.Node?) -> Unit
) : QyUnifiedProcessStrategy(
    constantVariableBean,
    qyAccStatistics,
    checkHttpErrorCodeHint,
    startGameAccForStartVpn
), QyAccProcessStrategy {
    /**
     * Copy of the constructor value; getServerDiffMills returns it unchanged.
     */
    private var serverDiffMillis = serverDiffMills
    private val constantVariables = constantVariableBean
    /**
     * May be null; every use in this class goes through a safe call or a null check, so leaving it
     * out only skips reporting.
     */
    private val statistics = qyAccStatistics
    private val startGameAccForStartVpn = startGameAccForStartVpn

    override fun getServerDiffMills(): Long {
        return serverDiffMillis
    }

    override fun getAccTime(): QyAccReportStatistics? {
        return statistics
    }

    override fun resetState() {}
    /**
     * gameInfoCallback calls this through its strategy reference to decide whether a failed game
     * lookup still sends its own VPN event.
     */
    fun getCheckHttpErrorCodeHint(): (Int, String?) -> Boolean {
        return checkHttpErrorCodeHint
    }

    override fun execBusinessOperation(
        callTag: String?, callParam: Any?,
        callback: ((Boolean?, String?) -> Any?)?
    ) {
    }

    override fun loadQyGameZoneData(
        packageNameStr: String?,
        onLoadQyGameZoneDataCallBack: OnLoadQyGameZoneDataCallBack?
    ) {
        // If there is no accelerator instance or its application context is not set up, the
        // listener gets failure code 900 and no request is sent.
        val qyAcc = QyAccelerator.getInstanceOrNull()
        if (qyAcc == null || !qyAcc.checkApplicationContextIsInit()) {
            onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
                false,
                900,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        // A null package name or app type is sent as an empty string, and the reply is handled by
        // gameZoneCallback, which answers through the same listener.
        QyReqRequester.getInstance()
            .execReqApiRequest(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/open_platform/v1/game/search/by_package_name",
                QyReqRequester.ReqNetType.GetByNormal,
                mapOf(
                    "app_type" to (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""),
                    "package_name" to (packageNameStr ?: "")
                ),
                curReqRequesterResultCallback = gameZoneCallback(onLoadQyGameZoneDataCallBack)
            )
    }

    override fun reportGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
    }

    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean = constantVariables

    override fun isAccelerating(): Boolean? {
        execUnifiedApiInitConfig(true) { this.resetState() }
        return null
    }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        this.statistics?.setFileMd5(
            this.useGeoIpDbFileFlag,
            this.useGeoIpDbFilePath
        )
        startUnifiedAccProcess(qyAccGameInfo)
    }

    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
    }

    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: (QyGameInfoBean.Game?) -> Unit
    ) {
        // Uses the same search endpoint as loadQyGameZoneData, keyed by the game's package name.
        // The pre-step runs only from gameInfoCallback.onSuccess once a game with zones is found,
        // while lookup problems are reported as VPN events.
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/open_platform/v1/game/search/by_package_name",
            QyReqRequester.ReqNetType.GetByNormal,
            mapOf(
                "app_type" to (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""),
                "package_name" to (qyAccGameInfo.accGamePkgName ?: "")
            ),
            curReqRequesterResultCallback = gameInfoCallback(qyAccGameInfo, this, startQyGameAcceleratePreStep)
        )
    }

    override fun validateQyUserToken(
        validateTokenStr: String?,
        checkCallback: ((Boolean?, String?) -> Unit)?
    ) {
        // Any given callback gets true with no message; the token is neither sent nor inspected
        // here.
        if (checkCallback != null) {
            checkCallback(true, null)
        }
    }

    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?, onSetOrDelEndCallBack: ((Boolean?, String?, String?) -> Unit)?
    ) {
        // The log shows only "empty" or "***", never the token itself.
        QyAccSdkHelper.getInstance()
            .logMessage("=====updateExecQyUserToken===setOrDelTokenStr=>" + if (setOrDelTokenStr.isNullOrBlank()) "empty" else "***")
        // A null or blank token means sign-out: the stored token is cleared under the requester's
        // key, or "Login-Credential" when that key is null, and success is reported with no
        // network call.
        if (setOrDelTokenStr.isNullOrBlank()) {
            QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
            onSetOrDelEndCallBack?.invoke(true, null, null)
            return
        }
        // Any other token is exchanged through get_info, and every failure path below clears the
        // stored token, so a rejected token never stays saved.
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/open_platform/v1/gh/user/get_info",
            QyReqRequester.ReqNetType.GetByNormal,
            mapOf(
                "token" to (setOrDelTokenStr ?: ""),
                "client_type" to (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString() ?: "")
            ),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(
                    data: String?,
                    reqFlagParam: Any?,
                    resExtendData: Any?
                ) {
                    // An unparsable body, a missing login_credential field or a blank value all
                    // count as failure with the same message.
                    val localJsonObject = JsonUtils.parseJsonObject(data)
                    if (localJsonObject == null || !localJsonObject.has("login_credential")) {
                        QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
                        onSetOrDelEndCallBack?.invoke(false, "login_credential is empty", null)
                        return
                    }
                    val loginCredentialStr = localJsonObject.optString("login_credential")
                    if (loginCredentialStr.isNullOrBlank()) {
                        QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
                        onSetOrDelEndCallBack?.invoke(false, "login_credential is empty", null)
                        return
                    }
                    // The credential is stored before the user info is updated. An existing user
                    // info object is changed in place so its other fields survive; without one, a
                    // new entity holding only the credential is created.
                    QyReqRequester.getInstance().updateQyUserToken(loginCredentialStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", false)
                    if (constantVariableBean.qyUserInfoBean != null) {
                        constantVariableBean.qyUserInfoBean!!.login_credential =
                            loginCredentialStr
                    } else {
                        constantVariableBean.qyUserInfoBean =
                            QyUserInfoBean.QyUserInfoEntity(
                                login_credential = loginCredentialStr
                            )
                    }
                    // uid and username are copied only when the reply has them, so earlier values
                    // stay otherwise.
                    if (localJsonObject.has("uid")) {
                        constantVariableBean.qyUserInfoBean?.uid = localJsonObject.optString("uid")
                    }
                    if (localJsonObject.has("username")) {
                        constantVariableBean.qyUserInfoBean?.member_name = localJsonObject.optString("username")
                    }
                    // Statistics receive the merged user info before the caller is told of
                    // success.
                    if (statistics != null) {
                        statistics.setUserInfo(constantVariableBean.qyUserInfoBean)
                    }
                    onSetOrDelEndCallBack?.invoke(true, null, null)
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=====updateExecQyUserToken===err=>($httpCode)$errMsg")
                    // Clears the stored token and passes the server message on to the caller.
                    QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
                    onSetOrDelEndCallBack?.invoke(false, errMsg, null)
                    return false
                }
            }
        )
    }

    override fun kickDevices(
        needKickDeviceIds: String?,
        extraParam: Any?,
        callback: ((Boolean?, String?) -> Unit)?
    ) {
    }

    /**
     * Nested rather than inner, so it reaches the strategy's fields only through the reference
     * passed in. It carries the requested game info, most of all its zone flag, into the
     * asynchronous reply.
     */
    private class gameInfoCallback : QyReqRequesterAllCallback {
        private val gameInfo: QyAcctGameInfo
        private val strategy: UnifiedAccStrategy2
        private val preStep: (QyGameInfoBean.Game) -> Unit

        constructor(
            gameInfo: QyAcctGameInfo, strategy: UnifiedAccStrategy2,
            preStep: (QyGameInfoBean.Game) -> Unit
        ) {
            this.gameInfo = gameInfo
            this.strategy = strategy
            this.preStep = preStep
        }

        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
            // Only the first game of the converted list is used.
            val gameInfoBeanList = JsonUtils.fromJson(data,
                QyGameDetailListBean::class.java)?.convertDetailGameToQyGame()
            // An empty reply or one that cannot be parsed sends VPN event 211, and the pre-step
            // never runs.
            if (gameInfoBeanList.isNullOrEmpty()) {
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    211,
                    QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_info_null),
                    "com.qy.accelerator.placeholder.pkg", gameInfo.accGameZoneFlag
                )
                return
            }
            val game = gameInfoBeanList[0]
            // A game without zones sends event 210 instead, again without running the pre-step.
            if (game.zone_info == null || game.zone_info!!.isEmpty()) {
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    210,
                    QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_info_empty),
                    "com.qy.accelerator.placeholder.pkg", gameInfo.accGameZoneFlag
                )
                return
            }
            // Zones match when their id, turned into text, equals the flag; for example, id 3
            // matches the flag "3".
            game.zone = game.zone_info!!.find {
                it?.id.toString() == gameInfo.accGameZoneFlag
            }
            // With no matching zone the game's default zone is used, so an unknown or null
            // zone flag still leads to acceleration.
            if (game.zone == null) {
                game.zone = game.getDefaultZoneByGame()
            }
            // Hot update stays on unless flag is a Boolean false; tag becomes the debug IP only
            // when it is a String, otherwise null.
            strategy.isHotUpdateOpened = (game.flag as? Boolean) ?: true
            strategy.debugTestAccIpStr = game.tag as? String
            QyAccSdkHelper.getInstance().logMessage(
                "======execGameAcceleratePreStep==>isHotUpdateOpened:" + strategy.isHotUpdateOpened +
                        "==>debugTestAccIpStr:" + strategy.debugTestAccIpStr
            )
            // A user info entity in extra replaces the strategy's user info as a whole. A blank
            // credential is then filled from the SDK's stored user token before statistics get the
            // result.
            if (game.extra != null && game.extra is QyUserInfoBean.QyUserInfoEntity) {
                strategy.constantVariableBean.qyUserInfoBean =
                    game.extra as QyUserInfoBean.QyUserInfoEntity
                if (strategy.constantVariableBean.qyUserInfoBean?.login_credential
                        .isNullOrBlank()
                ) {
                    strategy.constantVariableBean.qyUserInfoBean?.login_credential =
                        QyAccelerator.getInstanceOrNull()?.qyUserToken
                }
                strategy.statistics?.setUserInfo(
                    strategy.constantVariableBean.qyUserInfoBean
                )
            }
            // Runs last, so the pre-step sees the zone and strategy fields already set.
            preStep.invoke(game)
        }

        override fun onFailure(
            errCode: Int,
            errMsg: String?,
            httpCode: Int,
            reqFlagParam: Any?
        ): Boolean {
            QyAccSdkHelper.getInstance()
                .logMessage("=====load===game info===err=>($httpCode)$errMsg")
            // When the hint handler returns true, it has dealt with the error and no event 212 is
            // sent.
            if (strategy.getCheckHttpErrorCodeHint().invoke(httpCode, errMsg)) {
                return false
            }
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                212,
                QyAccelerator.getInstanceOrNull()?.qyApplication
                    ?.getString(R.string.msg_game_info_fail),
                "com.qy.accelerator.placeholder.pkg",
                gameInfo.accGameZoneFlag
            )
            return false
        }
    }

    /**
     * Turns a search reply into a map from package name to zone list for the zone-load listener.
     */
    private class gameZoneCallback : QyReqRequesterAllCallback {
        private val callback: OnLoadQyGameZoneDataCallBack?

        constructor(callback: OnLoadQyGameZoneDataCallBack?) {
            this.callback = callback
        }

        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
            val gameInfoBeanList = JsonUtils.fromJson(data,
                QyGameDetailListBean::class.java)?.convertDetailGameToQyGame()
            // An empty reply or one that cannot be parsed is reported as failure code 910.
            if (gameInfoBeanList.isNullOrEmpty()) {
                callback?.loadQyGameZoneData(false, 910,
                    "Return game zone data is empty, please try again!")
                return
            }
            // The linked map keeps reply order, skips games without a package name, and keeps only
            // the first game for each package. For example, A with z1, then B with null zones,
            // then A with z2 gives {A: z1, B: null}.
            val resultMapBean = linkedMapOf<String, List<QyGameInfoBean.Game.ZoneInfo>?>()
            gameInfoBeanList.forEach { gameInfo ->
                val packageName = gameInfo.package_name
                if (packageName != null) {
                    if (!resultMapBean.containsKey(packageName)) {
                        resultMapBean[packageName] = gameInfo.zone_info
                    }
                }
            }
            // Each zone list is copied into a mutable list, while null lists stay null.
            callback?.loadQyGameZoneData(true, gameZoneMap = resultMapBean.mapValues { it.value?.toMutableList() }.toMutableMap())
        }

        override fun onFailure(
            errCode: Int,
            errMsg: String?,
            httpCode: Int,
            reqFlagParam: Any?
        ): Boolean {
            QyAccSdkHelper.getInstance()
                .logMessage("=====load===game zone===err=>($httpCode)$errMsg")
            // Failure code 920 carries the server message; the HTTP code is only logged.
            callback?.loadQyGameZoneData(false, 920,
                errMsg)
            return false
        }
    }

    /**
     * Only -1 is answered, with device info for the accelerator's application; a null flag or any
     * other value gives null.
     */
    override fun queryFlag(flag: Int?): Any? {
        if (flag != null) {
            // -1 asks for the device info of the accelerator's application
            if (flag == -1) {
                return QyAccSdkHelper.getInstance().getDeviceInfo(
                    QyAccelerator.getInstanceOrNull()?.qyApplication
                )
            }
        }
        return null
    }

    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        accNodeIp: String?,
        isAccSuccess: Boolean
    ) {
        // Passes the result on to the speed test recorder unchanged, including null ids or node
        // address.
        QyAccSpeedTest.getInstance().recordAccNodeResult(
            gameId, areaId, accNodeIp, isAccSuccess
        )
    }
}
