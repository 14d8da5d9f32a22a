package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.UnifiedTrafficLinkBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback

import cq.PairFactory

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AesDecryptor
import unnamed.GeoIpManager
import unnamed.JsonHelper2
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

/**
 * Base strategy that fetches the game's split-flow config, caches it by game and zone, builds the
 * local config file and then starts acceleration. Subclasses supply the game, zone, hotspot and
 * node details.
 */
abstract class QyUnifiedProcessStrategy {

    internal val qyAccStatistics: QyAccReportStatistics?= null

    internal val constantVariableBean = QyAccProcessStrategy.ConstantVariableBean()

    private var useGeoIpDbFilePath: String?= null

    private var isCanUseIpAddress: Boolean = false

    private var accOtherMultiZoneNodeJsonAry: JSONArray?= null

    private var isRealNameAuth: Boolean? = null // 实名认证状态

    private var accFiveTupleBean: UnifiedTrafficLinkBean.FiveTupleConfig? = null

    private var accCn2InfoBean: DomainSplitFlowConfig.Cn2Info.Server? = null

    private var accBootTimeConsuming: QyAccBootTimeConsuming?= null

    //HTTP 错误码提示检查，已处理时返回 true
    private val checkHttpErrorCodeHint : (Int,String?)->Boolean = { errCode: Int, errMsg: String? ->
        if(errCode==666 || errCode==555 || errCode==501){
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag", 666, null, null,null,null, errCode.toString(),null,errMsg)
            true
        }else {
            false
        }
    }

