/*
 * Serializable dual-channel settings: an auto flag defaulting to false, a JSON config string and
 * an untyped extra parameter.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

data class QyAcctDualChannel (var isAutoDualChannel: Boolean? = false, var dualChannelConfigJson: String? = null, var extraParam: Any? = null) : Serializable
