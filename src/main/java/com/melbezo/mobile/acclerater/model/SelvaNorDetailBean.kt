/*
 * Pairs an optional hook file with an optional trans file, each described by address, MD5, size
 * and id.
 */
package com.melbezo.mobile.acclerater.model

import java.io.Serializable

data class SelvaNorDetailBean (
    val hook_file_data:HookFileData? ,
    val trans_file_data:TransFileData?,
): Serializable {
    /**
     * The nested types implement Serializable too, because serializing the outer bean also
     * serializes these fields.
     */
    data class HookFileData(
        var custom_params:String?,
        var file_address:String?,
        var file_md5:String?,
        val file_size:Long?,
        val id:Int?,
    ):Serializable
    data class TransFileData(
        var file_address:String?,
        var file_md5:String?,
        val file_size:Long?,
        val update_at:String?,
        val game_id:String?,
        val id: Int?,
    ):Serializable
}
