/*
 * Holds a user's profile, account list and VIP status in mutable, nullable fields, each with a
 * default so an instance can be built empty and filled field by field.
 */
package com.melbezo.mobile.acclerater.model

/**
 * userVipType stores an enum constant's name as a String and defaults to NORMAL_USER. userVipDate
 * defaults to -1 rather than null.
 */
data class LoginUserModel(
    var email: String? = null,
    var login_credential: String? = null,
    var member_id: String? = null,
    var member_name: String? = null,
    var member_pay_flag: Int? = null,
    var mobile: String? = null,
    var new_register: Int? = null,
    var timestamp: Int? = null,
    var user_type: String? = null,
    var accounts: List<Account>? = null,
    var icon_url: String? = null,
    var nickname: String? = null,
    var rn_info: Any? = null,
    var sex: Int? = null,
    var short_intro: String? = null,
    var serverSecond: Long? = null,
    var userVipType: String? = UserType.NORMAL_USER.name,
    var userVipDate: Long? = -1
) {
    data class Account(
        var account_status: String? = null,
        var account_type: String? = null,
        var amount: Long? = null,
        var duration_type: String? = null
    )


    enum class UserType {
        NORMAL_USER,
        PC_USER,
        MOBILE_USER,
        MOBILE_TIMING
    }
}
