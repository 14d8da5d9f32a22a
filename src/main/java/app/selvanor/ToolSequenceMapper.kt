/*
 * Turns one indexed game into (game position, tool) pairs, one pair per tool, so every tool stays
 * tagged with its game's row.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean

internal object ToolSequenceMapper :
    Function1<IndexedValue<GameListBean.Game>, Sequence<Pair<Int, GameToolsBean.ItemTool.ToolModel>>> {
    override fun invoke(indexedValue: IndexedValue<GameListBean.Game>): Sequence<Pair<Int, GameToolsBean.ItemTool.ToolModel>> {
        val pos = indexedValue.index
        val tools =
            indexedValue.value.mGameToolsList ?: emptyList()
        // For example, a game at index 3 with tools a and b yields (3, a) and (3, b), and a null
        // tool list yields nothing.
        return tools.asSequence().map { tool -> pos to tool }
    }
}
