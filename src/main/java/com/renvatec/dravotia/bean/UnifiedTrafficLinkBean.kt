/*
 * Holds the optional settings for two traffic-link modes, CN2 and five-tuple, as data classes
 * whose fields all default to null, so any part may be missing. The CN2 settings can choose
 * between their download and proxy IP lists, and they group proxy ports under a proxy name.
 */
package com.renvatec.dravotia.bean

/**
 * 统一流量链的参数列表
 */
data class UnifiedTrafficLinkBean(
    //CN2流量链的参数
    var cn2_config: Cn2Config? = null,
    //五元组流量链的参数
    var five_tuple_config: FiveTupleConfig? = null,
) {

    /**
     * CN2流量链模式的配置参数
     */
    data class Cn2Config(
        val cn2_down_ip: List<String>? = null,//下载流量链路的IP列表
        val cn2_load_ip: List<String>? = null,//代理流量链路的IP列表
        val cn2_bgp_ip: List<String>? = null,//BGP节点的IP列表
        val http_domain: String? = null,//	CN2 IP Path的参数
        val http_path: String? = null,//	CN2 IP Path的参数
        val http_port: Int? = null,//		CN2 IP Path的参数
        val proxy_port_list: List<ProxyPort>? = null,//	CN2流量链的代理端口列表
        val threshold: Int? = null,
    ){
        //按是否为下载返回对应的CN2节点列表
        fun getCurSpeedCn2List(isGetDown: Boolean): List<String>? {
            // The result is null whenever the chosen list was never set, and cn2_bgp_ip is never
            // returned here.
            return if (isGetDown) {
                //下载CN2节点列表
                cn2_down_ip
            } else {
                //代理CN2节点列表
                cn2_load_ip
            }
        }

        /**
         * Each entry ties one proxy name to a list of ports, so one name can cover several ports.
         */
        data class ProxyPort(
            //代理端口列表
            val port: List<Int>? = null,
            //代理的名称
            val proxy_name: String? = null
        )
    }

    /**
     * 五元组流量链模式的配置参数
     */
    data class FiveTupleConfig(
        val exclusive_node_list: List<String>? = null,
        val node_list: List<String>? = null,
    )

}
