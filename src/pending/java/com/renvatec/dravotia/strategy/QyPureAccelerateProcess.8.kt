package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import unnamed.AesDecryptor
import unnamed.JsonHelper
import unnamed.JsonStrUtil
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class QyPureAccelerateProcess(
    val processStrategy: QyAccProcessStrategy.ConstantVariableBean?,
    val eventCallback: (event: Int, logMsg: String?) -> Boolean,
    val transferCallback: (QyAccTransferBean) -> Unit,
    val reportStatistics: QyAccReportStatistics?,
) {

    var acctDetail: UnifiedAcctDetailBean? = null

    //调试用的加速IP,非空时替换节点IP
    var debugTestAccIpStr: String? = null

    var exclusiveNode: Boolean = false

    var loginPkgNames: ArrayList<String>? = null

    //拉取默认端口分流配置
    fun loadSplitFlow(
        qyAccGameInfo: QyAcctGameInfo, nodeIp: String, nodePort: Int, nodeMode: String,
    ) {
        // A non-blank debug IP replaces the node IP; port and mode always come from the caller.
        val accNode = QyAcctNodeBean.Node(
            ip = if (!debugTestAccIpStr.isNullOrBlank()) debugTestAccIpStr!! else nodeIp,
            port = nodePort,
            mode = nodeMode
        )

        //是否拉取分流
        var needLoad = false
        // With no accelerator instance needLoad stays false, so split flow is skipped as if turned
        // off.
        QyAccelerator.getInstanceOrNull()?.also {
            needLoad = true == it.qyAccConfig?.isNeedSplitFlow
        }

        // When the host disables split flow, the transfer goes out with no DomainSplitFlowConfig,
        // so nsIp is null and no config file is written.
        if (false == needLoad) { //外部不支持分流统一处理所有分流相关
            QyAccSdkHelper.getInstance()
                .logMessage("===pureAcc==load====flow====off=>")

            emitAccTransfer(qyAccGameInfo, accNode)
            return
        }

        //请求分流配置
        val apiUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/accelerate_bff/v1/acct_object/split_flow"

        QyReqRequester.getInstance().execReqApiRequest(
            requestUrl = apiUrl,
            netType = QyReqRequester.ReqNetType.GetByGateWay,
            requestParams = mapOf(
                Pair("app_no", qyAccGameInfo.sdkUseGameAccInfo?.id.toString()),
                Pair("app_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType),
                Pair("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString()),
                Pair("split_flow_flag", qyAccGameInfo.sdkUseGameAccZone?.split_flag),
                Pair("conf_version", ""),
            ),
            reqFlagParam = false,
            allCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(
                    response: String?, reqFlagParam: Any?, resExtendData: Any?
                ) {
                    val jsonRoot = JsonHelper.parseJsonObject(response)
                    // Each failure path in onSuccess raises its own event (270 null response, 272
                    // empty config, 273 parse error) and returns without emitting a transfer.
                    if(null == jsonRoot){
                        //响应为null
                        notifyPureAccEvent(
                            270,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_null),
                            processStrategy?.curFocusAccGamePkgName,
                            processStrategy?.curFocusAccGameZoneFlag
                        )
                        return
                    }

                    val curSplitFlowEn = if(jsonRoot.has("split_flow")) {
                        jsonRoot.getString("split_flow")
                    }else{
                        null
                    }
                    if(curSplitFlowEn.isNullOrBlank()){
                        //配置为空
                        notifyPureAccEvent(
                            272,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_empty),
                            processStrategy?.curFocusAccGamePkgName,
                            processStrategy?.curFocusAccGameZoneFlag
                        )
                        return
                    }

                    // The "split_flow" value is decrypted with the configured AES password and IV;
                    // a decrypt that yields null becomes an empty string below, which fails JSON
                    // parsing and ends in event 273.
                    val curSplitFlowStr = AesDecryptor.getInstance().decrypt(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptPwd,
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptIvS,
                        jsonRoot.getString("split_flow")
                    )
                    // Control characters are stripped before parsing because decrypted text can
                    // carry padding bytes that would make the JSONObject constructor throw.
                    val curSplitFlowJsonObj = try {
                        JSONObject(QyAccSdkHelper.getInstance().trimAsciiControl(curSplitFlowStr)?:"")
                    }catch (e: Exception){
                        QyAccSdkHelper.getInstance().logMessage("===pureAcc==分流Json转换异常====>:${e.message}")
                        null
                    }

                    if(null == curSplitFlowJsonObj) {
                        //配置解析异常
                        notifyPureAccEvent(
                            273,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_err),
                            processStrategy?.curFocusAccGamePkgName,
                            processStrategy?.curFocusAccGameZoneFlag
                        )
                        return
                    }

                    //拼装本该有的配置（是否独立IP）
                    val newJSONObject = JSONObject()
                    val localIpList = QyAccSdkHelper.getInstance().getLocalIpList(QyAccelerator.getInstanceOrNull()?.qyApplication)
                    newJSONObject.put("isExclusiveNode", exclusiveNode)
                    newJSONObject.put("divert", curSplitFlowJsonObj)

                    JsonHelper.toJson(
                        DomainSplitFlowConfig.Cn2Info(
                            DomainSplitFlowConfig.Cn2Info.Server(memberName = processStrategy?.qyUserInfoBean?.member_name, memberPwd = processStrategy?.qyUserInfoBean?.member_pwd)
                        )
                    )?.run {
                        newJSONObject.put("cn2", org.json.JSONObject(this))
                    }

                    // localIpList[0] assumes the helper returns at least one address; an empty
                    // list throws here, after the response has already been accepted.
                    JsonHelper.toJson(
                        DomainSplitFlowConfig.LocalInfo(
                            DomainSplitFlowConfig.LocalInfo.Server(
                                ip = QyAccSdkHelper.getInstance().getLocalIp(true),
                                addr = localIpList[0],
                                addrList = localIpList,
                                mask = 24
                            )
                        )
                    )?.run {
                        newJSONObject.put("local", org.json.JSONObject(this))
                    }

                    //============<>======================<noNeedExtraProcess>===================<>============
                    val clientDivertJsonArr = JSONArray().apply {
                        QyMultiLinkHop.getNodeIpArray()?.also {
                            for(i in 0 until  it.length()){
                                (it[i] as JSONObject?)?.run {
                                    optString("ip")?.also {
                                        put(it)
                                    }
                                }
                            }
                        }
                    }
                    // clientDivert is written only when at least one node IP was found; with none
                    // the key is absent from the saved config.
                    if(clientDivertJsonArr.length() > 0){
                        val clientDivertChildRootJsonArr = JSONArray().apply {
                            put(JSONObject().apply {
                                put("ip", clientDivertJsonArr)
                                put("outTag", "local")
                            })
                        }
                        val clientDivertRootJsonObj = JSONObject().apply {
                            put("ip", clientDivertChildRootJsonArr)
                        }
                        newJSONObject.put("clientDivert", clientDivertRootJsonObj)
                    }
                    //============<>======================<noNeedExtraProcess>===================<>============
                    val jsonString = newJSONObject.toString()
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======savePureAccSplitFlowConfigJson====>:${jsonString.length}")

                    NetworkUtils.getInstance().writeFile(
                        saveFile = File(NetworkUtils.getInstance().getPureSplitFlowCacheConfigPath(QyAccelerator.getInstanceOrNull()?.qyApplication)),
                        writeContent = jsonString
                    )

                    // The written file holds the wrapped config (isExclusiveNode, divert, cn2,
                    // local, clientDivert), while the transfer bean gets the raw decrypted JSON
                    // mapped onto DomainSplitFlowConfig, which supplies ns_server.
                    emitAccTransfer(
                        qyAccGameInfo = qyAccGameInfo,
                        accUsedNodeBean = accNode,
                        domainSplitFlowConfig = JsonHelper.fromJson(
                            QyAccSdkHelper.getInstance().trimAsciiControl(curSplitFlowStr),
                            DomainSplitFlowConfig::class.java
                        ) as DomainSplitFlowConfig?
                    )
                }

                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?,
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("===pureAcc==load====flow====err=>(${httpCode})${errMsg}")

                    // If the host's event callback returns true it has handled the failure, so
                    // event 271 is not raised; onFailure returns false either way.
                    if(eventCallback.invoke(httpCode, errMsg)) return false

                    notifyPureAccEvent(
                        271,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_fail),
                        processStrategy?.curFocusAccGamePkgName,
                        processStrategy?.curFocusAccGameZoneFlag
                    )
                    return false
                }
            }
        )

    }

    /**
     * Builds the QyPure transfer bean and hands it to transferCallback; called once per
     * loadSplitFlow, either straight away or from the request callback.
     */
    fun emitAccTransfer(
        qyAccGameInfo: QyAcctGameInfo,
        accUsedNodeBean: QyAcctNodeBean.Node,
        domainSplitFlowConfig: DomainSplitFlowConfig? = null
    ){
        //========================<重要>=========================
        //兼容QyPure新的分流配置
        val extraAccPKgNames = mutableListOf<String>()

        // The game's own package comes first, then the login app packages; null entries are
        // skipped. The list replaces extraAccPkgNameList only when it is not empty, so an existing
        // list is kept otherwise.
        qyAccGameInfo.sdkUseGameAccInfo?.package_name?.also(extraAccPKgNames::add)

        acctDetail?.login_app_package_name_list?.forEach {
            it?:return@forEach
            extraAccPKgNames.add(it)
        }

        if(extraAccPKgNames.isNotEmpty()){
            qyAccGameInfo.sdkUseGameAccInfo?.extraAccPkgNameList = extraAccPKgNames
        }
        //========================</重要>=========================
        val cusStrLoginInfo = try {
            // Only the "teldarex_game_config" entry of custom_config is passed on, as a string
            // either way; a parse error is logged and gives null, so a bad custom config does not
            // stop acceleration.
            JsonStrUtil.trimLogJsonStr(acctDetail?.custom_config)?.let { JSONObject(it) }?.run {
                return@run if (has("teldarex_game_config")) opt("teldarex_game_config")?.run {
                    return@run if (this is String?) this else toString()
                } else null
            }
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====splitFlow==parseCustomConfig==err=>${e.message}")
            null
        }

        val accTransferBean = QyAccTransferBean(
            qyAccGameInfo = qyAccGameInfo,
            proxyNodeBean = accUsedNodeBean,
            qyAccType = QyAccModel.QyPure,
            nsIp = domainSplitFlowConfig?.ns_server,
            force_local_flag = acctDetail?.is_force_local_flag?:false,
            gameAccCount = acctDetail?.acct_flag,
            cusStrLoginInfo = cusStrLoginInfo,
            selectAcctFlag = acctDetail?.select_acct_flag,
            loginPkgs = loginPkgNames,
            qyUserInfoEntity = processStrategy?.qyUserInfoBean,
        )

        transferCallback.invoke(accTransferBean)
    }
}
