/*
 * Models ad data grouped per game and then by ad type, reusing ClientAdDataBean.Data.AdData for
 * each ad entry; every field is nullable and defaults to null.
 */
package com.melbezo.mobile.acclerater.model

import androidx.annotation.Keep

@Keep
data class ClientAdDataV3Bean(
    val data: List<Data>? = null,
) {
    @Keep
    data class Data(
        val adv_data: List<AdvData>? = null,
        val game_id: Long? = null,
    ) {
        @Keep
        data class AdvData(
            val adv_list: List<ClientAdDataBean.Data.AdData>? = null,
            val adv_type: String? = null,
        )
    }
}
