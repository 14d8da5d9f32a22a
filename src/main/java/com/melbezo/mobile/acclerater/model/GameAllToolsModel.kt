/*
 * Holds each game's optional tools and their display and access settings as nested immutable data
 * classes. A GameAllToolsModel holds a list of Data entries, and each entry pairs a game_id with
 * one AllTools. Each AllTools field is one tool's settings, or null when that tool is absent.
 * Every constructor value is nullable, including limits and sizes held as strings, so readers must
 * null-check and parse them. Only the dictionary tool has mutable state, its download fields,
 * which are declared outside the constructor.
 */
package com.melbezo.mobile.acclerater.model

import java.io.Serializable

/**
 * Both the list and its items are nullable, so a null list and an empty list are separate cases
 * for callers.
 */
data class GameAllToolsModel(
    val data: List<Data>?
){
    /**
     * Data itself does not implement Serializable, though its tools object does, so only AllTools
     * and the tool classes can be passed through Java serialization on their own.
     */
    data class Data(
        val game_id: Int?,
        val tools: AllTools?
    ) {
        /**
         * A null property means this entry has no settings for that tool. Equality compares all
         * seven tools field by field.
         */
        data class AllTools(
            val assist_aim: AssistAim?,
            val game_assist_lines_tool: GameAssistLinesTool?,
            val game_count_down_timer_tool: GameCountDownTimerTool?,
            val float_web_tool: DalreLinTool?,
            val update_translation_dictionary: UpdateRealtimeTranslationDictionaryTool?,
            val game_hook_translation_tool: SelvaNorTranslationTool?,
            val quick_translate_ball_new: QuickTranslateToolNew?
        ):java.io.Serializable{

            data class AssistAim(
                val desc: String?,
                val login_limit: String?,  // 登录限制
                val vip_limit: String?,    // VIP限制
                val pay_limit: String?,    // 付费限制
                val title: String?,
                val tutorial_text: String?,
                val tutorial_url: String?
            ):java.io.Serializable

            /**
             * Has the same fields as AssistAim plus ocrSort, which is also a nullable string.
             */
            data class QuickTranslateToolNew(
                val desc: String?,
                val login_limit: String?,
                val vip_limit: String?,
                val pay_limit: String?,
                val title: String?,
                val tutorial_text: String?,
                val tutorial_url: String?,
                val ocrSort: String?
            ):java.io.Serializable

            /**
             * Unlike most tools it has no vip_limit. Its constructor values are fixed, but the
             * body vars below can change in place.
             */
            data class UpdateRealtimeTranslationDictionaryTool(
                val title: String?,
                val desc: String?,
                val login_limit: String?,
                val pay_limit: String?,
                val tutorial_text: String?,
                val tutorial_url: String?,
            ): Serializable {
                // Download state, kept outside equals/hashCode/toString
                var download_progress = 0f
                /**
                 * copy() does not carry these vars over, so a copy of an item at download_progress
                 * 0.6 starts again at 0f with status 0. They are not transient, so Java
                 * serialization still writes them.
                 */
                var download_progress_light_length = 0f
                var download_speed: String? = null
                /**
                 * Starts at 0, which equals DOWNLOAD_STATUS_IDLE. Nothing limits it to the three
                 * constants below.
                 */
                var download_status = 0

                companion object{
                    const val DOWNLOAD_STATUS_IDLE = 0
                    const val DOWNLOAD_STATUS_DOWNLOADING = 1
                    const val DOWNLOAD_STATUS_COMPLETED = 2
                }
            }

            /**
             * Sizes and flags are strings. An absolute dp size and a screen ratio are both
             * present, and this class does not choose between them.
             */
            data class DalreLinTool(
                val title: String?,
                val desc: String?,
                val tutorial_url: String?,
                val tutorial_text: String?,
                val login_limit: String?,
                val vip_limit: String?,
                val pay_limit: String?,
                val float_ball_icon_url: String?,
                val target_web_url: String?,
                val web_width_dp: String?,  // 网页宽度（dp）
                val web_height_dp: String?,  // 网页高度（dp）
                val web_width_ratio: String?,  // 网页宽度（占当前设备比例）
                val web_height_ratio: String?,  // 网页高度（占当前设备比例）
                val is_landscape_game: String?,  // 是否横屏游戏
                val is_limit_screen_orientation: String?  // 是否限制屏幕旋转
            ):java.io.Serializable

            data class GameAssistLinesTool(
                val desc: String?,
                val login_limit: String?,
                val vip_limit: String?,
                val pay_limit: String?,
                val title: String?,
                val tutorial_text: String?,
                val tutorial_url: String?
            ):java.io.Serializable

            /**
             * preset_time is a string, so it has to be parsed before it can be used as a number.
             */
            data class GameCountDownTimerTool(
                val desc: String?,
                val login_limit: String?,
                val vip_limit: String?,
                val pay_limit: String?,
                val preset_name: String?,  // 显示名称
                val preset_time: String?,
                val title: String?,
                val tutorial_text: String?,
                val tutorial_url: String?
            ):java.io.Serializable

            /**
             * Has no vip_limit and adds btn_text.
             */
            data class SelvaNorTranslationTool(
                val title: String?,
                val desc: String?,
                val tutorial_text: String?,
                val tutorial_url: String?,
                val login_limit: String?,
                val pay_limit: String?,
                val btn_text: String?  // 按钮文字
            ):java.io.Serializable
        }
    }
}
