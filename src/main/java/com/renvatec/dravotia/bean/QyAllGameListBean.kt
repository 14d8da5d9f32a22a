/*
 * Data classes for a list of game packages. Every field is nullable, so readers must null-check
 * each one.
 */
package com.renvatec.dravotia.bean

data class QyAllGameListBean(
    val game_package_list: List<GamePackage>?
) {
    data class GamePackage(
        val game_id: Int?,
        val package_name: String?,
        val login_package_name_list: List<String>?,
        val other_package_name_list: List<String>?
    )
}
