package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.library.common.QyAccModel
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AccSdkHelper
import unnamed.JsonHelper2

abstract class QyUnifiedProcessStrategy {

    //统一加速流程所需的数据信息
    private var unifiedInitConfigBean: UnifiedInitConfigBean? = null //统一加速流程初始化配置信息
    private var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null //当前账号加速详情数据
    var isHasAcctPermission: Boolean = false //当前登录用户账号是否有加速权限
        private set
    var isCurAccGameMode: Boolean = false //当前是否正在加速游戏的模式
        private set
    var isGlobalProxy: Boolean = false //当前加速模式是否为全局模式
        private set
    var isEnableMultiLink: Boolean = false //当前用户是否可以使用双区多线
        private set
    var isCurZoneLimitFree: Boolean = false //当前游戏分区是否限制免费使用
        private set
    var isRealNameAuth: Boolean? = null //当前是否实名认证
        private set
    var isHotUpdateOpened: Boolean = false //当前是否已经开起热更新
        private set

    var isDisableSetAccPkg: Boolean = false //当前是否disable设置加速对应应用的功能
        private set

    internal val qyAccStatistics: QyAccReportStatistics? = QyAccReportStatistics() //加速数据统计

    //统一加速流程-获取当前客户端的所有游戏列表数据回调
    interface OnLoadQyGameLibraryDataCallBack {
        fun loadQyGameLibraryData(
            isSuccess: Boolean, errCode: Int? = 0, errMsg: String? = "OK",
            gameLibraryList: List<QyGameInfoBean.Game>? = null)
    }

    interface OnLoadQyGameZoneDataCallBack {
        fun loadQyGameZoneData(
            isSuccess: Boolean, errCode: Int? = 0, errMsg: String? = "OK",
            gameZoneMap: Map<String, List<QyGameInfoBean.Game.ZoneInfo>>? = null)
    }

    interface OnLoadQyNodeLibraryDataCallBack {
        fun loadQyNodeLibraryData(
            isSuccess: Boolean, errCode: Int? = 0, errMsg: String? = "OK",
            nodeInfoList: List<QyAcctNodeBean.Node>? = null, extraInfo: Any? = null)
    }

    /**
     * Tags which of three callers is asking for zone nodes: showing them, accelerating with them,
     * or probing their delay.
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes, GetAccZoneNodes, GetTestZoneNodes
    }

    /**
     * 延迟探测参数组装：仅在代理模式下，根据custom_config中delay_dectect配置找到当前加速分区对应的待探测分区，
     * 再获取其节点或多线路径后组装延迟探测参数。
     */
    fun handleDelayDetectParamAssembleSet() {
        try {
            // 只有在QyProxy和QyHotSpotProxy模式下，才进行延迟探测参数组装设置
            AccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->enter:${QyAccelerator.getInstanceOrNull()?.curAccOkMode}")
            // A null accelerator instance also returns here, because a null mode is not in the
            // allowed list.
            if (QyAccelerator.getInstanceOrNull()?.curAccOkMode !in listOf(QyAccModel.TeldaRex, QyAccModel.QyHotSpotProxy)) {
                return
            }
            // 获取appNo和当前分区ID
            val appNo = unifiedAcctDetailBean?.app_no ?: return
            val curAccZoneId = unifiedAcctDetailBean?.curAccZoneId ?: return
            // 尝试获取custom_config字段配置的延迟探测参数
            val customConfigObj = JSONObject(JsonHelper2.toJsonString(unifiedAcctDetailBean?.custom_config) ?: return)
            // Both a missing key and a non-object value end the method, since optJSONObject
            // returns null for either.
            val delayDetectObj = (if (customConfigObj.has("delay_dectect")) {
                customConfigObj.optJSONObject("delay_dectect")
            }else {
                null
            }) ?: return
            // Same rule as above: zone_info must be a JSON array, otherwise nothing is assembled.
            val delayDetectZoneInfoArr = (if (delayDetectObj.has("zone_info")) {
                delayDetectObj.optJSONArray("zone_info")
            } else {
                null
            }) ?: return
            // A zone marked multi-link only counts when this user is also allowed to use dual-zone
            // multi-link.
            val isCurMultiLinkAcct = (unifiedAcctDetailBean?.isMultiLinkZone ?: false) && isEnableMultiLink
            // 多线数量，未配置或不大于0时按1处理
            var multiLinkNum = unifiedAcctDetailBean?.multilink_num ?: -1
            if (multiLinkNum <= 0) {
                multiLinkNum = 1
            }
            var waitDetectZoneId: Int? = null
            var waitDetectZoneFlag: String? = null
            // 查找与当前加速分区ID对应的待探测分区ID与标识
            for (i in 0 until delayDetectZoneInfoArr.length()) {
                val zoneInfoObj = delayDetectZoneInfoArr.optJSONObject(i)
                // In a multi-link account the current zone is looked up under "zone_id_multi" and
                // the paired "zone_id_old" is probed; otherwise the lookup is reversed. optInt
                // yields 0 when a key is missing, so an entry without that key only matches when
                // curAccZoneId is 0.
                if (zoneInfoObj != null && zoneInfoObj.optInt(if (isCurMultiLinkAcct) "zone_id_multi" else "zone_id_old") == curAccZoneId) {
                    waitDetectZoneId = zoneInfoObj.optInt(if (isCurMultiLinkAcct) "zone_id_old" else "zone_id_multi")
                    waitDetectZoneFlag = zoneInfoObj.optString("zone_flag")
                    break
                }
            }
            AccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->isCurMultiLinkAcct:$isCurMultiLinkAcct-->waitDetectZoneId:$waitDetectZoneId-->waitDetectZoneFlag:$waitDetectZoneFlag-->curAccZoneId:$curAccZoneId")
            // A null here means no zone_info entry matched the current zone, so no probe
            // parameters are built.
            if (waitDetectZoneId == null) {
                return
            }
            // 设置统计中的多线分区ID与原分区ID
            qyAccStatistics?.setZoneIds(
                if (isCurMultiLinkAcct) waitDetectZoneId else curAccZoneId,
                if (isCurMultiLinkAcct) curAccZoneId else waitDetectZoneId
            )
            // Multi-link accounts probe the old zone via its saved node; other accounts probe the
            // multi-link zone through its hop paths instead.
            if (isCurMultiLinkAcct) {
                execUnifiedApiForSingleOrMultipleZone(ZoneNodeCallTag.GetTestZoneNodes,
                    appNo, waitDetectZoneId, unifiedAcctDetailBean?.acctModeStr,
                    callback = { saveNode: QyAcctNodeBean.Node?, _: QyAcctNodeBean.Node?, pathArray: JSONArray? ->
                        if (saveNode != null) {
                            execDelayDetectParamAssembleSet(delayDetectObj, JSONObject().apply {
                                put("address", saveNode.public_ip)
                                // The port comes from the accelerator config, not the node, so it
                                // may be null if the accelerator instance is gone.
                                put("port", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accMultiZonePort)
                                put("area", saveNode.belongAreaName)
                            }, pathArray)
                        }
                    })
            }else {
                execLoadUnifiedMultiLinkHopPaths(ZoneNodeCallTag.GetTestZoneNodes,
                    appNo, waitDetectZoneId, { errMsg: String ->
                        AccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->error:$errMsg")
                    }, callback = { paramArray: JSONArray? ->
                        try {
                            AccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->multiLinkNum:$multiLinkNum-->paramArray:${paramArray != null}")
                            execDelayDetectParamAssembleSet(delayDetectObj, null, paramArray, null, null)
                        }catch (e: Exception) {
                            AccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->error1:${e.message}")
                        }
                    })
            }
        }catch (e: Exception) {
            AccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->error:${e.message}")
        }
    }

