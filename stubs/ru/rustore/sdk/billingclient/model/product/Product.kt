// Part of the RuStore billing stand-in (ru.rustore.sdk, not served here): a product as the store
// knows it; the stand-in store has no titles or prices.
package ru.rustore.sdk.billingclient.model.product

data class Product(
    val productId: String,
    val title: String? = null,
    val priceLabel: String? = null,
    val price: Int? = null,
    val currency: String? = null,
)
