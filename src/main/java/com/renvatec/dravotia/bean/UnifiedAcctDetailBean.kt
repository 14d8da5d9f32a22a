/*
 * Mutable record of an acceleration account's details, with nested record types for its parts,
 * plus helpers that turn 0/1 integer flags into booleans, pick the top-ranked protocol and join
 * the supported mode names.
 */
package com.renvatec.dravotia.bean

import com.qy.library.common.QyAccModel

data class UnifiedAcctDetailBean(
    var accelerate_object_group: List<AccelerateObjectGroup>? = null,
    var accelerate_object_support_mode_list: List<AccelerateObjectProtocol?>? = null,
    var app_no: Int? = null,
    var client_type: Int? = null,
    var custom_config: Any? = null,
    var game_acct_permission: Int? = null,
    var is_config_limit: Int? = null,
    var login_app_package_name_list: List<String>? = null,
    var acct_flag: String? = null,
    var split_flow_flag: String? = null,
    var select_acct_flag: String? = null,
    var is_force_local_flag: Boolean? = null,
    var auth: AccelerateAuthInfo? = null,
    var traffic_link: UnifiedTrafficLinkBean? = null,

    /**
     * -加速区域-是否支持多链路  0-不支持  1-支持
     */
    var multilink: Int? = null,

    /**
     * -加速区域-支持多链路的线路数量
     */
    var multilink_num: Int? = null,

    var delay_detect_ping_zones: List<DelayDetectPingZones>? = null,

    /**
     * -加速区域- ip信息组装
     */

    var location: AccelerateLocation? = null,

    var game_acct_protocol: List<AccelerateSortProtocol?>? = null,

    var real_zone_id: Int? = null,

    var is_hot_update: Int? = null,
) {
    /**
     * Declared in the class body, so it is left out of equals, hashCode, toString and copy, and a
     * copy starts with null here.
     */
    var curAccZoneId: Int? = null
    /**
     * True only when is_hot_update is exactly 1; null or any other number gives false.
     */
    fun isHotUpdateEnable(): Boolean {
        return is_hot_update?.let { 1 == it } ?: false
    }

    /**
     * True only when multilink is exactly 1; null or any other number gives false.
     */
    fun isMultiLinkZone(): Boolean {
        return multilink?.let { 1 == it } ?: false
    }

    data class AccelerateSortProtocol(
        val protocol: String?,
        val value: Int?
    )

    /**
     * Gives null when game_acct_protocol is null or empty, or when no entry has a non-blank
     * protocol, since list[0] then throws and the catch returns null. Otherwise it checks whether
     * the highest-valued entry's protocol equals the TeldaRex match flag. For example, with values
     * 2 and 5 where the TeldaRex entry has 5, it gives true. The sort is stable, so on equal
     * values the earlier entry wins.
     */
    fun isTeldaRexNodePrioritySelect(): Boolean? {
        return try {
            if (game_acct_protocol?.isNotEmpty() == true) {
                val list = game_acct_protocol!!.filter { it?.protocol?.isNotBlank() == true }
                    .sortedByDescending {
                        // A null value ranks below every number, so such an entry wins only when
                        // no other entry has a value.
                        it!!.value
                    }
                QyAccModel.TeldaRex.matchFlag == list[0]!!.protocol
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    data class AccelerateObjectGroup(
        var accelerate_object_name: String? = null,
        var accelerate_object_name_en: String? = null,
        var accelerate_object_no: Int? = null
    )

    data class AccelerateObjectProtocol(
        val mode_name: String?,
        val mode_order: Int?
    )

    data class AccelerateLocation(
        var country: String? = null,
        var province: String? = null,
        var operator: String? = null,
        var user_ip: String? = null,
    )

    data class DelayDetectPingZones(
        var tag: String? = null,
        var detection_ip: List<String>? = null,
    )

    data class AccelerateAuthInfo(
        var account_name: String? = null,
        var account_pwd: String? = null,
        var member_id: String? = null
    )

    /**
     * Mode names are joined in list order, and a null entry or name leaves an empty field, so [A,
     * null] gives "A,". A null list gives null and an empty list gives "".
     */
    fun getAcctModeStr(): String? {
        return accelerate_object_support_mode_list?.joinToString(",") { it?.mode_name ?: ("") }
    }
}
