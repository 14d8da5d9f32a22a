/*
 * Serializable bundle of game, zone, node, URL, CDN host and address strings, all nullable with
 * defaults.
 */
package app.speedtest

import java.io.Serializable

data class SpeedTestBean(
    val gameName: String? = "",
    val zoneName: String? = "",
    val nodeName: String? = "",
    val gameUrl: String? = "",
    val speedTestCdnHost: String? = "static.speedtest.example",
    val accIp: String? = "",
) : Serializable
