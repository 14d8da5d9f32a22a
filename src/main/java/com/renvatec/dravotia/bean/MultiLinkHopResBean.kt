/*
 * Turns a hop-count response into two shapes: QyAcctNodeBean nodes for use in the app, and
 * org.json objects in the form the backend interface accepts. The response converts its node list
 * one node at a time, and each Node converts its own Path entries in the same way. In the JSON
 * output, a null list leaves its key out, while a non-null empty list is written as an empty
 * array. The classes hold only their data fields and share no other state.
 */
package com.renvatec.dravotia.bean

import org.json.JSONArray
import org.json.JSONObject

/**
 *
 * 获取跳数返回的Multi-Link跳数返回信息
 */
data class MultiLinkHopResBean (
        val area: String? = null,
        val split_flow_flag:String? = null,
        val nodes: ArrayList<MultiLinkHopResBean.Node?>?
){

    /**
     * Returns null when nodes is null or empty. Otherwise null entries are skipped, so the result
     * can be shorter than nodes; for example, three entries with one null give two converted
     * nodes.
     */
    fun convertNodesToQyAcctNodeList():List<QyAcctNodeBean.Node>?{
        nodes?.takeIf {
            it.isNotEmpty()
        }?.let {
            val list = arrayListOf<QyAcctNodeBean.Node>()
            for (node in nodes) {
                node?.apply {
                    list.add(node.convertNodeBeanToQyAcctNodeBean())
                }
            }
            // This return exits the whole function from inside let, so the null return below is
            // reached only when the list was null or empty.
            return list
        }

        return null
    }

    data class Node (
            var delay: Double? = null,
            var des: List<Double>? = null,
            var host_name: String? = null,
            var id: Int? = null,
            var node_source: String? = null,
            var path: List<MultiLinkHopResBean.Node.Path?>? = null,
            var publicip: String? = null,
            var support_protocol: String? = null,
            var udping_port: Int? = null,
            var zone_type: String? = null,
            var is_multilink_node: Boolean? = null,
            var group_no: Int? = null,
            /**
             * IPv6 地址
             */
            var public_ipv6:String? = null,
            var down_ipv6:String? = null
    ){


        data class Path (
                var ip: String? = null,
                var tcp_port: List<Int>? = null,
                var udp_port: List<Int>? = null) {

            /**
             * Passes ip and both port lists through unchanged, so the new path refers to the same
             * list objects.
             */
            fun convertToQyAcctNodeBean():QyAcctNodeBean.Node.Path{
                return QyAcctNodeBean.Node.Path(ip,tcp_port,udp_port)
            }

            /**
             * 当前路径转换成后台接口支持的json结构
             */
            fun convertToLibPathJsonObject(): JSONObject {
                val pathJsonObj = JSONObject()
                pathJsonObj.put("ip",ip)
                // The key is written only for a non-null list; an empty list still produces
                // "tcp_port": [].
                if(tcp_port!=null){
                    val tcpPortJsonArr = JSONArray()
                    tcp_port?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        for (port in it) {
                            tcpPortJsonArr.put(port)
                        }
                    }
                    pathJsonObj.put("tcp_port",tcpPortJsonArr)
                }
                if(udp_port!=null){
                    val udpPortJsonArr = JSONArray()
                    udp_port?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        for (port in it) {
                            udpPortJsonArr.put(port)
                        }
                    }
                    pathJsonObj.put("udp_port",udpPortJsonArr)
                }
                return pathJsonObj
            }
        }

        /**
         * Null entries in path and des stay null in the converted lists rather than being dropped,
         * and delay and des values are narrowed from Double to Float.
         */
        fun convertNodeBeanToQyAcctNodeBean():QyAcctNodeBean.Node{
            val nodePath = path?.let {
                val arr = arrayListOf<QyAcctNodeBean.Node.Path?>()
                for (path1 in it) {
                    arr.add(path1?.convertToQyAcctNodeBean())
                }
                arr
            }
            val nodeDes = des?.let {
                val arr = arrayListOf<Float?>()
                for (de in it) {
                    arr.add(de?.toFloat())
                }
                arr
            }
            // id is passed by position and the rest by name; host_name becomes node_name, publicip
            // becomes public_ip and delay becomes delaySum.
            return QyAcctNodeBean.Node(
                    id,
                    node_source=node_source,
                    node_name=host_name,
                    public_ip=publicip,
                    support_protocol=support_protocol,
                    udping_port=udping_port,
                    delaySum=delay?.toFloat(),
                    paths=nodePath as List<QyAcctNodeBean.Node.Path>?,
                    pathDelays=nodeDes as List<Float>?,
                    group_no=group_no,
                    is_multilink_node=is_multilink_node

            )
        }

        /**
         * 当前节点转换成后台接口支持的json结构
         */
        fun convertToLibNodeJsonObject(): JSONObject {
            val nodeJsonObj = JSONObject()
            // 取第一个非空tcp端口作为节点端口
            var port: Int? = null
            if(path!=null ){
                val pathJsonArr = JSONArray()
                path?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    for (node in it) {
                        // port takes the first element of the first path whose tcp_port is
                        // non-empty. For example, paths with tcp_port [] and then [443, 80] give
                        // port 443.
                        if(port==null&&node?.tcp_port!=null&&node.tcp_port!!.isNotEmpty()){
                            port = node.tcp_port!![0]
                        }
                        pathJsonArr.put(node?.convertToLibPathJsonObject())
                    }
                }

                nodeJsonObj.put("path",pathJsonArr)
            }
            // Unlike the Float conversion above, des values are written here as the original
            // Doubles.
            if(des!=null){
                val deJsonArr = JSONArray()
                des?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    for (de in it) {
                        deJsonArr.put(de)
                    }
                }

                nodeJsonObj.put("des",deJsonArr)
            }
            delay?.let {
                // toInt truncates toward zero, so a delay of 37.9 is sent as 37.
                nodeJsonObj.put("delay",it.toInt())
            }
            // "port" appears only when some path supplied a TCP port.
            port?.let {
                nodeJsonObj.put("port",it)
            }
            // The public IPv4 address is sent under the key "server".
            publicip?.let {
                nodeJsonObj.put("server",it)
            }

            return nodeJsonObj
        }

    }

}
