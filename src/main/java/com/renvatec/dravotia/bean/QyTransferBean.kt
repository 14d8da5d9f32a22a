/*
 * Holds one nullable string list, where null differs from an empty list.
 */
package com.renvatec.dravotia.bean

data class QyTransferBean(
    val app_blacklist: List<String>?,
)
