package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.util.ArrayList
import org.json.JSONObject
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

/**
 * 统一代理的处理策略
 *
 */
internal abstract class QyUnifiedProcessStrategy {
    /**
     * description: 服务时间校准状态（1：请求中，2：已校准成功）
     */
    private var serverNtpTimeFlag: Int = 0
    /**
     * description: 缓存多链跳的区服节点列表信息（键为 gameId-zoneId）
     */
    private var cacheMultiLinkHopAreaNodeMap: MutableMap<String, ArrayList<MultiLinkHopResBean>>? = null

    /**
     * 区服节点的调用类型
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        GetTestZoneNodes
    }

    /**
     * 其它区服延时测试 => 统计延时信息
     *
     * @param zoneNodeListMap Map<String, List<Node?>>                                  所有要做延时测试的区服和节点信息表数据
     * @param multiZoneNameList MutableList<String>                                     所有要做延时测试的区服名列表
     * @param mainZoneFlag String                                                       主区服的标志
     * @param curPingZoneIndex Int                                                      当前操作区服的索引
     * @param onceZoneNodePingResultCallback Function1<JSONObject?, Unit>               当前区服节点延时结果的回调
     * @param finishCallback Function0<Unit>                                            所有区服节点延时测试完成的回调
     */
    private fun multiZoneOtherZonePingTestCheck(
        zoneNodeListMap: Map<String, List<QyAcctNodeBean.Node?>>,
        multiZoneNameList: MutableList<String>,
        mainZoneFlag: String,
        curPingZoneIndex: Int,
        onceZoneNodePingResultCallback: (JSONObject?) -> Unit,
        finishCallback: () -> Unit
    ) {
        QyAccSdkHelper.getInstance().logMessage(
            "======multiZoneOtherZonePingTestCheck==>" +
                    "nodePingZoneSum:${multiZoneNameList.size},curPingZoneIndex:$curPingZoneIndex"
        )
        // The recursion ends here, and finishCallback fires exactly once after the last zone. With
        // an empty name list it fires immediately.
        if (curPingZoneIndex >= multiZoneNameList.size) {//已完成所有区服的延时测试
            finishCallback()
            return
        }
        val curZoneName = multiZoneNameList[curPingZoneIndex]
        // The main zone is skipped here and is never tested by this walk.
        if (curZoneName == mainZoneFlag) {//当主区服跳过ping测试
            //优先测试其它区
            multiZoneOtherZonePingTestCheck(
                zoneNodeListMap,
                multiZoneNameList,
                mainZoneFlag,
                curPingZoneIndex + 1,
                onceZoneNodePingResultCallback,
                finishCallback
            )
            return
        }
        //取当前区的节点信息列表数据
        val nodeList = zoneNodeListMap[curZoneName]?.filter { it != null }?.toMutableList() ?: mutableListOf()
        this.execNodeListSpeedTestChooseNode(
            nodeList = nodeList,
            zoneName = curZoneName,
            preHandleNodeListFunction = fun(
                nodeListBean: QyAcctNodeBean,
                onHandleCompleteCallback: (QyAcctNodeBean?) -> Unit
            ): Boolean {
                // No preprocessing is applied: the bean is passed straight through unchanged.
                onHandleCompleteCallback(nodeListBean)
                return true
            }, function = fun(
                nodePingTestResultJson: JSONObject?,
                curZoneNode: QyAcctNodeBean.Node?,
                totalGoodNodeSum: Int,
                zoneNodeListBean: QyAcctNodeBean?,
                curZoneNodeIndex: Int,
                totalZoneNodeSum: Int,
                finishItem: Boolean
            ): Boolean {
                // Every per-node result is reported, including intermediate ones before the zone
                // is finished.
                onceZoneNodePingResultCallback(nodePingTestResultJson)
                // Only the final result of a zone moves on to the next index, so zones are tested
                // one after another, never in parallel.
                if (!finishItem) {
                    return true
                }
                //优先继续其它区测试
                multiZoneOtherZonePingTestCheck(
                    zoneNodeListMap,
                    multiZoneNameList,
                    mainZoneFlag,
                    curPingZoneIndex + 1,
                    onceZoneNodePingResultCallback,
                    finishCallback
                )
                return true
            }
        )
    }

