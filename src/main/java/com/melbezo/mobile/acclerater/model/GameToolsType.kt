/*
 * Lists the game tool kinds as enum constants, some with notes on the tool. values() and ordinals
 * follow declaration order, so inserting or moving an entry changes every ordinal-based value
 * after it.
 */
package com.melbezo.mobile.acclerater.model

enum class GameToolsType {
    assist_aim,

    game_assist_lines_tool,

    /**
     * 倒计时工具
     */
    game_count_down_timer_tool,

    /**
     * 游戏内文本翻译
     */
    game_hook_translation_tool,

    coiled_click_tool,

    /**
     * 悬浮网页
     */
    float_web_tool,

    pctg_deck,

    vision_enhancement,

    happy_add_one_card,

    twitch_drop_card,

    steam_wish_list,

    /**
     * 企业微信窗口
     */
    company_wechat_window,

    /**
     * 翻译词典更新
     */
    update_translation_dictionary,

    /**
     * 快速翻译弹球
     */
    quick_translate_ball_new,

    /**
     * 清理应用缓存
     */
    clear_app_data_tool,

    /**
     * 悬浮放大镜
     */
    magnifier,
    /**
     * 永恒之塔输出计数器
     */
    aion_dps_tool,
}
