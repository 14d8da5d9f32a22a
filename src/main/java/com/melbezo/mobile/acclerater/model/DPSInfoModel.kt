/*
 * Holds per-player damage records plus a total battle time, with every field nullable.
 */
package com.melbezo.mobile.acclerater.model

data class DPSInfoModel(
    val dmgInfo: List<DmgInfo>?,
    val totalBattleTime: Long?
) {
    data class DmgInfo(
        val battleTime: Long?,
        val dps: Long?,
        val playerName: String?,
        val totalDamage: Long?,
        val damagePercent: Int?,
        var formatedTotalDamage: String? = "0B",
        var formatedDpsDamage: String? = "0B"
    )
}
