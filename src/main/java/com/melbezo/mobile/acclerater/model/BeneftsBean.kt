/*
 * Models a benefits response as an optional flag block plus an integer timestamp; every field
 * defaults to null.
 */
package com.melbezo.mobile.acclerater.model

data class BeneftsBean(
    val data: Data? = null,
    val timestamp: Int? = null,
) {
    /**
     * Each flag is a nullable Boolean, so null means the value was absent rather than false.
     */
    data class Data(
        val ACTIVITY_CENTER: Boolean? = null,
        val ALONE_MEMBER: Boolean? = null,
        /*规避外部广告*/
        val AVERT_EXTERNAL_ADV: Boolean? = null,

        /*使用手机钱包支付会有会员权益*/
        val MB_PAYMENT_MEMBER: Boolean? = null,

        val PC_PAYMENT_MEMBER: Boolean? = null,

        /*支付积分能获取会员权益	*/
        val POINT_MEMBER: Boolean? = null,

        /*可获得优先线路接入权限*/
        val PRIORITY_RECEPTION: Boolean? = null,

        /*不限速权限*/
        val UNLIMITED_SPEEDUP: Boolean? = null,
    )
}
