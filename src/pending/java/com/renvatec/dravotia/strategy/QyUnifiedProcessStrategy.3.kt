package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctNodeBean
import oq.OnceResultCallback
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

/**
 * 线路检测的统一处理策略
 */
internal abstract class QyUnifiedProcessStrategy {

    private var pathCanUseTcpPortMap: MutableMap<Int, Float>? = mutableMapOf()
    private var pathCanUseUdpPortMap: MutableMap<Int, Float>? = mutableMapOf()
    var isTcpPortDetectOk: Boolean? = null
    var isUdpPortDetectOk: Boolean? = null

    /**
     * 检测多链路的跳转区域节点集合返回检查
     */
    fun detectMultiLinkHopZoneNodesRetCheck(
        multiLinkHopNode: QyAcctNodeBean.Node,
        onceCallback: OnceResultCallback<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit>,
        continueCallback: () -> Unit,
    ) {
        QyAccSdkHelper.getInstance().sdkLog("=====detectMultiLinkHopZoneNodesRetCheck=>isUdpPortDetectOk:$isUdpPortDetectOk,isTcpPortDetectOk:$isTcpPortDetectOk")
        // Returns silently until both UDP and TCP detection have reported, so the callbacks fire
        // only once both flags are set.
        val rsIsUdpOk = isUdpPortDetectOk ?: return
        val rsIsTcpOk = isTcpPortDetectOk ?: return

        var node: QyAcctNodeBean.Node? = null
        var code: Int? = null
        var msg: String? = null
        var resObj: JSONObject? = null
        // Success needs UDP ok with a non-empty UDP port map and TCP ok with a non-empty TCP port
        // map; any other case reports an error code and a null node.
        if ((rsIsUdpOk && !(pathCanUseUdpPortMap.isNullOrEmpty()
                    || !rsIsTcpOk || pathCanUseTcpPortMap.isNullOrEmpty()))
        ) {
            node = multiLinkHopNode
            resObj = JSONObject().apply {
                put("server", multiLinkHopNode.public_ip)
                put("delay", multiLinkHopNode.delaySum?.toInt())
            }
            var ary = JSONArray()
            var hostPathObj: JSONObject? = null
            //host node ports set
            kotlin.run {
                var cIdx = 0
                val arr = ArrayList<Int>()
                // The map's iteration order decides which TCP port becomes "port"; for a default
                // mutableMapOf that is insertion order.
                pathCanUseTcpPortMap!!.forEach { (k, _) ->
                    // only the first usable tcp port is reported as "port"
                    if (cIdx == 0) {
                        resObj.put("port", k)
                    }
                    arr.add(k)
                    cIdx++
                }

                //host node 'path' set
                hostPathObj = JSONObject(
                    JsonHelper2.toJson(
                        QyAcctNodeBean.Node.Path(
                            multiLinkHopNode.public_ip, arr, pathCanUseUdpPortMap!!.keys.toList(), "tcp"
                        )
                    ) ?: ""
                )
                hostPathObj?.let { hpo ->
                    hpo.put("tcp_port", hpo["tcpPorts"])
                    hpo.put("udp_port", hpo["udpPorts"])
                    hpo.remove("tcpPorts")
                    hpo.remove("udpPorts")
                    ary.put(hpo) //host node added
                }
            }
            multiLinkHopNode.paths?.run {
                // Paths matching the public IP are skipped because the host entry built above
                // already represents that IP with the detected ports.
                filter { path -> path?.ip != multiLinkHopNode.public_ip }.forEach { otherPath ->
                    if (otherPath != null) {
                        JSONObject(
                            JsonHelper2.toJson(
                                QyAcctNodeBean.Node.Path(
                                    otherPath.ip,
                                    otherPath.tcpPorts, otherPath.udpPorts, otherPath.proc
                                )
                            ) ?: ""
                        ).apply {
                            put("tcp_port", get("tcpPorts"))
                            put("udp_port", get("udpPorts"))
                            remove("tcpPorts")
                            remove("udpPorts")
                        }.run {
                            ary.put(this)
                        }
                    }
                }
            }
            resObj.put("path", ary)
        } else {
            // UDP failure is checked first, so when both fail the UDP message and code 247 are
            // reported; 248 means UDP passed but TCP did not.
            if (!rsIsUdpOk) {
                msg = QyAccelerator.instanceOrNull?.qyApplication?.getString(
                    R.string.msg_multi_link_udp_empty
                )
                code = 247
            } else {
                msg = QyAccelerator.instanceOrNull?.qyApplication?.getString(
                    R.string.msg_multi_link_tcp_empty
                )
                code = 248
            }
        }
        // The callback always runs here, with either node and resObj or code and msg set, never
        // both.
        onceCallback.invoke(
            node,
            resObj,
            code,
            msg,
        )
        // Runs after the result callback on both the success and the failure branch.
        continueCallback.invoke()
    }

    /**
     * 延时检测参数的组装设置
     */
    private fun execDelayDetectParamAssembleSet(
        exDelayDetectJsonObj: JSONObject?,
        notMultiLinkMainJsonObj: JSONObject? = null,
        notMultiLinkOtherJsonAry: JSONArray? = null,
        multiLinkHopMainJsonAry: JSONArray? = null,
        multiLinkHopOtherJsonAry: JSONArray? = null
    ) {
        // With no delay settings there is nothing to assemble and no configuration is sent.
        if (exDelayDetectJsonObj.isNull()) return
        val newExDelayDetectJsonObj = JSONObject().apply {
            put("delay_dectect", JSONObject().apply {
                // Only the three link_ping keys are copied, and only those present in the input.
                exDelayDetectJsonObj?.run {
                    if (has("link_ping_enable")) {
                        put("link_ping_enable", opt("link_ping_enable"))
                    }
                    if (has("link_ping_count")) {
                        put("link_ping_count", opt("link_ping_count"))
                    }
                    if (has("link_ping_dest")) {
                        put("link_ping_dest", opt("link_ping_dest"))
                    }
                }
            })
            if (notMultiLinkMainJsonObj != null) {
                put("server", notMultiLinkMainJsonObj)
            }
            // Empty arrays are left out so the key is absent rather than an empty list.
            if (notMultiLinkOtherJsonAry.isNotNull() && notMultiLinkOtherJsonAry!!.length() > 0) {
                put("areaServerAddress", notMultiLinkOtherJsonAry)
            }
            if (multiLinkHopMainJsonAry.isNotNull() && multiLinkHopMainJsonAry!!.length() > 0) {
                put("multiLink", multiLinkHopMainJsonAry)
            }
            if (multiLinkHopOtherJsonAry.isNotNull() && multiLinkHopOtherJsonAry!!.length() > 0) {
                put("multiAreaLink", multiLinkHopOtherJsonAry)
            }
        }
        // The assembled object is applied under the "delayDetection" key; nothing happens when no
        // accelerator instance exists.
        QyAccelerator.instanceOrNull?.setConfigProcessingByDirectly(
            "delayDetection",
            newExDelayDetectJsonObj
        )
    }

}
