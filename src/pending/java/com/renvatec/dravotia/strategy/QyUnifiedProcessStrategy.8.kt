package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.bean.UnifiedTrafficLinkBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import java.util.Random
import org.json.JSONArray
import unnamed.AesDecryptor
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

//统一接口处理流程策略实现
abstract class QyUnifiedProcessStrategy(
    protected val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    protected val qyAccStatistics: QyAccReportStatistics?,
    protected val checkHttpErrorCodeHint: (httpCode: Int, errCode: String?) -> Boolean,//http错误码提示判断回调
) {

    var isHotUpdateOpened = false//热更新开关
        private set

    private var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null//本次游戏的账号详情

    protected var accCn2InfoBean: DomainSplitFlowConfig.Cn2Info.Server? = null//本次游戏请求账号返回的cn2账号信息
    private var accFiveTupleBean: UnifiedTrafficLinkBean.FiveTupleConfig? = null//本次游戏请求账号返回的五元组配置
    private var accStartDelayDetectionJson: String? = null//本次游戏请求账号返回的参与域名解析的加速区和ping的加速区的合并心跳json

    //处理账号详情
    private fun handleUnifiedApiAcctDetails(
        qyAccGameInfo: QyAcctGameInfo,
        continueCallback: () -> Unit
    ) {
        // The location is sent before any check, so clients get the operator info even when the
        // account turns out to be unusable. It may be null.
        QyAccelerator.INSTANCE?.notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag",
            QyAccelerator.QyExtra.NetOperator,
            JsonHelper2.toJson(unifiedAcctDetailBean?.location),
            constantVariableBean.curFocusAccGamePkgName,
            constantVariableBean.curFocusAccGameZoneFlag)//通知sdk客户，请求的运营商信息

        // Every early return in this method skips continueCallback, so after the event callback
        // the acceleration flow stops there. The event codes are passed through unchanged.
        if (null == unifiedAcctDetailBean?.auth) {//不存在账号信息即无法进行加速
            QyAccelerator.INSTANCE?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                231,
                QyAccelerator.INSTANCE?.qyApplication?.getString(R.string.msg_game_user_null),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag,
                curAccResponseBody = JsonHelper2.toJson(unifiedAcctDetailBean)
            )
            return
        }
        // account_pwd is checked before decryption, because a blank cipher text cannot yield a
        // usable password.
        unifiedAcctDetailBean?.auth?.account_pwd.also { account_pwd ->
            if (account_pwd.isNullOrBlank()) {//账号信息字段异常
                QyAccelerator.INSTANCE?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    230,
                    QyAccelerator.INSTANCE?.qyApplication?.getString(R.string.msg_game_user_empty),
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag,
                    curAccResponseBody = JsonHelper2.toJson(unifiedAcctDetailBean)
                )
                return
            }
            // If qyUserInfoBean is null, nothing is decrypted. member_pwd then reads as null
            // below, and the method ends with event 233. The decrypt key is uid, or member_id from
            // the response when uid is null.
            constantVariableBean.qyUserInfoBean?.let {
                //用uid（没有则用member_id）解出账号密码
                it.member_pwd = AesDecryptor.getInstance().decrypt(
                    constantVariableBean.qyUserInfoBean?.uid ?: unifiedAcctDetailBean?.auth?.member_id,
                    unifiedAcctDetailBean!!.auth!!.account_pwd
                )
            }
            constantVariableBean.qyUserInfoBean?.member_pwd.also { member_pwd ->
                if (member_pwd.isNullOrBlank()) {//账号pwd字段异常
                    QyAccelerator.INSTANCE?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        233,
                        QyAccelerator.INSTANCE?.qyApplication?.getString(R.string.msg_game_user_err),
                        constantVariableBean.curFocusAccGamePkgName,
                        constantVariableBean.curFocusAccGameZoneFlag,
                        curAccResponseBody = JsonHelper2.toJson(unifiedAcctDetailBean)
                    )
                    return
                }
                //找到一个成功的账号，然后开始加速
                if (!unifiedAcctDetailBean!!.auth!!.account_name.isNullOrBlank()) {//账号有名称则加载名称到对应用户信息内
                    constantVariableBean.qyUserInfoBean?.member_name =
                        unifiedAcctDetailBean!!.auth!!.account_name
                }

                //然后通知重点关注的sdk客户内容
                QyAccelerator.INSTANCE?.notifyOnAccExtraInfoEvent(
                    "QyAccProcessStrategyCallExtraTag",
                    QyAccelerator.QyExtra.UserInfoBean,
                    constantVariableBean.qyUserInfoBean,
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag
                )//通知sdk客户，请求返回的账号详情

                //检测是否含有线路配置，有则加载cn2节点， 然后开始加速
                val trafficLink = unifiedAcctDetailBean?.traffic_link
                // A missing traffic_link stops the flow even when CN2 is not needed, because the
                // five-tuple config below is read from it.
                if (trafficLink == null) {
                    QyAccelerator.INSTANCE?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        260,
                        QyAccelerator.INSTANCE?.qyApplication?.getString(R.string.msg_game_cn2_null),
                        constantVariableBean.curFocusAccGamePkgName,
                        constantVariableBean.curFocusAccGameZoneFlag,
                        curAccResponseBody = JsonHelper2.toJson(unifiedAcctDetailBean)
                    )
                    return
                }
                // The split flag is stored only once the response is known to carry a traffic
                // link.
                qyAccGameInfo.sdkUseGameAccZone?.split_flag =
                    unifiedAcctDetailBean!!.split_flow_flag//保存对应域名分流标识
                // This must be set before any cn2Check or cn2DnCheck assignment below, because
                // each of them reads isHotUpdateOpened.
                isHotUpdateOpened =
                    unifiedAcctDetailBean?.isHotUpdateEnable() == true
                unifiedAcctDetailBean?.curAccZoneId = getCurGameUseZoneId(qyAccGameInfo)
                // The holder is rebuilt on every call, so no addresses or checks carry over from
                // an earlier game. It must come after member_name is copied in, or it would hold
                // the old name.
                accCn2InfoBean = DomainSplitFlowConfig.Cn2Info.Server(
                    constantVariableBean.qyUserInfoBean?.member_name,
                    constantVariableBean.qyUserInfoBean?.member_pwd,
                )

                // When CN2 is off, both checks are forced to 0 in the else branch, so no stale
                // value from a new holder is used.
                if (QyAccelerator.INSTANCE?.qyAccConfig?.isNeedCn2() == true) {
                    qyAccStatistics?.reportApiCode(222)

                    // The CN2 switch being on with no cn2_config reuses the same event as a
                    // missing traffic link.
                    if (trafficLink.cn2_config == null) {
                        QyAccelerator.INSTANCE?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            260,
                            QyAccelerator.INSTANCE?.qyApplication?.getString(R.string.msg_game_cn2_null),
                            constantVariableBean.curFocusAccGamePkgName,
                            constantVariableBean.curFocusAccGameZoneFlag,
                            curAccResponseBody = JsonHelper2.toJson(unifiedAcctDetailBean)
                        )
                        return
                    }
                    // Each address list is copied only when present, so absent lists stay null in
                    // the holder.
                    trafficLink.cn2_config!!.cn2_load_ip?.let { cn2_load_ip ->
                        accCn2InfoBean?.cn2Addrs = cn2_load_ip
                    }
                    trafficLink.cn2_config!!.cn2_down_ip?.let { cn2_down_ip ->
                        accCn2InfoBean?.cn2DownloadAddrs = cn2_down_ip
                    }
                    trafficLink.cn2_config!!.cn2_bgp_ip?.let { cn2_bgp_ip ->
                        accCn2InfoBean?.bgpAddrs = cn2_bgp_ip
                    }
                    // If several entries are named tun2socks, the last one wins, since each match
                    // overwrites portList.
                    trafficLink.cn2_config!!.proxy_port_list?.forEach { proxy_port ->
                        if (proxy_port?.proxy_name == "tun2socks") {
                            accCn2InfoBean?.portList = proxy_port.port
                        }
                    }
                    // The download test is started only inside the upload test's listener, so the
                    // two tests run one after the other and never overlap.
                    if (QyAccelerator.INSTANCE?.qyAccConfig?.isSpeedCn2() == true) {
                        //先对cn2上传节点测速，结束后再测下载节点
                        QyAccSpeedTest.getInstance().testCn2Speed(trafficLink.cn2_config,
                            isBandwidth = false,
                            continents = 0,
                            httpCheck = { httpErrorCode, errMsg ->
                                checkHttpErrorCodeHint(httpErrorCode, errMsg)
                            },
                            listener = { isSuccess, cn2Ip, speedVal ->
                                QyAccSdkHelper.getInstance()
                                    .logMessage("======cn2测速Load结果==>isSuccess:$isSuccess,cn2Ip:$cn2Ip,speedVal:$speedVal")

                                accCn2InfoBean?.cn2Check =
                                    if (isHotUpdateOpened && isSuccess) 1 else 0
                                if (isSuccess && !cn2Ip.isNullOrEmpty()) {
                                    // The fastest node replaces server_addr only on success with a
                                    // non-empty IP. Otherwise server_addr keeps whatever it held.
                                    accCn2InfoBean?.server_addr = cn2Ip
                                    qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                        cn2Addr = cn2Ip
                                    )
                                }
                                qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                    cn2Check = accCn2InfoBean?.cn2Check,
                                    bandwidth = speedVal.toFloat()
                                )

                                QyAccSpeedTest.getInstance().testCn2Speed(
                                    trafficLink.cn2_config,
                                    isBandwidth = true,
                                    continents = 0,
                                    httpCheck = { httpErrorCode, errMsg ->
                                        checkHttpErrorCodeHint(httpErrorCode, errMsg)
                                    },
                                    listener = { isDnSuccess, cn2DnIp, dnSpeedVal ->
                                        QyAccSdkHelper.getInstance()
                                            .logMessage("======cn2测速Download结果==>isSuccess:$isDnSuccess,cn2Ip:$cn2DnIp,speedVal:$dnSpeedVal")

                                        accCn2InfoBean?.cn2DnCheck =
                                            if (isHotUpdateOpened && isDnSuccess) 1 else 0
                                        if (isDnSuccess && !cn2DnIp.isNullOrEmpty()) {
                                            accCn2InfoBean?.download_server_addr = cn2DnIp
                                            qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                                cn2DownAddr = cn2DnIp
                                            )
                                        }
                                        qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                            cn2Check = accCn2InfoBean?.cn2Check,
                                            bandwidth = speedVal.toFloat(),
                                            cn2BandwidthCheck = accCn2InfoBean?.cn2DnCheck
                                        )
                                        qyAccStatistics?.reportApiCode(223)
                                    }
                                )
                            })
                    } else {
                        //不测速时随机选取cn2节点
                        QyAccSdkHelper.getInstance()
                            .logMessage("======cn2LoadNode==>cn2_load_ip:" + trafficLink.cn2_config!!.cn2_load_ip)
                        // Upload and download nodes are chosen independently, so they may come
                        // from different positions in their lists.
                        if (!trafficLink.cn2_config!!.cn2_load_ip.isNullOrEmpty()) {
                            // 随机选取上传节点(Up)
                            val cn2IpIndex =
                                Random().nextInt(trafficLink.cn2_config!!.cn2_load_ip!!.size)
                            QyAccSdkHelper.getInstance()
                                .logMessage("======cn2LoadNode==>cn2IpIndex:$cn2IpIndex")
                            if (cn2IpIndex < trafficLink.cn2_config!!.cn2_load_ip!!.size) {
                                accCn2InfoBean?.cn2Check = if (isHotUpdateOpened) 1 else 0
                                val cn2LoadNode = trafficLink.cn2_config!!.cn2_load_ip!!.get(
                                    cn2IpIndex
                                )
                                if (cn2LoadNode != null) {
                                    accCn2InfoBean?.server_addr = cn2LoadNode
                                    qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                        cn2Addr = cn2LoadNode
                                    )
                                }
                                // Statistics always record 1 here, even when cn2Check was set to 0
                                // because hot update is off.
                                qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                    cn2Check = 1
                                )
                            }
                        }
                        QyAccSdkHelper.getInstance()
                            .logMessage("======cn2DownNode==>cn2_down_ip:" + trafficLink.cn2_config!!.cn2_down_ip)
                        if (!trafficLink.cn2_config!!.cn2_down_ip.isNullOrEmpty()) {
                            // 随机选取下载节点(Down)
                            val cn2IpIndex =
                                Random().nextInt(trafficLink.cn2_config!!.cn2_down_ip!!.size)
                            QyAccSdkHelper.getInstance()
                                .logMessage("======cn2DownNode==>cn2DnIpIndex:$cn2IpIndex")
                            if (cn2IpIndex < trafficLink.cn2_config!!.cn2_down_ip!!.size) {
                                accCn2InfoBean?.cn2DnCheck = if (isHotUpdateOpened) 1 else 0
                                val cn2DownNode = trafficLink.cn2_config!!.cn2_down_ip!!.get(
                                    cn2IpIndex
                                )
                                if (cn2DownNode != null) {
                                    accCn2InfoBean?.download_server_addr = cn2DownNode
                                    qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                        cn2DownAddr = cn2DownNode
                                    )
                                }
                                qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                    cn2BandwidthCheck = 1
                                )
                            }
                        }
                        // In the random branch, 223 is reported once after both picks. In the
                        // speed-test branch, it is reported only after the download test finishes.
                        qyAccStatistics?.reportApiCode(223)
                    }

                    // When BGP addresses exist, a node that was not marked 1 falls back to the
                    // hot-update flag. If a speed-test listener fires after this point, it
                    // overwrites these values with its own results.
                    if (accCn2InfoBean?.cn2Check != 1 && !accCn2InfoBean?.bgpAddrs.isNullOrEmpty()) {
                        accCn2InfoBean?.cn2Check = if (isHotUpdateOpened) 1 else 0
                    }
                    if (accCn2InfoBean?.cn2DnCheck != 1 && !accCn2InfoBean?.bgpAddrs.isNullOrEmpty()) {
                        accCn2InfoBean?.cn2DnCheck = if (isHotUpdateOpened) 1 else 0
                    }
                } else {
                    QyAccSdkHelper.getInstance().logMessage("=====load====cn2====off=>")
                    accCn2InfoBean?.cn2Check = 0
                    accCn2InfoBean?.cn2DnCheck = 0
                }

                // This is cleared first so a config from an earlier game is never kept when the
                // five-tuple switch is off.
                accFiveTupleBean = null
                qyAccStatistics?.reportApiCode(224)
                if (QyAccelerator.INSTANCE?.qyAccConfig?.isFiveTuple() == true) {
                    qyAccStatistics?.reportApiCode(225)
                    accFiveTupleBean = trafficLink.five_tuple_config
                } else {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=====load====five==tuple====off=>")
                }

                //处理心跳关联域名解析及ping区id合并的键值对
                accStartDelayDetectionJson = getStartDelayDetectionJson()

                //保存新增的ping对应的分区信息
                JsonHelper2.toJsonObject(accStartDelayDetectionJson)?.let { delayDetectionJson ->
                    if (delayDetectionJson.has("area")) {
                        // Any "area" already in the merged JSON is dropped. It is put back only
                        // from this response's ping zones, and only when that array is non-empty.
                        delayDetectionJson.remove("area")
                    }
                    unifiedAcctDetailBean?.delay_detect_ping_zones?.let { pingZones ->
                        JsonHelper2.toJsonString(pingZones).let { pingZonesJson ->
                            if (!pingZonesJson.isNullOrBlank()) {
                                // The ping zones are serialised and then parsed back into a
                                // JSONArray so they can be put into the JSONObject as an array,
                                // not as a string.
                                val tcpArrays = JSONArray(pingZonesJson)
                                if (tcpArrays.length() > 0) {
                                    delayDetectionJson.put("area", tcpArrays)
                                }
                            }
                        }
                    }
                    //保存完成更新
                    accStartDelayDetectionJson = delayDetectionJson.toString()
                }

                //明确所有账号正常，回到相应流程
                continueCallback.invoke()
            }
        }
    }
}
