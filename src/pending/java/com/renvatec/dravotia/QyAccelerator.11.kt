package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyAccOnlineTreasureStrategy
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.qy.library.common.QyAccModel
import com.qy.library.common.Route
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

/**
 * Holds the state shared by one acceleration start: app context, flow strategy, the chosen node
 * and the timing origin read by startGameAcc.
 */
class QyAccelerator private constructor() {
    /**
     * 应用全局上下文
     */
    @JvmField
    var application: Application? = null
    /**
     * 加速流程策略辅助
     */
    @JvmField
    var processStrategy: QyAccProcessStrategy? = null
    /**
     * 当前加速节点
     */
    @JvmField
    var accNode: QyAcctNodeBean.Node? = null

    /**
     * 启动加速接口耗时统计的起始时间，单位毫秒
     */
    @JvmField
    var startTime: Long = 0


    /**
     * 底层启动加速实际调用
     *
     * @param qyAccTransferBean 启动加速统一传输对象
     * @param isFromRetry 是否为重试调用，确定是否重复通知加速流程进度
     */
    fun startGameAcc(qyAccTransferBean: QyAccTransferBean, isFromRetry: Boolean?) {
        // A retry reuses the first call's startTime, so the elapsed time is logged only on the
        // first attempt. For example, startTime 1000 ms earlier logs 1.0s.
        if (isFromRetry != true) {
            QyAccSdkHelper.getInstance().logMessage("==启动加速接口及Ping测耗时==>" + (System.currentTimeMillis() - startTime) / 1000f + "s")
        }
        QyAccSdkHelper.getInstance().logMessage("=====startGameAccForStartVpn(20260129_185228)==>qyAccTransferBean:$qyAccTransferBean")
        when (qyAccTransferBean.accMode) {
            // Only these six modes are accepted, and each also needs the proxy service class on
            // the classpath. Otherwise event 281 is sent and the start stops.
            QyAccModel.QyPub, QyAccModel.QyPriVpn, QyAccModel.QyPriProxy, QyAccModel.QyLocalVpn, QyAccModel.QyLocalProxy, QyAccModel.QyPure -> {
                //以是否集成com.renvatec.teldarex.core.TeldaRexService判断该模式是否可用
                if (NetworkUtils.getInstance().checkClassExists("com.renvatec.teldarex.core.TeldaRexService")) {
                    //匹配任务正常继续执行
                } else {
                    //此已经实现的模式暂时未集成其相关Jar包和实现类
                    notifyAccEvent(281, qyAccTransferBean.accMode?.name + application?.getString(R.string.msg_acc_mode_unrealized), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                    return
                }
            }
            else -> {
                // Any other mode, including a null one, ends with event 280 and does nothing more.
                notifyAccEvent(280, qyAccTransferBean.accMode?.name + application?.getString(R.string.msg_acc_mode_unsupport), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                return
            }
        }

        //纯APP Proxy模式使用外部透传的节点
        val curAccMode = qyAccTransferBean.accMode
        // QyPure takes its node from the caller and reports through pureAccProcessor; every other
        // mode records the node in accNode and reports through this class's own notify methods.
        if (QyAccModel.QyPure == curAccMode) {
            pureAccProcessor?.setPureSelectAccNode("QY_SDK_SET", qyAccTransferBean.selectNode)
            VpnEventStore.putString(application, "PureAccLastAccIpStr", qyAccTransferBean.selectNode.public_ip)
            // Progress 45 is sent only on the first attempt, so a retry does not report the same
            // step twice.
            if (isFromRetry != true) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProgressStrategyCallBackTag", 45, null)
            }
            pureAccProcessor?.notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccNode, qyAccTransferBean.selectNode, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            // The credential checks run in order: a missing user gives 234, a blank name 235 and a
            // blank password 236. The first failure returns, so at most one of these events is
            // sent.
            if (qyAccTransferBean.accUserInfoBean == null) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProcessStrategyCallExtraTag", 234, application?.getString(R.string.msg_game_empty_user), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_name.isNullOrBlank()) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProcessStrategyCallExtraTag", 235, application?.getString(R.string.msg_game_empty_name), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, accInfo = qyAccTransferBean.accUserInfoBean)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_pwd.isNullOrBlank()) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProcessStrategyCallExtraTag", 236, application?.getString(R.string.msg_game_empty_pwd), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, accInfo = qyAccTransferBean.accUserInfoBean)
                return
            }
        } else {
            // The node is reported with ping 9999 before any real measurement exists.
            processStrategy?.accTime?.setSupportProtocol(qyAccTransferBean.selectNode.support_protocol)
            processStrategy?.accTime?.reportNodePing(qyAccTransferBean.selectNode.public_ip, qyAccTransferBean.selectNode.udpIngPort, qyAccTransferBean.selectNode.node_name, 9999f)
            notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccMode, qyAccTransferBean.accMode, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            // accNode and the stored last IP and mode are written before the credential checks, so
            // they are updated even when a check then aborts the start.
            accNode = qyAccTransferBean.selectNode
            VpnEventStore.putString(application, "QyAccLastAccIpStr", qyAccTransferBean.selectNode.public_ip)
            VpnEventStore.putString(application, "QyAccLastAccMode", qyAccTransferBean.accMode?.name)
            if (isFromRetry != true) {
                notifyAccProgress(45, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            }
            notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccNode, qyAccTransferBean.selectNode, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            if (qyAccTransferBean.accUserInfoBean == null) {
                notifyAccEvent(234, application?.getString(R.string.msg_game_empty_user), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_name.isNullOrBlank()) {
                notifyAccEvent(235, application?.getString(R.string.msg_game_empty_name), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, accInfo = qyAccTransferBean.accUserInfoBean)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_pwd.isNullOrBlank()) {
                notifyAccEvent(236, application?.getString(R.string.msg_game_empty_pwd), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, accInfo = qyAccTransferBean.accUserInfoBean)
                return
            }
        }

        // The user info passed on here has already been checked for null and blank name and
        // password in both branches.
        processStrategy?.accTime?.setUserInfo(qyAccTransferBean.accUserInfoBean)

        //校验有效点
        val ip = qyAccTransferBean.selectNode.public_ip
        // A blank node IP cannot be accelerated, so the else branch sends event 254 instead of
        // starting.
        if (!ip.isNullOrBlank()) {
            //兜底赋初始值
            val curGameId = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.id ?: -1
            val curGameName = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.cn_name ?: ""
            val curZoneId = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccZone?.id ?: -1
            val curZoneName = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccZone?.cn_name ?: ""
            val curZoneFlag = qyAccTransferBean.qyAccGameInfo.accGameZoneFlag ?: ""
            val curNodeIp = qyAccTransferBean.selectNode.public_ip ?: ""
            // When no config is present, remotePort is -1.
            val remotePort = qyAccConfig?.accDefaultPort ?: -1
            val accName = qyAccTransferBean.accUserInfoBean?.member_name ?: ""
            val accPwd = qyAccTransferBean.accUserInfoBean?.member_pwd ?: ""
            // accMode is non-null here, because a null mode falls into the else branch of the mode
            // check and returns with event 280 before this point.
            val accMode = qyAccTransferBean.accMode!!
            val extraLjbPkgName = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.package_name
            val mPkgNameList = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.loginAndOtherPackageNameList ?: ArrayList<String>()
            val addRouteList = ArrayList<Route>()
            val exRouteList = ArrayList<Route>()
            val nodeAppPort = qyAccTransferBean.selectNode.udpIngPort ?: -1
            val isAutoDualChannel = qyAccTransferBean.qyAccGameInfo.dualChannel?.isAutoDualChannel ?: false
            val dualChannelConfigJson = qyAccTransferBean.qyAccGameInfo.dualChannel?.dualChannelConfigJson

            //按加速流程策略传入的附加参数
            var strategyExtra: Int? = null

            //特定加速流程策略所需特有参数初始化
            //纯PROXY模式跳过以下过程
            if (QyAccModel.QyPure != qyAccTransferBean.accMode) {
                // The extra parameter depends on the strategy. ChiJiBao uses flag and LocalJian
                // uses extension; a value that is not an Int becomes null through the safe cast.
                when (sdkAccProcessStrategy) {
                    QyAccStrategy.ChiJiBao -> {
                        strategyExtra = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.flag as? Int
                    }

                    QyAccStrategy.LocalJian -> {
                        strategyExtra = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.extension as? Int
                    }

                    QyAccStrategy.GuBiGui -> {
                        val curTag = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.tag
                        // For GuBiGui, the HotSpotAccelerate tag leaves strategyExtra null, and
                        // every other tag passes the game id, or -1 when it is missing.
                        if (curTag is String && curTag == QyAccOnlineTreasureStrategy.LjbAccType.HotSpotAccelerate.name) {
                            //热点加速不传附加参数
                        } else {
                            strategyExtra = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.id ?: -1
                        }
                    }

                    else -> {}
                }
            }
            // The route lists are passed in empty.
            execStartVpnCore2(isFromRetry, qyAccTransferBean, curGameId, curGameName, curZoneId, curZoneName, curZoneFlag
                    , curNodeIp, remotePort, accName, accPwd, accMode, extraLjbPkgName, mPkgNameList, addRouteList, exRouteList
                    , nodeAppPort, isAutoDualChannel, dualChannelConfigJson, strategyExtra)
        } else {
            notifyAccEvent(254, application?.getString(R.string.msg_game_node_err), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
        }
    }

}
