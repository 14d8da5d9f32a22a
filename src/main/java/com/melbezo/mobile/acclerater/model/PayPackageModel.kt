/*
 * Holds a list of purchasable packages. Each package carries display strings, prices, durations,
 * per-store product ids and nested rewards, all nullable with null defaults, so a partly filled
 * payload still constructs. A package turns itself into a PayModel through toPayModel.
 */
package com.melbezo.mobile.acclerater.model

data class PayPackageModel(
    val package_list: List<PayPackage>? = null
) {
    /**
     * Only type and package_desc_2 are var, so they can change after construction. Because they
     * sit in the constructor, changing them also changes equals and hashCode results.
     */
    data class PayPackage(
        val amount_display: String? = null,    // 金额描述（如：¥18.00/年）
        val apple_product_id: String? = null,
        val button_badge_text: String? = null, // 按钮角标文本（如：11%off）
        val currency: String? = null,
        val discount_desc: String? = null,
        val draw_line_price:Float?=null ,      // 抬头价格 （如：¥36.00）
        val duration: Int? = null,
        val google_product_id: String? = null,
        val origin_price: Float? = null,
        val package_desc_1: String? = null,
        val package_id: Int? = null,
        val package_name: String? = null,
        val package_rewards: List<PackageReward>? = null,
        val package_sale_type: String? = null, // 销售类型（如：Subscription）
        val period_display: String? = null,    // 周期描述（如：30 day）
        val real_price: Float? = null,
        val ru_store_product_id: String? = null,
        val support_renewal: Boolean? = null,  // 是否支持续订（如：true）
        val validity_period: Int? = null,  // 有效期（如：30）
        var type: Int? = null,
        var package_desc_2: String? = null  // 金额描述（如：¥15.00/3月）
    ) {
        /**
         * Builds a PayModel with null as the first argument and this package as the second.
         */
        fun toPayModel(): PayModel {
            return PayModel(
                null,
                this
            )
        }

        /**
         * Every reward field may be null, so read each with a fallback.
         */
        data class PackageReward(
            val reward_item_duration: Int? = null,
            val reward_item_name_key: String? = null,
            val reward_item_price: Float? = null
        )
    }
}
