/*
 * After authorization succeeds, reports the tool name and refreshes tools of the same type. It
 * then turns the switch on immediately and stores the tool in the cache under the game's real id,
 * both as a saved name and as a usage record.
 */
package app.selvanor

import app.ui.binding.ToolItemBinding
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameToolCache

/**
 * 授权成功 → 上报事件 + 刷新工具 + 开启开关 + 记录缓存
 */
class ToolAuthSuccessTask(
    private val toolModel: GameToolsBean.ItemTool.ToolModel,
    private val adapter: GameAccAdapter,
    private val binding: ToolItemBinding,
    private val game: GameListBean.Game
) {

    fun run() {
        AnalyticsTracker.trackFacebookEvent(
            "tool_authorization_success",
            mapOf(Pair("tool_name", toolModel.tool_model_type ?: ""))
        )
        adapter.refreshToolsOfType(toolModel.tool_model_type)
        binding.switchButton.setCheckedImmediately(true)
        // Both cache calls use the same pair of real game id and tool type; a null type is passed
        // through unchanged.
        GameToolCache.saveUsedToolName(
            game.getRealGameId(),
            toolModel.tool_model_type
        )
        GameToolCache.recordUsedTool(
            game.getRealGameId(),
            toolModel.tool_model_type
        )
    }
}
