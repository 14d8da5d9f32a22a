/*
 * Holds a serializable API response of nodes: a node list, a map of string keys to node lists, and
 * an account object. Each Node carries its network fields plus derived properties that choose an
 * acceleration mode through QyAccSdkHelper, give a retry mode that switches between two modes,
 * pick a UDP ping port, and classify the node from node_source and from which fields are empty.
 * Reading udpIngPort can write udping_port, so the first read settles the port that later reads
 * return.
 */
package com.renvatec.dravotia.bean

import com.qy.library.common.QyAccModel
import unnamed.QyAccSdkHelper
import java.io.Serializable
import java.util.Random

/**
 * 接口返回
 */
data class QyAcctNodeBean(var node_list: ArrayList<Node>? = null,
                          var node_map: Map<String, List<Node>>? = null,
                          var acct_object: AcctObject? = null) : Serializable {

    /**
     * Every field is nullable or has a default, so a partly filled response still builds a Node.
     */
    data class Node(var node_id: Int? = null,
                    var node_start_zone: String? = null,
                    var node_source: String? = null,
                    var node_name: String? = "",
                    var private_ip: String? = null,
                    var public_ip: String? = null,
                    var support_protocol: String? = null,
                    var udping_port: Int? = null,
                    var node_icon_url: String? = null,
                    var limit_user: Int? = null,
                    var online_num: Int? = null,
                    var udping_zone_list: List<String>? = null,
                    var total_up_rate_limit: Int? = null,
                    var total_down_rate_limit: Int? = null,
                    var node_no: Long? = null,
                    var link_type: String? = null,
                    var ping_ports: List<Int>? = null,
                    var lb_ip: String? = null,
                    var lb_port: Int? = null,
                    var paths: List<Path>? = null,
                    var multi_link_hops_nodes: List<Node?>? = null, // 多链路方案中入口节点之后的跳点
                    var pathDelays: List<Float>? = null,
                    var delaySum: Float? = null,
                    var is_dedicated_line: Int? = null,
                    var dedicated_line_type: String? = null,
                    var group_no: Int? = null,
                    var is_multilink_node: Boolean? = null,
                    var belongAreaName: String? = null,
                    var isFromSpeedTestSelect: Boolean = false,
                    var tag: Any? = null, //标签
                    var flag: Any? = null, //标记
                    var extra: Any? = null
    ) : Serializable {
        //获取真实加速模式，匹配不到时使用代理模式
        val accMode: QyAccModel
            get() {
                val accMode = QyAccSdkHelper.getInstance().matchAccMode(support_protocol)
                // When matchAccMode finds no match for support_protocol and returns null, the mode
                // falls back to TeldaRex; retryMode then gives DravoTia.
                return accMode ?: QyAccModel.TeldaRex
            }

        /**
         * 重试模式
         */
        val retryMode: QyAccModel
            get() = if (accMode == QyAccModel.TeldaRex) QyAccModel.DravoTia else QyAccModel.TeldaRex

        val udpIngPort: Int? //后台配置udping_port就用，没有就取ping_ports中随机
            get() {
            // A configured port is used only when it is above zero; null, zero or negative values
            // fall through to the random pick.
            if (udping_port != null && udping_port!! > 0) return udping_port
            if (ping_ports != null && ping_ports!!.isNotEmpty()) {
                val random = Random()
                // For example, ping_ports [80, 443] gives index 0 or 1; index 1 stores 443 in
                // udping_port, so later reads return 443 at once.
                val index = random.nextInt(ping_ports!!.size)
                if (index < ping_ports!!.size) udping_port = ping_ports!![index]
            }
            // If ping_ports is null or empty, this returns udping_port unchanged, which may be
            // null, zero or negative.
            return udping_port
        }

        /**
         * 是否是带跳点的多链路入口节点
         */
        val isMultiLinkHasHopNodes: Boolean
            get() = !multi_link_hops_nodes.isNullOrEmpty()

        /**
         * 是否是独享节点
         */
        val isExclusiveNode: Boolean
            get() = "exclusive" == node_source

        /**
         * 是否是固定节点
         */
        val isFixedNode: Boolean
            get() = "fix" == node_source

        /**
         * 是否是占位节点
         */
        val isPlaceholderNode: Boolean
            get() {
                // All three checks must hold: no node_id, blank or null node_name, and blank or
                // null public_ip. Since node_name defaults to an empty string, a Node built with
                // no id or public_ip counts as a placeholder.
                if (node_id == null) {
                    if (node_name.isNullOrBlank()) {
                        if (public_ip.isNullOrBlank()) {
                            return true
                        }
                    }
                }
                return false
            }

        // One route for a node, with its own TCP and UDP port lists; proc is "tcp" unless the
        // response sets it.
        data class Path(var ip: String? = null,
                        var tcpPorts: List<Int>? = null,
                        var udpPorts: List<Int>? = null,
                        var proc: String? = "tcp"
        ) : Serializable
    }

    /**
     * Account-level flags in the response, kept apart from the per-node data.
     */
    data class AcctObject(
        var zone_flag: String? = null,
        var is_acc_object_group: Int? = null,
        var is_recommend_area: Int? = null
    ) : Serializable
}
