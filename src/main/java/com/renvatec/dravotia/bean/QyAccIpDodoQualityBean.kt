/*
 * Extends QyAccBaseQualityBean with nullable line_node_id and account; generated equals ignores
 * inherited state.
 */
package com.renvatec.dravotia.bean

data class QyAccIpDodoQualityBean(
    var line_node_id: Int? = null,
    var account: String? = null
) : QyAccBaseQualityBean()
