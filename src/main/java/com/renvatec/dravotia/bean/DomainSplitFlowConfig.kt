/*
 * Plain data classes that hold nested configuration values and have no behaviour of their own.
 * Kotlin generates equals, hashCode and copy for each from its constructor properties. Only
 * NsServer is reachable from the outer class's field; the other nested types stand alone.
 */
package com.renvatec.dravotia.bean

import java.util.ArrayList
import java.util.HashMap

data class DomainSplitFlowConfig(
    var ns_server: NsServer?
) {
    /**
     * Port maps hold a list of ints per key, while the ip maps hold one string per key; every
     * field defaults to null.
     */
    data class NsServer(
        var tcp_server_ip: HashMap<String, String>? = null,
        var server_ip: HashMap<String, String>? = null,
        var server_port: HashMap<String, ArrayList<Int>>? = null,
        var virtual_ip: ArrayList<String>? = null,
        var relay_server_ip: HashMap<String, String>? = null,
        var relay_server_port: HashMap<String, ArrayList<Int>>? = null,
        var http_server_ip: String? = null,
        var http_server_port: Int? = null
    )

    data class Cn2Info(
        val server: Server?
    ) {
        /**
         * Every field defaults to an empty string, zero or an empty list, yet each type still
         * accepts null.
         */
        data class Server(
            var username: String? = "",
            var password: String? = "",
            var cn2Check: Int? = 0,
            var cn2DnCheck: Int? = 0,
            var server_addr: String? = "",

            var download_server_addr: String? = "",
            var portList: List<Int>? = ArrayList(),
            var cn2Addrs: List<String>? = ArrayList(),
            var cn2DownloadAddrs: List<String>? = ArrayList(),
            var bgpAddrs: List<String>? = ArrayList()
        )
    }

    data class LocalInfo(
        val server: Server?
    ) {
        /**
         * localdnsservers has no default and is non-null, so each construction must pass it.
         */
        data class Server(
            var localaddress: String? = "",
            var localdnsserver: String? = "114.114.114.114",
            var localdnsservers: List<String>,
            var mark: Int? = 24
        )
    }

    data class HaProxy(
        var hapAddress: List<String>? = null,
        var exclusiveHapAddress: List<String>? = null,
    )
}
