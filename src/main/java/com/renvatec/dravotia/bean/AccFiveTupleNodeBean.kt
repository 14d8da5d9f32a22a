/*
 * Holds a status with an exclusive node list and an ordinary one, all non-null.
 */
package com.renvatec.dravotia.bean

data class AccFiveTupleNodeBean(
    val exclusive_node_list: List<String>,
    val node_list: List<String>,
    val status: Int
)
