/*
 * Gson fills this from a verification reply, reading the hyphenated "error-codes" key into
 * errorCodes.
 */
package com.melbezo.mobile.acclerater.model

import com.google.gson.annotations.SerializedName

data class GoogleVerifyApiResultBean(
    @SerializedName("error-codes")
    val errorCodes: List<String>?,
    val success: Boolean,
    val challenge_ts: String?,
    val apk_package_name: String?
)
