/*
 * Takes a node bean and routes it by the zones in node_map: exactly one zone goes to single-zone
 * handling, and any other count goes to multi-zone handling. In both cases zoneCallback receives
 * the chosen zone before the strategy runs. Any exception is turned into error 254.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONArray

class ZoneNodeMapHandler(
    private val zoneCallback: ((String?) -> Unit)?,
    private val strategy: QyUnifiedProcessStrategy,
    private val tag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
    private val gameInfo: QyAcctGameInfo?,
    private val onError: ((Int?, String?, String?) -> Unit)?,
    private val onNodes: ((accMainNodeBean: QyAcctNodeBean.Node?, accRetryNodeBean: QyAcctNodeBean.Node?, accAdditionalMultiZoneNodes: JSONArray?) -> Unit)?
) : (QyAcctNodeBean) -> Unit {
    override fun invoke(acctNodeInfoBean: QyAcctNodeBean) {
        try {
            val zoneKeys = acctNodeInfoBean.node_map?.keys?.toList()
            // A null node_map gives null keys and so takes the else branch, where node_map!!
            // throws and the catch reports it. An empty map also takes the else branch.
            if (zoneKeys?.size == 1) {
                // 只有单个服的情况
                val zone = zoneKeys.first()
                zoneCallback?.invoke(zone)
                strategy.checkHandleUnifiedUsedSingleZoneNode(
                    tag,
                    gameInfo,
                    acctNodeInfoBean.node_map!![zone],
                    zone,
                    onError,
                    onNodes ?: { _, _, _ -> }
                )
            } else {
                // 多个服的情况
                val zone = acctNodeInfoBean.acct_object?.zone_flag ?: ""
                zoneCallback?.invoke(zone)
                strategy.checkHandleUnifiedUsedMultipleZoneNode(
                    tag,
                    gameInfo,
                    acctNodeInfoBean.node_map!!,
                    zone,
                    onError,
                    onNodes ?: { _, _, _ -> }
                )
            }
        } catch (e: Exception) {
            // The message is the exception text in brackets followed by the localized node-error
            // string. If there is no accelerator instance, the template inserts the text "null" in
            // its place.
            onError?.invoke(
                254,
                "[${e.message}]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_err)}",
                e.message
            )
        }
    }

}
