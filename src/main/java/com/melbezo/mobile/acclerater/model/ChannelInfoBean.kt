/*
 * Models a channel list response: a mutable, nullable list of channel entries plus an integer
 * timestamp, with every property a var that is null by default.
 */
package com.melbezo.mobile.acclerater.model

// 频道信息
data class ChannelInfoBean(
    var data: MutableList<Data>? = null,
    var timestamp: Int? = null,
) {
    /**
     * One channel entry; any field may be null when absent, so callers must check before use.
     */
    data class Data(
        var channel_biz_line: String? = null,
        var channel_category: String? = null,
        var channel_description: String? = null,
        var channel_key: String? = null,
        var channel_link: String? = null,
        var channel_name: String? = null,
        var channel_supplier: String? = null,
        var id: Int? = null,
    )

}
