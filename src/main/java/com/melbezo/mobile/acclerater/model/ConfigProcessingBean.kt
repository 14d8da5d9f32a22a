/*
 * Holds a list of typed operations, each carrying an out tag, destination port list and match
 * rule, all nullable.
 */
package com.melbezo.mobile.acclerater.model

data class ConfigProcessingBean(
    val operations: List<Operation>?
) {
    data class Operation(
        val type: String?,
        val value: Value?
    ) {
        data class Value(
            val outTag: String?,
            val destPorts: List<Int>?,
            val matchRule: String?
        )
    }
}