    /**
     * 与服务实间同步服务时间及与本地时间的时差
     *
     * @param curServerDiffMills Long 待更新的时间差（毫秒）方便以为更新失败导致的应用不可用
     * @param requestUrl String 服务时间校验URL
     * @param callBack             Function1<Long, Unit> 结果返回（与服务端的时间差）
     */
    fun checkExecServerNtpCorrect(curServerDiffMills: Long, requestUrl: String, callBack: (Long) -> Unit) {
        // Flag 1 means a request is in flight and 2 means a valid offset was already obtained, so
        // both block a new request. Only 0 lets a request start.
        if (this.serverNtpTimeFlag == 1 || this.serverNtpTimeFlag == 2) {
            return
        }
        this.serverNtpTimeFlag = 1
        //请求时间同步校准
        var serverDiffMills = curServerDiffMills
        QyReqRequester.getInstance().execReqApiRequest(
            requestUrl, QyReqRequester.ReqNetType.GetByNormal,//请求通道类型
            mapPublicParams = hashMapOf(
                "AppId" to (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId ?: ""),
            ),
            saasConfig = QyAccelerator.getInstanceOrNull()?.curSaasConfig,
            withEncryptSystem = false,
            callback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    // On failure the flag drops back to 0, so a later call can retry. The offset
                    // passed in is kept and published unchanged.
                    setServerNtpTimeFlag(0)
                    QyAccSdkHelper.getInstance()
                        .logMessage("=====load====ntp====err=>(${httpCode})${errMsg}")
                    QyReqRequester.getInstance()
                        .setServerLocalTimeDiffVal(serverDiffMills)
                    callBack(serverDiffMills)//返回当前时间差值
                    //不处理错误
                    return false
                }

                override fun onSuccess(
                    data: String?,
                    reqFlagParam: Any?,
                    resExtendData: Any?,
                ) {
                    val mapResData = JsonHelper2.parseObject(data)
                    // The flag is reset to 0 before parsing and raised to 2 only when a timestamp
                    // is read successfully. A missing or unreadable field therefore leaves later
                    // calls free to retry.
                    setServerNtpTimeFlag(0)
                    if (mapResData != null) {
                        if (mapResData.has("timestamp")) {
                            try {
                                val serverTimeSec = mapResData.getLong("timestamp")
                                // The server timestamp is in seconds, so it is scaled to
                                // milliseconds before subtracting local time. Example: timestamp
                                // 1000 with a local clock of 1001500 ms gives -1500.
                                serverDiffMills = serverTimeSec * 1000 - System.currentTimeMillis()
                                setServerNtpTimeFlag(2)//只有有效值才处理
                            } catch (e: Exception) {
                                // An unreadable timestamp resets the offset to 0 rather than
                                // keeping the value passed in.
                                serverDiffMills = 0
                                QyAccSdkHelper.getInstance().logMessage(
                                    "=====load====ntp====field=>exception:" + e.message
                                )
                            }
                            QyAccSdkHelper.getInstance()
                                .logMessage("=====load====ntp====serverDiffMills:${serverDiffMills}")
                        } else {
                            QyAccSdkHelper.getInstance()
                                .logMessage("=====load====ntp====field=>null")
                        }
                    } else {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=====load====ntp====json=>null")
                    }
                    // This runs on every success path, so callers always get a callback even when
                    // the response body or its field is missing.
                    QyReqRequester.getInstance()
                        .setServerLocalTimeDiffVal(serverDiffMills)
                    callBack(serverDiffMills)
                }
            }
        )
    }

    /**
     * 加载统一代理的多链跳相关数据
     *
     * @param callTag         ZoneNodeCallTag 当前调用类型
     * @param gameId           Int? 当前数据绑定区服（应用ID）
     * @param zoneId           Int? 当前数据绑定区服（用户区ID）
     * @param loadFailCallback Function3<Int, String?, String, Unit>? 加载失败时回调
     * @param loadOkCallback   Function2<MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?, Unit> 加载成功时回调
     */
    fun execLoadUnifiedMultiLinkHopPaths(
        callTag: ZoneNodeCallTag,
        gameId: Int?,
        zoneId: Int?,
        loadFailCallback: ((Int, String?, String) -> Unit)?,
        loadOkCallback: (MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?) -> Unit,
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage(
                "loadUnifiedMultiLinkHopPaths==>" +
                    "callTag:${callTag}-->gameId: ${gameId}-->zoneId: $zoneId"
            )
        // Both ids are needed to build the cache key, and 245 is the error code reported when
        // either is missing. The third argument records the call tag and both ids for tracing.
        if (gameId == null || zoneId == null) {
            loadFailCallback?.invoke(
                245,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_data_null),
                "${callTag}-${gameId}-${zoneId}"
            )
            return
        }
        val curZoneKey = "${gameId}-${zoneId}"
        this.handleNodeZoneErrTrackPointInfo(
            callTag = callTag,
            zoneId = zoneId,
            extraInfo = curZoneKey
        )
        when (callTag) {
            // A display request removes the cached hop list for this key, so the next acceleration
            // request reloads fresh data instead of reusing it.
            ZoneNodeCallTag.GetShowZoneNodes -> {//获取显示区节点
                //清除对应缓存节点信息
                cacheMultiLinkHopAreaNodeMap?.remove(curZoneKey)
            }

            ZoneNodeCallTag.GetAccZoneNodes -> {//获取加速区节点
                val cacheMultiLinkHopAreaNodeList = cacheMultiLinkHopAreaNodeMap?.get(curZoneKey)
                QyAccSdkHelper.getInstance()
                    .logMessage("loadUnifiedMultiLinkHopPaths==>getCacheMultiLinkHopAreaNodeList: ${cacheMultiLinkHopAreaNodeList}")
                // A cache hit answers synchronously. The first element is the first hop, and the
                // rest are copied into a new list, or null when there is only one hop.
                if (cacheMultiLinkHopAreaNodeList?.isNotEmpty() == true) {
                    //返回首跳与其它跳的信息
                    loadOkCallback.invoke(//有缓存节点则直接返回
                        cacheMultiLinkHopAreaNodeList[0],//首跳的信息
                        if (cacheMultiLinkHopAreaNodeList.size > 1)//多条时才有值
                            ArrayList(
                                cacheMultiLinkHopAreaNodeList.subList(
                                    1,
                                    cacheMultiLinkHopAreaNodeList.size
                                )
                            )//其它跳的信息数据
                        else null
                    )
                    return
                }
            }

            else -> {}
        }
        // A cache miss, or any tag other than an acceleration request with cached data, starts a
        // new load. Its outcome is delivered through the registered callback and not returned
        // here.
        QyMultiLinkHop.setMultiLinkHopCallback(
            MultiLinkHopStatusCallback(
                callTag,
                this,
                gameId,
                zoneId,
                loadFailCallback,
                curZoneKey,
                loadOkCallback
            )
        )
    }
}
