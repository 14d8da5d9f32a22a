/*
 * Turns one indexed game into a lazy sequence of (game index, tool) pairs, so tools from many
 * games can be merged while each keeps its game's position.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean

/**
 * Lambda: (IndexedValue<Game?>) -> Sequence<Pair<Int, ToolModel>>
 */
object GameToolsFlatMapper {

    /**
     * 将 IndexedValue<Game> 映射为 Sequence<(gameIndex, toolModel)>，游戏为空或无工具时为空序列
     */
    fun map(indexedValue: IndexedValue<GameListBean.Game?>): Sequence<Pair<Int, GameToolsBean.ItemTool.ToolModel>> {
        val index = indexedValue.index
        // A null game or a null tool list gives an empty sequence, never null.
        val gameTools = indexedValue.value?.mGameToolsList ?: emptyList()
        return gameTools.asSequence()
            .map(IndexedToolMapper(index)::map)
    }
}
