/*
 * Holds a node list with a status and converts each node, including its paths and per-path delays,
 * to and from QyAcctNodeBean.Node field by field. Delays cross as Float in one direction and as
 * Double in the other. zone_type is carried in neither direction, so a round trip clears it.
 * infoEqual gives a narrower match than the data-class equals.
 */
package com.melbezo.mobile.acclerater.model

import com.renvatec.dravotia.bean.QyAcctNodeBean
import java.io.Serializable

/**
 * Both properties are nullable with null defaults, so an empty constructor call gives a list with
 * no nodes and no status.
 */
data class GameNodeListBean(
    val nodes: List<GameNode>? = null,
    val status: Int? = null
) : Serializable {
    data class GameNode(

        /**节点名*/
        var host_name: String? = null,
        /**节点ID*/
        var id: Int? = null,
        /**节点来源*/
        var node_source: String? = null,
        /**节点公网IP*/
        var publicip: String? = null,
        /**支持的协议*/
        var support_protocol: String? = null,
        /**Udping探测端口*/
        var udping_port: Int? = null,
        /**地区类型*/
        val zone_type: String? = null,
        /**延迟（毫秒) 初始为null*/
        var delay: Double? = null,
        /**各个路径的延迟（毫秒) 初始为null*/
        var des: List<Double?>? = null,
        /**路径列表*/
        var path: List<Path?>? = null,
        /**是否多线路节点*/
        var is_multilink_node: Boolean? = null,
        /**组编号*/
        var group_no: Int? = null,

        ) : Serializable {
        /**
         * The delay narrows from Double to Float, so 12.345678901 becomes about 12.345679. Each
         * path goes through Path.convertToQyAcctNodeBean.
         */
        fun convertToAccQyAcctNodeBean(): QyAcctNodeBean.Node {
            return QyAcctNodeBean.Node(
                node_id = this.id,
                node_source = this.node_source,
                node_name = this.host_name,
                public_ip = this.publicip,
                support_protocol = this.support_protocol,
                udping_port = this.udping_port,
                delaySum = this.delay?.toFloat(),
                paths = this.path?.map {
                    // A null path entry stays null in the mapped list rather than being dropped.
                    it?.convertToQyAcctNodeBean()
                } as ArrayList<QyAcctNodeBean.Node.Path>?,
                pathDelays = this.des?.map {
                    // Null delay entries are kept as null too, so list positions are preserved.
                    it?.toFloat()
                } as ArrayList<Float>?,
                group_no = this.group_no,
                is_multilink_node = this.is_multilink_node,
            )
        }

        /**
         * Compares only the seven descriptive fields and ignores delay, des, path,
         * is_multilink_node and group_no. A node whose measured delays changed still matches, and
         * two nodes with all seven fields null also match.
         */
        fun infoEqual(other: GameNode?): Boolean {
            if(null == other){
                return false
            }
            // Once one field differs, ret stays false and the rest of the comparisons are
            // short-circuited.
            var ret = true
            ret = ret && this.host_name == other.host_name
            ret = ret && this.id == other.id
            ret = ret && this.node_source == other.node_source
            ret = ret && this.publicip == other.publicip
            ret = ret && this.support_protocol == other.support_protocol
            ret = ret && this.udping_port == other.udping_port
            ret = ret && this.zone_type == other.zone_type
            return ret
        }

        /**通过 QyAcctNode bean 转换GameNodeBean*/
        fun qyAcctNodeToGameNodeBean(qyAcctNode: QyAcctNodeBean.Node): GameNode {
            // Builds the result only from the argument and reads none of this node's fields, and
            // zone_type stays null.
            return GameNode(
                host_name = qyAcctNode.node_name,
                id = qyAcctNode.node_id,
                node_source = qyAcctNode.node_source,
                publicip = qyAcctNode.public_ip,
                support_protocol = qyAcctNode.support_protocol,
                udping_port = qyAcctNode.udping_port,
                delay = qyAcctNode.delaySum?.toDouble(),
                path = qyAcctNode.paths?.map {
                    // proc is passed explicitly, so a null proc in the source path gives null here
                    // instead of the "tcp" default.
                    Path(
                        ip = it?.ip,
                        tcp_port = it?.tcpPorts,
                        udp_port = it?.udpPorts,
                        proc = it?.proc
                    )
                },
                des = qyAcctNode.pathDelays?.map {
                    it?.toDouble()
                },
                is_multilink_node = qyAcctNode.is_multilink_node,
                group_no = qyAcctNode.group_no
            )
        }

        data class Path(
            /**IP*/
            var ip: String? = null,
            /**探测用tcp端口列表*/
            var tcp_port: List<Int>? = null,
            /**探测用udp端口列表*/
            var udp_port: List<Int>? = null,
            /**协议*/
            var proc: String? = "tcp",
        ) : Serializable {
            /**
             * Maps field by field, with tcp_port and udp_port becoming tcpPorts and udpPorts.
             */
            fun convertToQyAcctNodeBean(): QyAcctNodeBean.Node.Path {
                return QyAcctNodeBean.Node.Path(
                    ip = this.ip,
                    tcpPorts = this.tcp_port,
                    udpPorts = this.udp_port,
                    proc = this.proc
                )
            }
        }
    }
}
