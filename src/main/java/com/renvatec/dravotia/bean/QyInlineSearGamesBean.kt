/*
 * Holds a list of games plus a timestamp and turns each entry into a QyGameInfoBean.Game. The
 * outer convertGameToQyGame maps the list through each Game's own converter, which copies a subset
 * of fields under new names, converts zone entries and joins the other package names into one
 * string.
 */
package com.renvatec.dravotia.bean

data class QyInlineSearGamesBean(
    val games: List<Game?>? = null,
    val timestamp: Int? = null
    //热搜游戏
) {
    /**
     * Every field is nullable with a null default, so an absent value simply stays null.
     */
    data class Game(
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
        val zone_info: List<QyGameDetailListBean.DetailGame.ZoneInfo?>? = null
    ) {
        fun convertGameToQyGame(): QyGameInfoBean.Game {
            // A null zone_info becomes an empty list, and a null entry inside it is dropped.
            val zoneInfo=zone_info?.mapNotNull { zn->  zn?.convertZoneInfoToQyGameZoneInfo()
            } ?: ArrayList()
         // For example ["a","b"] becomes "a,b"; both null and an empty list give "".
         val otherPkgList=  other_package_name_list?.joinToString(",") ?: ""
            // app_name is passed as package_name, and status, version and label fields are not
            // carried over.
            return QyGameInfoBean.Game(
                cn_name = cn_name,
                en_name = en_name,
                package_name = app_name,
                zone_info = zoneInfo,
                game_icon_url = game_icon,
                id = game_id,
                other_package_name_list = otherPkgList,
                tags = tags
            )
        }
    }

    /**
     * A null games list gives null, and a null entry stays null, so the result keeps the size and
     * order of games.
     */
    fun convertGameToQyGame(): List<QyGameInfoBean.Game?>? {
        return games?.map { g -> g?.convertGameToQyGame() }
    }
}
