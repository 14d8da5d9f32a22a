/*
 * Implements the acceleration strategy on top of QyUnifiedProcessStrategy: it checks and stores
 * the game, zone node and user data the host passes in, loads node lists for a zone, and drives
 * SDK init-config loading and server-time correction. startAccelerateWithPreStep fills
 * manualSelectAccNode, accBootTimeConsuming, realAccGameId and gameConfigRemoveKeyAry, which
 * stopAccelerate, startAccelerate and queryFlag read later, so it has to run before them. Failures
 * are reported through QyAccelerator's VPN event callback or the caller's own callbacks.
 * serverDiffMills lives in this object and is refreshed by resetState after every init-config
 * load.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester


import unnamed.GeoIpManager
import unnamed.QyAccSdkHelper

/**
 * 业务流程策略实现类
 *
 * @param constantVariableBean 常量对象，整体生命周期中使用，控制参数，枚举变量等等
 * @param qyAccStatistics 数据统计类
 * @param serverDiffMills 当前用户设备与接口服务器的时间差
 * @param initCallback 当前sdk底层初始化完成的回调
 * @param checkHttpErrorCodeHint 判断 Http 请求错误码的提示回调
 * @param startGameAccForStartVpn 开启加速时用于启动 VPN 的回调
 *
 * @see QyUnifiedProcessStrategy
 *
 * @see QyAccProcessStrategy
 */
