/*
 * Holds a nullable game_package_list, which has no default and must be passed.
 */
package com.melbezo.mobile.acclerater.model

data class GamePackAgeListBean(
    val game_package_list: List<GamePackage>?,
)
