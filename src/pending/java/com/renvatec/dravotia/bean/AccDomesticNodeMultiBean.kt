/*
 * Models nodes grouped under string keys in a map, and converts one node into a
 * QyAcctNodeBean.Node, picking one port from the node's port list.
 */
package com.renvatec.dravotia.bean

import java.util.Random

data class AccDomesticNodeMultiBean(
    val nodes: Map<String, List<Node>>? = null
) {
    data class Node(
        var end_zone: String? = null,
        var id: Int? = null,
        var is_lb: Int? = null,
        var lb_ip: String? = null,
        var lb_port: String? = null,
        var name: String? = null,
        var node_source: String? = null,
        var privateip: String? = null,
        var publicip: String? = null,
        var support_protocol: String? = null,
        var udping_port: List<Int> ?= null,
        var upperlimituser: Int ?= null
    ) {
        /**
         * id maps to nodeid and publicip to nodeIp; the lb fields, privateip and upperlimituser
         * are not copied.
         */
        fun convertNodeBeanToQyAcctNodeBean(): QyAcctNodeBean.Node {
            return QyAcctNodeBean.Node(
                nodeid = id,
                endzone = end_zone,
                nodeSource = node_source,
                name = name,
                nodeIp = publicip,
                supportProtocol = support_protocol,
                // one of the available UDP ping ports, chosen at random
                nodePort = (if (udping_port.isNullOrEmpty()) {
                    // A null or empty port list leaves nodePort null.
                    null
                } else {
                    // nextInt(size) gives 0 to size-1, so with three ports the index is 0, 1 or 2,
                    // and two conversions of one node may differ.
                    udping_port!![Random().nextInt(udping_port!!.size)]
                })
            )
        }
    }
}
