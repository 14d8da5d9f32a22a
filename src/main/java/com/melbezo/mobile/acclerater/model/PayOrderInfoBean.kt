/*
 * Holds a payment order as two nullable, mutable parts, all defaulting to null.
 */
package com.melbezo.mobile.acclerater.model

data class PayOrderInfoBean(
    var order_detail: OrderDetail? = null,
    var pay_detail: String? = null

) {

    /**
     * Six nullable strings naming the order, its package and related IDs.
     */
    data class OrderDetail(
        var order_id: String? = null,
        var package_id: String? = null,
        var package_name: String? = null,
        var package_desc: String? = null,
        var tpl_package_id: String? = null,
        var out_order_id: String? = null
    )


}
