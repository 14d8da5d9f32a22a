/*
 * Enables a tool without touching any switch view. It refreshes adapter tools of that type, then
 * saves and records the type in the cache for the game's real id.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.GameToolCache

/**
 * 工具启用任务
 * Lambda: () -> Unit
 */
class ToolEnableTask(
    private val adapter: GameAccAdapter,
    private val toolModel: GameToolsBean.ItemTool.ToolModel,
    private val game: GameListBean.Game
) {

    /**
     * 刷新同类工具状态、保存缓存、记录工具使用
     */
    fun run() {
        adapter.refreshToolsOfType(toolModel.tool_model_type)
        GameToolCache.saveUsedToolName(game.getRealGameId(), toolModel.tool_model_type)
        GameToolCache.recordUsedTool(game.getRealGameId(), toolModel.tool_model_type)
    }
}
