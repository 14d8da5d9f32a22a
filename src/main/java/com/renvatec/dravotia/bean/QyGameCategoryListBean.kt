/*
 * Models a game category list in which each tag carries its own paging counters, selection flag
 * and preloaded games, and every field defaults to null.
 */
package com.renvatec.dravotia.bean

/**
 * 游戏分类列表
 */
data class QyGameCategoryListBean(
    val tag_list: List<Tag>? = null,
    val timestamp: Int? = null
) {
    /**
     * Flags such as is_selected are plain nullable Ints that the class does not restrict to 0 or
     * 1.
     */
    data class Tag(
        val is_scroll: Int?=null,
        val is_selected: Int?=null,
        val now_page: Int?=null,
        val selected_tag_games: List<QyGameInfoBean.Game>? = null,
        val tag_icon: String?=null,
        val tag_id: Int?=null,
        val tag_name: String?=null,
        val tag_prefix_icon: String?=null,
        val total_count: Int?=null,
        val total_page: Int?=null
    )
}
