package com.melbezo.mobile.acclerater.playerassistant.tools

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.model.ToolTargetLanConfigItem
import com.tencent.mmkv.MMKV

/**
 * Per-game state of the hook (SelvaNor) tools: which tools are switched on and which target
 * language each tool translates into. Kept in MMKV per game id, so it outlives a reload of the
 * game's hook config list.
 */
class SelvaNorManager private constructor() {

    companion object {
        private const val KEY_TOOL_TARGET_LAN = "KeySelvaNorToolTargetLan_"
        private const val KEY_TOOL_SWITCH = "KeySelvaNorToolSwitch_"

        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SelvaNorManager() }

        @JvmStatic
        fun getInstance(): SelvaNorManager = holder
    }

    private val gson = Gson()

    // The target languages set for this game's tools, one item per tool key
    fun getToolTargetLanConfig(gameId: Int): List<ToolTargetLanConfigItem> {
        val json = MMKV.defaultMMKV().decodeString(KEY_TOOL_TARGET_LAN + gameId) ?: return emptyList()
        return try {
            gson.fromJson<List<ToolTargetLanConfigItem>>(json, object : TypeToken<List<ToolTargetLanConfigItem>>() {}.type)
                ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Sets (or replaces) the target language of one tool for this game
    fun setToolTargetLanCode(gameId: Int, toolKey: String, lanCode: String) {
        val items = getToolTargetLanConfig(gameId).filterNot { it.toolKey == toolKey } +
                ToolTargetLanConfigItem(toolKey, lanCode)
        MMKV.defaultMMKV().encode(KEY_TOOL_TARGET_LAN + gameId, gson.toJson(items))
    }

    // A tool is off for a game until the user switches it on
    fun isToolSwitchChecked(gameId: Int, toolKey: String?): Boolean {
        return MMKV.defaultMMKV().decodeBool("$KEY_TOOL_SWITCH${gameId}_$toolKey", false)
    }

    fun setToolSwitchChecked(gameId: Int, toolKey: String?, checked: Boolean) {
        MMKV.defaultMMKV().encode("$KEY_TOOL_SWITCH${gameId}_$toolKey", checked)
    }
}
