/*
 * Runs one game acceleration start as a chain of asynchronous HTTP calls, each of which starts the
 * next from its success callback and ends the chain with a numbered VPN event on failure. The
 * chain is: account detail, permission and login check, encrypted member password, node choice,
 * optional CN2 data, optional five-tuple nodes, optional split-flow config, and finally a transfer
 * bean handed to the constructor's startGameAccForStartVpn callback. startAccelerateWithPreStep
 * fills the fields that the node choice later reads, so it has to run before startAccelerate for
 * that game. The class keeps a blacklist of node IPs across starts, which reportAccResult updates
 * and the automatic node choice reads.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccCn2NodeInfoBean
import com.renvatec.dravotia.bean.AccFiveTupleNodeBean
import com.renvatec.dravotia.bean.AccForeignNodeBean
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.renvatec.dravotia.utils.QyMd5Util
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File
import java.util.ArrayList
import org.json.JSONObject
import unnamed.AesDecryptor
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.TripleDesCipher
import com.melbezo.mobile.acclerater.tool.JsonUtils

/**
 * Strategy used for the TV flow. startServerDiffMills seeds the server clock offset. Whenever
 * checkHttpErrorCodeHint returns true for a failed request, this class sends no VPN event of its
 * own and, except in the CN2 step, stops the chain there. startGameAccForStartVpn is the only exit
 * on success and receives the finished QyAccTransferBean.
 */
