/*
 * Supplies the fixed list of member-account request paths as a function object: email and SMS code
 * sending, code checks, registration, password reset, password login and Google login.
 */
package com.melbezo.mobile.acclerater.tool

object AuthApiPaths : () -> Array<String> {
    /**
     * Each call builds a new array, so a caller that changes its copy does not affect later calls.
     */
    override fun invoke(): Array<String> = arrayOf(
        "/api/common_bll/v1/member/action/email_for_register",
        "/api/common_bll/v1/member/action/email_for_reset_pwd",
        "/api/common_bll/v1/member/action/sms_for_register",
        "/api/common_bll/v1/member/action/sms_for_reset_pwd",
        "/api/common_bll/v1/member/action/pwd_login",
        "/api/third_party_login/v2/member/google/login",
        "/api/common_bll/v1/member/action/validate_email_code",
        "/api/common_bll/v1/member/action/validate_sms_code",
        "/api/common_bll/v1/member/action/register_by_mobile",
        "/api/common_bll/v1/member/action/register",
        "/api/common_bll/v1/member/action/reset_pwd_by_mobile",
        "/api/common_bll/v1/member/action/reset_pwd"
    )
}