    //统一加速流程-获取当前客户端的所有游戏列表数据
    open fun loadQyGameLibraryData(packageNameStr: String?,
                                   onLoadQyGameLibraryDataCallBack: OnLoadQyGameLibraryDataCallBack?) {
        // Even once initialised, this base version only reports failure code 1100; subclasses are
        // expected to supply the data.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onLoadQyGameLibraryDataCallBack?.loadQyGameLibraryData(
                false, 1100, "Return game library data is empty, please try again!")
            return
        }
        onLoadQyGameLibraryDataCallBack?.loadQyGameLibraryData(
            false, 1000, "The SDK is not initialized, please call init in Application to initialize the SDK")
    }

    //统一加速流程-获取当前应用的所有游戏分区数据
    open fun loadQyGameZoneData(packageNameStr: String?,
                                onLoadQyGameZoneDataCallBack: OnLoadQyGameZoneDataCallBack?) {
        // Error codes are ordered by check: 900 for not initialised, 910 for an empty user token,
        // and 920 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
                    false, 910,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty))
                return
            }
            onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
                false, 920, "Return game zone data is empty, please try again!")
            return
        }
        onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
            false, 900, "The SDK is not initialized, please call init in Application to initialize the SDK")
    }

    //统一加速流程-获取当前应用分区的所有加速节点列表数据
    open fun loadQyNodeLibraryData(gameInfo: QyGameInfoBean.Game?,
                                   onLoadQyNodeLibraryDataCallBack: OnLoadQyNodeLibraryDataCallBack?) {
        // Same order as the zone loader: 3000 for not initialised, 3100 for an empty token, and
        // 3300 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                    false, 3100,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty))
                return
            }
            onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                false, 3300, "Return node library data is empty, please try again!")
            return
        }
        onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
            false, 3000, "The SDK is not initialized, please call init in Application to initialize the SDK")
    }

    open fun isCurHotSpotAccType() = false

    open fun isGateWayUnifiedApi() = false

    /**
     * Returns null, not false, when the list, the ENABLE_LWIP_STACK entry or its value is missing,
     * so callers can tell "not configured" from "disabled".
     */
    open fun isConfigEnableLwip(): Boolean? {
        val globalExtraList = unifiedInitConfigBean?.global_extra_attr ?: return null
        val enableLwipStackAttr = globalExtraList.firstOrNull { it?.key == "ENABLE_LWIP_STACK" } ?: return null
        // Only the exact string "1" enables it; "true" or " 1" do not.
        return "1" == (enableLwipStackAttr.value ?: return null)
    }

    var isCanUseIpAddress: Boolean = false
        private set

    /**
     * 当前统一加速是否以连接所有线路的模式进行加速，即支持全线路连接并进行ping的加速模式
     */
    open fun isConfigPingFullLink(): Boolean {
        // Unlike isConfigEnableLwip, anything missing here simply means false.
        val globalExtraList = unifiedInitConfigBean?.global_extra_attr ?: return false
        val enableLwipStackAttr = globalExtraList.firstOrNull { it?.key == "PING_FULL_LINK" } ?: return false
        return "1" == (enableLwipStackAttr.value ?: return false)
    }

}
