/*
 * Enumerates ad placements with lowercase snake-case constant names, which their name strings keep
 * exactly.
 */
package com.melbezo.mobile.acclerater.model

enum class AdvType {
    mobile_game_list_banner_v2,
    mobile_acct_list_banner_v2,
    mobile_game_detail_banner,
    mobile_game_list_pop,
    mobile_acct_detail_pop,
    mobile_game_tool_config,
    mobile_game_notice,
    mobile_game_acct_detail_notice,
    mobile_kong,

    //虚拟空间的
    virtual_space_top_ad,
    virtual_space_banner,
    /**
     * Adding constants at the end leaves earlier ordinals unchanged.
     */
    mobile_acct_list_pic
}
