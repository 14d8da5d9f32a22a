/*
 * Holds a nullable list of per-game entries. Each entry pairs a game id with two optional cards,
 * and each card carries text, icon lists and redirect data.
 */
package com.melbezo.mobile.acclerater.model

data class GeneralGameToolsBean(
    val list: List<GeneralGameToolModel>? = null
) {
    /**
     * All fields default to null, so an entry can be built from any subset of them.
     */
    data class GeneralGameToolModel(
        val game_id: Int? = null,
        val happy_add_one_card: HappyAddOneCard? = null,
        val twitch_drop_card: TwitchDropCard? = null
    ) {
        data class HappyAddOneCard(
            val left_down_text: String? = null,
            val left_up_text: String? = null,
            val redirect_content: String? = null,
            val redirect_way: String? = null,
            val right_down_texts: List<String>? = null,
            val right_up_icons: List<String>? = null
        )

        /**
         * This type has the same fields as HappyAddOneCard, but the two are separate types, so one
         * cannot be passed where the other is expected.
         */
        data class TwitchDropCard(
            val left_down_text: String? = null,
            val left_up_text: String? = null,
            val redirect_content: String? = null,
            val redirect_way: String? = null,
            val right_down_texts: List<String>? = null,
            val right_up_icons: List<String>? = null
        )
    }
}
