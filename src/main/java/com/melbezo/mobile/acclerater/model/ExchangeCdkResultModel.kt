/*
 * Nested data classes describe an exchange result: mode, optional awards, popover button text and
 * URL; every field may be null.
 */
package com.melbezo.mobile.acclerater.model

data class ExchangeCdkResultModel(
    val award_mode: Int?,
    val awards : List<Award>?,
    val popover_btn_text : String?,
    val popover_btn_url : String?
){
    data class Award(
        val award_desc : String?,
        val award_name : String?,
        val award_type : String?,
        val extra_info : ExtraInfo?,
        val snap_id : Int?
    ){
        /**
         * Per-award duration as amount, description and type.
         */
        data class ExtraInfo(
            val duration_amount : Int?,
            val duration_desc : String?,
            val duration_type : String?
        )
    }
}
