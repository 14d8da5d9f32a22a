/*
 * Holds a nullable list of badges, each with an id, a status and optional feature text.
 */
package com.melbezo.mobile.acclerater.model

data class BadgeStatusModel (
    val list: List<BadgeBean>? = null
) {
    data class BadgeBean(
        val badge_id: Int,
        val badge_status: Int,
        val feature: String? = null
    )
}
