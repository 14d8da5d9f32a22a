/*
 * Holds a parsed list of game details and turns it into QyGameInfoBean.Game objects. Every field
 * is nullable and defaults to null. convertDetailGameToQyGame walks the games list and builds one
 * Game per entry. Each ZoneInfo converts itself through convertZoneInfoToQyGameZoneInfo. Only the
 * names, id, icon, tags, package fields and zones are carried over.
 */
package com.renvatec.dravotia.bean

data class QyGameDetailListBean(
    val games: List<DetailGame?>? = null,
    val timestamp: Int? = null
) {
    data class DetailGame(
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
        val other_package_name_list: List<String>? = null,
        val select_zone_flag: String? = null,
        val split_flow_flag: String? = null,
        val tags: List<String>? = null,
        val trial_game_type: Int? = null,
        val zone_info: List<ZoneInfo?>? = null
    ) {
        data class ZoneInfo(
            val en_name: String? = null,
            val name: String? = null,
            val prompt_info: String? = null,
            val zone_id: Int? = null
        ) {
            /**
             * Maps name to cn_name and zone_id to id; prompt_info is not carried over.
             */
            fun convertZoneInfoToQyGameZoneInfo(): QyGameInfoBean.Game.ZoneInfo {
                return QyGameInfoBean.Game.ZoneInfo(
                    cn_name = this.name,
                    en_name = this.en_name,
                    id = this.zone_id
                )
            }
        }
    }

    fun convertDetailGameToQyGame(): List<QyGameInfoBean.Game> {
        val qyGameList = mutableListOf<QyGameInfoBean.Game>()

        games?.forEach { detailGame ->
            // null entries in the list are skipped
            if (detailGame == null) return@forEach
            val game_name = detailGame.cn_name
            val package_name = detailGame.en_name
            val exec_path = detailGame.app_name
            val tag = detailGame.tags
            // A null ZoneInfo entry maps to a null element, which stays in the list; a null
            // zone_info gives an empty list.
            val zone_info = detailGame.zone_info?.map {
                it?.convertZoneInfoToQyGameZoneInfo()
            } ?: arrayListOf()
            val game_thumb = detailGame.game_icon
            val game_id = detailGame.game_id
            // For example, ["a","b"] becomes "a,b", and a null list becomes "".
            val other_package = detailGame.other_package_name_list?.joinToString(",") ?: ""

            // Despite the local names, app_name becomes package_name and en_name becomes en_name.
            val game = QyGameInfoBean.Game(
                cn_name = game_name,
                package_name = exec_path,
                en_name = package_name,
                game_icon_url = game_thumb,
                id = game_id,
                other_package_name_list = other_package,
                tags = tag,
                zone_info = zone_info as List<QyGameInfoBean.Game.ZoneInfo>
            )

            qyGameList.add(game)
        }

        // Keeps input order without the null entries; a null games list gives an empty result.
        return qyGameList
    }
}