    //执行分流获取
    internal fun execUnifiedApiAccSplitFlow(qyAccGameInfo: QyAcctGameInfo) {
        if(true == QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedSplitFlow){ //如果游戏分流开启
            val gameUseId = getCurGameUseGameId(qyAccGameInfo)
            val gameZoneUseId = getCurGameUseZoneId(qyAccGameInfo)
            //分流版本号key
            val spuSplitFlowVerKey = "QyAccLagoMobileStrategy$gameUseId-${gameZoneUseId}SplitFlowVersion"
            //分流内容key
            val spuSplitFlowConfigKey = "QyAccLagoMobileStrategy${getCurGameUseGameId(qyAccGameInfo)}-${getCurGameUseZoneId(qyAccGameInfo)}SplitFlowContent"

            val curSplitFlowVer = QyAccelerator.getInstanceOrNull()?.qyApplication?.let { ctx ->
                VpnEventStore.getString(ctx, spuSplitFlowVerKey)
            }
            val cacheContent = QyAccelerator.getInstanceOrNull()?.qyApplication?.let { ctx ->
                VpnEventStore.getString(ctx, spuSplitFlowConfigKey)
            }

            // 验证缓存是否有效（版本存在且内容存在）
            val cachedSplitFlowVer = if (!curSplitFlowVer.isNullOrBlank() && !cacheContent.isNullOrBlank()) {
                // The version is only trusted when both the version and the content are in the
                // store. If either is missing, an empty conf_version is sent, so the server cannot
                // reply -2 and the cache is never reused.
                curSplitFlowVer
            } else {
                ""
            }

            // 获取分流列表
            val accSplitFlowParams: MutableMap<String, String?> = mutableMapOf(
                PairFactory.create("app_no", getCurGameUseGameId(qyAccGameInfo)?.toString()),  // 游戏ID
                PairFactory.create("app_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType), // App类型
                PairFactory.create("client_type", accClientType?.toString()), // 客户端类型
                PairFactory.create("split_flow_flag", qyAccGameInfo.sdkUseGameAccZone?.split_flag), // 分流标识
                PairFactory.create("conf_version", cachedSplitFlowVer) // 本地配置版本号
            )

            // is_open is sent only once the real-name state is known. While the state is null, the
            // server gets no value for it.
            if(null!=isRealNameAuth) {
                if(isRealNameAuth==true){
                    accSplitFlowParams["is_open"] = "1"
                }else{
                    accSplitFlowParams["is_open"] = "0"
                }
            }

            //客户端耗时处理
            accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v1/acct_object/split_flow", System.currentTimeMillis())

            QyReqRequester.instance.execReqApiRequest(
                reqApiPath = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/accelerate_bff/v1/acct_object/split_flow",
                reqNetType = if(isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
                bizParams = accSplitFlowParams,
                curReqSaasConfig = QyAccelerator.getInstanceOrNull()?.curSaasConfig,
                isShowLoading = false,
                reqRequesterAllCallback = object : QyReqRequesterAllCallback {
                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        //客户端耗时处理
                        accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v1/acct_object/split_flow")?.let { startTime->
                            accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v1/acct_object/split_flow", System.currentTimeMillis() - startTime)
                        }

                        QyAccSdkHelper.getInstance().logMessage("=====load====flow====err=>($httpCode)${errMsg}")
                        // Codes 666, 555 and 501 have already been reported through the hint
                        // event, so the generic 271 failure event is not sent for them.
                        if(checkHttpErrorCodeHint.invoke(httpCode, errMsg)) return false
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag", 271, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_fail), constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag, null, null, null, errMsg)
                        return false
                    }

                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        //客户端耗时处理
                        accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v1/acct_object/split_flow")?.let { startTime->
                            accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v1/acct_object/split_flow", System.currentTimeMillis() - startTime)
                        }

                        val root = JsonHelper2.parseObject(data)
                        if (root == null) {
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag",
                                270,
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_null),
                                constantVariableBean.curFocusAccGamePkgName,
                                constantVariableBean.curFocusAccGameZoneFlag,
                                null, null, null, data
                            )
                            return
                        }

                        // status is null when the field is absent, which counts as "not -2" and
                        // forces a fresh download.
                        val status = if (root.has("status")) root.optInt("status") else null
                        var finalResultData: String

                        // The cache is reused only when a non-blank version was sent and the
                        // server answers status -2. Any other status, or a missing status, falls
                        // through to reading "split_flow" from the response, even when a cached
                        // version exists.
                        if (cachedSplitFlowVer.isNotBlank() && status != null && -2 == status) {
                            // 使用缓存分流
                            finalResultData = cacheContent ?: ""
                            // The version reported here is the stored one, which was checked as
                            // non-blank when the request was built.
                            qyAccStatistics?.setParamValue(curSplitFlowVer, QyAccReportStatistics.ParamKey.UpdateUsedSplitFlowVer) // 统计缓存分流配置版本
                            QyAccSdkHelper.getInstance().logMessage("========>使用缓存分流配置，版本号为:${curSplitFlowVer}")
                        } else{
                            // 取最新分流：提取加密的分流内容
                            val encryptedSplitFlow = if (root.has("split_flow")) root.optString("split_flow") else null
                            // A blank or missing split_flow with no cache hit ends the flow with
                            // event 272, and acceleration is not started.
                            if (encryptedSplitFlow.isNullOrBlank()) {
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag",
                                    272,
                                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_empty),
                                    constantVariableBean.curFocusAccGamePkgName,
                                    constantVariableBean.curFocusAccGameZoneFlag,null, null, null, root.toString())
                                return
                            }

                            // AES 解密
                            finalResultData = AesDecryptor.getInstance().decrypt(
                                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptPwd,
                                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptIvS,
                                root.optString("split_flow")
                            )

                            val splitFlowVersion = if (root.has("conf_version")) root.optString("conf_version") else null
                            qyAccStatistics?.setParamValue(splitFlowVersion, QyAccReportStatistics.ParamKey.UpdateUsedSplitFlowVer) // 统计分流配置版本

