/*
 * Groups product id lists by type; both levels default to null.
 */
package com.melbezo.mobile.acclerater.model

data class ProductDataBean(var productData: List<ProductData>? = null) {
    data class ProductData(val ids: List<String>? = null, val type: String? = null)
}
