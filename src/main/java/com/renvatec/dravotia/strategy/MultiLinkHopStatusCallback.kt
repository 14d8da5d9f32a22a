/*
 * Turns status updates from the multi-link multi-hop ping load into a path request, then picks a
 * best path from the result. A terminal status builds a ping-done action. That action clears the
 * shared QyMultiLinkHop callback, records the ping JSON in statistics and asks the strategy to
 * compute paths. The result handler then picks the path whose first node has the lowest delay and
 * gathers paths from other areas as candidates. It caches them per zoneKey for show requests and
 * reports through onResult, or sends an error code through callback when no path comes back.
 * Intermediate statuses are ignored, and a failure reached from a check restarts the load so that
 * its statuses arrive here again.
 */
package com.renvatec.dravotia.strategy

import unnamed.QyAccSdkHelper
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyMultiLinkHop

/**
 * 多跳路径加载状态回调，根据 ICMP ping 结果决定是否继续处理路径计算。
 */
internal class MultiLinkHopStatusCallback(
    private val callTag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
    private val strategy: QyUnifiedProcessStrategy,
    private val gameId: Int?,
    private val zoneId: Int?,
    private val callback: Function3<Int?, String?, String, Unit>?,
    private val zoneKey: String,
    private val onResult: (MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?) -> Unit,
) : QyAccelerator.MultiLinkHopCallback {

    override fun onMultiLinkHopCallback(
        multiLinkHopLoadStatus: QyMultiLinkHop.MultiLinkHopLoadStatus,
        curStatusReturnStr: String?,
        lastIcmpExecOkMills: Long,
        isFromCheck: Boolean,
        isPingOkFinished: Boolean,
    ) {
        // For an acceleration-node request, the status is dropped once acceleration already
        // reports success, before ping_finished is touched, so a late status cannot start a new
        // path request.
        if (callTag == QyUnifiedProcessStrategy.ZoneNodeCallTag.GetAccZoneNodes &&
            QyAccelerator.getInstanceOrNull()?.isCurAccSuccess() == true
        ) {
            QyAccSdkHelper.getInstance().logMessage("loadUnifiedMultiLinkHopPaths==>onMultiLinkHopCallback-->当前加速已成功,不再继续处理多链路多跳节点探测等")
            return
        }
        // ping_finished is 1 only for IcmpExecOk and 0 for every other status that gets past the
        // guard, including LoadStart and IcmpPing; each call overwrites it, so the last status
        // wins.
        strategy.accBootTimeConsuming?.ping_finished =
            if (multiLinkHopLoadStatus == QyMultiLinkHop.MultiLinkHopLoadStatus.IcmpExecOk) 1 else 0

        QyAccSdkHelper.getInstance().logMessage(
            "loadUnifiedMultiLinkHopPaths==>onMultiLinkHopCallback--callTag:$callTag-->multiLinkHopLoadStatus: $multiLinkHopLoadStatus-->lastIcmpExecOkMills: $lastIcmpExecOkMills-->isFromCheck: $isFromCheck-->curStatusReturnStr: $curStatusReturnStr-->isPingOkFinished: $isPingOkFinished"
        )

        // A new action is built on every call, but it only runs for IcmpExecOk or for a failure
        // that did not come from a check.
        val pingDoneCallback = MultiLinkHopPingDoneAction(
            strategy, gameId, zoneId, callback, callTag, zoneKey, onResult
        )

        when (multiLinkHopLoadStatus) {
            QyMultiLinkHop.MultiLinkHopLoadStatus.IcmpExecOk -> {
                // curStatusReturnStr is passed on as the ping node JSON.
                pingDoneCallback.invoke(curStatusReturnStr)
            }
            QyMultiLinkHop.MultiLinkHopLoadStatus.LoadStart,
            QyMultiLinkHop.MultiLinkHopLoadStatus.IcmpPing -> {
                // 中间状态，等待最终结果
            }
            else -> {
                // Failures reached from a check start a new load, whose statuses come back here;
                // other failures still request paths, with null ping data.
                if (isFromCheck) {
                    QyMultiLinkHop.loadMultiLinkMultiHop(callTag.name, null, gameId, zoneId)
                } else {
                    pingDoneCallback.invoke(null)
                }
            }
        }
    }

    /**
     * 多跳 ping 完成后的回调：清除回调、记录统计并请求多跳路径。
     */
    private class MultiLinkHopPingDoneAction(
        private val strategy: QyUnifiedProcessStrategy,
        private val gameId: Int?,
        private val zoneId: Int?,
        private val callback: Function3<Int?, String?, String, Unit>?,
        private val tag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
        private val zoneKey: String,
        private val onResult: (MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?) -> Unit,
    ) : (String?) -> Unit {

        /**
         * The JSON is null when the ping failed, and the statistics and path request then receive
         * null.
         */
        override fun invoke(multiLinkHopPingNodeDataJson: String?) {
            // Clears the shared callback slot before paths are requested.
            QyMultiLinkHop.multiLinkHopCallback = null
            strategy.qyAccStatistics?.getParamBoolean(
                multiLinkHopPingNodeDataJson,
                QyAccReportStatistics.ParamKey.MultiLinkHopPingNodes
            )

            // Null entries are removed and the rest copied into a new ArrayList before the handler
            // sees them, so a list holding only nulls reaches the handler empty and takes the
            // error branch like a null list.
            strategy.loadCalcUnifiedMultiLinkHopPaths(
                gameId, zoneId, multiLinkHopPingNodeDataJson,
                { resList, errInfo -> MultiLinkHopResultHandler(callback, tag, strategy, zoneKey, onResult)(resList?.filterNotNull()?.let { ArrayList(it) }, errInfo) }
            )
        }

        /**
         * 处理多链路多跳路径加载结果：选择最佳路径并分流候选区域。
         */
        private class MultiLinkHopResultHandler(
            private val callback: Function3<Int?, String?, String, Unit>?,
            private val tag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
            private val strategy: QyUnifiedProcessStrategy,
            private val zoneKey: String,
            private val onResult: (MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?) -> Unit,
        ) : (ArrayList<MultiLinkHopResBean>?, String?) -> Unit {

            override fun invoke(resList: ArrayList<MultiLinkHopResBean>?, errInfo: String?) {
                if (!resList.isNullOrEmpty()) {
                    // 选取延迟最低的路径
                    var bestResBean = resList[0]
                    if (resList.size > 1) {
                        // Starting from the first entry, the bean whose first node has the
                        // smallest delay below 9999.0 wins; beans with no nodes or a null first
                        // delay are skipped, and on a tie the earlier bean stays. Example:
                        // first-node delays 80, 35, 35 pick the second bean; if no delay is under
                        // 9999.0, the first entry stays best even without nodes.
                        var minDelay = 9999.0
                        for (bean in resList) {
                            val beanNodes = bean.nodes
                            if (beanNodes.isNullOrEmpty()) continue
                            beanNodes[0]?.delay?.let { delay ->
                                if (delay < minDelay) {
                                    minDelay = delay
                                    bestResBean = bean
                                }
                            }
                        }
                    }

                    // 分流：非最佳区域的候选节点
                    var multiLinkHopAreaResBeanList: ArrayList<MultiLinkHopResBean>? = null
                    // Candidates must differ in area from the best bean, so other beans in the
                    // same area are dropped, and so are beans with null nodes, though an empty
                    // nodes list is kept. The list stays null rather than empty when none qualify,
                    // and it is always null for a single result.
                    if (resList.size > 1) {
                        val otherList = ArrayList<MultiLinkHopResBean>()
                        for (bean in resList) {
                            if (bean.area != bestResBean.area) {
                                otherList.add(bean)
                            }
                        }
                        for (otherResBean in otherList) {
                            if (otherResBean.nodes != null) {
                                if (multiLinkHopAreaResBeanList == null) {
                                    multiLinkHopAreaResBeanList = ArrayList()
                                }
                                multiLinkHopAreaResBeanList.add(otherResBean)
                            }
                        }
                    }

                    // 缓存展示模式的区域节点
                    if (tag == QyUnifiedProcessStrategy.ZoneNodeCallTag.GetShowZoneNodes) {
                        // The cached list holds the best bean first, then the candidates; a later
                        // result for the same zoneKey replaces the earlier entry.
                        val cachedAreaResBeanList = ArrayList<MultiLinkHopResBean>()
                        cachedAreaResBeanList.add(bestResBean)
                        if (!multiLinkHopAreaResBeanList.isNullOrEmpty()) {
                            cachedAreaResBeanList.addAll(multiLinkHopAreaResBeanList)
                        }
                        // The map is created on first use.
                        if (strategy.cacheMultiLinkHopAreaNodeMap == null) {
                            strategy.cacheMultiLinkHopAreaNodeMap = HashMap()
                        }
                        strategy.cacheMultiLinkHopAreaNodeMap?.put(zoneKey, cachedAreaResBeanList)
                    }

                    // onResult runs for every non-empty result, whatever the tag.
                    onResult(bestResBean, multiLinkHopAreaResBeanList)
                } else {
                    // When parsing gives null or the object has no error_code, the code falls back
                    // to 245.
                    val errInfoObj = JsonUtils.parseJsonObject(errInfo)
                    // error_code 为 -6 时表示节点被封禁
                    val isServiceBanned = if (errInfoObj != null && errInfoObj.has("error_code")) {
                        errInfoObj.optInt("error_code") == -6
                    } else {
                        false
                    }
                    // The callback gets 405 with the banned message or 245 with the no-data
                    // message; the message is null when no accelerator instance exists, and the
                    // third argument always carries the raw errInfo.
                    callback?.invoke(
                        if (isServiceBanned) 405 else 245,
                        if (isServiceBanned) {
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                R.string.msg_node_banned_fail
                            )
                        } else {
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                R.string.msg_multi_link_data_null
                            )
                        },
                        "MultiLinkHopPathsErr:$errInfo"
                    )
                }
            }
        }
    }
}
