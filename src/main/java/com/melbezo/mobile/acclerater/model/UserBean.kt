/*
 * Describes a member by contact details, credentials, pay flag, type, join_time and channel_id,
 * with every field nullable.
 */
package com.melbezo.mobile.acclerater.model

data class UserBean(
    val acct_info: List<AcctInfo>?,
    val email: String?,
    val login_credential: String?,
    val member_name: String?,
    val member_pay_flag: String?,
    val mobile: String?,
    val uid: String?,
    val user_type: String?,
    val join_time: Float?,
    val channel_id:Int?
) {
    /**
     * Each entry of acct_info holds a role, its status and its expire and freeze times, all as
     * nullable strings.
     */
    data class AcctInfo(
        val acct_role: String?,
        val role_expire_time: String?,
        val role_freeze_time: String?,
        val role_status: String?
    )
}
