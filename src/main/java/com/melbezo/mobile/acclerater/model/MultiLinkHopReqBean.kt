/*
 * Request body with game and zone ids and per-IP delays, as a list or as crypto_delay_info text.
 */
package com.melbezo.mobile.acclerater.model

data class MultiLinkHopReqBean(
    var game_id: Int? = null,
    var zone_id: Int? = null,
    var delay_info: List<DelayInfo>? = null,
    var crypto_delay_info: String? = null,
    var crypto_method: String? = null,
) {
    data class DelayInfo(
        var delay: Double? = null,
        var ip: String? = null
    )
}
