/*
 * Mode numbers are not in declaration order and leave gaps (no constant has 1 or 3 to 6), so a
 * constant's ordinal is not its mode. Only DravoTia and TeldaRex have a matchFlag that differs
 * from their apiFlag.
 */
package com.qy.library.common

/**
 * Acceleration protocol of a node or session.
 * mode: number the native engine reports for the protocol; apiFlag: the name sent to the API as acct_mode;
 * matchFlag: the node's support_protocol value(s) that select this protocol.
 */
enum class QyAccModel(val mode: Int, val apiFlag: String, val matchFlag: String?) {
    DravoTia(2, "dravotia", "normal"),
    TeldaRex(8, "teldarex", "tls"),
    QyPure(7, "pure", "pure"),
    QyHotSpotVpn(9, "hotspot_vpn", "hotspot_vpn"),
    QyHotSpotProxy(10, "hotspot_proxy", "hotspot_proxy"),
    QyPub(11, "pub", "pub"),
    QyPriVpn(12, "pri_vpn", "pri_vpn"),
    QyPriProxy(13, "pri_proxy", "pri_proxy"),
    QyLocalVpn(14, "local_vpn", "local_vpn"),
    QyLocalProxy(15, "local_proxy", "local_proxy")
}