                            // The version and the content are written together and only when the
                            // server returns a version. Without a version nothing is cached, and
                            // the next request sends the old version, or an empty one.
                            if (!splitFlowVersion.isNullOrBlank()) {
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.let { ctx ->
                                    VpnEventStore.putString(ctx, spuSplitFlowVerKey, splitFlowVersion)
                                    VpnEventStore.putString(ctx, spuSplitFlowConfigKey, finalResultData)
                                    QyAccSdkHelper.getInstance().logMessage("========>分流配置已保存到缓存，版本号为:${splitFlowVersion}")
                                }
                            }
                        }

                        // 解析最终使用的分流内容
                        var domainSplitFlowConfig: DomainSplitFlowConfig? = null

                        var parseErrMsg: String? = null
                        // Control characters are trimmed before parsing. A parse error is reported
                        // with its message, otherwise with the raw content, and the flow stops at
                        // event 273.
                        val divertObj = try {
                            QyAccSdkHelper.getInstance().trimAsciiControl(finalResultData)?.let { trimmed ->
                                JSONObject(trimmed)
                            }
                        } catch (e: Exception) {
                            parseErrMsg = e.message
                            QyAccSdkHelper.getInstance().logMessage("====分流Json转换异常====>:${parseErrMsg}")
                            null
                        }

                        if (divertObj == null) {
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag", 273, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_err), constantVariableBean.curFocusAccGamePkgName,constantVariableBean.curFocusAccGameZoneFlag, null, null, null, parseErrMsg ?: finalResultData)
                            return
                        }

                        // 收集 DNS 日志
                        val listDNSLog = QyAccSdkHelper.getInstance().listLogFiles(QyAccelerator.getInstanceOrNull()?.qyApplication)

                        // 将分流配置转换为 JSON 字符串并存储（在日志打印前创建完整的本地配置 JSON）
                        val configJson = JSONObject().apply {
                            (put("isExclusiveNode", curUseExclusiveNode))
                            // 使用解析后的 Divert JSON 对象，而不是原始字符串，以便后续可以修改
                            put("divert", divertObj)

                            // When the GeoIP database was requested locally, the md5 flag is 0 for
                            // no file, 2 for a remote path and 1 otherwise. mmdbPath is added only
                            // if the file exists on disk.
                            if(GeoIpManager.getInstance().isLocalRequested){
                                val geoIpFile: File? = GeoIpManager.getInstance().getUserGeoIpDbFile()
                                geoIpFile?.let{
                                    if (true == geoIpFile?.exists()){
                                        put("mmdbPath", geoIpFile?.absolutePath)
                                    }
                                }

                                // 记录当前使用目录文件的md5
                                qyAccStatistics?.setFileMd5(if(geoIpFile == null) {0} else {if(GeoIpManager.getInstance().isRemotePath(geoIpFile?.absolutePath)) 2 else 1}, geoIpFile?.absolutePath) //追加 md5
                            }else {
                                // Otherwise the stored path is used only if it is non-blank and
                                // exists. The md5 is still recorded with useGeoIpDbFileFlag even
                                // when the path is not added.
                                if(null != useGeoIpDbFilePath && !useGeoIpDbFilePath.isNullOrBlank() && File(useGeoIpDbFilePath!!).exists()) {
                                    put("mmdbPath", useGeoIpDbFilePath)
                                }
                                // 记录当前使用目录文件的md5
                                qyAccStatistics?.setFileMd5(useGeoIpDbFileFlag, useGeoIpDbFilePath) //追加 md5
                            }

                            // 为其他运营商服务器添加地址信息
                            if(this@QyUnifiedProcessStrategy.accOtherMultiZoneNodeJsonAry != null && accOtherMultiZoneNodeJsonAry!!.length() > 0){
                                this.put("areaServerAddress", this@QyUnifiedProcessStrategy.accOtherMultiZoneNodeJsonAry)
                            }

                            // 为 CN2 添加信息
                            JsonHelper2.toJson(DomainSplitFlowConfig.Cn2Info(cn2Info=this@QyUnifiedProcessStrategy.accCn2InfoBean))?.let {
                                this.put("cn2", JSONObject(it))
                            }

                            // 为本地信息生成 JSON 对象（localInfo）
                            JsonHelper2.toJson(DomainSplitFlowConfig.LocalInfo(local = DomainSplitFlowConfig.LocalInfo.Server(QyAccSdkHelper.getInstance().getIpAddress(true, isCanUseIpAddress()), if (listDNSLog.isNotEmpty()) { listDNSLog.get(0) } else { "" }, listDNSLog,
                                24
                            )))?.let {
                                this.put("local", JSONObject(it))
                            }

                            // 为五元组生成Json对象
                            if(accFiveTupleBean!=null) {
                                JsonHelper2.toJson(DomainSplitFlowConfig.HaProxy(accFiveTupleBean?.node_list, accFiveTupleBean?.exclusive_node_list))?.let {
                                    this.put("haProxy", JSONObject(it))
                                }
                            }

                            // 为多跳模式添加 clientDivert 字段
                            QyMultiLinkHop.getClientDivertJson()?.let { clientDivert ->
                                this.put("clientDivert", clientDivert)
                            }
                        }.toString()
                        QyAccSdkHelper.getInstance().logMessage("=======saveAccSplitFlowConfigJson====>:${configJson}")
                        // The file is written before the hotspot port replacement below. The saved
                        // config therefore keeps the server's http_server_port, and only the
                        // in-memory divertObj and domainSplitFlowConfig get hotSpotLastUsePort.
                        NetworkUtils.getInstance3().writeFile(File(NetworkUtils.getInstance3().getSplitFlowCacheConfigPath(QyAccelerator.getInstanceOrNull()?.qyApplication)), configJson)

                        if(isCurHotSpotAccType()){
                            QyAccSdkHelper.getInstance().logMessage("=======isHotSpotAccType====>execGetDomainSplitFlowConfig")
                            // V2版本：直接从 ns_server 读取
                            if (divertObj.has("ns_server")) {
                                //替换缓存的配置端口号
                                val nsServerObj = divertObj.optJSONObject("ns_server")
                                // The last port the user actually used replaces the server's port.
                                // The object is re-put so that divertObj holds the edited copy
                                // before it is parsed.
                                if( nsServerObj != null && hotSpotLastUsePort != null ){ //将有用户上次访问过的端口替换
                                    nsServerObj.remove("http_server_port")
                                    nsServerObj.put("http_server_port",hotSpotLastUsePort)
                                    divertObj.remove("ns_server")
                                    divertObj.put("ns_server", nsServerObj)
                                }
                                domainSplitFlowConfig = JsonHelper2.fromJson(divertObj.toString(),DomainSplitFlowConfig::class.java)
                            } else {
                                // 兼容处理：如果单独 Divert 中没有，再尝试从 route[0] 读取
                                val routeArr = if (divertObj.has("route")) divertObj.optJSONArray("route") else null
                                QyAccSdkHelper.getInstance().logMessage("=======兼容读取的v2分流配置内容====>:${routeArr?.length()}")

                                if(routeArr != null && routeArr.length() > 0){
                                    // Only route[0] is examined and parsed. Any other routes are
                                    // not used for domainSplitFlowConfig.
                                    val curSingleRouteObj = routeArr.get(0) as JSONObject?
                                    if( curSingleRouteObj != null){
                                        //替换缓存的配置端口号
                                        val nsServerObj = curSingleRouteObj.optJSONObject("ns_server")
                                        if( nsServerObj != null && hotSpotLastUsePort != null ){ //将有用户上次访问过的端口替换
                                            nsServerObj.remove("http_server_port")
                                            nsServerObj.put("http_server_port",hotSpotLastUsePort)
                                            curSingleRouteObj.remove("ns_server")
                                            curSingleRouteObj.put("ns_server", nsServerObj)
                                        }
                                    }
                                    routeArr.remove(0)
                                    routeArr.put(0,curSingleRouteObj)
                                    divertObj.remove("route")
                                    divertObj.put("route", routeArr)
                                    // Here the config is built from the single route object rather
                                    // than the whole divert object, unlike the ns_server branch
                                    // above.
                                    domainSplitFlowConfig = JsonHelper2.fromJson(curSingleRouteObj.toString(),DomainSplitFlowConfig::class.java)
                                }
                            }
                        }

                        // domainSplitFlowConfig stays null unless this is the hotspot type and an
                        // ns_server was found, either at the top level or in route[0].
                        finalStartGameAccForStartVpn(qyAccGameInfo, domainSplitFlowConfig)
                    }
                }
            )
        }else{
            QyAccSdkHelper.getInstance().logMessage("=====load====flow====off=>")
            // With split flow turned off, acceleration starts with no split-flow config and no
            // request is made.
            finalStartGameAccForStartVpn(qyAccGameInfo)
        }
    }
}