class QyAccLagoMobileStrategy constructor(
    private var serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    qyAccStatistics: QyAccReportStatistics?,
    val initCallback: (String?) -> Unit,
    checkHttpErrorCodeHint: (Int?, String?) -> Boolean,
    startGameAccForStartVpn: (QyAccTransferBean?, QyAcctNodeBean.Node?) -> Unit,
) : QyUnifiedProcessStrategy(
    constantVariableBean,
    qyAccStatistics,
    checkHttpErrorCodeHint,
    startGameAccForStartVpn,
), QyAccProcessStrategy {

    //region Unified Processes

    //region Common Processes

    //region Abstract

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        //---- 预处理节点的有效性
        val curSelectNode = manualSelectAccNode
        // Needs a selected node with a non-blank public IP, otherwise it posts event 265 (no node)
        // or 250 (blank IP) with the current package and zone flag and returns before reporting or
        // starting anything; a valid node is reported with a ping value of 9999F, then
        // startUnifiedAccProcess runs with the same game info.
        if (null == curSelectNode) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 265,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_null_intercept),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag,
            )
            return
        } else if (curSelectNode.public_ip.isNullOrBlank()) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 250,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag,
                selectNode = manualSelectAccNode
            )
            return
        }

        //---- 这里开始预处理上报加速结果
        getAccTime()?.reportNodePing(
            curSelectNode.public_ip,
            curSelectNode.udping_port,
            curSelectNode.node_name,
            9999F
        )

        //---- 这里开始加速进程
        startUnifiedAccProcess(qyAccGameInfo)
    }

    /**
     * Copies the host's game info into strategy fields and the shared user-info record, syncs the
     * login token with QyAccelerator, then hands the game to startQyGameAcceleratePreStep; a
     * missing game gives event 212 and a missing zone event 211, and in both cases the pre-step
     * callback is not called.
     */
    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: (QyGameInfoBean.Game?) -> Unit
    ) {
        /* 业务方提供的参数 */
        val curGameInfo = qyAccGameInfo.extraParam as QyGameInfoBean.Game?
        if (null == curGameInfo) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 212,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_fail),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag,
            )
            return
        } else if (null == curGameInfo.zone) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 211,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_null),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag,
            )
            return
        }
        // These fields are what stopAccelerate, startAccelerate and queryFlag(-2) read later; the
        // safe casts leave a field null when extend or flag holds another type.
        manualSelectAccNode = curGameInfo.zone!!.selectNode
        accBootTimeConsuming = curGameInfo.extend as? QyAccBootTimeConsuming
        realAccGameId = curGameInfo.flag as? Int
        // options is taken only when it is an array; the element types are not checked here.
        gameConfigRemoveKeyAry =
            if (curGameInfo.options is Array<*>) curGameInfo.options as Array<String> else null

        //---- 这里处理登录后台的账号信息数据
        //---- 查询业务方是否有传用户信息
        qyAccGameInfo.accUserInfoEntity?.also { curAccUserInfo ->
            constantVariableBean.qyUserInfoBean?.also { oldUserInfo ->
                if (!oldUserInfo.member_pwd.isNullOrEmpty()) {
                    //---- 更新加速数据区的密码字段
                    curAccUserInfo.member_pwd = oldUserInfo.member_pwd
                }
            }
            //---- 更新加速数据区的用户信息
            constantVariableBean.qyUserInfoBean = curAccUserInfo
        }

        //---- 判断加速区登录后台的账号信息对象是否存在
        if (null == constantVariableBean.qyUserInfoBean) {
            // By this point an entity passed by the host has replaced the stored one, keeping the
            // old member_pwd when that was non-empty; creating an empty record guarantees the
            // credential sync below always has a record to read and write.
            constantVariableBean.qyUserInfoBean = QyUserInfoBean.QyUserInfoEntity()
        }

        // The token flows in one of two directions: a non-blank credential from the user record is
        // pushed into QyAccelerator with its guid and salt, and the result is ignored; otherwise
        // the record takes QyAccelerator's current token, which may itself be null.
        if (!constantVariableBean.qyUserInfoBean?.login_credential.isNullOrBlank()) {
            //---- 这里处理登录接口返回来的ApiTokenStr
            QyAccelerator.getInstanceOrNull()?.let {
                it.setQyUserToken(constantVariableBean.qyUserInfoBean?.login_credential, it.qyExtraGuid, it.qyExtraSalt) { _, _ -> }
            }
        } else {
            constantVariableBean.qyUserInfoBean?.login_credential =
                QyAccelerator.getInstanceOrNull()?.qyUserToken
        }

        //---- 其它处理
        QyAccSdkHelper.getInstance().logMessage(
            "======execGameAcceleratePreStep==>manualSelectAccNode:$manualSelectAccNode" +
                    "==>accBootTimeConsuming:$accBootTimeConsuming" +
                    "==>loginCredential:${constantVariableBean.qyUserInfoBean?.login_credential?.let { "***" }}" +
                    "==>realAccGameId:$realAccGameId" +
                    "==>gameConfigRemoveKeyAry:${gameConfigRemoveKeyAry?.size}" +
                    "==>qyUserToken:${QyAccelerator.getInstanceOrNull()?.qyUserToken?.let { "***" }}"
        )

        startQyGameAcceleratePreStep(curGameInfo)
    }

    override fun kickDevices(
        needKickDeviceIds: String?,
        extraParam: Any?,
        callback: ((Boolean?, String?) -> Unit)?,
    ) {

    }

    /**
     * Statistics object from the constructor; stopAccelerate and startAccelerate report through it
     * and skip reporting when it is null.
     */
    override fun getAccTime(): QyAccReportStatistics? {
        return qyAccStatistics
    }

    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean {
        return constantVariableBean
    }

    override fun getServerDiffMills(): Long {
        return serverDiffMills
    }

    /**
     * Lets the owner replace the clock offset; resetState overwrites it again after its next
     * server-time check.
     */
    fun setServerDiffMills(serverDiffMills: Long) {
        this.serverDiffMills = serverDiffMills
    }

    /**
     * Passes the current offset and the ntp_time endpoint under serverAddressTime to
     * checkExecServerNtpCorrect; the callback stores the offset it returns.
     */
    override fun resetState() {
        checkExecServerNtpCorrect(
            serverDiffMills,
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime
                + "/api/common_bll/v1/external/ntp_time"
        ) {
            serverDiffMills = it
        }
    }

    //endregion Abstract

    //region Others

    override fun isAccelerating(): Boolean? {
        // Serves as the init trigger: it starts a local geo-IP lookup and a forced unified
        // init-config load and always returns null, so callers learn the outcome only through
        // initCallback.
        GeoIpManager.getInstance().execLocalGeoIp()
        // resetState runs after every load, success or failure, so the server-time offset is
        // refreshed either way.
        execUnifiedApiInitConfig(true) {
            // Success needs both a null or blank error and a loaded unifiedInitConfigBean; for
            // example, error "" with no bean passes "" on, and error null with no bean passes the
            // default message.
            if ((null == it || it.isBlank()) && null != unifiedInitConfigBean) {
                initCallback(null)
            } else {
                initCallback(it ?: "Init config data is empty, please try again!")
            }
            //--------
            resetState()
        }
        return null
    }

    /**
     * Writes the token into QyReqRequester under its configured header key, defaulting to
     * "Login-Credential"; the last argument is true exactly when the token is null or blank, and
     * finishCallback is then always told true with no messages.
     */
    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?,
        finishCallback: Function3<in Boolean?, in String?, in String?, Unit>?
    ) {
        QyReqRequester.getInstance().updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())

        finishCallback?.invoke(true, null, null)
    }

    /**
     * Performs no check: any token, including null, is reported valid.
     */
    override fun validateQyUserToken(validateTokenStr: String?, checkCallback: ((Boolean?, String?) -> Unit)?) {
        checkCallback?.invoke(true, null)
    }

    /**
     * Checks SDK state and zone, then picks the loader by isMultiLinkZone; every outcome reaches
     * the callback either as failure with a code and message or as success with a node list and
     * extra info.
     */
    override fun loadQyNodeLibraryData(
        gameInfo: QyGameInfoBean.Game?,
        onLoadQyNodeLibraryDataCallBack: OnLoadQyNodeLibraryDataCallBack?,
    ) {
        // Code 3000 means QyAccelerator is missing or its application context is not initialised;
        // code 3001 means the game or its zone is null.
        if (null == QyAccelerator.getInstanceOrNull() || false == QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit()) {
            onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                false, 3000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        } else if (null == gameInfo?.zone) {
            onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                false, 3001,
                "The game or area information is empty!"
            )
            // Multi-link zones load hop paths, and the node list comes from converting the origin
            // hop, with the hop and the extra data as a two-item extraInfo list; other zones load
            // zone nodes with accModeStr defaulting to the DravoTia and TeldaRex apiFlags joined
            // by a comma, and the node list is node_map's entry for acct_object.zone_flag, null
            // when either is missing, with the whole response as extraInfo.
            return
        } else if (true == gameInfo.zone?.isMultiLinkZone) {
            //---- 多条信号
            execLoadUnifiedMultiLinkHopPaths(
                callTag = ZoneNodeCallTag.GetShowZoneNodes,
                gameId = gameInfo.id, zoneId = gameInfo.zone?.id,
                loadFailCallback = { errorCode, errorMsg, _ ->
                    onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                        false, errorCode,
                        errorMsg
                    )
                },
                loadOkCallback = { originHopFromItem, otherData ->
                    onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                        true,
                        nodeInfoList = originHopFromItem?.convertNodesToQyAcctNodeList(),
                        extraInfo = listOf(originHopFromItem, otherData)
                    )
                })
        } else {
            //---- 非多条信号
            execLoadUnifiedSingleOrMultipleZoneNode(
                callTag = ZoneNodeCallTag.GetShowZoneNodes,
                gameId = gameInfo.id, zoneId = gameInfo.zone?.id,
                accModeStr = gameInfo.accModeStr ?: "${QyAccModel.DravoTia.apiFlag},${QyAccModel.TeldaRex.apiFlag}",
                lastAccIpStr = gameInfo.lastAccIpStr,
                errCallback = { errorCode, errorMsg, _ ->
                    onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                        false, errorCode,
                        errorMsg
                    )
                },
                loadOkCallback = {
                    onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                        true,
                        nodeInfoList = it?.acct_object?.zone_flag?.let { zoneFlag ->
                            it.node_map?.get(zoneFlag)
                        },
                        extraInfo = it
                    )
                })
        }
    }

    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        accNodeIp: String?,
        isAccSuccess: Boolean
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

    override fun execBusinessOperation(
        callTag: String?,
        callParam: Any?,
        callback: ((Boolean?, String?) -> Any?)?
    ) {
        // Only DelayDetectParamAssembleSet is dispatched; any other tag, including null, does
        // nothing.
        when (callTag) {
            IntegratedParamTag.DelayDetectParamAssembleSet.name -> {
                //---- 延迟检测类特有参数集合
                handleDelayDetectParamAssembleSet()
            }
        }
    }

    /**
     * Only reports statistics here: the game id and client type go to the statistics object, and
     * only when startAccelerateWithPreStep has set realAccGameId.
     */
    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        //---- 上报统计使用的游戏id与客户端类型
        realAccGameId?.also { gameId ->
            getAccTime()?.getParamBoolean(gameId, QyAccReportStatistics.ParamKey.UpdateGameId)
            getAccTime()?.getParamBoolean(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType2,
                QyAccReportStatistics.ParamKey.UpdateClientType
            )
        }
    }

    /**
     * -1 returns platform device info for the application context, -2 returns the boot-time data
     * captured in startAccelerateWithPreStep, and every other value, including null, returns null.
     */
    override fun queryFlag(flag: Int?): Any? {
        return when (flag) {
            -1 -> {
                //---- 查询平台特有的设备信息
                QyAccSdkHelper.getInstance()
                    .getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            }

            -2 -> {
                //---- 特殊的加速耗时计算
                accBootTimeConsuming
            }

            else -> null
        }
    }

    //endregion Others

    //endregion Common Processes

    //endregion Unified Processes
}
