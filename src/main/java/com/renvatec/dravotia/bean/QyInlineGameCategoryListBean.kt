/*
 * Holds a nullable category list of tags, each with its selected games, and turns it into
 * QyGameCategoryListBean. The conversion runs top down: the outer method maps each Tag, and each
 * Tag maps each of its SelectedTagGame entries into QyGameInfoBean.Game.
 */
package com.renvatec.dravotia.bean

data class QyInlineGameCategoryListBean(
    val tag_list: List<Tag>? = null,
    val timestamp: Int? = null
) {
    data class Tag(
        val is_scroll: Int? = null,
        val is_selected: Int? = null,
        val now_page: Int? = null,
        val selected_tag_games:List<SelectedTagGame>? = null,
        val tag_icon: String? = null,
        val tag_id: Int? = null,
        val tag_name: String? = null,
        val tag_prefix_icon: String? = null,
        val total_count: Int? = null,
        val total_page: Int? = null
    ) {
        /**
         * Copies every field one to one into QyGameCategoryListBean.Tag; a null selected_tag_games
         * stays null, otherwise each game goes through convertGameToQyGame.
         */
        fun convertToTag(): QyGameCategoryListBean.Tag {
            return QyGameCategoryListBean.Tag(
                is_scroll = is_scroll,
                is_selected = is_selected,
                now_page = now_page,
                selected_tag_games = selected_tag_games?.mapNotNull { game ->
                    game?.convertGameToQyGame()
                },
                tag_icon = tag_icon,
                tag_id = tag_id,
                tag_name = tag_name,
                tag_prefix_icon = tag_prefix_icon,
                total_count = total_count,
                total_page = total_page
            )
        }

        data class SelectedTagGame(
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
            val national_game: Boolean? = null,
            val other_package_name_list:List<Any>? = null,
            val select_zone_flag: String? = null,
            val split_flow_flag: String? = null,
            val tags: List<String>? = null,
            val trial_game_type: Int? = null,
            val zone_info: List<QyGameDetailListBean.DetailGame.ZoneInfo>? = null
        ) {
            /**
             * Only some fields are passed on: app_name becomes package_name, game_icon becomes
             * game_icon_url and game_id becomes id, while fields such as app_type, game_status and
             * game_version are not passed to Game.
             */
            fun convertGameToQyGame(): QyGameInfoBean.Game {
                // A null zone_info becomes an empty list rather than null. other_package_name_list
                // is joined with commas from each element's toString, so a list of a and b gives
                // "a,b", and null gives an empty string.
                return QyGameInfoBean.Game(
                    cn_name = cn_name,
                    package_name = app_name,
                    tags = tags,
                    en_name = en_name,
                    zone_info = zone_info?.mapNotNull { it.convertZoneInfoToQyGameZoneInfo() } ?: arrayListOf(),
                    game_icon_url = game_icon,
                    id = game_id,
                    other_package_name_list = other_package_name_list?.joinToString(",") ?: "",
                )
            }
        }
    }
    /**
     * A null tag_list stays null rather than becoming empty, null entries are dropped; timestamp
     * is passed through unchanged.
     */
    fun convertToQyGameCategoryListBean(): QyGameCategoryListBean {
        return QyGameCategoryListBean(
            tag_list = tag_list?.mapNotNull { it?.convertToTag() },
            timestamp = timestamp
        )
    }
}