class QyAccSixFastTvStrategy(
    startServerDiffMills: Long,
    private val constantVariables: QyAccProcessStrategy.ConstantVariableBean,
    private val statistics: QyAccReportStatistics?,
    checkHttpErrorCodeHint: (httpErrorCode: Int, errMsgStr: String?) -> Boolean,
    private val startGameAccForStartVpn: (qyAccTransferBean: QyAccTransferBean) -> Unit
) : QyUnifiedProcessStrategy(constantVariables, statistics, checkHttpErrorCodeHint),
    QyAccProcessStrategy {

    // ============== 配置 ================
    private var serverDiffMills = startServerDiffMills
    /**
     * Node IPs that failed to accelerate in Automatic mode. Entries are added once per failure, so
     * one IP can appear several times. The list lives as long as this strategy object and is never
     * cleared here.
     */
    private val accBlackList = ArrayList<String>()
    /**
     * IP of a node used earlier, taken from the zone tag in startAccelerateWithPreStep. When it is
     * not blank it selects MimicAuto mode and is sent to the server as node_ip.
     */
    private var accOldNodeIp: String? = null
    /**
     * Node picked by the user, taken from the zone extra. Together with a positive zone id it
     * selects HandManual mode, which skips the server node list.
     */
    private var handSelectAccNode: QyAcctNodeBean.Node? = null
    /**
     * Package names that replace the game's extraAccPkgNameList in startVpn, but only when this
     * list is not empty.
     */
    private var allowPkgNameList: ArrayList<String>? = null
    /**
     * Optional log level copied into the TeldaRex game config JSON. It is left out of that JSON
     * when it is blank.
     */
    private var teldaRexLogLevel: String? = null
    /**
     * Rate limit written as both tcp_rate_limit and udp_rate_limit. startAccelerateWithPreStep
     * clamps it to 0 or more, and it stays null until that method assigns it.
     */
    private var accSpeedRateLimit: Int? = null
    /**
     * Parsed tv_acct_detail response. It is kept as a field because checkGameAcctPermission may
     * run later from an async callback and reads it again there.
     */
    private var accDetailJson: JSONObject? = null
    /**
     * Whether the last node list reply had is_recommend_area equal to 1. It is reset at each mode
     * decision and reported as the second element by queryFlag.
     */
    private var recommendedArea: Boolean = false
    /**
     * Mode picked by determineBusinessMode. reportAccResult and queryFlag read it after the start,
     * so it describes the most recent start.
     */
    private var businessMode = BusinessMode.Automatic

    override fun resetState() {
        // Asks the NTP endpoint on the time server for a fresh clock offset, starting from the
        // current one, and stores the new offset through setServerDiffMills when the callback
        // delivers it.
        checkExecServerNtpCorrect(
            serverDiffMills,
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime}/api/common_bll/v1/external/ntp_time"
        ) { newServerDiffMills ->
            setServerDiffMills(newServerDiffMills)
        }
    }

    override fun isAccelerating(): Boolean? {
        // Always reports unknown, since this strategy keeps no running flag.
        return null
    }

    override fun getServerDiffMills(): Long {
        return serverDiffMills
    }

    fun setServerDiffMills(serverDiffMills: Long) {
        this.serverDiffMills = serverDiffMills
    }

    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean {
        return constantVariables
    }

    override fun getAccTime(): QyAccReportStatistics? {
        return statistics
    }

    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        // Starts the whole chain. Everything after this runs in request callbacks, so the method
        // returns before any node is chosen.
        requestTvAcctDetail(qyAccGameInfo)
    }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
    }

    override fun reportGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
    }

    override fun execBusinessOperation(callTag: String?, callParam: Any?, callback: ((Boolean?, String?) -> Any?)?) {
    }

    /**
     * Reports through callBack whether the user can be accelerated. Code 2000 is reported when the
     * SDK context is not initialized and code 2100 when the token is blank. Otherwise the answer
     * comes from the login_status request.
     */
    override fun loadQyUserAccExpiredDate(callBack: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack?) {
        val qyAccelerator = QyAccelerator.getInstanceOrNull()
        if (qyAccelerator != null && qyAccelerator.checkApplicationContextIsInit()) {
            val qyUserToken = QyAccelerator.getInstanceOrNull()?.qyUserToken
            if (qyUserToken.isNullOrBlank()) {
                callBack?.loadQyUserAccExpiredDate(
                    false,
                    2100,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty)
                )
            } else {
                // Reads the token from the accelerator again instead of reusing qyUserToken,
                // although both come from the same getter.
                checkLoginStatusByCredential(QyAccelerator.getInstanceOrNull()?.qyUserToken, callBack)
            }
        } else callBack?.loadQyUserAccExpiredDate(
            false,
            2000,
            "The SDK is not initialized, please call init in Application to initialize the SDK"
        )
    }

    override fun kickDevices(needKickDeviceIds: String?, extraParam: Any?, callback: ((Boolean?, String?) -> Unit)?) {
    }

    /**
     * Decides from the game_acct_permission field whether to continue. A missing JSON or missing
     * key gives code 223 and false gives code 220. True runs the login check and then
     * requestUserPassword. It can be called directly from requestTvAcctDetail or later from the
     * AccDetailInfo async callback.
     */
    internal fun checkGameAcctPermission(qyAccGameInfo: QyAcctGameInfo) {
        if (accDetailJson != null && accDetailJson!!.has("game_acct_permission")) {
            // optBoolean returns false when the value is neither a boolean nor a boolean-like
            // string, so such a value also ends in code 220.
            val permission = accDetailJson!!.optBoolean("game_acct_permission")
            if (permission) {
                // The first lambda handles request failures with code 222 unless the hint handled
                // them. The second lambda receives the parsed user, which is null when the body
                // could not be parsed.
                checkLoginStatus(
                    { httpCode, errMsg ->
                        if (!checkHttpErrorCodeHint(httpCode, errMsg))
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                tag = "QyAccProcessStrategyCallBackTag",
                                code = 222,
                                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                    ?.getString(R.string.msg_game_expire_fail),
                                accPkgName = constantVariables.curFocusAccGamePkgName,
                                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                            )
                    },
                    { qyUserBean ->
                        if (qyUserBean != null) {
                            // The login response is taken as the user record, and its credential
                            // is set to the token in use, because the response body is not relied
                            // on to carry it.
                            qyUserBean.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
                            // Shared state: requestUserPassword reads uid from this bean, and
                            // checkCn2Node reads member_name and member_pwd from it.
                            constantVariables.qyUserInfoBean = qyUserBean
                            statistics?.setUserInfo(qyUserBean)
                            // Copies split_flow_flag onto the zone so that checkSplitFlow can send
                            // it later. optString gives an empty string when the key is missing.
                            qyAccGameInfo.sdkUseGameAccZone?.split_flag = accDetailJson!!.optString("split_flow_flag")
                            requestUserPassword(qyAccGameInfo)
                        } else QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            tag = "QyAccProcessStrategyCallBackTag",
                            code = 225,
                            msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                ?.getString(R.string.msg_game_expire_detail_empty),
                            accPkgName = constantVariables.curFocusAccGamePkgName,
                            curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                        )
                    }
                )

            } else QyAccelerator.getInstanceOrNull()
                ?.notifyOnVpnEventCallBack(
                    tag = "QyAccProcessStrategyCallBackTag",
                    code = 220,
                    msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_acc_per_expire),
                    accPkgName = constantVariables.curFocusAccGamePkgName,
                    curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                )
        } else QyAccelerator.getInstanceOrNull()
            ?.notifyOnVpnEventCallBack(
                tag = "QyAccProcessStrategyCallBackTag",
                code = 223,
                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                    ?.getString(R.string.msg_game_expire_empty),
                accPkgName = constantVariables.curFocusAccGamePkgName,
                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
            )
    }

    /**
     * Loads the account detail for this game and zone and hands it to the host app through an
     * AccDetailInfo extra event. How the chain goes on depends on what that event returns.
     */
    private fun requestTvAcctDetail(qyAccGameInfo: QyAcctGameInfo) {
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = "${
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressLine
            }/api/common_bll/v1/${
                qyAccGameInfo.sdkUseGameAccInfo?.id
            }/tv_acct_detail",
            reqNetType = QyReqRequester.ReqNetType.GetByNormal,
            curParamMap = mapOf(
                "zone_id" to "${qyAccGameInfo.sdkUseGameAccZone?.id}"
            ),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A response that does not parse leaves this null and produces code 221. A
                    // previous value is overwritten, so each start works with its own detail.
                    accDetailJson = JsonUtils.parseJsonObject(data)
                    if (accDetailJson != null) {
                        // The host may answer at once with event data or later through
                        // asyncCallback, which also runs checkGameAcctPermission.
                        val checkEventData = QyAccelerator.getInstanceOrNull()
                            ?.notifyOnAccExtraInfoEvent(
                                tag = "QyAccProcessStrategyCallExtraTag",
                                eventFlag = QyAccelerator.QyExtra.AccDetailInfo,
                                extraInfo = "$accDetailJson",
                                curGamePkgName = constantVariables.curFocusAccGamePkgName,
                                curGameZoneFlag = constantVariables.curFocusAccGameZoneFlag,
                                asyncCallback = { _ -> checkGameAcctPermission(qyAccGameInfo) }
                            )
                        // A null result, for example when no accelerator instance exists,
                        // continues at once. A positive eventCode aborts with that code, and its
                        // message falls back to msg_game_expire_not_passed when blank. Zero or
                        // below only logs, and the chain then waits for the host to call
                        // asyncCallback.
                        if (checkEventData != null) {
                            if (checkEventData.eventCode > 0) {
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    tag = "QyAccProcessStrategyCallBackTag",
                                    code = checkEventData.eventCode,
                                    msg = if (!checkEventData.eventMsg.isNullOrBlank()) checkEventData.eventMsg else QyAccelerator.getInstanceOrNull()
                                        ?.qyApplication?.getString(R.string.msg_game_expire_not_passed),
                                    accPkgName = constantVariables.curFocusAccGamePkgName,
                                    curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                )
                            } else QyAccSdkHelper.getInstance()
                                .logMessage("=========>QyAccelerator.QyExtra.AccDetailInfo返回Code为${checkEventData.eventCode}，请在异步回调asyncCallback处理，否则加速卡住")
                        } else checkGameAcctPermission(qyAccGameInfo)
                    } else QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        tag = "QyAccProcessStrategyCallBackTag",
                        code = 221,
                        msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_expire_null),
                        accPkgName = constantVariables.curFocusAccGamePkgName,
                        curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                    )
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    // The error is logged first. Code 222 is reported only when the host hint did
                    // not claim the error. Every onFailure in this class returns false.
                    QyAccSdkHelper.getInstance().logMessage("=====load====expire====err=>($httpCode)$errMsg")
                    if (!checkHttpErrorCodeHint(httpCode, errMsg))
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            tag = "QyAccProcessStrategyCallBackTag",
                            code = 222,
                            msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                ?.getString(R.string.msg_game_expire_fail),
                            accPkgName = constantVariables.curFocusAccGamePkgName,
                            curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                        )
                    return false
                }
            }
        )
    }

    /**
     * Picks HandManual, MimicAuto or Automatic, reports the choice to the host as a BusinessMode
     * extra event, and then either uses the hand-picked node or asks the server for candidate
     * nodes.
     */
    private fun determineBusinessMode(qyAccGameInfo: QyAcctGameInfo) {
        // Reset so that queryFlag never reports a recommendation from an earlier start. HandManual
        // leaves it false.
        recommendedArea = false

        // Example: zone id 5 with a hand node gives HandManual. Zone id 0 with a hand node and
        // accOldNodeIp set gives MimicAuto. A null zone id makes the let return null, and null ==
        // true is false, so a hand node alone is not enough.
        businessMode =
            if (qyAccGameInfo.sdkUseGameAccZone?.id?.let {
                    it > 0
                } == true && handSelectAccNode != null)
                BusinessMode.HandManual
            else
                if (accOldNodeIp?.isNotBlank() == true)
                    BusinessMode.MimicAuto
                else BusinessMode.Automatic

        QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
            tag = "QyAccProcessStrategyCallExtraTag",
            eventFlag = QyAccelerator.QyExtra.BusinessMode,
            extraInfo = businessMode,
            curGamePkgName = constantVariables.curFocusAccGamePkgName,
            curGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
        )

        when (businessMode) {
            BusinessMode.HandManual -> {
                // The hand node is reported without a speed test, with -1f as the last argument.
                // The node's own support_protocol becomes the acc mode.
                statistics?.reportNodePing(
                    handSelectAccNode!!.public_ip,
                    handSelectAccNode!!.udpIngPort,
                    handSelectAccNode!!.node_name,
                    -1f
                )

                statistics?.setAccMode(handSelectAccNode!!.support_protocol)
                checkCn2Node(qyAccGameInfo, handSelectAccNode!!)
            }

            else -> {
                // Automatic and MimicAuto share this request. String templates turn a null game id
                // or a null accOldNodeIp into the text null in the parameters.
                QyReqRequester.getInstance().execReqApiRequest(
                    urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/client/get_support_node",
                    reqNetType = QyReqRequester.ReqNetType.GetByNormal,
                    curParamMap = mapOf(
                        "game_id" to "${qyAccGameInfo.sdkUseGameAccInfo?.id}",
                        "acct_area" to (qyAccGameInfo.sdkUseGameAccZone?.en_name ?: ""),
                        "node_ip" to "${accOldNodeIp}",
                        "acct_mode" to QyAccModel.TeldaRex.apiFlag,
                        "client_type" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType}"
                    ),
                    curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                            val nodeJson = JsonUtils.parseJsonObject(data)
                            // The node list sits under data as a string. A reply without data, or
                            // with an empty nodes list, ends in code 251.
                            val foreignHttpPackage = if (nodeJson?.has("data") == true)
                                JsonUtils.fromJson(nodeJson.getString("data"), AccForeignNodeBean::class.java)
                            else null
                            // Only is_recommend_area equal to 1 counts. 0, any other number or
                            // null give false.
                            recommendedArea = foreignHttpPackage?.is_recommend_area?.let {
                                1 == it
                            } ?: false
                            if (foreignHttpPackage?.nodes?.isNotEmpty() == true) {
                                // When the server recommends the area and an old node IP is known,
                                // that IP is reused as a node holding only public_ip. The speed
                                // test and the blacklist are skipped, and the return keeps the
                                // code below from running.
                                if (recommendedArea && accOldNodeIp?.isNotBlank() == true) {
                                    statistics?.reportNodePing(accOldNodeIp, null, null, null)
                                    statistics?.setAccMode(QyAccModel.TeldaRex.matchFlag)
                                    checkCn2Node(
                                        qyAccGameInfo,
                                        QyAcctNodeBean.Node(public_ip = accOldNodeIp)
                                    )
                                    return
                                }
                                // Blacklisted node IPs are left out before the speed test
                                val candidateNodes = convertForeignNodes(foreignHttpPackage!!.nodes!!)
                                if (candidateNodes.isNotEmpty()) {
                                    // The best index from the speed test refers to candidateNodes.
                                    // getOrNull turns an out-of-range index, such as a negative
                                    // one, into null, and a failed test is treated the same way.
                                    // Both give code 250.
                                    QyAccSpeedTest.getInstance().testAllNodesSpeed(
                                        candidateNodes,
                                        QyAccSpeedTest.SpeedPingType.UdpNeedAddNodeDelay,
                                        null
                                    ) { isSuccess, bestIndex ->
                                        candidateNodes.getOrNull(bestIndex)?.takeIf { isSuccess }?.let { bestNodeBean ->
                                            checkCn2Node(qyAccGameInfo, bestNodeBean)
                                        } ?: QyAccelerator.getInstanceOrNull()
                                            ?.notifyOnVpnEventCallBack(
                                                tag = "QyAccProcessStrategyCallBackTag",
                                                code = 250,
                                                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                                    ?.getString(R.string.msg_game_node_empty),
                                                accPkgName = constantVariables.curFocusAccGamePkgName,
                                                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                            )
                                    }
                                } else QyAccelerator.getInstanceOrNull()
                                    ?.notifyOnVpnEventCallBack(
                                        tag = "QyAccProcessStrategyCallBackTag",
                                        code = 250,
                                        msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                            ?.getString(R.string.msg_game_node_empty),
                                        accPkgName = constantVariables.curFocusAccGamePkgName,
                                        curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                    )
                            } else QyAccelerator.getInstanceOrNull()
                                ?.notifyOnVpnEventCallBack(
                                    tag = "QyAccProcessStrategyCallBackTag",
                                    code = 251,
                                    msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                        ?.getString(R.string.msg_game_node_null),
                                    accPkgName = constantVariables.curFocusAccGamePkgName,
                                    curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                )
                        }

                        override fun onFailure(
                            errCode: Int,
                            errMsg: String?,
                            httpCode: Int,
                            reqFlagParam: Any?
                        ): Boolean {
                            // Same failure pattern as the other steps: log, then code 252 unless
                            // the hint handled the error.
                            QyAccSdkHelper.getInstance().logMessage("=====load===node===err=>($httpCode)$errMsg")
                            if (!checkHttpErrorCodeHint(httpCode, errMsg))
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    tag = "QyAccProcessStrategyCallBackTag",
                                    code = 252,
                                    msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                        ?.getString(R.string.msg_game_node_fail),
                                    accPkgName = constantVariables.curFocusAccGamePkgName,
                                    curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                )
                            return false
                        }
                    }
                )
            }
        }
    }

    /**
     * Converts server nodes into QyAcctNodeBean nodes and drops blacklisted ones. Example with
     * blacklist ["a"] and node sips "a", "" and "b": only "b" is kept. With an empty blacklist all
     * three are converted, including the one with a blank sip, and only null entries are skipped.
     */
    private fun convertForeignNodes(nodeList: List<AccForeignNodeBean.Node>): List<QyAcctNodeBean.Node> {
        return ArrayList<QyAcctNodeBean.Node>().apply {
            QyAccSdkHelper.getInstance().logMessage("=======黑名单总数据条数:${accBlackList.size}====黑名单==>accBlackList:$accBlackList")
            if (accBlackList.isNotEmpty()) {
                QyAccSdkHelper.getInstance().logMessage("=======黑名单计算节点数:${nodeList.size}====计算节点==>nodeList:$nodeList")
                // Blank sips are dropped only on this branch, before the lookup in the blacklist.
                nodeList.filter { t -> !t?.sip.isNullOrBlank() }.forEach { t ->
                    if (!accBlackList.contains(t!!.sip))
                        add(t.convertNodeBeanToQyAcctNodeBean())
                }
            } else nodeList.forEach { t ->
                if (t != null)
                    add(t.convertNodeBeanToQyAcctNodeBean())
            }
        }
    }

    /**
     * Feedback from the host after a connection attempt. It changes the blacklist only in
     * Automatic mode and only for a non-blank IP. MimicAuto and HandManual results are ignored.
     */
    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        ipStr: String?,
        isAccSuccess: Boolean
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage("=====记录或移除Ip黑名单数据==准备==isAccSuccess:${isAccSuccess}======>curAccelerateMode:$businessMode======>ipStr:$ipStr===黑名单总数据条数:${accBlackList.size}====黑名单==>accBlackList:$accBlackList")
        if (businessMode == BusinessMode.Automatic && !ipStr.isNullOrBlank()) {
            if (!isAccSuccess) {
                QyAccSdkHelper.getInstance().logMessage("=====记录Ip黑名单数据======>ipStr:$ipStr")
                // Duplicates are kept, so two failures for the same IP need two successes before
                // it is tried again.
                accBlackList.add(ipStr)
            } else {
                if (accBlackList.isNotEmpty()) {
                    // Removes only the first matching entry. Example: ["x", "x"] with a success
                    // for "x" leaves ["x"], so that IP is still filtered out.
                    val delIndex = accBlackList.indexOfFirst { value ->
                        !value.isNullOrBlank() && value == ipStr
                    }
                    QyAccSdkHelper.getInstance().logMessage("=====移除Ip黑名单数据===delIndex:${delIndex}===>ipStr:$ipStr")
                    // indexOfFirst returns -1 when there is no match, and the range check then
                    // skips the removal.
                    if (delIndex in 0 until accBlackList.size)
                        accBlackList.removeAt(delIndex)
                }
            }
        }
    }

    /**
     * -1 returns the device info. Any other value, null included, returns a two-element list:
     * whether the last mode was Automatic, and whether the area was recommended.
     */
    override fun queryFlag(flag: Int?): Any {
        return when (flag) {
            -1 -> QyAccSdkHelper.getInstance().getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            else -> listOf(
                businessMode == BusinessMode.Automatic,
                recommendedArea,
            )
        }
    }

    /**
     * Calls login_status and reports success only by status. The body is not read, and a failure
     * passes the HTTP code and message to callBack.
     */
    fun checkLoginStatusByCredential(
        loginCredential: String?,
        callBack: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack?
    ) {
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = "${
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressLine
            }/api/common_bll/v2/member/login_status",
            reqNetType = QyReqRequester.ReqNetType.GetByNormal,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    callBack?.loadQyUserAccExpiredDate(true, null, null)
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    callBack?.loadQyUserAccExpiredDate(false, httpCode, errMsg)
                    return false
                }
            }
        )
    }

    /**
     * Same endpoint as checkLoginStatusByCredential, but the body is parsed into a user entity.
     * okCallBack receives null when parsing fails, and the caller turns that into code 225.
     */
    private fun checkLoginStatus(errCallBack: (httpCode: Int, errMsg: String?) -> Unit, okCallBack: (qyUserBean: QyUserInfoBean.QyUserInfoEntity?) -> Unit) {
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = "${
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressLine
            }/api/common_bll/v2/member/login_status",
            reqNetType = QyReqRequester.ReqNetType.GetByNormal,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    okCallBack(JsonUtils.fromJson(data, QyUserInfoBean.QyUserInfoEntity::class.java))
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    errCallBack(httpCode, errMsg)
                    return false
                }
            }
        )
    }

    /**
     * Fetches the member password encrypted with 3DES-ECB for the uid stored by
     * checkGameAcctPermission, decrypts it, and then moves on to determineBusinessMode. The method
     * parameter tells the server which cipher to use.
     */
    private fun requestUserPassword(qyAccGameInfo: QyAcctGameInfo) {
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressLine}/api/common_bll/v1/members/${
                constantVariables.qyUserInfoBean?.uid
            }/pwd",
            reqNetType = QyReqRequester.ReqNetType.GetByNormal,
            curParamMap = mapOf(
                "method" to "3DES-ECB",
                "device_id" to (QyAccelerator.getInstanceOrNull()?.getDeviceUuid() ?: "")
            ),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val passwordJson = JsonUtils.parseJsonObject(data)
                    if (passwordJson != null) {
                        if (passwordJson.has("crypto_pwd")) {
                            // The decryption key is the first 16 characters of the MD5 of the uid
                            val rawPassword = QyMd5Util.getInstance().md5Hex(
                                (constantVariables.qyUserInfoBean?.uid ?: "").toByteArray(Charsets.UTF_8)
                            ).takeIf { data ->
                                data?.isNotBlank() == true
                            }?.let { data ->
                                if (data.length > 16) data.substring(0, 16) else data
                            } ?: ""
                            // crypto_pwd is hex, converted to bytes after uppercasing. Spaces and
                            // NUL characters are removed from the result, so "abc" followed by two
                            // NULs becomes "abc".
                            constantVariables.qyUserInfoBean?.member_pwd = TripleDesCipher.instance
                                .decrypt(
                                    rawPassword,
                                    QyAccSdkHelper.getInstance().hexToBytes(passwordJson.getString("crypto_pwd").uppercase())
                                )?.replace(" ", "")?.replace("\u0000", "")
                            // An empty or failed decryption stops here with code 233. The name is
                            // updated only when the response has member_name, otherwise the login
                            // value stays.
                            if (constantVariables.qyUserInfoBean?.member_pwd?.isNotBlank() == true) {
                                if (passwordJson.has("member_name"))
                                    constantVariables.qyUserInfoBean?.member_name =
                                        passwordJson.getString("member_name")
                                determineBusinessMode(qyAccGameInfo)
                            } else QyAccelerator.getInstanceOrNull()
                                ?.notifyOnVpnEventCallBack(
                                    tag = "QyAccProcessStrategyCallBackTag",
                                    code = 233,
                                    msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                        ?.getString(R.string.msg_game_user_err),
                                    accPkgName = constantVariables.curFocusAccGamePkgName,
                                    curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                )
                        } else QyAccelerator.getInstanceOrNull()
                            ?.notifyOnVpnEventCallBack(
                                tag = "QyAccProcessStrategyCallBackTag",
                                code = 230,
                                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                    ?.getString(R.string.msg_game_user_empty),
                                accPkgName = constantVariables.curFocusAccGamePkgName,
                                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                            )
                    } else QyAccelerator.getInstanceOrNull()
                        ?.notifyOnVpnEventCallBack(
                            tag = "QyAccProcessStrategyCallBackTag",
                            code = 231,
                            msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                ?.getString(R.string.msg_game_user_null),
                            accPkgName = constantVariables.curFocusAccGamePkgName,
                            curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                        )
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("=====load====user====err=>($httpCode)$errMsg")
                    if (!checkHttpErrorCodeHint(httpCode, errMsg))
                        QyAccelerator.getInstanceOrNull()
                            ?.notifyOnVpnEventCallBack(
                                tag = "QyAccProcessStrategyCallBackTag",
                                code = 232,
                                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                    ?.getString(R.string.msg_game_user_fail),
                                accPkgName = constantVariables.curFocusAccGamePkgName,
                                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                            )
                    return false
                }
            }
        )
    }

    /**
     * Builds the CN2 server entry from the member name and password. When isNeedCn2 is set it
     * fills the entry from the server, otherwise it marks both checks as 0. Either way it passes
     * the entry on to checkFiveTupleNode.
     */
    private fun checkCn2Node(qyAccGameInfo: QyAcctGameInfo, selectNode: QyAcctNodeBean.Node) {
        val server = DomainSplitFlowConfig.Cn2Info.Server(
            constantVariables.qyUserInfoBean?.member_name,
            constantVariables.qyUserInfoBean?.member_pwd
        )
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedCn2 == true) {
            QyReqRequester.getInstance().execReqApiRequest(
                urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/client/get_game_cn2_node",
                reqNetType = QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = mapOf(
                    "game_id" to "${qyAccGameInfo.sdkUseGameAccInfo?.id}",
                    "app_type" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType}",
                    "client_type" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType}"
                ),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        // Only non-null fields overwrite the entry. If several proxy entries are
                        // named tun2socks, the last one's port wins. An unparsable body still
                        // continues with the bare entry.
                        JsonUtils.fromJson(data, AccCn2NodeInfoBean::class.java)?.cn2_config?.let { cn2Config ->
                            cn2Config.cn2_load_ip?.let { server.cn2Addrs = it }
                            cn2Config.cn2_down_ip?.let { server.cn2DownloadAddrs = it }
                            cn2Config.cn2_bgp_ip?.let { server.bgpAddrs = it }
                            cn2Config.proxy_port_list?.forEach {
                                if (it?.proxy_name == "tun2socks") server.portList = it.port
                            }
                        }
                        checkFiveTupleNode(qyAccGameInfo, selectNode, server)
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=====load====cn2====err=>($httpCode)$errMsg")
                        // Unlike the other steps, a failure here continues the chain without CN2
                        // data. The chain stops only when the hint claims the error.
                        if (!checkHttpErrorCodeHint(httpCode, errMsg))
                            checkFiveTupleNode(qyAccGameInfo, selectNode, server)
                        return false
                    }
                }
            )
            // Keeps the disabled branch below from running as well, which would start the next
            // step twice.
            return
        }
        QyAccSdkHelper.getInstance().logMessage("=====load====cn2====off=>")
        server.cn2Check = 0
        server.cn2DnCheck = 0
        checkFiveTupleNode(qyAccGameInfo, selectNode, server)
    }

    /**
     * Optionally loads five-tuple nodes for the game and zone and passes them, or null, to
     * checkSplitFlow. A failed request continues with null unless the hint claims the error, in
     * which case the chain ends.
     */
    fun checkFiveTupleNode(
        qyAccGameInfo: QyAcctGameInfo,
        nodePackageData: QyAcctNodeBean.Node,
        cn2Server: DomainSplitFlowConfig.Cn2Info.Server
    ) {
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isFiveTuple == true) {
            QyReqRequester.getInstance().execReqApiRequest(
                urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressLine}/api/common_bll/v1/get_five_tuple_node",
                reqNetType = QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = mapOf(
                    "game_id" to "${qyAccGameInfo.sdkUseGameAccInfo?.id}",
                    "zone_id" to "${qyAccGameInfo.sdkUseGameAccZone?.id}",
                    "version" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion}",
                    "client_type" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType}"
                ),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        checkSplitFlow(
                            qyAccGameInfo,
                            nodePackageData,
                            cn2Server,
                            JsonUtils.fromJson(data, AccFiveTupleNodeBean::class.java)
                        )
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=====load====five==tuple====err=>($httpCode)$errMsg")
                        if (checkHttpErrorCodeHint(httpCode, errMsg)) return false
                        checkSplitFlow(qyAccGameInfo, nodePackageData, cn2Server, null)
                        return false
                    }
                }
            )
            return
        }
        QyAccSdkHelper.getInstance().logMessage("=====load====five==tuple====off=>")
        checkSplitFlow(qyAccGameInfo, nodePackageData, cn2Server, null)
    }

    /**
     * With isNeedSplitFlow set, fetches and AES-decrypts the split-flow rules, writes a combined
     * config file, and starts the VPN with the parsed rules. Without it, the VPN starts with no
     * split-flow config and no file is written.
     */
    fun checkSplitFlow(
        qyAccGameInfo: QyAcctGameInfo,
        nodePackageData: QyAcctNodeBean.Node,
        cn2Server: DomainSplitFlowConfig.Cn2Info.Server,
        fiveTupleNodeBean: AccFiveTupleNodeBean?
    ) {
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedSplitFlow == true) {
            QyReqRequester.getInstance().execReqApiRequest(
                urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/client/v3/get_tv_split_flow",
                reqNetType = QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = mapOf(
                    "conf_version" to "",
                    "game_id" to "${qyAccGameInfo.sdkUseGameAccInfo?.id}",
                    "split_flow_flag" to (qyAccGameInfo.sdkUseGameAccZone?.split_flag ?: ""),
                    "conf_type" to "global",
                    "app_type" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType}",
                    "client_type" to "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType}"
                ),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        val splitFlowJson = JsonUtils.parseJsonObject(data)
                        if (splitFlowJson != null) {
                            // A missing or blank split_flow gives code 272, and a null response
                            // body gives code 270.
                            if (splitFlowJson.has("split_flow") && !splitFlowJson.getString("split_flow").isNullOrBlank()) {
                                val decryptedSplitFlow = AesDecryptor.getInstance().decrypt(
                                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptPwd,
                                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptIvS,
                                    splitFlowJson.getString("split_flow")
                                )
                                // Control characters are trimmed before parsing. A failed
                                // decryption, a null trim result or invalid JSON all end up as
                                // null and code 273.
                                val divertJson = try {
                                    QyAccSdkHelper.getInstance().trimAsciiControl(decryptedSplitFlow)?.let { JSONObject(it) }
                                } catch (e: Exception) {
                                    QyAccSdkHelper.getInstance().logMessage("====分流Json转换异常====>:${e.message}")
                                    null
                                }
                                if (divertJson == null) {
                                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                        tag = "QyAccProcessStrategyCallBackTag",
                                        code = 273,
                                        msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                            ?.getString(R.string.msg_game_flow_err),
                                        accPkgName = constantVariables.curFocusAccGamePkgName,
                                        curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                                    )
                                    return
                                }
                                // The helper gets the application and a fixed fallback address.
                                // Its first entry is used below as the primary DNS value, so it is
                                // expected to return at least one entry.
                                val dnsServerList = QyAccSdkHelper.getInstance().getDnsServers(
                                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                                    "114.114.114.114"
                                )
                                // The combined file has the keys divert, cn2 and local, plus
                                // haProxy when five-tuple nodes exist. Each section is added only
                                // when JsonUtils.toJson returns non-null.
                                val accDomainConfigJsonObj = JSONObject()
                                accDomainConfigJsonObj.put("divert", divertJson)
                                JsonUtils.toJson(DomainSplitFlowConfig.Cn2Info(cn2Server))?.let {
                                    accDomainConfigJsonObj.put("cn2", JSONObject(it))
                                }
                                JsonUtils.toJson(
                                    DomainSplitFlowConfig.LocalInfo(
                                        DomainSplitFlowConfig.LocalInfo.Server(
                                            QyAccSdkHelper.getInstance().getIpAddress(true),
                                            dnsServerList[0],
                                            dnsServerList,
                                            24
                                        )
                                    )
                                )?.let {
                                    accDomainConfigJsonObj.put("local", JSONObject(it))
                                }
                                fiveTupleNodeBean?.let { bean ->
                                    JsonUtils.toJson(
                                        DomainSplitFlowConfig.HaProxy(bean.node_list, bean.exclusive_node_list)
                                    )?.let {
                                        accDomainConfigJsonObj.put("haProxy", JSONObject(it))
                                    }
                                }
                                val accDomainConfigJson = accDomainConfigJsonObj.toString()
                                QyAccSdkHelper.getInstance()
                                    .logMessage("=======saveAccSplitFlowConfigJson====>length:${accDomainConfigJson.length}")
                                // The file is written before startVpn is called.
                                NetworkUtils.getInstance().writeFile(
                                    File(
                                        NetworkUtils.getInstance().getSplitFlowCacheConfigPath(
                                            QyAccelerator.getInstanceOrNull()?.qyApplication
                                        )
                                    ),
                                    accDomainConfigJson
                                )
                                // The same decrypted text is parsed a second time, now as
                                // DomainSplitFlowConfig. startVpn uses only its ns_server, which
                                // is null if this parse fails.
                                startVpn(
                                    qyAccGameInfo,
                                    nodePackageData,
                                    JsonUtils.fromJson(
                                        QyAccSdkHelper.getInstance().trimAsciiControl(decryptedSplitFlow),
                                        DomainSplitFlowConfig::class.java
                                    )
                                )
                                return
                            }
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                tag = "QyAccProcessStrategyCallBackTag",
                                code = 272,
                                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                    ?.getString(R.string.msg_game_flow_empty),
                                accPkgName = constantVariables.curFocusAccGamePkgName,
                                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                            )
                        } else QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            tag = "QyAccProcessStrategyCallBackTag",
                            code = 270,
                            msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                ?.getString(R.string.msg_game_flow_null),
                            accPkgName = constantVariables.curFocusAccGamePkgName,
                            curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                        )
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=====load====flow====err=>($httpCode)$errMsg")
                        // Code 271 is sent only when the hint did not handle the error.
                        if (!checkHttpErrorCodeHint(httpCode, errMsg))
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                tag = "QyAccProcessStrategyCallBackTag",
                                code = 271,
                                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                                    ?.getString(R.string.msg_game_flow_fail),
                                accPkgName = constantVariables.curFocusAccGamePkgName,
                                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                            )
                        return false
                    }
                }
            )
            return
        }
        QyAccSdkHelper.getInstance().logMessage("=====load====flow====off=>")
        startVpn(qyAccGameInfo, nodePackageData)
    }

    /**
     * Assembles the final transfer bean and passes it to startGameAccForStartVpn. A null node
     * returns without starting anything, through the elvis return inside the constructor call.
     */
    private fun startVpn(
        qyAccGameInfo: QyAcctGameInfo,
        nodePackageData: QyAcctNodeBean.Node?,
        splitFlow: DomainSplitFlowConfig? = null
    ) {
        // The log level is added only when it is not blank. Android's JSONObject.put removes the
        // key when the value is null, so the limits are left out while accSpeedRateLimit was never
        // set.
        val middKeyJson = JSONObject().apply {
            teldaRexLogLevel?.takeIf { it.isNotBlank() }?.let {
                put("log_level", teldaRexLogLevel)
            }
            put("tcp_rate_limit", accSpeedRateLimit)
            put("udp_rate_limit", accSpeedRateLimit)
        }
        if (!allowPkgNameList.isNullOrEmpty())
            // Changes the shared game info object in place, so later readers of
            // extraAccPkgNameList see the allowed list.
            qyAccGameInfo.sdkUseGameAccInfo?.extraAccPkgNameList = allowPkgNameList
        startGameAccForStartVpn(
            QyAccTransferBean(
                qyAccGameInfo = qyAccGameInfo,
                selectNode = nodePackageData ?: return,
                accMode = QyAccModel.TeldaRex,
                hotSpotFlowRoute = splitFlow?.ns_server,
                teldaRexGameConfigJson = middKeyJson.toString(),
                selectZoneFlag = "default",
                accUserInfoBean = constantVariables.qyUserInfoBean,
                isGlobalProxy = isGlobalProxy
            )
        )
    }

    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?,
        finishCallback: ((Boolean?, String?, String?) -> Unit)?
    ) {
        // The header name falls back to Login-Credential when the requester has none. The last
        // argument is true exactly when the token is null or blank. The callback always reports
        // success.
        QyReqRequester.getInstance().updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())
        finishCallback?.invoke(true, null, null)
    }

    override fun validateQyUserToken(validateTokenStr: String?, checkCallback: ((isSuccess: Boolean?, errMsg: String?) -> Unit)?) {
        // Accepts any token without a request.
        checkCallback?.invoke(true, null)
    }

    /**
     * Copies the per-start settings from extraParam into fields and then runs the host's pre-step.
     * A null game gives code 212 and a game without a zone gives code 211, and in both cases the
     * fields keep their earlier values. A non-null extraParam of another type throws
     * ClassCastException.
     */
    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: (QyGameInfoBean.Game?) -> Unit
    ) {
        (qyAccGameInfo.extraParam as QyGameInfoBean.Game?).also {
            if (null != it)
                if (null != it.zone) {
                    accOldNodeIp = it.zone?.tag as? String
                    handSelectAccNode = it.zone?.extra as? QyAcctNodeBean.Node
                    // as? can check only that this is an ArrayList, because generics are erased at
                    // run time. The element type is not verified.
                    allowPkgNameList = it.tag as? ArrayList<String>
                    // isGlobalProxy is a member not declared in this class and is read later in
                    // startVpn.
                    isGlobalProxy = it.marker as? Boolean ?: false
                    teldaRexLogLevel = it.flag as? String
                    // Anything that is not an Int counts as 0. Example: -5 is clamped to 0 on the
                    // next line, and 300 stays 300.
                    accSpeedRateLimit = it.extra as? Int ?: 0
                    if (accSpeedRateLimit!! < 0) accSpeedRateLimit = 0

                    // Credential and token appear only as "***" or empty, never in clear text.
                    QyAccSdkHelper.getInstance().logMessage(
                        "======execGameAcceleratePreStep==>accOldNodeIp:${
                            accOldNodeIp
                        }==>handSelectAccNode:${
                            handSelectAccNode
                        }==>allowPkgNameList:${
                            allowPkgNameList
                        }==>isGlobalProxy:${
                            isGlobalProxy
                        }==>teldaRexLogLevel:${
                            teldaRexLogLevel
                        }==>accSpeedRateLimit:${
                            accSpeedRateLimit
                        }==>loginCredential:${
                            if (constantVariables.qyUserInfoBean?.login_credential.isNullOrEmpty()) "" else "***"
                        }==>qyUserToken:${
                            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrEmpty()) "" else "***"
                        }"
                    )

                    // Runs only when both the game and its zone exist.
                    startQyGameAcceleratePreStep.invoke(it)
                } else QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    tag = "QyAccProcessStrategyCallBackTag",
                    code = 211,
                    msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_info_null),
                    accPkgName = constantVariables.curFocusAccGamePkgName,
                    curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
                ) else QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                tag = "QyAccProcessStrategyCallBackTag",
                code = 212,
                msg = QyAccelerator.getInstanceOrNull()?.qyApplication
                    ?.getString(R.string.msg_game_info_fail),
                accPkgName = constantVariables.curFocusAccGamePkgName,
                curFocusAccGameZoneFlag = constantVariables.curFocusAccGameZoneFlag
            )
        }
    }

    // ============== Inner class ================
    enum class BusinessMode {
        /**
         * Chosen when there is no usable hand node and no old node IP. It is the only mode that
         * updates the blacklist, and the only one that makes queryFlag report true first.
         */
        Automatic,
        /**
         * Uses handSelectAccNode directly and makes no node-list request.
         */
        HandManual,
        /**
         * Sends the old node IP with the node-list request. That IP is reused only when the reply
         * recommends the area, otherwise the speed test decides.
         */
        MimicAuto,
    }
}
