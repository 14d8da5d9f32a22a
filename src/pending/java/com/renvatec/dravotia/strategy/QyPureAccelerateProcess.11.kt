package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAccDomesticNodeResultRecord
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.QyAccSpeedTest
import java.util.Random
import kotlin.collections.CollectionsKt
import kotlin.math.min
import kotlin.ranges.e_2
import oq.SpeedTestCallback
import unnamed.QyAccSdkHelper

class QyPureAccelerateProcess {

    // Chooses an accelerator node from the candidate list, dropping nodes with repeated recorded
    // failures, and either calls back with one node or starts a speed test across the remaining ones.
    fun execNodeListChooseNode(
        gameNodes: List<QyAcctNodeBean.Node?>?,
        udPingZoneName: String?,
        isEmptyRandom: Boolean?,
        callBack: SpeedTestCallback<Boolean?, Boolean?, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?, Unit?>?
    ) {
        if (gameNodes.isNullOrEmpty()) {
            callBack?.invoke(
                false,
                false,
                "",
                "",
                -1,
                "",
                -1f,
                null
            )
            return
        }

        var nodeResultRecord = QyAccDomesticNodeResultRecord.readAccNodeResultRecord(
            "PureNodeResultRecordKey")
        if (nodeResultRecord == null) {
            nodeResultRecord = QyAccDomesticNodeResultRecord()
        }
        if (System.currentTimeMillis() - nodeResultRecord.recordTimestamp > 24 * 60 * 60 * 1000L) {
            QyAccDomesticNodeResultRecord.deleteAccNodeResultRecord(
                "PureNodeResultRecordKey")
            nodeResultRecord = QyAccDomesticNodeResultRecord()
        }
        val recordHashMap = nodeResultRecord.recordHashMap

        val tempConnectNodes = mutableListOf<QyAcctNodeBean.Node?>()
        if (!recordHashMap.isNullOrEmpty()) {
            for (node in gameNodes) {
                if (node == null) {
                    continue
                }
                var lastTimestamp = 0L
                var failCount = 0
                val nodeRecords = recordHashMap[node.public_ip]
                if (nodeRecords != null) {
                    CollectionsKt.V(nodeRecords)
                    for (i in 0 until min(nodeRecords.size, 8)) {
                        if (!nodeRecords[i].isAccSuccess) {
                            failCount++
                            lastTimestamp = e_2.e(
                                nodeRecords[i].accResultTimestamp,
                                lastTimestamp
                            )
                        }
                    }
                }
                if (failCount >= 3 && lastTimestamp > 0 && System.currentTimeMillis() - lastTimestamp > 30 * 60 * 1000) {
                    QyAccSdkHelper.getInstance()
                        .logMessage("===pureAcc======execNodeListChooseNode=======>节点${node.public_ip}被Ban掉")
                    continue
                }
                tempConnectNodes.add(node)
            }
        } else {
            tempConnectNodes.addAll(gameNodes)
        }

        if (tempConnectNodes.isEmpty()) {
            val nodeIndex = if (isEmptyRandom == true) {
                Random().nextInt(gameNodes.size)
            } else {
                -1
            }
            if (nodeIndex in gameNodes.indices && gameNodes[nodeIndex] != null) {
                callBack?.invoke(
                    true,
                    false,
                    gameNodes[nodeIndex]?.node_name,
                    gameNodes[nodeIndex]?.public_ip,
                    gameNodes[nodeIndex]?.udpIngPort,
                    gameNodes[nodeIndex]?.support_protocol,
                    -1f,
                    gameNodes[nodeIndex]
                )
            } else {
                callBack?.invoke(
                    false,
                    false,
                    "",
                    "",
                    -1,
                    "",
                    -1f,
                    null
                )
            }
            return
        }

        if (1 == tempConnectNodes.size) {
            if (tempConnectNodes[0] != null) {
                callBack?.invoke(
                    true,
                    false,
                    tempConnectNodes[0]?.node_name,
                    tempConnectNodes[0]?.public_ip,
                    tempConnectNodes[0]?.udpIngPort,
                    tempConnectNodes[0]?.support_protocol,
                    -1f,
                    tempConnectNodes[0])
            } else {
                callBack?.invoke(
                    false,
                    false,
                    "",
                    "",
                    -1,
                    "",
                    -1f,
                    null
                )
            }
            return
        }

        QyAccSpeedTest.getInstance().testAllNodesSpeed(
            tempConnectNodes,
            QyAccSpeedTest.SpeedPingType.UdpNeedAddNodeDelay,
            udPingZoneName
        ) { success, nodeIndex ->
            if (success) {
                if (nodeIndex in gameNodes.indices && gameNodes[nodeIndex] != null) {
                    var accTime = gameNodes[nodeIndex]?.accTimeMillis
                    if (accTime == null || accTime <= 0) {
                        accTime = -1f
                    } else {
                        accTime = accTime.toFloat()
                    }
                    callBack?.invoke(
                        true,
                        false,
                        gameNodes[nodeIndex]?.node_name,
                        gameNodes[nodeIndex]?.public_ip,
                        gameNodes[nodeIndex]?.udpIngPort,
                        gameNodes[nodeIndex]?.support_protocol,
                        accTime,
                        gameNodes[nodeIndex])
                } else {
                    callBack?.invoke(
                        false,
                        false,
                        "",
                        "",
                        -1,
                        "",
                        -1f,
                        null
                    )
                }
            } else {
                val nodeIndex2 = if (isEmptyRandom == true) {
                    Random().nextInt(gameNodes.size)
                } else {
                    -1
                }
                if (nodeIndex2 in gameNodes.indices && gameNodes[nodeIndex2] != null) {
                    callBack?.invoke(
                        true,
                        false,
                        gameNodes[nodeIndex2]?.node_name,
                        gameNodes[nodeIndex2]?.public_ip,
                        gameNodes[nodeIndex2]?.udpIngPort,
                        gameNodes[nodeIndex2]?.support_protocol,
                        -1f,
                        gameNodes[nodeIndex2])
                } else {
                    callBack?.invoke(
                        false,
                        false,
                        "",
                        "",
                        -1,
                        "",
                        -1f,
                        null
                    )
                }
            }
        }
    }
}
