/*
 * Holds one game's download and update fields as a Serializable data class, and derives a local
 * file name and an xapk flag from a decoded address that is assigned after construction.
 */
package com.melbezo.mobile.acclerater.model

import java.io.Serializable

data class GameDownloadDetail(
    val app_name: String?,
    val app_type: String?,
    val cn_name: String?,
    val download_addr: String?,
    val download_type: Int?,
    val game_download_status: Int?,
    val game_update_status: Int?,
    val game_file_size: String?,
    val game_icon: String?,
    val game_id: Int?,
    val game_version: String?,
    val game_version_code: Long?,
    val update_logs: String?,
    val national_game: Int?,
    val is_config_limit: Int?,
    val need_popup: Int?
) : Serializable {
    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    var decodeDownloadAddress: String? = null
    var obbApkFileAddress: String? = null

    // Builds "<id>_<name>_<version>" with the package suffix found in the address; empty if none is found
    fun getDownloadFileName(): String? {
        if (decodeDownloadAddress == null) return null
        // Null fields appear as "null", so "Test: Go" with id 7 and version 1.0 gives
        // "7_Test_Go_1.0".
        val baseName = "${game_id}_${app_name}_${game_version}".replace(" ", "_").replace(":", "")

        return when {
            // Checked before "apk" because any address containing "xapk" also contains "apk".
            decodeDownloadAddress!!.contains("xapk", true) -> "$baseName.xapk"
            decodeDownloadAddress!!.contains("apks", true) -> "$baseName.apks"
            decodeDownloadAddress!!.contains("apk", true) -> "$baseName.apk"
            else -> ""
        }
    }

    fun isNeedShowPopup() = need_popup == 1

    /**
     * False when no address is set or no suffix matches.
     */
    fun isXapk() = getDownloadFileName()?.endsWith(".xapk", true) == true
}
