package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyCheckVpnListener
import com.qy.library.common.QyAccModel
import com.qy.library.common.DravoTiaProfile
import com.qy.library.common.Route
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

class QyAccelerator {
    //  context
    var application: Application? = null
    //-----------------------------------成功后记录数据(Start)------------------------
    var checkVpnListener: OnQyCheckVpnListener? = null
    var accOkIpStr: String? = null
    var accOkPort: Int? = null
    var networkReachablePort: Int? = null
    var gameName: String? = null
    var gamePackageName: String? = null
    var accOkGameId: Int? = null
    var zoneName: String? = null
    var zoneId: Int? = null
    var zoneFlag: String? = null
    var accStartIng = false
    var accSuccess = false
    /**
     * Maps each mode not in skipAccModeAry to its group max number. Modes whose number is negative
     * are left out, so the map can be empty.
     */
    fun getAccModeMap(skipAccModeAry: Array<QyAccModel>?) = HashMap<QyAccModel, Int>().apply {
        for (qyAccModel in QyAccModel.values()) {
            if (skipAccModeAry == null || true != skipAccModeAry.contains(qyAccModel)) {
                val groupMaxNum: Int = QyAccSdkHelper.getInstance().getGroupMaxNum(application, qyAccModel, 2)
                if (groupMaxNum >= 0) {
                    this[qyAccModel] = groupMaxNum
                }
            }
        }
    }

