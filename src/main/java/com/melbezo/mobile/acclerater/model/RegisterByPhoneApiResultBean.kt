/*
 * Holds member name, contact details, uid and credential, each nullable and defaulting to null.
 */
package com.melbezo.mobile.acclerater.model

class RegisterByPhoneApiResultBean(
    val member_name:String? = null,
    val mobile:String? = null,
    val email:String? = null,
    val uid:String? = null,
    val login_credential:String? = null
)
