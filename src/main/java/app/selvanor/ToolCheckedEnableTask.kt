/*
 * Turns one tool's switch on in its item view and stores the tool in the cache, without asking the
 * adapter to refresh.
 */
package app.selvanor

import app.ui.binding.ToolItemBinding
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.GameToolCache

/**
 * 开启工具开关并记录缓存
 * Lambda: () -> Unit
 */
class ToolCheckedEnableTask(
    private val binding: ToolItemBinding,
    private val game: GameListBean.Game,
    private val toolModel: GameToolsBean.ItemTool.ToolModel
) {

    /**
     * 立即设置 switch 为选中状态、保存工具名到缓存、记录工具使用
     */
    fun run() {
        binding.switchButton.setCheckedImmediately(true)
        // Both cache calls key on the game's real id, not game_id, together with the tool type.
        GameToolCache.saveUsedToolName(game.getRealGameId(), toolModel.tool_model_type)
        GameToolCache.recordUsedTool(game.getRealGameId(), toolModel.tool_model_type)
    }
}
