/*
 * Handles one ping result from the multi-zone check of the other zones. A successful result with
 * an IP produces a JSON object holding the address, the port and the area, which goes to
 * onPingSuccess. Whether or not it succeeded, control then returns to the strategy, which checks
 * the next zone with attempt raised by one.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONObject
import unnamed.QyAccSdkHelper

/**
 * The strategy needs these fields to pick the next zone, and they are passed back to it unchanged.
 * Only attempt changes, going up by one on each hop.
 */
class ReportOtherZonePingCallback(
    private val area: String,
    private val onPingSuccess: (JSONObject?) -> Unit,
    private val strategy: QyUnifiedProcessStrategy,
    private val nodeMap: Map<String, List<QyAcctNodeBean.Node>>,
    private val zoneList: MutableList<String>,
    private val groupName: String,
    private val attempt: Int,
    private val onComplete: () -> Unit
) : (Boolean, Boolean, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit {

    override fun invoke(
        isSuccess: Boolean,
        isSpeedTest: Boolean,
        nodeName: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        node: QyAcctNodeBean.Node?
    ) {
        QyAccSdkHelper.getInstance().logMessage("======multiZoneOtherZonePingTestCheck($area)==>isSuccess:$isSuccess,isSpeedTest:$isSpeedTest,nodeIp:$nodeIp,nodePort:$nodePort,nodeMode:$nodeMode,speedVal:$speedVal")
        // Both a success flag and a non-blank nodeIp are required. A success with a null or blank
        // IP reports nothing but still moves on. isSpeedTest, nodeName and speedVal are only
        // logged.
        if (isSuccess == true && !nodeIp.isNullOrBlank()) {
            val json = JSONObject()
            json.put("address", nodeIp)
            val cfg = QyAccelerator.getInstanceOrNull()?.qyAccConfig
            // The port comes from the accelerator's config. When there is no instance, the value
            // is null, and org.json's put with a null value stores no "port" key.
            json.put("port", cfg?.accMultiZonePort)
            json.put("area", area)
            onPingSuccess(json)
        }
        // 继续检测下一个区组
        strategy.multiZoneOtherZonePingTestCheck(
            nodeMap,
            zoneList,
            groupName,
            attempt + 1,
            onPingSuccess,
            onComplete
        )
    }
}
