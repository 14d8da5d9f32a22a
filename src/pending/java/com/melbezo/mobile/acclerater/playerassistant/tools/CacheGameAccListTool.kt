package com.melbezo.mobile.acclerater.playerassistant.tools

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameListBean.Game
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArrayList
import com.melbezo.mobile.acclerater.tool.AppServiceManager

class CacheGameAccListTool private constructor() {

    // Loaded from MMKV on first access
    val cacheList: CopyOnWriteArrayList<Game> by lazy {

        val cacheData = JsonUtils.fromJson<GameListBean>(
            MMKV.defaultMMKV().decodeString(
                "SpaceCacheGameAccList"
            ), GameListBean::class.java
        )

        // If the stored JSON is absent or cannot be parsed into games, the cache starts empty.
        val list = cacheData?.games ?: arrayListOf()

        CopyOnWriteArrayList(list)
    }

    @Synchronized
    fun saveCache() {
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->saveCacheGameAccListGame: $cacheList")

        // save to mmkv
        MMKV.defaultMMKV().encode(
            "SpaceCacheGameAccList", JsonUtils.toJson(
                GameListBean(ArrayList(cacheList.toList()))
            )
        )
    }

    @Synchronized
    fun replaceList(list: List<Game>?) {

        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->updateList: ${list}")

        cacheList.clear()
        // A null or empty list leaves the cache empty, and that empty state is persisted.
        if (!list.isNullOrEmpty()) cacheList.addAll(list)

        saveCache()

    }

    @Synchronized
    fun getGameListCopy(): ArrayList<Game> {
        // Callers get a copy, so changes they make do not reach the cache.
        val arrayList = ArrayList(cacheList)
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->getCacheGameAccListNewInstance: ${arrayList.size} $arrayList")
        return arrayList
    }

    @Synchronized
    fun mergeWithCache(list: ArrayList<Game>): ArrayList<Game> {
        val gameList = arrayListOf<Game>()

        // The result keeps the input order and prefers the cached version of each game. Games that
        // exist only in the cache are left out.
        list.forEach {
            var isGetCacheGame = false
            // There is no break, so every cached entry with this game_id is added, and a
            // duplicated id in the cache yields several entries for one input game.
            cacheList.forEach { cacheGame ->
                if (cacheGame.game_id == it.game_id) {
                    gameList.add(cacheGame)
                    isGetCacheGame = true
                }
            }
            if (!isGetCacheGame) gameList.add(it)
        }

        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->getCacheGameAccListNewInstance: $gameList")

        return ArrayList(gameList)
    }

    @Synchronized
    fun removeCachedGame(gameId: Int) {
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->removeCacheGame: $gameId")
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->removeCacheGame-->cur list: ${cacheList.size}")
        // Only the first entry with this id is removed. The cache is saved even when nothing
        // matched.
        cacheList.firstOrNull {
            it.game_id == gameId
        }?.also {
            cacheList.remove(it)
            AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->removeCacheGame-->removed")
        }
        saveCache()
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->removeCacheGame-->new list: ${cacheList.size}")

    }

    @Synchronized
    fun updateCachedGame(game: Game) {
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->updateCacheGame: ${game.game_id}")
        // Every entry with this id is replaced. A game that is not already cached is not added,
        // but the cache is still saved.
        for(index in cacheList.indices){
            if(cacheList[index].game_id == game.game_id){
                cacheList[index] = game
            }
        }
        saveCache()
        AppServiceManager.logLongMessage("SpaceGameAccListDataTool-->updateCacheGame-->cur list: ${cacheList.size}")
    }


    companion object {
        @get:JvmName("instanceLazy")
        private val instance: CacheGameAccListTool by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CacheGameAccListTool()
        }

        fun getInstance() = instance
    }

}
