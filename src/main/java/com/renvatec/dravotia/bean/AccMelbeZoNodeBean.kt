/*
 * Holds the selected route's nodes together with the zone they belong to and a split-flow flag,
 * and converts them into QyAcctNodeBean nodes. Conversion runs from the node list to each Node and
 * then to each Path. Each Node also resolves its acceleration mode from support_protocol through
 * QyAccSdkHelper. All three classes implement Serializable, so the whole structure can be
 * serialized as one object graph.
 */
package com.renvatec.dravotia.bean

import com.qy.library.common.QyAccModel

import java.io.Serializable

import unnamed.QyAccSdkHelper

data class AccMelbeZoNodeBean(
    var nodes: ArrayList<Node>? = null,// 选中路线的节点集合
    var belongZoneId: Int? = null, // 线路归属的zoneid 如：3694
    var belongZoneName: String? = null,
    var splitFlowFlag: String? = null// 线路是否开启分流
) : Serializable {
    data class Node(
        var host_name: String? = null,// 例如: 北京市电信2号服务器
        var id: Int? = null,// 例如: 200811
        var node_source: String? = null,// 例如: common 公共节点 exclusive独享节点 fix 限定节点
        var publicip: String? = null,
        var support_protocol: String? = null, // 例如: normal 通道 tls通道  可能值: normal,tls
        var udping_port: Int? = null,// 例如: 40098
        var zone_type: String? = null,// 中国:cn 海外:abroad 欧美:euam 欧洲:eu 亚洲:asia
        var is_multilink_node: Boolean? = null,// (true：多链路(默认有直连和代理)，false：单链路(只有直连))
        var paths: List<Path>? = null,
        var pathDelays: List<Float>? = null,// 例如: [37.04, 3.3, 35.51]
        var delaySum: Float? = null, // 例如: 75.85
        var is_dedicated_line: Int? = null,// 线路类型 0: 非专线 1: 专线
        var dedicated_line_type: String? = null,// 专线类型 one2one：一对一 one2multi：一对多
    ) : Serializable {
        data class Path(
            var ip: String? = null,
            var tcpPorts: List<Int>? = null,
            var udpPorts: List<Int>? = null,
            var proc: String? = "tcp", // 例如: tcp
        ) : Serializable {
            /**
             * Passes the four fields positionally, so their order (ip, tcpPorts, udpPorts, proc)
             * must match the QyAcctNodeBean.Node.Path constructor.
             */
            fun convertToQyAcctNodePathBean(): QyAcctNodeBean.Node.Path {
                return QyAcctNodeBean.Node.Path(ip, tcpPorts, udpPorts, proc)
            }
        }

        // 未知协议时默认使用 DravoTia
        fun getAccMode(): QyAccModel {
            return QyAccSdkHelper.getInstance().matchAccMode(support_protocol) ?: QyAccModel.DravoTia
        }
        //获取其他加速模式类型
        fun getRetryMode(): QyAccModel {
            // This always returns the opposite of getAccMode(). An unknown protocol defaults to
            // DravoTia, so its retry mode is TeldaRex.
            return if(getAccMode() == QyAccModel.TeldaRex) QyAccModel.DravoTia else QyAccModel.TeldaRex
        }

        /**
         * Exact, case-sensitive comparison with the constant first, so a null node_source simply
         * gives false, as does "Fix".
         */
        fun isFixedNode(): Boolean {
            return "fix" == node_source
        }

        fun isExclusiveNode(): Boolean {
            return "exclusive" == node_source
        }

        fun isSupportMultiLink(): Boolean {
            // A null is_multilink_node counts as multi-link, so only an explicit false returns
            // false.
            return is_multilink_node?.let { true == it } ?: true
        }


        /**
         * Renames id to node_id, host_name to node_name and publicip to public_ip; zone_type and
         * is_multilink_node are not carried into the result.
         */
        fun convertNodeBeanToQyAcctNodeBean(): QyAcctNodeBean.Node {
            return QyAcctNodeBean.Node(
                node_id = id,
                node_source = node_source,
                node_name = host_name,
                public_ip = publicip,
                support_protocol = support_protocol,
                udping_port = udping_port,
                paths = paths?.map { it?.convertToQyAcctNodePathBean() } as List<QyAcctNodeBean.Node.Path>?,
                pathDelays = pathDelays,
                delaySum = delaySum,
                is_dedicated_line = is_dedicated_line,
                dedicated_line_type = dedicated_line_type,
            )
        }
    }

    fun convertNodesToQyAcctNodeList(): List<QyAcctNodeBean.Node>? {
        // Both a null list and an empty list give null rather than an empty list, so callers must
        // handle null.
        if (nodes.isNullOrEmpty()) {
            return null
        } else {
            val list = ArrayList<QyAcctNodeBean.Node>()
            nodes?.let { nodes ->
                for (it: Node? in nodes) {
                    // Null entries are skipped, so the result can be shorter than nodes: [a, null,
                    // b] gives two items, and a list holding only nulls gives an empty list, not
                    // null.
                    if (it != null) {
                        list.add(it.convertNodeBeanToQyAcctNodeBean())
                    }
                }
            }

            return list
        }
    }


}
