/*
 * Handles the authorization flow for one game's tool. It sends a tracking event for a single event
 * name, and on close it refreshes tools of the same type and removes the tool from the cache under
 * the game's real id.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameToolCache
import tool.ToolAuthCallback

/**
 * 工具授权回调
 *
 * 行为：
 *   - event == "superlens_use" → 上报统计
 *   - onClose → 刷新工具 + 从 GameToolCache 移除
 */
class ToolAuthListener(
    private val game: GameListBean.Game,
    private val adapter: GameAccAdapter,
    private val toolModel: GameToolsBean.ItemTool.ToolModel
) : ToolAuthCallback {

    override fun onEvent(eventName: String) {
        // Any other event name is ignored, and the game id is sent as a string.
        if (eventName == "superlens_use") {
            AnalyticsTracker.trackFacebookEvent(
                eventName,
                mapOf(
                    Pair("game_id", game.game_id.toString())
                )
            )
        }
    }

    override fun onClose() {
        adapter.refreshToolsOfType(toolModel.tool_model_type)
        GameToolCache.removeUsedTool(
            game.getRealGameId(),
            toolModel.tool_model_type
        )
    }
}
