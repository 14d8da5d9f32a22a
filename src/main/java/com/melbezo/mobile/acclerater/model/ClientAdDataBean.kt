/*
 * Models an ad response as nested serializable data classes: the response holds a nullable list of
 * entries, each pairing an advertise type with one ad record. The ad record also acts as a banner
 * item, supplying its resource content and title to the banner, and derives a display-frequency
 * label from show_type.
 */
package com.melbezo.mobile.acclerater.model

import java.io.Serializable

import com.stx.xhb.androidx.entity.BaseBannerInfo

data class ClientAdDataBean(
    val data: List<Data>?
) : Serializable{
    data class Data(
        val advertise_type: String?,
        val list: AdData?
    ) : Serializable {
        data class AdData(
            val add_time: String?,
            val adv_priority: Int?,
            val adv_title: String?,
            val adv_type: String?,
            val app_type: String?,
            val begin_effect_time: String?,
            val client_type: String?,
            val client_version: String?,
            val end_effect_time: String?,
            val id: Int?,
            val redirect_content: String?,
            val redirect_way: String?,
            val remark: String?,
            val resource_content: String?,
            val resource_type: Int?,
            var game_id: Long?,
            val show_type: Int?,
            val status: Int?,
            val after_acct: Int? = 0,
            val red_dot_type: String?
        ) : BaseBannerInfo, Serializable {

            /**
             * Declared in the body rather than the constructor, so equals, hashCode, copy and
             * toString ignore it; starts at 0.
             */
            var badgeStatus = 0

            val show_frequency: String
                get() {
                    // show_type 1 maps to ONLY_ONCE and 2 to ONCE_PER_DAY; any other value, null
                    // included, yields EVERY_TIME.
                    return if (show_type == 1) {
                        "ONLY_ONCE" // 仅此一次
                    } else if (show_type == 2) {
                        "ONCE_PER_DAY" // 每天一次
                    } else {
                        "EVERY_TIME" // 每次
                    }
                }

            /**
             * A null resource_content becomes an empty string to meet the non-null return type;
             * the title getter below does the same with adv_title.
             */
            override fun getXBannerUrl(): String {
                return resource_content ?: ""
            }

            override fun getXBannerTitle(): String {
                return adv_title ?: ""
            }
        }
    }
}
