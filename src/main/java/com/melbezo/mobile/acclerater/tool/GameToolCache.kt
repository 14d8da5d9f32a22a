/*
 * Tracks which tools a user opened for each game in two stores. One is an in-memory map, ordered
 * most recent first and lost when the process ends. The other is a JSON list in MMKV under a key
 * for each game, which survives restarts. reportUsedTools reads both stores and sends them
 * together as a single "gjrk" analytics event.
 */
package com.melbezo.mobile.acclerater.tool

import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

object GameToolCache {

    /**
     * Keys are game ids. Each list is ordered most recent first and holds no duplicates.
     */
    private val usedToolsByGame: MutableMap<Int, MutableList<String>> = mutableMapOf()

    fun removeUsedTool(gameId: Int, name: String?) {
        if (name == null) return

        usedToolsByGame[gameId]?.let { list ->
            list.remove(name)
        }
    }

    fun recordUsedTool(gameId: Int, name: String?) {
        if (name == null) return

        // Moves an existing name to the front instead of adding it twice. For example, [b, a] plus
        // a becomes [a, b].
        usedToolsByGame[gameId]?.let { list ->
            list.remove(name)
            list.add(0, name)
        } ?: run {
            usedToolsByGame[gameId] = mutableListOf(name)
        }
    }

    fun saveUsedToolName(gameId: Int, name: String?) {
        if (name == null) return

        val key = "KeyUsedToolNames_$gameId"
        val jsonString = MMKV.defaultMMKV().decodeString(key, "")

        if (jsonString.isNullOrEmpty()) {
            MMKV.defaultMMKV().encode(key, JsonUtils.toJson(listOf(name)))
        } else {
            // A stored value that does not parse falls back to an empty list, so it is replaced by
            // a list holding only the new name.
            val mutableList =
                JsonUtils.fromJson(jsonString, object : TypeToken<MutableList<String>>() {})
                    ?: mutableListOf()
            mutableList.remove(name)
            mutableList.add(0, name)
            MMKV.defaultMMKV().encode(key, JsonUtils.toJson(mutableList))
        }
    }

    fun reportUsedTools(gameId: Int) {
        val key = "KeyUsedToolNames_$gameId"
        val jsonString = MMKV.defaultMMKV().decodeString(key, "")

        val usedToolNames =
            if (jsonString.isNullOrEmpty()) {
                emptyList()
            } else {
                JsonUtils.fromJson(jsonString, object : TypeToken<List<String>>() {}) ?: emptyList()
            }

        // A game with no in-memory record reports an empty "open_gj" string.
        val openedToolNames = usedToolsByGame[gameId] ?: emptyList()

        AnalyticsTracker.reportClickEvent(
            "gjrk",
            mapOf(
                "game_id" to gameId,
                "used_gj" to usedToolNames.joinToString(","),
                "open_gj" to openedToolNames.joinToString(",")
            )
        )
    }
}
