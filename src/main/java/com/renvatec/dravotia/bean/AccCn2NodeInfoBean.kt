/*
 * Holds the CN2 settings and status for one relay entry, and can copy those settings into
 * UnifiedTrafficLinkBean.Cn2Config so both shapes are handled the same way.
 */
package com.renvatec.dravotia.bean

//某个中转入口的 cn2 信息
data class AccCn2NodeInfoBean(
    val cn2_config: Cn2Config?,
    val status: Int?
) {
    data class Cn2Config(
        val cn2_down_ip: List<String>?, //下载ip, 用于提供查询中转节点的质量,
        val cn2_load_ip: List<String>?, //上传ip, 用于提供查询中转节点的质量,
        val cn2_bgp_ip: List<String>?,
        val http_domain: String?,
        val http_path: String?,
        val http_port: Int?,
        val proxy_port_list: List<ProxyPort?>?, //该cn2上的代理协议,客户端需要进行tcp连接确认, 获取特定端口协议的节点列表用
        val threshold: Int? //门限值,确定这个cn2是否好用,
    ) {
        data class ProxyPort(
            val port: List<Int>?, //该代理使用的端口
            val proxy_name: String? //代理名
        )

        /**
         * 切换到UnifiedTrafficLinkBean中，方便统一处理
         */
        fun convertToUnifiedTrafficCn2Config() : UnifiedTrafficLinkBean.Cn2Config {
            return UnifiedTrafficLinkBean.Cn2Config(
                cn2_down_ip,
                cn2_load_ip,
                cn2_bgp_ip,
                http_domain,
                http_path,
                http_port,
                proxy_port_list?.map {
                    // Fields are copied in order, and nulls stay null. A null entry in
                    // proxy_port_list becomes a ProxyPort whose fields are both null, so the list
                    // keeps its length.
                    UnifiedTrafficLinkBean.Cn2Config.ProxyPort(
                        it?.port,
                        it?.proxy_name
                    )
                },
                threshold,
            )
        }

        /**
         * True picks the download IP list and false picks the upload list. Either list may be
         * null.
         */
        fun getCurSpeedCn2List(isGetDown: Boolean) = if (isGetDown) cn2_down_ip else cn2_load_ip
    }
}
