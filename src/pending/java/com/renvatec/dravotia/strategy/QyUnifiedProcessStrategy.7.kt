package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.library.common.QyAccModel
import java.io.File
import oq.ComposableFunction
import org.json.JSONArray
import org.json.JSONObject
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

abstract class QyUnifiedProcessStrategy(
    /**
     * 公共变量部分
     */
    internal val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    /**
     * 该变量是请求区服与节点错误统计信息bean
     */
    internal val qyAccStatistics: QyAccReportStatistics?,
    private val startGameAccForStartVpn: ((QyAccTransferBean, QyAcctNodeBean.Node?) -> Unit)?
) {

    /**
     * 变量部分
     */
    private var isCurAccGameMode: Boolean = false
    private var isCurZoneLimitFree:Boolean = false
    private var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null
    private var accUsedNodeBean: QyAcctNodeBean.Node? = null
    private var manualSelectAccNode: QyAcctNodeBean.Node? = null
    private var accReTryNodeBean: QyAcctNodeBean.Node? = null
    private var accStartDelayDetectionJson: String? = null
    private var accPackageNameList: ArrayList<String>? = null
    private var gameConfigRemoveKeyAry: Array<String>? = null
    private var debugTestAccIpStr: String? = null
    private var isGlobalProxy: Boolean = false
    private var isDisableSetAccPkg: Boolean = false

    /**
     * 多线路加速标记
     */
    private var isEnableMultiLink: Boolean = false
    private var multiLinkMainAreaRealFlag: String? = null

    enum class ZoneNodeCallTag {
        GetShowZoneNodes, // 直接获取显示区服，一般用于ui的加速列表展示使用
        GetAccZoneNodes, // 直接加速某区服，通过区服以及节点数据获得优化节点
        GetTestZoneNodes, // 直接获取测试区服数据用来做（区服，节点）数据有效性处理
    }

    /**
    *   此方法为对接新统一接口中，单一与多线路代理区服节点的处理逻辑: callTag -> ZoneNodeCallTag
    */
    private fun execUnifiedApiForSingleOrMultipleZone(callTag: ZoneNodeCallTag,
                                                      gameId: Int?,
                                                      zoneId: Int?,
                                                      accModeStr: String?,
                                                      qyAccGameInfo: QyAcctGameInfo? = null,
                                                      useFailCallback: ComposableFunction<Int?, String?, String?, Unit>? = null,
                                                      mainZoneCallback: ((String?) -> Unit)? = null,
                                                      useNodeCallback: ComposableFunction<QyAcctNodeBean.Node?, QyAcctNodeBean.Node?, JSONArray?, Unit>?,
                                                      ) {
        // Statistics are only reported when game info is present, so plain zone or node lookups
        // stay out of the acceleration report.
        if(qyAccGameInfo != null) {
            qyAccStatistics?.reportApiCode(221)
            qyAccStatistics?.setAccMode(accModeStr)
        }
        // 有加速游戏信息时带上上次加速节点ip
        execLoadUnifiedSingleOrMultipleZoneNode(callTag, gameId, zoneId, accModeStr, if(qyAccGameInfo != null) getLastAccNodeIp(qyAccGameInfo) else null, useFailCallback,
            ZoneNodeMapHandler(mainZoneCallback, this, callTag, qyAccGameInfo, useFailCallback, useNodeCallback)
        )
    }

    /**
    *   多线路实现多区服（多节点）列表加速的处理逻辑
    */
    internal fun handleMultiLinkHopMultiZoneNodes(multiLinkHopMultiZoneNodes: List<QyAcctNodeBean?>?, curIndex: Int, onceCallback: ComposableFunction<String?, JSONArray?, ArrayList<QyAcctNodeBean.Node>?, Unit>, finishCallback: () -> Unit) {
        // A null list or an index out of range ends the chain by calling finishCallback, so
        // recursion always terminates once curIndex passes the last entry.
        if(multiLinkHopMultiZoneNodes == null || curIndex < 0 || curIndex >= multiLinkHopMultiZoneNodes.size) {
            finishCallback.invoke()
            return
        }
        val curZoneFlag = multiLinkHopMultiZoneNodes[curIndex]?.acct_object?.zone_flag
        // Entries without a zone flag are skipped by recursing to the next index rather than
        // stopping the whole walk.
        if (curZoneFlag.isNullOrBlank()) {
            handleMultiLinkHopMultiZoneNodes(multiLinkHopMultiZoneNodes, curIndex + 1, onceCallback, finishCallback)
            return
        }
        val zoneNodesJson = JSONArray()
        val nodeList = arrayListOf<QyAcctNodeBean.Node>()
        // Nodes of this zone are detected from index 0 and collected into zoneNodesJson and
        // nodeList; the next-zone task then reports this zone through onceCallback and moves on to
        // the following index.
        detectMultiLinkHopZoneNodesLogic(multiLinkHopMultiZoneNodes[curIndex]?.node_list, 0,
            NodeJsonCollector(zoneNodesJson, nodeList),
            MultiLinkHopNextZoneTask(zoneNodesJson,
                onceCallback,
                curZoneFlag,nodeList,this,
                multiLinkHopMultiZoneNodes,curIndex,
                finishCallback))

    }

    /**
    *   选择加速该区服节点的逻辑
    */
    private fun finalStartGameAccForStartVpn(qyAccGameInfo: QyAcctGameInfo, domainSplitFlowConfig: DomainSplitFlowConfig? = null) {
        // Without a chosen node there is nothing to start, so an event with code 250 is raised and
        // the VPN start is skipped.
        if(accUsedNodeBean == null) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(callbackTag = "QyAccProcessStrategyCallBackTag", eventCode = 250,
                eventMsg = "[finalUse]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty)}", accPkgName = constantVariableBean.curFocusAccGamePkgName, accZoneName = constantVariableBean.curFocusAccGameZoneFlag,
                errData = "accUsedNodeBean:${JsonHelper2.toJsonString(accUsedNodeBean)}")
            return
        }
        // A non-blank debug IP overrides the node's public_ip before the node is handed on.
        if (!debugTestAccIpStr.isNullOrBlank()) {
            accUsedNodeBean!!.public_ip = debugTestAccIpStr
        }
        // Package names are gathered in order: the game's own package, then login app packages,
        // then accPackageNameList; null entries are dropped and duplicates are kept.
        val extraAccPkgNames = ArrayList<String>()
        val accPackageName = qyAccGameInfo.sdkUseGameAccInfo?.package_name
        accPackageName?.let {
            extraAccPkgNames.add(it)
        }
        unifiedAcctDetailBean?.login_app_package_name_list?.let {
            it.forEach { arrItem ->
                arrItem?.let {arrItemItem ->
                    extraAccPkgNames.add(arrItemItem)
                }
            }
        }
        if(!accPackageNameList.isNullOrEmpty()) {
            accPackageNameList!!.forEach {
                it?.let {item ->
                    extraAccPkgNames.add(item)
                }
            }
        }
        // The extra package list is only written when at least one name was found, leaving any
        // earlier value untouched otherwise.
        if(extraAccPkgNames.isNotEmpty()) {
            qyAccGameInfo.sdkUseGameAccInfo?.extraAccPkgNameList = extraAccPkgNames
        }
        var formatedCustomConfig: String?= null

        try {
            // custom_config is serialized and reparsed so its teldarex_game_config entry can be
            // read whether it is stored as a string or as a nested object.
            val customConfigValObj = JsonHelper2.toJsonString(unifiedAcctDetailBean?.custom_config)?.let {
                JSONObject(it)
            }
            formatedCustomConfig = customConfigValObj?.run {
                if(has("teldarex_game_config")){
                    when (val gameConfigVal = opt("teldarex_game_config")) {
                        null -> null
                        is String -> {
                            gameConfigVal
                        }
                        else -> {
                            gameConfigVal.toString()
                        }
                    }
                }else{
                    null
                }
            }
            // 按gameConfigRemoveKeyAry删除qyproxy_game_config中的指定key
            if(formatedCustomConfig.isNullOrBlank() == false && !gameConfigRemoveKeyAry.isNullOrEmpty()) {
                val cacheJsonObject = JSONObject(formatedCustomConfig)
                for (gameConfigRemoveKey in gameConfigRemoveKeyAry!!) {
                    if(cacheJsonObject.has(gameConfigRemoveKey)) {
                        cacheJsonObject.remove(gameConfigRemoveKey)
                    }
                }
                formatedCustomConfig = cacheJsonObject.toString()
                QyAccSdkHelper.getInstance().logMessage("=====finalStartGameAccForStartVpn==handleGameConfigRemoveKeyAry==>${formatedCustomConfig}")
            }
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====finalStartGameAccForStartVpn==parseCustomConfig==err=>${e.message}")
        }


        // Any exception from starting the VPN is turned into an event with code 282 instead of
        // propagating to the caller.
        try {

            startGameAccForStartVpn?.invoke(
                QyAccTransferBean(accGameInfo =  qyAccGameInfo,
                    accNodeBean =  accUsedNodeBean!!,
                    accMode = if(isCurHotSpotAccType()) if(QyAccModel.DravoTia == accUsedNodeBean!!.accMode)QyAccModel.QyHotSpotVpn else QyAccModel.QyHotSpotProxy else accUsedNodeBean!!.accMode, // 热点加速类型下按节点模式切换为热点Vpn或热点代理模式
                    nsServerParams = domainSplitFlowConfig?.ns_server,

                    isForceGlobalProxy = unifiedAcctDetailBean?.run{ true == is_force_local_flag }?: false,
                    // 多线路区服使用多线路真实区标记，否则依次使用split_flow_flag、acct_flag，均为空时为tunnel
                    realZoneFlag = (if(isEnableMultiLink && unifiedAcctDetailBean != null && true == unifiedAcctDetailBean?.isMultiLinkZone) multiLinkMainAreaRealFlag else unifiedAcctDetailBean?.run { if(split_flow_flag.isNullOrBlank()) acct_flag else split_flow_flag }) ?: "tunnel",


                    customConfig = formatedCustomConfig,
                    selectAcctFlag = unifiedAcctDetailBean?.select_acct_flag,
                    playerInfo = getParseTlsSniConfigList(),
                    realZoneId =  if(isCurZoneLimitFree && unifiedAcctDetailBean != null) { // 真正的免费区的区服id
                        unifiedAcctDetailBean!!.real_zone_id
                    } else {
                        null
                    },
                    curUser = constantVariableBean.qyUserInfoBean,
                    isEnableGlobalProxy = isGlobalProxy, // 全局代理
                    startDelayDetectionJson = accStartDelayDetectionJson,
                    isPingFullLink =  isConfigPingFullLink(),
                    lwipSwitch = isConfigEnableLwip(),
                    disableSetAccPkg = isDisableSetAccPkg
                ),
                accReTryNodeBean
            )
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====finalStartGameAccForStartVpn==invokeStartGameAccForStartVpn==err=>${e.message}")
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(callbackTag = "QyAccProcessStrategyCallBackTag", eventCode = 282, eventMsg = "[${e.message}]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_service_boot_err)}",
                accPkgName = constantVariableBean.curFocusAccGamePkgName, accZoneName = constantVariableBean.curFocusAccGameZoneFlag,
                errData = e.message)
        }
    }

    private fun handleNodeZoneErrTrackPointInfo(callTag: ZoneNodeCallTag, zoneId: Int, extraInfo: Any? = null) {
        // Only zoneId values of 0 or below are reported; any positive zoneId returns at once with
        // no track point sent.
        if(zoneId > 0) return
        // zoneId不大于0时上报埋点信息
        val isShowLogMode = manualSelectAccNode == null
        QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.TrackPointInfo.apply {
            flag = when (callTag) {
                ZoneNodeCallTag.GetAccZoneNodes -> {
                    // With a manually selected node the flag is set to null, so the acc-zone case
                    // reports no event name for manual selection.
                    if(isShowLogMode) {
                        "accObjectNoEmpty_event_${if (isCurAccGameMode) "gameAcc" else "appAcc"}"
                    } else {
                        null
                    }
                }
                ZoneNodeCallTag.GetShowZoneNodes -> {
                    "accObjectNoEmpty_event_${if (isCurAccGameMode) "gameLineList" else "appLineList"}"
                }
                ZoneNodeCallTag.GetTestZoneNodes -> {
                    "accObjectNoEmpty_event_multiCompare"
                }
            }
        }, extraInfo = extraInfo, accPkgName = constantVariableBean.curFocusAccGamePkgName, accZoneName = constantVariableBean.curFocusAccGameZoneFlag)
    }

    /**
     * Returns null when the application or its files directory is unavailable, so callers must
     * handle a missing folder path.
     */
    private fun getGeoIpCacheFolder(): String? {
        val parentAbsolutePath = QyAccelerator.getInstanceOrNull()?.qyApplication?.filesDir?.absolutePath
        return if (parentAbsolutePath.isNullOrBlank()) {
            null
        } else {
            // Example: a files dir of /data/app/files gives /data/app/files/geoIp.
            parentAbsolutePath + File.separator + "geoIp"
        }
    }

}
