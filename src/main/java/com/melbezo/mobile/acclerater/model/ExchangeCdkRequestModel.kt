package com.melbezo.mobile.acclerater.model

/**
 * Only cdk_key must be given; session_id defaults to empty and product to "melbezo".
 */
data class ExchangeCdkRequestModel(
    val cdk_key: String? ,
    val session_id: String? = "",
    val product: String? = "melbezo",
)
