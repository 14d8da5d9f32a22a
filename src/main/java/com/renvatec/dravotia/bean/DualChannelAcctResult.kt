/*
 * Holds, as a tree of serializable data classes, a switch count and a list of detection entries.
 * Each entry carries an optional 4G and an optional Wi-Fi detection, the network switched to, and
 * a timestamp. Each detection holds average, max, min and standard-deviation figures, measured
 * toward a node and toward a public target. The classes have no behavior beyond the generated
 * data-class members.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every nested class also implements Serializable, which Java serialization of the whole tree
 * requires; a no-argument instance has zero switches and an empty list.
 */
data class DualChannelAcctResult(
    var switch_times: Int = 0,
    var netLinkDetectionResult: ArrayList<NetLinkDetectionResult> = arrayListOf(),
) : Serializable {

    /**
     * timeStamp defaults to 0 but both detections default to null, so readers must null-check
     * before reaching the figures.
     */
    data class NetLinkDetectionResult(
        val network4gDetection: Network4gDetection? = null,
        val networkSwtichTo: String? = null,
        val networkWifiDetection: NetworkWifiDetection? = null,
        val timeStamp: Int? = 0
    ) : Serializable {

        data class Network4gDetection(
            val network4gToNode: Network4gToNode? = null,
            val network4gToPublic: Network4gToPublic? = null
        ) : Serializable {

            data class Network4gToNode(
                val avg: Int? = 0,
                val max: Int? = 0,
                val min: Int? = 0,
                val standardDeviation: Int? = 0
            ) : Serializable

            data class Network4gToPublic(
                val avg: Int? = 0,
                val max: Int? = 0,
                val min: Int? = 0,
                val standardDeviation: Int? = 0
            ) : Serializable
        }

        data class NetworkWifiDetection(
            val networkWifiToNode: NetworkWifiToNode? = null,
            val networkWifiToPublic: NetworkWifiToPublic? = null
        ) : Serializable {

            /**
             * avg is Long here and in NetworkWifiToPublic, while the 4G classes use Int for all
             * four figures.
             */
            data class NetworkWifiToNode(
                val avg: Long? = 0L,
                val max: Int? = 0,
                val min: Int? = 0,
                val standardDeviation: Int? = 0
            ) : Serializable

            data class NetworkWifiToPublic(
                val avg: Long? = 0L,
                val max: Int? = 0,
                val min: Int? = 0,
                val standardDeviation: Int? = 0
            ) : Serializable
        }
    }

}
