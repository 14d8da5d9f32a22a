package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccDomesticNodeSuccessRecord
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.util.Timer
import unnamed.JsonHelper
import unnamed.QyAccSdkHelper

class QyPureAccelerateProcess(
    private val processStrategy: QyAccProcessStrategy.ConstantVariableBean?,
    private val reportStatistics: QyAccReportStatistics?,
    private val eventCallback: ((eventCode: Int, eventMsg: String?) -> Boolean)
) {

    /**
     * The timer is held so it can be cancelled. stopAccTimeOutTimer clears it, and calling it
     * again when already stopped does nothing.
     */
    private var accTimeOutTimer: Timer? = null
    private var exclusiveNode = false
    private var acctDetail: UnifiedAcctDetailBean? = null

    fun stopAccTimeOutTimer(reason: String) {
        QyAccSdkHelper.instance.logMessage("=====stopAccTimeOutTimer:$reason")
        try {
            // cancel stops future tasks and purge drops them from the queue. Any exception is only
            // printed, so the field may stay set if cancel throws.
            accTimeOutTimer?.cancel()
            accTimeOutTimer?.purge()
            accTimeOutTimer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This fetches the account detail for the current game before a node is requested. Its
     * callbacks report failures with codes 221 and 222.
     */
    fun requestAcctDetail(acctGameInfo: QyAcctGameInfo) {
        reportStatistics?.reportApiCode(211)
        // There is no retry, so one failure goes straight to onFailure.
        QyReqRequester.instance.execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase +
                    "/api/accelerate_bff/v1/mobile/acct_object/acct_detail_all",
            QyReqRequester.ReqNetType.GetByGateWay,
            hashMapOf(
                "app_no" to acctGameInfo.sdkUseGameAccInfo?.id?.toString(),
                "accelerate_object_no" to getAccGameId(acctGameInfo)?.toString(),
                "client_type" to QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString(),
                "crypto_method" to "AES-ECB"
            ),
            isNeedRetry = false,
            requesterAllCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.instance.logMessage("===pureAcc==load====expire====err=>($httpCode)$errMsg")
                    // If eventCallback returns true, the caller has taken over the failure, so
                    // event 222 is not sent. Either way, false is returned to the requester.
                    if (eventCallback(httpCode, errMsg)) {
                        return false
                    }
                    notifyPureAccEvent(
                        222,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_fail),
                        processStrategy?.curFocusAccGamePkgName,
                        processStrategy?.curFocusAccGameZoneFlag
                    )
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // The parsed detail is kept in the field so requestAccNode can send its
                    // acctModeStr as acct_mode. If the response parses to null, event 221 is sent
                    // and the stored value is null.
                    acctDetail = JsonHelper.fromJson(data, UnifiedAcctDetailBean::class.java)
                    if (acctDetail != null) {
                        val eventResult = notifyOnPureAccExtraInfoEvent(
                            "QyAccProcessStrategyCallExtraTag",
                            QyAccelerator.QyExtra.AccDetailInfo,
                            JsonHelper.toJson(acctDetail),
                            processStrategy?.curFocusAccGamePkgName,
                            processStrategy?.curFocusAccGameZoneFlag,
                            FrontFailureCallback(this@QyPureAccelerateProcess, acctGameInfo)
                        )
                        // A non-null eventResult means the extra-info listener has taken charge of
                        // the flow. A positive eventCode ends it with that event, and the message
                        // falls back to the not-passed string when blank. Zero or a negative code
                        // waits for the listener's async callback. Only a null result goes on to
                        // processGameAcct.
                        if (eventResult != null) {
                            if (eventResult.eventCode > 0) {
                                notifyPureAccEvent(
                                    eventResult.eventCode,
                                    eventResult.eventMsg.takeIf { !it.isNullOrBlank() } ?: {
                                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_not_passed)
                                    }(),
                                    processStrategy?.curFocusAccGamePkgName,
                                    processStrategy?.curFocusAccGameZoneFlag
                                )
                            } else {
                                // Nothing is sent here, so acceleration stays pending until the
                                // asyncCallback side acts.
                                QyAccSdkHelper.instance.logMessage("=========>QyAccelerator.QyExtra.AccDetailInfo返回Code为${eventResult.eventCode}，请在异步回调asyncCallback处理，否则加速卡住")
                            }
                        } else {
                            processGameAcct(acctGameInfo)
                        }
                    } else {
                        notifyPureAccEvent(
                            221,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_null),
                            processStrategy?.curFocusAccGamePkgName,
                            processStrategy?.curFocusAccGameZoneFlag
                        )
                    }
                }
            }
        )
    }

    fun requestAccNode(
        acctGameInfo: QyAcctGameInfo,
        callback: ((node: QyAcctNodeBean.Node?, eventCode: Int?, eventMsg: String?) -> Unit)
    ) {
        reportStatistics?.reportApiCode(221)
        // Unlike the detail request, these ids use a plain toString, so a null id becomes the text
        // "null" rather than a null value.
        val nodeParams = hashMapOf(
            "app_no" to acctGameInfo.sdkUseGameAccInfo?.id.toString(),
            "accelerate_object_no" to getAccGameId(acctGameInfo).toString(),
            "acct_mode" to acctDetail?.acctModeStr,
            "client_type" to QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString()
        )
        // A node recorded as successful for this app and game is sent as node_ip, presumably so
        // the server can favour it. The key is left out when no record exists.
        QyAccDomesticNodeSuccessRecord.checkGetAccSuccessInfo(
            acctGameInfo.sdkUseGameAccInfo?.id,
            getAccGameId(acctGameInfo)
        )?.let {
            nodeParams.put("node_ip", it)
        }
        QyReqRequester.instance.execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/accelerate_bff/v2/acct_object/node",
            QyReqRequester.ReqNetType.GetByGateWay,
            nodeParams,
            isNeedRetry = false,
            requesterAllCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.instance.logMessage("===pureAcc==load====node==err=>($httpCode)$errMsg")
                    // As with the detail request, a true result from eventCallback stops the 252
                    // callback. In that case callback is not invoked at all for this request.
                    if (eventCallback(httpCode, errMsg)) {
                        return false
                    }
                    callback(
                        null,
                        252,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_fail)
                    )
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val nodeBean = JsonHelper.fromJson(data, QyAcctNodeBean::class.java)
                    // Failures are reported in order of depth: 251 for a missing or empty map, 250
                    // for an empty list under the first key. A blank first key also counts as an
                    // empty list.
                    if (nodeBean?.node_map.isNullOrEmpty()) {
                        callback(
                            null,
                            251,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_null)
                        )
                    } else {
                        // Only the first key of node_map is used. Its node list is the candidate
                        // set, and the key is handed on as belongAreaName. Nodes under any other
                        // key are never considered.
                        val firstKey = nodeBean?.node_map?.keys?.toList()?.get(0)
                        val nodeList = if (!firstKey.isNullOrBlank())
                            nodeBean?.node_map?.get(firstKey)
                        else
                            null
                        if (nodeList.isNullOrEmpty()) {
                            callback(
                                null,
                                250,
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty)
                            )
                        } else {
                            val exclusiveNode = nodeList.firstOrNull() {
                                it?.isExclusiveNode == true
                            }
                            // The local exclusiveNode shadows the field of the same name, so the
                            // field is read through this@. The exclusive node is used only when
                            // the field is already true and the first node marked exclusive has a
                            // non-blank public_ip and a udping_port; in every other case the field
                            // is reset to false.
                            if (
                                (this@QyPureAccelerateProcess.exclusiveNode) &&
                                (!exclusiveNode?.public_ip.isNullOrBlank()) &&
                                (exclusiveNode?.udping_port != null)
                            ) {
                                QyAccSdkHelper.instance.logMessage(
                                    "===pureAcc===使用独享节点==>nodeIp:${exclusiveNode?.public_ip}," +
                                            "nodePort:${exclusiveNode?.udping_port},nodeMode:${exclusiveNode?.support_protocol}"
                                )
                                this@QyPureAccelerateProcess.exclusiveNode = true
                                // 上报统计信息
                                getQyAccStatistics()?.setAccMode(exclusiveNode?.support_protocol)
                                // The exclusive node is not pinged, so the fixed pingCost of
                                // 9999.0f is recorded in its place.
                                getQyAccStatistics()?.reportNodePing(
                                    nodeIp = exclusiveNode?.public_ip,
                                    nodePort = exclusiveNode?.udping_port,
                                    nodeMsg = exclusiveNode?.node_name,
                                    pingCost = 9999.0f
                                )
                                // UsedExclusiveNode is sent on both branches: with the node here,
                                // and with null in the else branch. This tells listeners which
                                // path was taken.
                                notifyOnPureAccExtraInfoEvent(
                                    "QyAccProcessStrategyCallExtraTag",
                                    QyAccelerator.QyExtra.UsedExclusiveNode,
                                    exclusiveNode,
                                    processStrategy?.curFocusAccGamePkgName,
                                    processStrategy?.curFocusAccGameZoneFlag
                                )
                                // 使用独享节点
                                callback(
                                    exclusiveNode?.apply { belongAreaName = firstKey }, null, null
                                )
                            } else {
                                this@QyPureAccelerateProcess.exclusiveNode = false
                                notifyOnPureAccExtraInfoEvent(
                                    "QyAccProcessStrategyCallExtraTag",
                                    QyAccelerator.QyExtra.UsedExclusiveNode,
                                    null,
                                    processStrategy?.curFocusAccGamePkgName,
                                    processStrategy?.curFocusAccGameZoneFlag
                                )
                                // Normal selection takes over from here. NodeSelectCallback
                                // carries firstKey so the chosen node can be tagged with the area
                                // name.
                                chooseAccelerateNode(nodeList, firstKey, callback = NodeSelectCallback(this@QyPureAccelerateProcess,callback,firstKey))
                            }
                        }
                    }
                }
            }
        )
    }

}
