/*
 * Marks one tool as in use for a game. It asks the adapter to refresh tools of the same type, then
 * stores the tool type in the cache as a saved name and a usage record, keyed by the game's real
 * id.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.GameToolCache

/**
 * 工具启用回调
 * Lambda: () -> Unit
 */
class ToolEnableCallback(
    private val adapter: GameAccAdapter,
    private val toolModel: GameToolsBean.ItemTool.ToolModel,
    private val game: GameListBean.Game
) {

    /**
     * 与 ToolEnableTask 逻辑一致：刷新工具、保存缓存、记录使用
     */
    fun run() {
        adapter.refreshToolsOfType(toolModel.tool_model_type)
        GameToolCache.saveUsedToolName(game.getRealGameId(), toolModel.tool_model_type)
        GameToolCache.recordUsedTool(game.getRealGameId(), toolModel.tool_model_type)
    }
}
