package com.qy.library.common

import java.io.Serializable

/**
 * One IPv4 route of a VPN profile: destination address and its netmask.
 */
class Route(val dest: String?, val mask: String) : Serializable {
    override fun toString(): String = "$dest/$mask"
}
