/*
 * Holds one user record with a timestamp and status code. The record is nested Serializable data
 * classes, and every field is nullable with a null default. The outer bean wraps a single entity.
 * That entity holds lists of accounts, duration levels and role info, plus one equities object and
 * one benefits object.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

/**
 * Every property is a var defaulting to null, so an instance can be created without arguments and
 * filled in afterwards.
 */
data class QyUserInfoBean(
    var member: QyUserInfoEntity? = null,
    var server_at: String? = null,
    var status: Int? = null
) : Serializable {

    /**
     * Any list here may be null or empty, and callers have to treat both cases as having no
     * entries.
     */
    data class QyUserInfoEntity(

        var uid: String? = null,
        var email: String? = null,

        var user_type: String? = null,

        var mobile: String? = null,
        var login_credential: String? = null,

        // 昵称
        var member_name: String? = null,
        var member_pwd: String? = null,
        var member_pay_flag: Int? = null,
        var member_id: String? = null,
        var accounts: List<Account>? = null,

        // 用户等级
        var duration_account: List<AccountV2Level>? = null,
        var equities: Equities? = null,
        var acct_info: List<AcctInfo>? = null,

        var userBenefits: UserBenefits?=null
    ) : Serializable {
        /**
         * Of these fields, only amount is a var, so it is the only one that can change after
         * construction.
         */
        data class Account(
            val account_status: String? = null,
            val account_type: String? = null,
            val duration_type: String? = null,
            var amount: Long? = null
        ) : Serializable

        // 用户等级
        data class AccountV2Level(
            val duration_type: String? = null,
            val status: String? = null,
            val duration_expire_at: String? = null
        ) : Serializable


        data class Equities(
            val label: String? = null,
            val online_device_count: Int? = null,
            val accelerate_device_count: Int? = null
        ) : Serializable

        /**
         * The role status is an Int, while the role times are kept as unparsed strings.
         */
        data class AcctInfo(
            var acct_role: String? = null,
            var role_expire_time: String? = null,
            var role_freeze_time: String? = null,
            var role_status: Int? = null
        ):Serializable

        /**
         * Each flag is a nullable Boolean, so null stays distinct from false. ALONE_MEMBER does
         * not appear in the key list below.
         */
        data class UserBenefits(

            /**
             * ACTIVITY_CENTER　　　　活动中心
             * AVERT_EXTERNAL_ADV  免除第三方广告
             * MB_PAYMENT_MEMBER  MB加速
             * PC_PAYMENT_MEMBER  PC加速
             * POINT_MEMBER       积分
             * PRIORITY_RECEPTION 优先接待
             * UNLIMITED_SPEEDUP  不限时加速
             */
            val ACTIVITY_CENTER: Boolean?=null,
            val AVERT_EXTERNAL_ADV: Boolean?=null,
            val MB_PAYMENT_MEMBER: Boolean?=null,
            val PC_PAYMENT_MEMBER: Boolean?=null,
            val POINT_MEMBER: Boolean?=null,
            val PRIORITY_RECEPTION: Boolean?=null,
            val UNLIMITED_SPEEDUP: Boolean?=null,
            val ALONE_MEMBER: Boolean?=null
            ):Serializable
    }
}
