/*
 * Holds a nullable list of scan entries, each of which has nullable fields.
 */
package com.melbezo.mobile.acclerater.model

data class RealTimeTranslationConfigCheckResultModel(
    val scan_info_results: List<ScanInfoResult>?
) {
    /**
     * Every field can be null, so readers must check each one before use.
     */
    data class ScanInfoResult(
        val exist: Boolean?,
        val ext: String?,
        val game_id: String?,
        val game_name: String?,
        val platform: String?,
        val process_name: String?
    )
}
