package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctDualChannel
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import org.json.JSONArray
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

abstract class QyUnifiedProcessStrategy(
    private val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean, //常量值
    private val qyAccStatistics: QyAccReportStatistics?,
    private val checkHttpErrorCodeHint: (Int, String?) -> Boolean,
) {

    var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null
    var accBootTimeConsuming: QyAccBootTimeConsuming? = null

    private var accUsedNodeBean: QyAcctNodeBean.Node? = null
    private var accReTryNodeBean: QyAcctNodeBean.Node? = null

    private var accOtherMultiZoneNodeJsonAry: JSONArray? = null

    private var multiLinkMainAreaRealFlag: String? = null

    private var isEnableMultiLink: Boolean = false

    private fun execUnifiedApiAccZoneTypeAndHandleNodes(gameInfo: QyAcctGameInfo) {
        multiLinkMainAreaRealFlag = null
        val isMultiLinkZone = unifiedAcctDetailBean?.isMultiLinkZone() == true
        if (isEnableMultiLink && isMultiLinkZone) {
            execUnifiedApiForMultiLinkHopMultiZone(
                gameInfo,
                { code, msg, extra ->
                    code?.let {
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            it, msg, constantVariableBean.getCurFocusAccGamePkgName(), constantVariableBean.getCurFocusAccGameZoneFlag(), null, null, null, extra
                        )
                    }
                },
                { usedNodeBean, reTryNodeBean ->
                    accUsedNodeBean = usedNodeBean
                    accReTryNodeBean = reTryNodeBean
                    accOtherMultiZoneNodeJsonAry = null
                    execUnifiedApiAccHandleNodesAfter(gameInfo, ApiAccSplitFlowAction(this, gameInfo))
                },
            )
        } else {
            execUnifiedApiForSingleOrMultipleZone(
                ZoneNodeCallTag.GetAccZoneNodes, getCurGameUseGameId(gameInfo), getCurGameUseZoneId(gameInfo), unifiedAcctDetailBean?.acctModeStr, gameInfo,
                { code, msg, extra ->
                    code?.let {
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            it, msg, constantVariableBean.getCurFocusAccGamePkgName(), constantVariableBean.getCurFocusAccGameZoneFlag(), null, null, null, extra
                        )
                    }
                },
                EmptyStringConsumer(),
                { usedNodeBean, reTryNodeBean, otherMultiZoneNodeJsonAry ->
                    accUsedNodeBean = usedNodeBean
                    accReTryNodeBean = reTryNodeBean
                    accOtherMultiZoneNodeJsonAry = otherMultiZoneNodeJsonAry
                    execUnifiedApiAccHandleNodesAfter(gameInfo, AcctSplitFlowAction(this, gameInfo))
                }
            )
        }
    }

    private fun execUnifiedApiAcctDetails(gameInfo: QyAcctGameInfo) {
        //去加载账号消息
        qyAccStatistics?.reportApiCode(211)

        //强制使用双通道
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.let { qyAccConfigNotNull ->
            if (qyAccConfigNotNull.isForceDualChannel == true) {
                if (gameInfo.dualChannel == null) {
                    gameInfo.dualChannel = QyAcctDualChannel()
                }
                gameInfo.dualChannel!!.isAutoDualChannel = true
            }
        }

        //自动双通道时，缺少配置则补全
        if (gameInfo.dualChannel != null && gameInfo.dualChannel!!.isAutoDualChannel == true) {
            if (gameInfo.dualChannel?.dualChannelConfigJson.isNullOrBlank() == true) {
                gameInfo.dualChannel?.dualChannelConfigJson = dualChannelConfigJson
            }
        }

        val params : MutableMap<String, String?> = mutableMapOf(
            "app_no" to getCurGameUseGameId(gameInfo)?.toString(),
            "accelerate_object_no" to getCurGameUseZoneId(gameInfo)?.toString(),
            "client_type" to accClientType?.toString(),
            "crypto_method" to "AES-ECB"
        )

        //添加免费账号的标识
        if (gameInfo.sdkUseGameAccInfo?.is_limit_free_acct != null) {
            params["free_acct_flag"] = if(gameInfo.sdkUseGameAccInfo?.is_limit_free_acct == true) "1" else "0"
        }

        //P2P-Stream开启时带上标识
        if (gameInfo.sdkUseGameAccInfo?.isP2pStreamOn == true) {
            params["p2p_stream_on"] = "1"
        }

        //统计加速启动耗时
        val acctDetailAllApi = "/api/accelerate_bff/v1/mobile/acct_object/acct_detail_all"
        accBootTimeConsuming?.interface_dur?.put(acctDetailAllApi, System.currentTimeMillis())

        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + acctDetailAllApi,
            if (isGateWayUnifiedApi) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
            params,
            null,
            QyAccelerator.getInstanceOrNull()?.curSaasConfig,
            null, null, null, null, null, null, null, null, null,
            false, null, null,
            object : QyReqRequesterAllCallback() {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {

                    //统计加速启动耗时
                    accBootTimeConsuming?.interface_dur?.get(acctDetailAllApi)?.let {
                        accBootTimeConsuming?.interface_dur?.put(acctDetailAllApi, System.currentTimeMillis() - it)
                    }

                    unifiedAcctDetailBean = JsonHelper2.fromJson(data, UnifiedAcctDetailBean::class.java)
                    unifiedAcctDetailBean?.let {
                        val qyAccExtraData = QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                            "QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.AccDetailInfo, JsonHelper2.toJson(unifiedAcctDetailBean),
                            constantVariableBean.getCurFocusAccGamePkgName(), constantVariableBean.getCurFocusAccGameZoneFlag(),
                            PreFrontFailureHandler(this@QyUnifiedProcessStrategy, gameInfo)
                        )
                        qyAccExtraData?.let { qyAccExtraDataNotNull -> //前置步骤校验失败
                            if (qyAccExtraDataNotNull.eventCode > 0) {
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    "QyAccProcessStrategyCallBackTag",
                                    qyAccExtraDataNotNull.eventCode, qyAccExtraDataNotNull.eventMsg?.takeIf { eventNotNull -> eventNotNull.isNotBlank() }
                                        ?: QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_not_passed),
                                    constantVariableBean.getCurFocusAccGamePkgName(), constantVariableBean.getCurFocusAccGameZoneFlag()
                                )
                            } else {
                                QyAccSdkHelper.getInstance().logMessage("=========>QyAccelerator.QyExtra.AccDetailInfo返回Code为${qyAccExtraDataNotNull.eventCode}，请在异步回调asyncCallback处理，否则加速卡住")
                            }
                            return
                        }
                        execUnifiedApiAcctDetailsCore(gameInfo)
                    } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag", 221,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_null),
                        constantVariableBean.getCurFocusAccGamePkgName(), constantVariableBean.getCurFocusAccGameZoneFlag(), null, null, null, data
                    )
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {

                    //统计加速启动耗时
                    accBootTimeConsuming?.interface_dur?.get(acctDetailAllApi)?.let {
                        accBootTimeConsuming?.interface_dur?.put(acctDetailAllApi, System.currentTimeMillis() - it)
                    }

                    unifiedAcctDetailBean = null
                    QyAccSdkHelper.getInstance().logMessage("=====load====expire====err=>($httpCode)$errMsg")
                    if (checkHttpErrorCodeHint(httpCode, errMsg)) return false
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag", 222,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_fail),
                        constantVariableBean.getCurFocusAccGamePkgName(), constantVariableBean.getCurFocusAccGameZoneFlag(), null, null, null, errMsg
                    )
                    return false
                }
            })
    }

    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        GetTestZoneNodes
    }

}
