/*
 * Serializable data holder for nullable Long timings, plus a per-interface timing map keyed by
 * string; every field defaults to null.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

data class QyAccBootTimeConsuming(
    var interface_dur:MutableMap<String,Long>? =  null,//[{interface1-耗时情况},{interface2-耗时情况},{interface3-耗时情况}]
    var user_click_ping_dur:Long? = null,
    var port_scan_dur:Long? = null,
    var connection_node_dur:Long? = null,
    var ping_finished:Long?= null
):Serializable
