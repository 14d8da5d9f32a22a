/*
 * Declares hooks for starting the VPN service, looking up values and resources by flag, checking
 * the port and debug output.
 */
package unnamed

interface Logger2 {
    fun execStartVpnService()
    fun getAccCodeValue(flag: String): Int
    fun getAccKeyString(flag: String): String
    fun getDrawableIcon(flag: String): Int
    fun isVpnPortConnected(): Boolean
    fun debugPrintln(msg: String?)
    fun getResourceStr(flag: String): Int
}
