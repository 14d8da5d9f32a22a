/*
 * Nested data classes describe a tree of per-game tool settings: the root holds a list of ItemTool
 * entries, each pairing a game id with its ToolModel list, and a ToolModel may carry an
 * AutoClicker. Every class implements Serializable, so the whole tree can go through Java
 * serialization as one object. Almost every property is nullable, so callers must handle absent
 * values at each level. The only Gson annotation maps the JSON key google_translate_language onto
 * googleTranslateLan.
 */
package com.melbezo.mobile.acclerater.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A null list means the data was absent, which is not the same as an empty list, so callers need
 * to check for both.
 */
data class GameToolsBean(val list: List<ItemTool>?) : Serializable {

    /**
     * Both game_id and tools are nullable, so an entry can exist without any tools attached to it.
     */
    data class ItemTool(
        val game_id: Int?,
        val tools: List<ToolModel>?
    ) : Serializable {


        /**
         * Flags, sizes and ratios such as enable, web_width_dp and is_landscape_game are kept as
         * nullable Strings, so callers must convert them before use. Download state and
         * tool_web_url are var fields and can change after the object is built.
         */
        data class ToolModel(
            val title: String?,
            val desc: String?,
            val login_limit: String?,
            val pay_limit: String?,
            val tool_config_id: Int?,
            val tool_model_type: String?,
            val tutorial_text: String?,
            val tutorial_url: String?,
            val enable: String?,
            val preset_name: String?,
            val preset_time: String?,
            val btn_text: String?,
            var tool_web_url: String?,
            val float_ball_icon_url: String?,
            val target_web_url: String?,
            val web_width_dp: String?,
            val web_height_dp: String?,
            val web_width_ratio: String?,
            val web_height_ratio: String?,
            val is_landscape_game: String?,
            val is_limit_screen_orientation: String?,
            val redirect_type: String?,
            val redirect_url: String?,
            val steam_game_id: String?,
            val android_appid: String? = null,
            val android_path: String? = null,
            val button_text: String? = null,
            val ios_appid: String? = null,
            val ios_path: String? = null,
            val status: String? = null,
            val text: String? = null,
            val left_down_text: String?,
            val left_up_text: String?,
            val redirect_content: String?,
            val redirect_way: String?,
            val right_down_texts: List<String>?,
            val right_up_icons: List<String>?,
            val auto_clicker: AutoClicker?,
            val hintInfo: String? = null,
            val ocrSort: String? = null,
            @SerializedName("google_translate_language")
            val googleTranslateLan: String? = null,
            var download_status: Int = DOWNLOAD_STATUS_IDLE,
            var download_progress: Float = 0F,
            var download_progress_light_length: Float = 0F,
            var download_speed: String? = null,
            var app_package_name: String? = null,
            var open_btn_text: String? = null,
            val model_url: String? = null,
            val model_md5: String? = null,
            val magnifier_cur_scale: String? = null,
            val magnifier_min_scale: String? = null,
            val magnifier_max_scale: String? = null,
        ) : Serializable {
            // These are the allowed values for download_status; a new ToolModel starts at
            // DOWNLOAD_STATUS_IDLE, which is 0.
            companion object {
                const val DOWNLOAD_STATUS_IDLE = 0
                const val DOWNLOAD_STATUS_DOWNLOADING = 1
                const val DOWNLOAD_STATUS_COMPLETED = 2
                const val DOWNLOAD_STATUS_FAILED = 3
            }

            // Game links are held as lists of Int ids, and the two popularity values are kept as
            // separate counts.
            data class AutoClicker(
                val author_name: String?,
                val content: String?,
                val content_url: String?,
                val create_at: String?,
                val create_by_name: String?,
                val current_popularity: Int?,
                val description: String?,
                val id: Int?,
                val image: String?,
                val initial_popularity: Int?,
                val is_pinned: Boolean?,
                val is_valid: Boolean?,
                val name: String?,
                val qy_relate_local_games: List<Int>?,
                val qy_relate_space_games: List<Int>?,
                val tool_config_id: Int?,
                val update_at: String?,
                val update_by_name: String?,
                val video: String?
            ) : Serializable
        }
    }
}
