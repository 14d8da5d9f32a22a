package com.melbezo.mobile.acclerater.model

/**
 *  游戏 对应的包名
 * @param game_id Int?
 * @param login_package_name_list List<String>?
 * @param package_name String?
 * @param other_package_name_list List<String>?
 */
data class GamePackage(
    val game_id: Int?,
    val login_package_name_list: List<String>?,
    val package_name: String?,
    val other_package_name_list: List<String>?
)
