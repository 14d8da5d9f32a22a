/*
 * Carries a nullable list of scan entries; each entry requires package_name, translate_type and
 * target_lang, other fields may be null.
 */
package com.melbezo.mobile.acclerater.model

data class RealTimeTranslationConfigCheckRequestModel(val scan_infos: List<ScanInfo>?) {
    data class ScanInfo(
        val app_type: String?,
        val game_id: String?,
        val package_name: String,
        val translate_type: String,
        val target_lang: String
    )
}
