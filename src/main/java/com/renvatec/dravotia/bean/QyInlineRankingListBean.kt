/*
 * Converts a parsed ranking list into the QyRankingListBean shape, one nesting level at a time.
 * The outer bean converts each Top, and each Top converts its selected games into
 * QyGameInfoBean.Game, so every level's conversion calls the next level's. Every constructor
 * parameter defaults to null, so any level can be built from any subset of its fields.
 */
package com.renvatec.dravotia.bean

/**
 * A null top_list stays null in the converted bean, while an empty list stays empty. The timestamp
 * passes through unchanged.
 */
data class QyInlineRankingListBean(
    val timestamp: Int? = null,
    val top_list: List<Top?>? = null
) {
    /**
     * Null list entries are dropped from the result.
     */
    fun convertToQyRankingListBean() = QyRankingListBean(timestamp = timestamp,
        top_list = top_list?.mapNotNull { it?.convertToTop() })
    /**
     * All scalar fields are copied under the same names. A null selected_top_games list stays
     * null, and a list like [g1, null, g2] yields two converted games.
     */
    data class Top(
        val is_selected: Int? = null,
        val selected_top_games: List<SelectedTopGame?>? = null,
        val top_id: Int? = null,
        val top_image: String? = null,
        val top_name: String? = null,
        val top_summary: String? = null,
        val top_title: String? = null,
        val top_type: String? = null
    ) {
        // Selected games map one to one; a null game is dropped.
        fun convertToTop() = QyRankingListBean.Top(is_selected = is_selected,
            selected_top_games = selected_top_games?.mapNotNull { it?.convertGameToQyGame() },
            top_id = top_id,
            top_image = top_image,
            top_name = top_name,
            top_summary = top_summary,
            top_title = top_title,
            top_type = top_type)
        // Fields such as the download, update and subscription values are never read by the
        // conversion. Each zone entry is converted by its own convertZoneInfoToQyGameZoneInfo, and
        // null zone entries are skipped. The tags list is passed on as the same reference, not a
        // copy.
        data class SelectedTopGame(
            val app_name: String? = null,
            val app_type: String? = null,
            val cn_name: String? = null,
            val en_name: String? = null,
            val game_download_status: Int? = null,
            val game_icon: String? = null,
            val game_id: Int? = null,
            val game_label: String? = null,
            val game_prompt_info: String? = null,
            val game_remark: String? = null,
            val game_status: Int? = null,
            val game_update_status: Int? = null,
            val game_version: String? = null,
            val game_version_code: Int? = null,
            val is_subscribe: Int? = null,
            val national_game: Boolean? = null,
            val other_package_name_list: List<String>? = null,
            val select_zone_flag: String? = null,
            val split_flow_flag: String? = null,
            val subscribe_count: Int? = null,
            val tags: List<String>? = null,
            val trial_game_type: Int? = null,
            val zone_info: List<QyGameDetailListBean.DetailGame.ZoneInfo?>? = null
        ) {
            // Only some fields carry over. package_name takes app_name, a missing zone_info
            // becomes an empty list, and other_package_name_list is joined into one
            // comma-separated string, e.g. ["a","b"] gives "a,b" and null gives "".
            fun convertGameToQyGame() = QyGameInfoBean.Game(cn_name = cn_name,
                package_name = app_name,
                en_name = en_name,
                zone_info = zone_info?.mapNotNull { it?.convertZoneInfoToQyGameZoneInfo() } ?: ArrayList(),
                game_icon_url = game_icon,
                id = game_id,
                other_package_name_list = other_package_name_list?.joinToString(",") ?: "",
                tags = tags)
        }
    }
}
