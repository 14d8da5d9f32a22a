/*
 * Callback that ignores the chosen language. It refreshes the list row whose config has this
 * gameId using a "SelvaNor" partial-update payload, then asks the dictionary tool to recheck
 * support for the game.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean
import com.melbezo.mobile.acclerater.playerassistant.tools.UpdateTranslationDictionaryTool

internal class HookChangeNotifier(
    private val adapter: SpaceAccListAdapter,
    private val game: GameListBean.Game,
    private val gameId: Int,
) : (GameListHookConfigBean.Lan?) -> Unit {
    override fun invoke(it: GameListHookConfigBean.Lan?) {
        val list = adapter.data
        val index = list.indexOfFirst { it.selvaNorConfigBean?.game_id == gameId }
        if (index != -1) {
            // Adapter positions include header rows, so the data index is shifted by
            // headerLayoutCount.
            adapter.notifyItemChanged(adapter.headerLayoutCount + index, "SelvaNor")
        }
        UpdateTranslationDictionaryTool.getInstance().checkDictionarySupport(game)
    }
}
