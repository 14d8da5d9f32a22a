/*
 * Wraps a foreign area's acceleration nodes, their area names and a recommend flag in Serializable
 * beans, and converts them into QyAcctNodeBean.Node objects. The list converter calls each node's
 * own converter, and the two keep the node order.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

data class AccForeignNodeBean(val node_area_info: AccAreaInfo?,
							  val is_recommend_area:Int?,
							  val nodes: List<Node>?): Serializable {
	data class AccAreaInfo(val area_name_cn: String?,
							   val area_name_en: String?,
							   val acct_flag: String?) : Serializable
	data class Node(
			val host_type: String? = null,//主机类型信息
			var name: String? = null,//显示的名称
			val node_source: String? = null,//节点名称
			val odev: String? = null,//设备名
			val oport: Int? = null,//加速端口
			val pubload: Int? = null,//公网IP负载
			val sid: Int? = null,//节点标识
			val sip: String? = null,//加速IP
			val udping_port: Int? = null,//UDPing 端口
			val support_protocol: String? = null,//支持UDP TCP

			var node_icon_url: String? = null//节点图标
	) : Serializable {

		// Only the fields known here are set; all other QyAcctNodeBean.Node fields keep their defaults
		fun convertNodeBeanToQyAcctNodeBean(): QyAcctNodeBean.Node {
			// sid has no parameter name here, so it fills the first positional parameter of
			// QyAcctNodeBean.Node.
			return QyAcctNodeBean.Node(
					sid,
					node_source = node_source,
					node_name = name,
					public_ip = sip,
					support_protocol = support_protocol,
					udping_port = udping_port,
					node_icon_url = node_icon_url
			)
		}
	}

	fun convertNodesToQyAcctNodeList(): List<QyAcctNodeBean.Node>? {
		// A null or empty list gives null, not an empty list, so callers must handle null.
		return if (nodes.isNullOrEmpty()) {
			null
		} else {
			arrayListOf<QyAcctNodeBean.Node>().apply {
				// isNullOrEmpty returned false above, so the compiler smart-casts nodes to
				// non-null here.
				nodes.forEach {
					if (it != null){
						add(it.convertNodeBeanToQyAcctNodeBean())
					}
				}
			}
		}
	}
}
