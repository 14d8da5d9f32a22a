/*
 * Holds one paywall offer's amount, texts, images, package and product identifiers; every field is
 * nullable.
 */
package com.melbezo.mobile.acclerater.model

data class PaywallResultBean(
    val amount: Double?,
    val button_title: String?,
    val group_name: String?,
    val image: String?,
    val images: List<String>?,
    val is_used: Boolean?,
    val package_id: Int?,
    val product_id: String?,
    val subtitle: String?,
    val title: String?
)
