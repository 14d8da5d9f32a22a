/*
 * Final step of multi-link and multi-area probing. It saves the collected JSON array to a cache
 * file, converts port_scan_dur to an elapsed time, and passes the hop list and area map with the
 * zone flag to statistics. It then logs the total time and calls function with the two nodes.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import org.json.JSONArray
import java.io.File
import kotlin.jvm.internal.Ref
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper

internal class MultiLinkProbeFinisher(
    private val array: JSONArray,
    private val strategy: QyUnifiedProcessStrategy,
    private val acctNodeRef: Ref.ObjectRef<QyAcctNodeBean?>,
    private val list: ArrayList<QyAcctNodeBean.Node>,
    private val map: HashMap<String, ArrayList<QyAcctNodeBean.Node>>,
    private val startTime: Long,
    private val function: (QyAcctNodeBean.Node?, QyAcctNodeBean.Node) -> Unit,
    private val firstNode: QyAcctNodeBean.Node?,
    private val secondNode: QyAcctNodeBean.Node
) : () -> Unit {

    override fun invoke() {
        //保存多跳或多区测速数组
        QyAccSdkHelper.getInstance().logMessage("=====handle====multiLinkHop==other====ok=>otherMultiLinkNodesJsonAry: $array")
        // Overwrites the cache file with the array's string form; the application passed in is
        // null when no QyAccelerator instance exists.
        NetworkUtils.getInstance()
            .writeFile(
                File(NetworkUtils.getInstance().getOtherMultiLinkCacheConfigPath(
                    QyAccelerator.getInstanceOrNull()?.qyApplication)), array.toString()
            )

        // port_scan_dur holds a start timestamp and is replaced by now minus that value, e.g. a
        // start of 1000 and a now of 1750 give 750.
        strategy.accBootTimeConsuming?.let { accBootTime ->
            accBootTime.port_scan_dur?.toLong()?.let {
                strategy.accBootTimeConsuming?.port_scan_dur =
                    System.currentTimeMillis() - it
            }
        }

        strategy.qyAccStatistics?.setMultiLinkHopNodes(
            acctNodeRef.element?.acct_object?.zone_flag,
            list,
            map
        )

        // Dividing by 1000f logs fractional seconds, e.g. 2500 ms is logged as 2.5s.
        QyAccSdkHelper.getInstance()
            .logMessage("=====多跳多区服探测总耗时=>" + (System.currentTimeMillis() - startTime) / 1000f + "s")

        function(firstNode, secondNode)
    }
}