    /**
     * When starting, this first reports a non-success through onAccResult, with isAccStartIngCall
     * true so no reset happens, then reports the progress. A null progressVal falls back to 30.
     */
    fun onAccStartingChanged(curAccStartIng: Boolean, isCallBack: Boolean? = false, progressVal: Int? = 0) {
        accStartIng = curAccStartIng
        if (accStartIng) {
            onAccResult(false, isCallBack, true, progressVal)
            val curProgressVal = progressVal ?: 30
            notifyOnAccCurrentProgress(curProgressVal, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
        }
    }

    /**
     * A success clears the starting flag and reports 100. A failure that is not part of a start
     * also resets the stored state.
     */
    fun onAccResult(curAccSuccess: Boolean, isCallBack: Boolean? = true, isAccStartIngCall: Boolean? = false, progressVal: Int? = 0) {
        accSuccess = curAccSuccess
        if (accSuccess) {
            onAccStartingChanged(false, false, 0)
        }
        // The check on isAccStartIngCall stops the loop onAccStartingChanged → onAccResult →
        // resetAccState → onAccStartingChanged.
        if (false == accSuccess && false == isAccStartIngCall) {
            resetAccState(false, 10)
        }
        if (true == isCallBack) {
            // On failure with a callback, progressVal must not be null, or this throws.
            val curProcessVal = if (accSuccess) 100 else progressVal!!
            notifyOnAccCurrentProgress(curProcessVal, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
        }
    }

    /**
     * Clears the stored game info, then clears the starting flag. Only a manual call also reports
     * a failure at the given progress; the reset from onAccResult passes false so it does not call
     * back into itself.
     */
    fun resetAccState(isHandCall: Boolean? = true, progressVal: Int? = 10) {
        // clear the stored info of the last accelerated game
        VpnEventStore.removeKeys(application
                , "curQyAccOkGameInfo"
                , "QyAccOkIpStr"
                , "QyAccOkPort"
                , "QyPingPort"
                , "QyAccOkGameId"
                , "QyAccOkGamePkgName"
                , "QyAccOkZoneFlag"
                , "QyAccOkGameName"
                , "QyAccOkZoneId"
                , "QyAccOkZoneName"
                , "QyAccOkModeName"
        )
        onAccStartingChanged(false)
        if (true == isHandCall) {
            onAccResult(false, false, false, progressVal)
        }
    }

    /**
     * Builds a VPN profile from the selected node and game settings. With the QyPure mode it hands
     * the profile to pureAccProcessor; otherwise it records the accelerated game fields and calls
     * startVpn.
     */
    fun execStartVpnCore2(isFromRetry: Boolean?, qyAccTransferBean: QyAccTransferBean, gameId: Int, gameName: String?, zoneId: Int, zoneName: String?, zoneFlag: String?, addrIP: String?, addrPort: Int, userName: String?, userPw: String?, accMode: QyAccModel, gamePackageName: String?, allowedPackageName: List<String>?, blackList: ArrayList<Route>, whiteList: ArrayList<Route>, networkReachablePort: Int, autoDualChannel: Boolean, dualChannelConfigJson: String?, realAccGameId: Int?) {
        // With no user token nothing is started. Any running acceleration is stopped instead,
        // through the processor that matches accMode, and the method returns.
        if (qyUserToken.isNullOrBlank()) {
            if (QyAccModel.QyPure == accMode) {
                if (null != pureAccProcessor) {
                    pureAccProcessor?.stopQyPureAccelerateCore(QyAccReportStatistics.StopAccForCause.StartVpnBeforeClose, application?.getString(R.string.msg_start_before_close))
                }
            } else {
                stopGameAccelerate(QyAccReportStatistics.StopAccForCause.StartVpnBeforeClose, application?.getString(R.string.msg_start_before_close))
            }
            return
        }
        QyAccSdkHelper.getInstance().logMessage("====execStartVpnCore(20260129_185228)=====>"
                + "AccMode:" + accMode
                + ",Ip:" + addrIP
                + ",Port:" + addrPort
                + ",User:" + userName
                + ",GameId:" + gameId
                + ",realAccGameId:" + realAccGameId
                + ",GameName:" + gameName
                + ",GamePkgName:" + gamePackageName
                + ",ZoneFlag:" + zoneFlag
                + ",ZoneId:" + zoneId
                + ",ZoneName:" + zoneName
                + ",localVpnFlag:" + qyAccTransferBean.isForceLocalFlag
                + ",isGlobalProxy:" + qyAccTransferBean.isGlobalProxy
                + ",isDisableSetAccPkg:" + qyAccTransferBean.isDisableSetAccPkg
                + ",allowedPackageName:" + allowedPackageName
        )
        val mProfile = DravoTiaProfile().apply {
            //调试模式
            isDebug = qyAccConfig?.isDebug ?: false
            //调试日志路径
            logFolder = qyAccConfig?.logFolder
            //调试日志文件名
            logFileName = qyAccConfig?.logFileName
            //加密日志
            isLogEncrypt = qyAccConfig?.isLogEncrypt ?: false
            //clientType
            clientType = when (QyAccModel.QyPure == accMode) {
                true -> qyAccConfig?.clientType3
                else -> if (null == realAccGameId) qyAccConfig?.clientType else qyAccConfig?.clientType2
            } ?: -1
            //ProductLineType
            productLineType = when (QyAccModel.QyPure == accMode) {
                true -> qyAccConfig?.sdkChannel3Name
                else -> if (null == realAccGameId) qyAccConfig?.sdkChannelName else qyAccConfig?.sdkChannel2Name
            }
            //双通道
            this.autoDualChannel = !dualChannelConfigJson.isNullOrBlank() && autoDualChannel
            mutiTunnelConfig = dualChannelConfigJson
            //proxy检测端口 `networkReachablePort`
            this.networkReachablePort = networkReachablePort
            tcp_server_ip = qyAccTransferBean.hotSpotFlowRoute?.tcp_server_ip
            server_ip = qyAccTransferBean.hotSpotFlowRoute?.server_ip
            virtual_ip = qyAccTransferBean.hotSpotFlowRoute?.virtual_ip
            relay_server_ip = qyAccTransferBean.hotSpotFlowRoute?.relay_server_ip
            http_server_ip = qyAccTransferBean.hotSpotFlowRoute?.http_server_ip
            allowedAppsVpn = HashSet()
            isGlobalProxy = qyAccTransferBean.isGlobalProxy ?: false
            when (sdkAccProcessStrategy) {
                QyAccStrategy.ApkPure -> {
                    // Under the ApkPure strategy, an empty or null package list turns the session
                    // into a global proxy, whatever isGlobalProxy said.
                    if (allowedPackageName.isNullOrEmpty()) {
                        isGlobalProxy = true
                    }
                }
            }
            allowedAppsVpn.apply {
                if (isGlobalProxy) {
                    // A null isEnableLwip counts as enabled here, matching the default of true
                    // given to enableLwip below.
                    if (false != qyAccTransferBean.isEnableLwip) //lwip代理的流程
                    {
                        //不能加 Self_pkg_Name,否则，lwip的udp代理会有问题。
                    } else {
                        // This removes from a set that was just created empty, so it only matters
                        // if entries were added before it.
                        remove(application?.packageName)
                    }
                    if (qyAccTransferBean.isDisableSetAccPkg) {
                        allowedPackageName?.apply { allowedAppsVpn.addAll(this) }
                    } else {
                        // When the accelerated package list is not used, a fixed placeholder name
                        // is added instead, so the allowed set is never left empty in global mode.
                        add("com.qy.accelerator.placeholder.pkg")
                    }
                } else {
                    // Under ApkPure the game package is not added on its own; only
                    // allowedPackageName supplies the apps.
                    if (!gamePackageName.isNullOrBlank() && QyAccStrategy.ApkPure != sdkAccProcessStrategy) {
                        add(gamePackageName)
                    }
                    allowedPackageName?.apply {
                        allowedAppsVpn.addAll(this)
                    }
                    add("com.android.systemui")
                    add("com.huawei.desktop.systemui")
                    add("com.huawei.profile")
                    if (false != qyAccTransferBean.isEnableLwip) //lwip代理的流程
                    {
                        //不能加 Self_pkg_Name,否则，lwip的udp代理会有问题。
                    } else {
                        add(application?.packageName)
                    }
                }
            }
            tls_sni_list = qyAccTransferBean.tlsSniList
            // When realAccGameId or realAccZoneId is present, it is what the profile carries,
            // while the ids recorded below stay the given gameId and zoneId.
            this@apply.gameId = realAccGameId ?: gameId
            this@apply.zoneId = qyAccTransferBean.realAccZoneId ?: zoneId
            ipNetGateway = ArrayList()
            ipVpnGateway = ArrayList()
            //梯子的地址加入走非vpn网关
            blackList.add(Route(addrIP, "255.255.255.255"))
            // A forced local flag replaces both route lists with one fixed host on the VPN
            // gateway. In that case whiteList and blackList are never applied.
            if (true == qyAccTransferBean.isForceLocalFlag) {
                ipVpnGateway.add(Route("192.168.1.1", "255.255.255.255"))
            } else {
                if (whiteList.isNotEmpty()) {
                    ipVpnGateway.addAll(whiteList)
                }
                if (blackList.isNotEmpty()) {/////走非VPN网关
                    ipNetGateway.addAll(blackList)
                }
            }
            groupId = acctOnceGroupId
            loginToken = qyUserToken
            username = userName
            password = userPw
            nodeIp = addrIP
            port = addrPort
            this@apply.gameName = gameName
            accFlag = accMode.name
            uuid = getDeviceUuid()
            qyGameAreaChannel = qyAccTransferBean.qyGameAreaChannel
            teldaRexGameConfigJson = qyAccTransferBean.teldaRexGameConfigJson
            startDelayDetectionJson = qyAccTransferBean.startDelayDetectionJson
            clientGlobalConfigJson = qyAccTransferBean.clientGlobalConfigJson
            productLineVersion = qyAccConfig?.sdkChannelVersion
            sessionUploadSize = qyAccConfig?.sessionUploadSize ?: 0
            enableSpeedCounter = qyAccConfig?.enableSpeedCounter ?: false
            this.selectZoneFlag = qyAccTransferBean.selectZoneFlag
            isPingFullLink = qyAccTransferBean.isPingFullLink ?: false
            reportRequestUrl = qyAccTransferBean.reportRequestUrl
            rateLimitForUp = qyAccTransferBean.selectNode.total_up_rate_limit ?: -1
            rateLimitForDown = qyAccTransferBean.selectNode.total_down_rate_limit ?: -1
            enableLwip = qyAccTransferBean.isEnableLwip ?: true
        }
        // hide the credentials while the profile is logged
        val profilePassword = mProfile.password
        val profileToken = mProfile.loginToken
        mProfile.password = null
        mProfile.loginToken = null
        QyAccSdkHelper.getInstance().logMessage("====execStartVpnCore(20260129_185228=====>mProfile:" + JsonHelper2.toJson(mProfile))
        mProfile.password = profilePassword
        mProfile.loginToken = profileToken
        if (QyAccModel.QyPure == accMode) {
            pureAccProcessor?.setPureVpnAccData("QY_SDK_SET", addrIP, addrPort, networkReachablePort, gameName, gamePackageName, gameId, zoneName, zoneId, zoneFlag)
            pureAccProcessor?.checkStartVpnPureService(mProfile)
        } else {
            accOkIpStr = addrIP
            accOkPort = addrPort
            accOkGameId = gameId
            this.gameName = gameName
            this.gamePackageName = gamePackageName
            this.zoneFlag = zoneFlag
            this.zoneId = zoneId
            this.zoneName = zoneName
            this.networkReachablePort = networkReachablePort
            // The listener is dropped before startVpn, so a listener set for an earlier start is
            // not used for this one.
            checkVpnListener = null
            startVpn(mProfile, isFromRetry)
        }
    }
}
