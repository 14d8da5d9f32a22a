/*
 * Immutable record of one app update: version, build number, download links, checksum key, size
 * and change log, with every field nullable.
 */
package com.melbezo.mobile.acclerater.model

/**
 * Numeric fields default to zero except id, which defaults to null.
 */
data class AppUpdateBean(
    val app_update_date: String? = null,
    val app_version: String? = null,
    val build_version: Int? = 0,
    val channel_id: Int? = 0,
    val client_type: String? = null,
    val constraint: Int? = 0,
    val id: Int? = null,
    val install_file_link: String? = null,
    val ios_file_link: String? = null,
    val is_gray: Int? = 0,
    val md5_key: String? = null,
    val remind_update: Int? = 0,
    val target_size: Float? = 0F,
    val timestamp: Int? = 0,
    val update_log: String? = null
)
