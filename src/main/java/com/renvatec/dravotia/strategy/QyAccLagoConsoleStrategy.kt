/*
 * Runs a chain of asynchronous server requests that prepares a game acceleration session and ends
 * by handing a transfer bean to the startGameAccForStartVpn callback. startAccelerateWithPreStep
 * first records the acceleration mode and syncs user info and the token. stopAccelerate then
 * starts the chain: the account detail is fetched and checked, the member password is fetched and
 * decrypted, the candidate nodes are fetched and speed-tested, and the optional CN2 and split-flow
 * configs are loaded before startVpnAcc. Each step runs inside the previous request's success
 * callback, so the order is fixed by nesting. Any failure stops the chain and reports a numbered
 * event through notifyOnVpnEventCallBack. The steps share state through detailJson, accType and
 * constantVariableBean.qyUserInfoBean.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccCn2NodeInfoBean
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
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

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AesDecryptor
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.TripleDesCipher

/**
 * 数字拉个控制台加速拓展
 */
class QyAccLagoConsoleStrategy(
    private var serverDiffMills: Long,
    constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    qyAccStatistics: QyAccReportStatistics?,
    checkHttpErrorCodeHint: (Int?, String?) -> Boolean,
    private val startGameAccForStartVpn: ((QyAccTransferBean) -> Unit)
) :
    QyUnifiedProcessStrategy(
        constantVariableBean,
        qyAccStatistics,
        checkHttpErrorCodeHint,
        null
    ), QyAccProcessStrategy {
    /**
     * This strategy keeps no running-state flag of its own, so the query answers null instead of
     * true or false.
     */
    override fun isAccelerating(): Boolean? = null

    /**
     * Returns the statistics object given to the constructor, which may be null.
     * checkAccDetailExpire stores the refreshed user info on it.
     */
    override fun getAccTime(): QyAccReportStatistics? = qyAccStatistics

    /**
     * serverDiffMills is a var that resetState replaces after an NTP correction, so this returns
     * the latest offset, not the one passed to the constructor.
     */
    override fun getServerDiffMills(): Long = serverDiffMills

    /**
     * Exposes the shared bean that every step of the acceleration chain reads and writes, such as
     * the user info and the current focus zone flag and package name.
     */
    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean = constantVariableBean


    /**
     * Game events are accepted and dropped; this strategy sends nothing for them.
     */
    override fun reportGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?,
    ) {
    }

    /**
     * Acceleration results are accepted and dropped; nothing is reported for any game, area or IP.
     */
    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        ipStr: String?,
        isAccSuccess: Boolean
    ) {
    }

    /**
     * 加速详情数据
     */
    private var detailJson: JSONObject? = null


    /**
     * The body is empty. The work runs in startAccelerateWithPreStep, and the request chain starts
     * from stopAccelerate.
     */
    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
    }

    /**
     * Entry point of the request chain. Every later step, up to startVpnAcc, runs from nested
     * success callbacks of this call.
     */
    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        //获取加速详情
        loadGameAccDetail(qyAccGameInfo)
    }

    /**
     * 开始加速前步骤业务处理
     */
    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: ((extraGameInfo: QyGameInfoBean.Game?) -> Unit)
    ) {
        // extraParam must be null or a QyGameInfoBean.Game. Any other runtime type throws
        // ClassCastException here, before either event branch runs.
        val tempExtraGameInfo = qyAccGameInfo.extraParam as QyGameInfoBean.Game?
        if (tempExtraGameInfo != null) {
            // A game without a zone does not reach the pre-step callback. It is reported with
            // event 211 instead.
            if (tempExtraGameInfo.zone != null) {
                // The tag must spell an enum constant exactly. "HotSpotAccelerate" gives
                // HotSpotAccelerate. A string such as "hotspot" makes valueOf throw, and that is
                // caught as null. A non-String tag also gives null.
                val ljbAccType: LjbAccType? = when (tempExtraGameInfo.tag) {
                    is String -> {
                        val temp = tempExtraGameInfo.tag as String
                        try {
                            LjbAccType.valueOf(temp)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    else -> {
                        null
                    }
                }
                // accType is overwritten on every call, even with null. startVpnAcc later reads it
                // to choose the final acceleration model.
                this.accType = ljbAccType

                //维护用户信息
                qyAccGameInfo.accUserInfoEntity?.let {
                    // A non-empty password already held in the shared bean is copied into the
                    // incoming entity before the entity replaces the bean. Without this copy, a
                    // password decrypted earlier by loadUserPwd would be lost.
                    constantVariableBean.qyUserInfoBean?.let { tempUserInfoEntity ->
                        if (!tempUserInfoEntity.member_pwd.isNullOrEmpty()) {
                            it.member_pwd = tempUserInfoEntity.member_pwd
                        }
                    }
                    // The caller's user entity becomes the shared bean, which replaces any earlier
                    // one.
                    constantVariableBean.qyUserInfoBean = it
                }
                // Makes sure a bean exists, so the null-safe writes below and in later steps
                // change a real object instead of doing nothing.
                if (null == constantVariableBean.qyUserInfoBean) {
                    constantVariableBean.qyUserInfoBean = QyUserInfoBean.QyUserInfoEntity()
                }

                //维护用户Token
                if (constantVariableBean.qyUserInfoBean?.login_credential.isNullOrBlank()) {
                    // The sync runs both ways. A blank credential is filled from the accelerator's
                    // current token; otherwise the credential is pushed to the accelerator in the
                    // else branch.
                    constantVariableBean.qyUserInfoBean?.login_credential =
                        QyAccelerator.getInstanceOrNull()?.qyUserToken
                } else {
                    // Sets the accelerator token from the stored credential, with null extras and
                    // a callback that ignores its result.
                    QyAccelerator.getInstanceOrNull()?.setQyUserToken(
                        constantVariableBean.qyUserInfoBean?.login_credential, null, null
                    ) { _, _ -> }
                }

                // Token values are masked: a present value logs as "***" and a missing one as
                // "null", so secrets never reach the log.
                QyAccSdkHelper.getInstance().logMessage("======execGameAcceleratePreStep==>curLjbAccType:${accType}" +
                            "==>loginCredential:${constantVariableBean.qyUserInfoBean?.login_credential?.let { "***" }}" +
                            "==>qyUserToken:${QyAccelerator.getInstanceOrNull()?.qyUserToken?.let { "***" }}")
                // Runs only when both the game info and its zone are present, which makes this the
                // only path that continues the start flow.
                startQyGameAcceleratePreStep.invoke(tempExtraGameInfo)
            } else {
                // Reports event 211 with a localized message and the current focus zone flag and
                // package name.
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag", 211, QyAccelerator.getInstanceOrNull()
                        ?.qyApplication?.getString(R.string.msg_game_info_null),
                    constantVariableBean.curFocusAccGameZoneFlag, constantVariableBean.curFocusAccGamePkgName
                )
            }
        } else {
            // Reports event 212 when extraParam was null.
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 212, QyAccelerator.getInstanceOrNull()
                    ?.qyApplication?.getString(R.string.msg_game_info_fail),
                constantVariableBean.curFocusAccGameZoneFlag, constantVariableBean.curFocusAccGamePkgName
            )
        }
    }

    /*加速模式备注类型*/
    private var accType: LjbAccType? = null


    /**
     * 获取加速详情
     */
    private fun loadGameAccDetail(qyAccGameInfo: QyAcctGameInfo) {
        // GET request for the account detail of the zone, with the zone id placed in the path. Its
        // result drives every later step.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v1/hot_app/${qyAccGameInfo.sdkUseGameAccZone?.id}/acct_detail",
            QyReqRequester.ReqNetType.GetByNormal,
            reqFlagParam = false,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                // Failure handling follows the same pattern in every request of this file. The
                // hint check runs first, and the local event is sent only when the hint did not
                // handle the error.
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    // The HTTP code and error text are logged before any other handling.
                    QyAccSdkHelper.getInstance().logMessage("=====load====expire====err=>(${httpCode})$errMsg")

                    // When checkHttpErrorCodeHint reports that it handled the HTTP code, this
                    // callback sends no event of its own.
                    if (checkHttpErrorCodeHint.invoke(
                            httpCode, errMsg
                        )
                    ) {
                        // Handled by the hint, so the method returns without sending an event.
                        return false
                    }

                    // Event 222 reports that the detail request failed.
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag", 222,
                        QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_expire_fail),
                        constantVariableBean.curFocusAccGameZoneFlag,
                        constantVariableBean.curFocusAccGamePkgName
                    )
                    // Both failure paths return false to the requester.
                    return false
                }

                // Success continues the chain only when the body parses as a JSON object.
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // The result is kept in a field because checkAccDetailExpire reads is_acct and
                    // split_flow_flag from it, and startVpnAcc reads zone_flag from it.
                    detailJson = JsonUtils.parseJsonObject(data)

                    // The host gets the raw detail JSON. It can answer synchronously through the
                    // returned bean, or later through the asynchronous lambda. Either answer
                    // decides whether the default expiry check runs.
                    detailJson?.let {
                        //维护用户推流信息
                        val statisticsRes =
                            QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                                "QyAccProcessStrategyCallExtraTag",
                                QyAccelerator.QyExtra.AccDetailInfo,
                                detailJson.toString(),
                                constantVariableBean.curFocusAccGameZoneFlag,
                                constantVariableBean.curFocusAccGamePkgName,
                                { failureBean: AccPreFrontFailureBean? ->
                                    if (failureBean == null) {
                                        //验证默认处理
                                        checkAccDetailExpire(qyAccGameInfo)
                                    } else {
                                        // An asynchronous failure from the host is reported with
                                        // the host's event code, and with the fallback message
                                        // when the host's message is null.
                                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                            "QyAccProcessStrategyCallBackTag", failureBean.eventCode,
                                            failureBean.eventMsg ?: QyAccelerator.getInstanceOrNull()
                                                ?.qyApplication?.getString(R.string.msg_game_expire_not_passed),
                                            constantVariableBean.curFocusAccGameZoneFlag,
                                            constantVariableBean.curFocusAccGamePkgName
                                        )
                                    }
                                }
                            )

                        // How the host's synchronous reply is handled: null runs the default
                        // check, a positive eventCode reports a failure, and zero or a negative
                        // code waits for the asynchronous lambda.
                        if (null != statisticsRes) {
                            // For example, eventCode 5 is reported as event 5 and stops the chain.
                            // An eventCode of 0 only writes the log line below.
                            if (statisticsRes.eventCode > 0) {
                                // Forwards the host's code and message as a VPN event.
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    "QyAccProcessStrategyCallBackTag",
                                    statisticsRes.eventCode, statisticsRes.eventMsg.takeIf {
                                        // A blank host message is treated like a missing one and
                                        // is replaced with the localized not-passed text.
                                        !it.isNullOrBlank()
                                    } ?: QyAccelerator.getInstanceOrNull()
                                        ?.qyApplication
                                        ?.getString(R.string.msg_game_expire_not_passed),
                                    constantVariableBean.curFocusAccGameZoneFlag,
                                    constantVariableBean.curFocusAccGamePkgName
                                )
                            } else {
                                // With a non-positive code, the chain continues only if the host
                                // later calls the asynchronous lambda; otherwise nothing more
                                // happens.
                                QyAccSdkHelper.getInstance().logMessage("=========>QyAccelerator.QyExtra.AccDetailInfo返回Code为${statisticsRes.eventCode}，请在异步回调asyncCallback处理，否则加速卡住")
                            }
                        } else {
                            //验证默认处理
                            checkAccDetailExpire(qyAccGameInfo)
                        }
                    } ?: run {
                        // Event 221 reports a body that did not parse as a JSON object.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            221,
                            QyAccelerator.getInstanceOrNull()?.qyApplication
                                ?.getString(R.string.msg_game_expire_null),
                            constantVariableBean.curFocusAccGameZoneFlag,
                            constantVariableBean.curFocusAccGamePkgName
                        )
                    }
                }
            }
        )
    }


    /**
     * 验证推流详情过期
     */
    private fun checkAccDetailExpire(qyAccGameInfo: QyAcctGameInfo) {
        // A missing is_acct key, or a null detailJson, goes to event 223. Only an is_acct value of
        // exactly 1 moves on to the password step.
        if (true == detailJson?.has("is_acct")) {
            // Any is_acct value other than 1 is reported as event 220.
            if (1 == detailJson!!.getInt("is_acct")) {
                //维护用户信息
                constantVariableBean.qyUserInfoBean?.let { tempQyUserInfoBean ->
                    tempQyUserInfoBean.login_credential =
                        QyAccelerator.getInstanceOrNull()?.qyUserToken
                    // The credential is refreshed from the accelerator's current token first, so
                    // the statistics object gets the updated user info.
                    getAccTime()?.setUserInfo(constantVariableBean.qyUserInfoBean)

                    //维护推流配置
                    qyAccGameInfo.sdkUseGameAccZone?.apply {
                        // optString returns an empty string when the key is absent. loadSplitFlow
                        // later sends this value as the split_flow_flag parameter.
                        this.split_flag = detailJson!!.optString("split_flow_flag")
                    }

                    // Moves the chain to the password request.
                    loadUserPwd(qyAccGameInfo)
                } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    225,
                    QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_expire_detail_empty),
                    constantVariableBean.curFocusAccGameZoneFlag,
                    constantVariableBean.curFocusAccGamePkgName
                )
            } else {
                // Event 220 reports an is_acct value other than 1.
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    220,
                    QyAccelerator.getInstanceOrNull()?.qyApplication
                        ?.getString(R.string.msg_game_acc_per_expire),
                    constantVariableBean.curFocusAccGameZoneFlag,
                    constantVariableBean.curFocusAccGamePkgName
                )
            }
        } else {
            // Event 223 reports a missing is_acct key, or a missing detail object.
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                223,
                QyAccelerator.getInstanceOrNull()?.qyApplication
                    ?.getString(R.string.msg_game_expire_empty),
                constantVariableBean.curFocusAccGameZoneFlag,
                constantVariableBean.curFocusAccGamePkgName
            )
        }
    }


    /**
     * 加载用户与Pwd
     */
    private fun loadUserPwd(qyAccGameInfo: QyAcctGameInfo) {
        // The request body names the cipher expected for the reply and the member uid. The uid is
        // stored as JSON null when the user bean has none.
        val json = JSONObject().apply {
            put("method", "3DES-ECB")
            put("uid", constantVariableBean.qyUserInfoBean?.uid)
        }

        // The body is sent raw under the json parameter.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v1/member/pwd",
            QyReqRequester.ReqNetType.PostByRaw,
            curParamMap = mapOf(Pair("json", json.toString())),
            reqFlagParam = false,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                // The same hint-first failure pattern is used, with event 232 when the hint does
                // not handle the error.
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {

                    // The HTTP code and error text are logged before any other handling.
                    QyAccSdkHelper.getInstance().logMessage("=====load====user====err=>(${httpCode})$errMsg")

                    // If the hint handles the HTTP code, this callback sends no event.
                    if (checkHttpErrorCodeHint.invoke(
                            httpCode, errMsg
                        )
                    ) {
                        // Handled by the hint, so the method returns without an event.
                        return false
                    }

                    // Event 232 reports that the password request failed.
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        232,
                        QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_user_fail),
                        constantVariableBean.curFocusAccGameZoneFlag,
                        constantVariableBean.curFocusAccGamePkgName
                    )
                    // Both failure paths return false to the requester.
                    return false
                }

                // A valid reply must contain crypto_pwd. member_name is optional.
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A body that does not parse as JSON gives null here and is reported as event
                    // 231.
                    val jsonObject: JSONObject? = JsonUtils.parseJsonObject(data)

                    jsonObject?.let {
                        // A missing crypto_pwd key is reported as event 230.
                        if (it.has("crypto_pwd")) {
                            // The decryption key comes from the MD5 of the uid's bytes. A missing
                            // uid is hashed as an empty byte array.
                            val md5Uid = QyMd5Util.instance.md5Hex(
                                (constantVariableBean.qyUserInfoBean?.uid ?: "").toByteArray()
                            )
                            // The hex digest is cut to its first 16 characters to form the key. A
                            // 32-character digest keeps characters 0 to 15, and a shorter or blank
                            // result is used as it is.
                            val md5Uid16 = (if (md5Uid.isNullOrBlank()) "" else md5Uid).let { u ->
                                if (u.length > 16) u.substring(
                                    0,
                                    16
                                ) else u
                            }
                            // crypto_pwd is hex text. It is uppercased, turned into bytes and
                            // decrypted, then every space and NUL character is removed, so padding
                            // does not end up in the password.
                            constantVariableBean.qyUserInfoBean?.member_pwd =
                                TripleDesCipher.instance.decrypt(
                                    md5Uid16,
                                    QyAccSdkHelper.getInstance().hexToBytes(it.getString("crypto_pwd").uppercase())
                                )?.replace(" ", "")?.replace("\u0000", "")

                            // A failed or empty decryption leaves a blank password, which is
                            // reported as event 233 and stops the chain.
                            if (constantVariableBean.qyUserInfoBean?.member_pwd.isNullOrBlank()) {
                                // Event 233 reports that no usable password came out of
                                // decryption.
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    "QyAccProcessStrategyCallBackTag",
                                    233,
                                    QyAccelerator.getInstanceOrNull()?.qyApplication
                                        ?.getString(R.string.msg_game_user_err),
                                    constantVariableBean.curFocusAccGameZoneFlag,
                                    constantVariableBean.curFocusAccGamePkgName
                                )
                            } else {
                                // The stored member_name is replaced only when the reply includes
                                // one; otherwise the earlier name is kept.
                                if (it.has("member_name")) {
                                    constantVariableBean.qyUserInfoBean?.member_name =
                                        it.getString("member_name")
                                }
                                // With a usable password, the chain moves on to the node list.
                                loadNodeList(qyAccGameInfo)
                            }
                        } else {
                            // Event 230 reports a reply without crypto_pwd.
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                "QyAccProcessStrategyCallBackTag",
                                230,
                                QyAccelerator.getInstanceOrNull()?.qyApplication
                                    ?.getString(R.string.msg_game_user_empty),
                                constantVariableBean.curFocusAccGameZoneFlag,
                                constantVariableBean.curFocusAccGamePkgName
                            )
                        }
                    } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        231,
                        QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_user_null),
                        constantVariableBean.curFocusAccGameZoneFlag, constantVariableBean.curFocusAccGamePkgName
                    )
                }
            }
        )
    }


    /**
     * 加载节点列表
     */
    private fun loadNodeList(qyAccGameInfo: QyAcctGameInfo) {
        // accName serves two purposes: its apiFlag is sent as acct_mode, and its matchFlag is
        // stamped on the chosen node.
        val accName = QyAccModel.DravoTia
        // GET request for the assigned nodes of this game and zone. Every parameter is sent as a
        // string through toString.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v1/get_ljb_assign_node",
            QyReqRequester.ReqNetType.GetByNormal,
            mapOf(
                Pair("game_id", qyAccGameInfo.sdkUseGameAccInfo?.id.toString()),
                Pair("zone_id", qyAccGameInfo.sdkUseGameAccZone?.id.toString()),
                Pair("acct_mode", accName.apiFlag),
                Pair("version", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion.toString()),
                Pair("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType.toString())
            ),
            reqFlagParam = false,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                // The same hint-first failure pattern is used, with event 252.
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {

                    // The HTTP code and error text are logged before any other handling.
                    QyAccSdkHelper.getInstance().logMessage("=====load====node====err=>(${httpCode})$errMsg")

                    // If the hint handles the HTTP code, this callback sends no event.
                    if (checkHttpErrorCodeHint.invoke(
                            httpCode, errMsg
                        )
                    ) {
                        // Handled by the hint, so the method returns without an event.
                        return false
                    }

                    // Event 252 reports that the node request failed.
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        252,
                        QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_node_fail),
                        constantVariableBean.curFocusAccGameZoneFlag,
                        constantVariableBean.curFocusAccGamePkgName
                    )
                    // Both failure paths return false to the requester.
                    return false
                }

                // Three cases stop the chain here: a missing nodes key or unparsable body gives
                // event 251, and an empty or non-array nodes value gives event 250.
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A body that does not parse as JSON gives null and is reported as event 251.
                    val jsonObject: JSONObject? = JsonUtils.parseJsonObject(data)
                    jsonObject?.let {
                        // A reply without a nodes key is reported as event 251.
                        if (it.has("nodes")) {
                            // optJSONArray gives null when nodes is not an array, and that case is
                            // treated like an empty list.
                            val nodesArray: JSONArray? = it.optJSONArray("nodes")
                            // At least one entry is required before the speed test. Zero entries
                            // are reported as event 250.
                            if (null != nodesArray && 0 < nodesArray.length()) {
                                // Holds the nodes in server order, so the index from the speed
                                // test maps back to the right node.
                                val allNodeArray = arrayListOf<QyAcctNodeBean.Node>()
                                // Each position of the array is visited once, in order.
                                for (i in 0 until nodesArray.length()) {
                                    // optJSONObject gives null for entries that are not objects,
                                    // and those entries are skipped.
                                    val nodeJson: JSONObject? = nodesArray.optJSONObject(i)
                                    // Missing fields fall back to the opt defaults: 0 for numbers
                                    // and "" for strings. The server's host_name and publicip map
                                    // to node_name and public_ip.
                                    nodeJson?.also { json ->
                                        allNodeArray.add(
                                            QyAcctNodeBean.Node(
                                                json.optInt("id"),
                                                node_start_zone = json.optString("zone_type"),
                                                node_source = json.optString("node_source"),
                                                node_name = json.optString("host_name"),
                                                public_ip = json.optString("publicip"),
                                                support_protocol = json.optString("support_protocol"),
                                                udping_port = json.optInt("udping_port")
                                            )
                                        )
                                    }
                                }

                                // Every parsed node is tested, and the callback reports success
                                // and the index of the best node.
                                QyAccSpeedTest.getInstance().testAllNodesSpeed(
                                    allNodeArray,
                                    QyAccSpeedTest.SpeedPingType.UdpNeedAddNodeDelay,
                                    null
                                ) { isSuccess, bestIndex ->
                                    allNodeArray.getOrNull(bestIndex)?.takeIf { isSuccess }?.let { node ->
                                        node.support_protocol = accName.matchFlag
                                        // The server's support_protocol for the winner has just
                                        // been replaced by accName.matchFlag before the node is
                                        // passed to the CN2 step.
                                        loadCn2Config(qyAccGameInfo, node)
                                    } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                        "QyAccProcessStrategyCallBackTag",
                                        252,
                                        QyAccelerator.getInstanceOrNull()?.qyApplication
                                            ?.getString(R.string.msg_game_node_fail),
                                        constantVariableBean.curFocusAccGamePkgName,
                                        constantVariableBean.curFocusAccGameZoneFlag
                                    )
                                }
                            } else {
                                // Event 250 reports an empty or non-array nodes value.
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    "QyAccProcessStrategyCallBackTag",
                                    250,
                                    QyAccelerator.getInstanceOrNull()
                                        ?.qyApplication
                                        ?.getString(R.string.msg_game_node_empty),
                                    constantVariableBean.curFocusAccGameZoneFlag,
                                    constantVariableBean.curFocusAccGamePkgName
                                )
                            }
                        } else {
                            // Event 251 reports a reply without a nodes key.
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                "QyAccProcessStrategyCallBackTag",
                                251,
                                QyAccelerator.getInstanceOrNull()
                                    ?.qyApplication
                                    ?.getString(R.string.msg_game_node_null),
                                constantVariableBean.curFocusAccGameZoneFlag,
                                constantVariableBean.curFocusAccGamePkgName
                            )
                        }
                    } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        251,
                        QyAccelerator.getInstanceOrNull()
                            ?.qyApplication
                            ?.getString(R.string.msg_game_node_null),
                        constantVariableBean.curFocusAccGameZoneFlag,
                        constantVariableBean.curFocusAccGamePkgName
                    )
                }
            }
        )
    }


    /**
     * 执行业务搜集操作
     * @param callTag String : 调用Tag
     * @param callParam Any? : 调用参数
     */
    override fun execBusinessOperation(callTag: String?, callParam: Any?, callback: ((Boolean?, String?) -> Any?)?) {

    }

    /**
     * 踢出其它设备
     * @param needKickDeviceIds String :"需要踢掉设备ID"
     * @param callback Function2<Boolean?, String?, Unit>?
     */
    override fun kickDevices(needKickDeviceIds: String?, extraParam: Any?, callback: ((Boolean?, String?) -> Unit)?) {

    }


    /**
     * Only flag -1 is answered, with the device info. Null and every other value return null.
     */
    override fun queryFlag(flag: Int?): Any? {
        //-1：查询设备信息
        if (flag != null && flag == -1) {
            // Device info is read through the application context held by the accelerator
            // instance.
            return QyAccSdkHelper.getInstance().getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
        }
        // Every flag other than -1 ends here.
        return null
    }


    /**
     * 验证Token状态
     * @param validateTokenStr String? Token
     * @param checkCallback Function2<Boolean?, String?, Unit>? End
     */
    override fun validateQyUserToken(
        validateTokenStr: String?,
        checkCallback: ((Boolean?, String?) -> Unit)?
    ) {
        // The token is not examined. The callback gets true with no message for any input.
        checkCallback?.invoke(true, null)
    }


    /**
     * 更新用户Token
     * @param setOrDelTokenStr String? Token
     * @param extraGuidStr String? extraGuid 标志字符串
     * @param extraSaltStr String? extraSalt
     * @param finishCallback Function3<Boolean, String, String?, Unit>? end
     */
    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?,
        finishCallback: ((Boolean?, String?, String?) -> Unit)?
    ) {
        // The requester stores the token under its configured key name, or under
        // "Login-Credential" when none is set. The third argument is true when the token is null
        // or blank.
        QyReqRequester.getInstance().updateQyUserToken(setOrDelTokenStr, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", setOrDelTokenStr.isNullOrBlank())
        // Success is reported without waiting for, or checking, the requester update.
        finishCallback?.invoke(true, null, null)
    }


    /**
     * 校正服务器时间误差
     */
    override fun resetState() {
        // The current offset and the ntp_time endpoint are passed in. The corrected offset comes
        // back through the lambda, which replaces serverDiffMills for later getServerDiffMills
        // calls.
        checkExecServerNtpCorrect(serverDiffMills, QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/common_bll/v1/external/ntp_time"){
            // Stores the corrected offset so getServerDiffMills returns it from now on.
            serverDiffMills = it
        }
    }

    /**
     * 加速模式类型
     */
    enum class LjbAccType {
        /**
         * Selected when the game tag is exactly this name. startVpnAcc then maps the node's model
         * to QyHotSpotVpn or QyHotSpotProxy.
         */
        HotSpotAccelerate,

        /**
         * Selected when the game tag is exactly this name. startVpnAcc then keeps the node's own
         * accMode.
         */
        SmallToolAccelerate
    }

    /**
     * 加载Cn2节点消息
     */
    internal fun loadCn2Config(qyAccGameInfo: QyAcctGameInfo, selectNode: QyAcctNodeBean.Node) {
        // The CN2 server entry starts with the member name and the decrypted password from the
        // earlier steps. CN2 addresses and ports are added below, and the entry ends up in the
        // cached split-flow file.
        val server = DomainSplitFlowConfig.Cn2Info.Server(
            username = constantVariableBean.qyUserInfoBean?.member_name,
            password = constantVariableBean.qyUserInfoBean?.member_pwd
        )

        // With CN2 disabled, or with no config, the request is skipped: both CN2 checks are set to
        // 0 and the chain goes straight to the split-flow step.
        if (true == QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedCn2) {
            // GET request for the game's CN2 node, sent with an empty ljb_ip.
            QyReqRequester.getInstance().execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/client/get_game_cn2_node",
                QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = mapOf(
                    Pair("game_id", qyAccGameInfo.sdkUseGameAccInfo?.id.toString()),
                    Pair("app_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType
                        .toString()),
                    Pair("ljb_ip", ""),
                    Pair("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType.toString())
                ),
                reqFlagParam = false,
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    // The same hint-first failure pattern is used, with event 261.
                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        // The HTTP code and error text are logged before any other handling.
                        QyAccSdkHelper.getInstance().logMessage("=====load====cn2====err=>(${httpCode})$errMsg")

                        // If the hint handles the HTTP code, this callback sends no event.
                        if (checkHttpErrorCodeHint.invoke(
                                httpCode, errMsg
                            )
                        ) {
                            // Handled by the hint, so the method returns without an event.
                            return false
                        }

                        // Event 261 reports that the CN2 request failed.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            261,
                            QyAccelerator.getInstanceOrNull()
                                ?.qyApplication
                                ?.getString(R.string.msg_game_cn2_fail),
                            constantVariableBean.curFocusAccGameZoneFlag,
                            constantVariableBean.curFocusAccGamePkgName
                        )
                        // Both failure paths return false to the requester.
                        return false
                    }

                    // The reply must map to a bean with a cn2_config. Otherwise event 260 is
                    // reported.
                    override fun onSuccess(
                        data: String?,
                        reqFlagParam: Any?,
                        resExtendData: Any?
                    ) {
                        // fromJson fills AccCn2NodeInfoBean directly from the raw body.
                        val splitCn2Entity =
                            JsonUtils.fromJson(data, AccCn2NodeInfoBean::class.java)

                        // A missing bean or missing cn2_config is reported as event 260.
                        if (splitCn2Entity?.cn2_config != null) {
                            // Only non-null values overwrite the server's defaults. A missing
                            // address list keeps whatever the Server object started with.
                            splitCn2Entity.cn2_config.cn2_load_ip?.let { server.cn2Addrs = it }
                            // The download address list is replaced only when the reply has one.
                            splitCn2Entity.cn2_config.cn2_down_ip?.let { server.cn2DownloadAddrs = it }
                            // The BGP address list is replaced only when the reply has one.
                            splitCn2Entity.cn2_config.cn2_bgp_ip?.let { server.bgpAddrs = it }
                            // Only an entry named tun2socks sets portList. If several match, the
                            // last one wins, and if none match the default stays.
                            splitCn2Entity.cn2_config.proxy_port_list?.forEach {
                                // The name must equal "tun2socks" exactly.
                                if (it?.proxy_name == "tun2socks") {
                                    //端口列表
                                    server.portList = it.port
                                }
                            }
                            //启动Cn2测速
                            QyAccSpeedTest.getInstance().testCn2Speed(
                                splitCn2Entity.cn2_config.convertToUnifiedTrafficCn2Config(),
                                false,
                                0,
                                { _, _ ->
                                    //加载默认失败处理
                                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                        "QyAccProcessStrategyCallBackTag",
                                        262,
                                        QyAccelerator.getInstanceOrNull()
                                            ?.qyApplication
                                            ?.getString(R.string.msg_game_cn2_fail),
                                        constantVariableBean.curFocusAccGameZoneFlag,
                                        constantVariableBean.curFocusAccGamePkgName
                                    )
                                    // After reporting event 262, the failure lambda returns true
                                    // to the speed test. The chain goes on to loadSplitFlow only
                                    // from the other lambda.
                                    true
                                },
                                { _, _, _ ->
                                    //启动流程回调继续
                                    loadSplitFlow(qyAccGameInfo, selectNode, server)
                                }
                            )
                        } else {
                            // Event 260 reports a reply without cn2_config.
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                "QyAccProcessStrategyCallBackTag",
                                260,
                                QyAccelerator.getInstanceOrNull()
                                    ?.qyApplication
                                    ?.getString(R.string.msg_game_cn2_null),
                                constantVariableBean.curFocusAccGameZoneFlag,
                                constantVariableBean.curFocusAccGamePkgName
                            )
                        }
                    }

                }
            )
        } else {
            // Without CN2, both checks are set to 0 on the same server object, and that object
            // still carries the credentials.
            server.cn2Check = 0
            // The download check is set to 0 together with the main check.
            server.cn2DnCheck = 0
            // The split-flow step runs right away, with no CN2 request.
            loadSplitFlow(qyAccGameInfo, selectNode, server)
        }
    }


    /**
     * 加载远程分流配置
     */
    internal fun loadSplitFlow(
        qyAccGameInfo: QyAcctGameInfo,
        selectNode: QyAcctNodeBean.Node,
        domainSplitFlowServer: DomainSplitFlowConfig.Cn2Info.Server
    ) {
        // With split flow disabled, startVpnAcc runs without a config, so the transfer bean gets a
        // null ns_server.
        if (true == QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedSplitFlow) {
            // GET request for the encrypted split-flow rules. split_flow_flag comes from the
            // detail reply, or is empty when the zone is missing.
            QyReqRequester.getInstance().execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v1/ljb_share/get_split_flow",
                QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = mapOf(
                    Pair("game_id", qyAccGameInfo.sdkUseGameAccInfo?.id.toString()),
                    Pair("conf_version", ""),
                    Pair("split_flow_flag", qyAccGameInfo.sdkUseGameAccZone?.split_flag ?: ""),
                    Pair("version", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion.toString()),
                    Pair("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType.toString())
                ),
                reqFlagParam = false,
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    // The same hint-first failure pattern is used, with event 271.
                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        // The HTTP code and error text are logged before any other handling.
                        QyAccSdkHelper.getInstance().logMessage("=====load====flow====err=>(${httpCode})$errMsg")

                        // If the hint handles the HTTP code, this callback sends no event.
                        if (checkHttpErrorCodeHint.invoke(
                                httpCode, errMsg
                            )
                        ) {
                            // Handled by the hint, so the method returns without an event.
                            return false
                        }

                        // Event 271 reports that the split-flow request failed.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            271,
                            QyAccelerator.getInstanceOrNull()
                                ?.qyApplication
                                ?.getString(R.string.msg_game_flow_fail),
                            constantVariableBean.curFocusAccGameZoneFlag,
                            constantVariableBean.curFocusAccGamePkgName
                        )
                        // Both failure paths return false to the requester.
                        return false
                    }

                    // The split_flow value is decrypted with the configured AES key and IV.
                    // Control characters are trimmed from the plain text, which is then parsed
                    // twice: into a JSONObject for the cache file and into DomainSplitFlowConfig
                    // for the start step.
                    override fun onSuccess(
                        data: String?,
                        reqFlagParam: Any?,
                        resExtendData: Any?
                    ) {
                        // A body that does not parse as JSON gives null and is reported as event
                        // 270.
                        val jsonSplitBeanObject: JSONObject? = JsonUtils.parseJsonObject(data)
                        // Stays null unless decryption and parsing both succeed. The null check
                        // below relies on that.
                        var divertJsonObject: JSONObject? = null

                        jsonSplitBeanObject?.let {
                            // A missing split_flow key and a blank one are both reported as event
                            // 272.
                            if (it.has("split_flow")) {
                                // A blank value skips decryption entirely.
                                if (!it.getString("split_flow").isNullOrBlank()) {
                                    // Decrypts with the AES key and IV from the accelerator
                                    // config.
                                    val urlDomainSplitFlowDeserialize =
                                        AesDecryptor.getInstance().decrypt(
                                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptPwd,
                                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptIvS,
                                            it.getString("split_flow")
                                        )

                                    // A parse exception is only logged, which leaves
                                    // divertJsonObject null. The check below then turns that into
                                    // event 273.
                                    try {
                                        // Control characters are trimmed before parsing, so stray
                                        // bytes left by decryption do not break the JSON parser.
                                        divertJsonObject =
                                            QyAccSdkHelper.getInstance().trimAsciiControl(
                                                urlDomainSplitFlowDeserialize
                                            )?.let { divertStr ->
                                                JSONObject(divertStr)
                                            }
                                    } catch (e: Exception) {
                                        // Only the exception message is logged.
                                        QyAccSdkHelper.getInstance().logMessage("====分流Json转换异常====>:${e.message}")
                                    }

                                    // Event 273 reports decrypted text that did not form a JSON
                                    // object.
                                    if (null == divertJsonObject) {
                                        //加载默认失败处理
                                        QyAccelerator.getInstanceOrNull()
                                            ?.notifyOnVpnEventCallBack(
                                                "QyAccProcessStrategyCallBackTag",
                                                273,
                                                QyAccelerator.getInstanceOrNull()
                                                    ?.qyApplication
                                                    ?.getString(R.string.msg_game_flow_err),
                                                constantVariableBean.curFocusAccGameZoneFlag,
                                                constantVariableBean.curFocusAccGamePkgName
                                            )
                                        // Ends onSuccess, so neither the cache file nor
                                        // startVpnAcc is touched for bad rules.
                                        return
                                    }

                                    // The device's DNS servers fill the local section. The first
                                    // one becomes localdnsserver, or "" when the list is empty.
                                    val localIpList =
                                        QyAccSdkHelper.getInstance().getDnsServers(
                                            QyAccelerator.getInstanceOrNull()?.qyApplication
                                        )
                                    // The cached file combines three top-level keys: the decrypted
                                    // divert rules, the CN2 server entry with its credentials, and
                                    // local network info.
                                    val totalJsonStr = JSONObject().apply {
                                        put("divert", divertJsonObject)
                                    }.apply {
                                        // The CN2 server entry goes in as a JSON object built from
                                        // its serialized form.
                                        put(
                                            "cn2",
                                            JsonUtils.toJson(
                                                DomainSplitFlowConfig.Cn2Info(
                                                    server = domainSplitFlowServer
                                                )
                                            )?.let { cn2Str ->
                                                JSONObject(cn2Str)
                                            }
                                        )
                                    }.apply {
                                        // Local info records the device IP address, the DNS
                                        // servers and a mark of 24.
                                        put(
                                            "local",
                                            JsonUtils.toJson(
                                                DomainSplitFlowConfig.LocalInfo(
                                                    server = DomainSplitFlowConfig.LocalInfo.Server(
                                                        localaddress = QyAccSdkHelper.getInstance().getIpAddress(true),
                                                        localdnsserver = localIpList.firstOrNull() ?: "",
                                                        localdnsservers = localIpList,
                                                        mark = 24
                                                    )
                                                )
                                            )?.let { localStr ->
                                                JSONObject(localStr)
                                            }
                                        )
                                    }
                                    //cn2部分含账号密码，不写入日志
                                    QyAccSdkHelper.getInstance().logMessage("=======saveAccSplitFlowConfigJson====>:${divertJsonObject}")

                                    //缓存配置到本地
                                    NetworkUtils.getInstance().writeFile(
                                        File(
                                            NetworkUtils.getInstance().getSplitFlowCacheConfigPath(
                                                QyAccelerator.getInstanceOrNull()?.qyApplication
                                            )
                                        ),
                                        totalJsonStr.toString()
                                    )

                                    //启动流程继续
                                    val deSplitFlowConfig = JsonUtils.fromJson(
                                        QyAccSdkHelper.getInstance().trimAsciiControl(
                                            urlDomainSplitFlowDeserialize
                                        ), DomainSplitFlowConfig::class.java
                                    )
                                    // The typed config is passed on so that its ns_server reaches
                                    // the transfer bean.
                                    startVpnAcc(qyAccGameInfo, selectNode, deSplitFlowConfig)
                                } else {
                                    // Event 272 reports a blank split_flow value.
                                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                        "QyAccProcessStrategyCallBackTag",
                                        272,
                                        QyAccelerator.getInstanceOrNull()
                                            ?.qyApplication
                                            ?.getString(R.string.msg_game_flow_empty),
                                        constantVariableBean.curFocusAccGameZoneFlag,
                                        constantVariableBean.curFocusAccGamePkgName
                                    )
                                }
                            } else {
                                // Event 272 is also used when the split_flow key is missing.
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    "QyAccProcessStrategyCallBackTag",
                                    272,
                                    QyAccelerator.getInstanceOrNull()
                                        ?.qyApplication
                                        ?.getString(R.string.msg_game_flow_empty),
                                    constantVariableBean.curFocusAccGameZoneFlag,
                                    constantVariableBean.curFocusAccGamePkgName
                                )
                            }
                        } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            270,
                            QyAccelerator.getInstanceOrNull()
                                ?.qyApplication
                                ?.getString(R.string.msg_game_flow_null),
                            constantVariableBean.curFocusAccGameZoneFlag,
                            constantVariableBean.curFocusAccGamePkgName
                        )
                    }
                }
            )
        } else {
            //启动VPN入口
            startVpnAcc(qyAccGameInfo, selectNode)
        }
    }

    /**
     * 首个启动流程准备业务
     * @param qyAccGameInfo QyAcctGameInfo
     * @param selectNode Node
     * @param domainSplitFlowConfig DomainSplitFlowConfig?
     */
    private fun startVpnAcc(
        qyAccGameInfo: QyAcctGameInfo,
        selectNode: QyAcctNodeBean.Node,
        domainSplitFlowConfig: DomainSplitFlowConfig? = null,
    ) {
        // zone_flag is optional in the detail reply. When it is missing, selectZoneFlag is null.
        val qyAcceleratorUplinkInfo = if (true == detailJson?.has("zone_flag")) {
            // optString returns an empty string when the key holds JSON null.
            detailJson!!.optString("zone_flag")
        } else {
            null
        }

        // Mapping of the final model: HotSpotAccelerate with a node whose accMode equals the model
        // held by accName gives QyHotSpotVpn; HotSpotAccelerate with any other accMode gives
        // QyHotSpotProxy; SmallToolAccelerate or a null accType keeps selectNode.accMode.
        val otherAccTypeTemp =
            if (LjbAccType.HotSpotAccelerate == accType) if (QyAccModel.DravoTia == selectNode.accMode) QyAccModel.QyHotSpotVpn else QyAccModel.QyHotSpotProxy else selectNode.accMode

        // The chain ends here. The constructor's callback gets the game info, the chosen node, the
        // resolved model, the split-flow name server, the zone flag and the shared user bean.
        startGameAccForStartVpn.invoke(
            QyAccTransferBean(
                qyAccGameInfo,
                selectNode,
                otherAccTypeTemp,
                domainSplitFlowConfig?.ns_server,
                selectZoneFlag = qyAcceleratorUplinkInfo,
                accUserInfoBean = constantVariableBean.qyUserInfoBean
            )
        )
    }
}
