/*
 * Holds one game's detail record as nested immutable data classes, where every field is nullable.
 */
package com.melbezo.mobile.acclerater.model

/**
 * The wrapper's data may itself be null, so callers check it before reading any detail.
 */
data class GameDetailBean(val data: Data?) {
    /**
     * zone_info reuses GameListBean's nested zone type, so both beans share one zone shape.
     */
    data class Data(
        val app_name: String?,
        val app_type: String?,
        val child_zones: String?,
        val client_type: Int?,
        val cn_name: String?,
        val en_name: String?,
        val game_acct_protocol: List<GameAcctProtocol>?,
        val game_area: String?,
        val game_icon: String?,
        val game_id: Int?,
        val game_image: String?,
        val game_status: Int?,
        val game_tags: List<GameTag>?,
        val game_type: Int?,
        val other_package_name_list: List<String>?,
        val special_node_gids: String?,
        val split_flow_flag: String?,
        val zone_info: List<GameListBean.Game.ZoneInfo>?
    ) {

        /**
         * Each game_acct_protocol element pairs a protocol string with intercept methods and an
         * integer value.
         */
        data class GameAcctProtocol(
            val intercept_methods: String?,
            val protocol: String?,
            val value: Int?
        )

        /**
         * A tag pairs a numeric id with a name.
         */
        data class GameTag(
            val tag_id: Int?,
            val tag_name: String?
        )

    }
}
