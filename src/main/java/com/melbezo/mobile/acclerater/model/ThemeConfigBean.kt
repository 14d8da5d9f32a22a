/*
 * Theme config holding a non-null list of skin items.
 */
package com.melbezo.mobile.acclerater.model

/**
 *@description:主题配置类
 **/
data class ThemeConfigBean(val skin_config: List<SkinBean>) {
    /**
     * Every field is mutable and defaults to null, except skin_item_type, which defaults to "pic".
     */
    data class SkinBean(
        var skin_item_key: String? = null,
        var skin_item_type: String? = "pic",
        var skin_item_value: String? = null,
        var skin_item_value2: String? = null
    )
}
