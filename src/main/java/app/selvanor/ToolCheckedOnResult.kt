/*
 * Takes a boolean outcome and, only when it is true, turns the tool switch on and records the tool
 * in the cache for the game's real id.
 */
package app.selvanor

import app.ui.binding.ToolItemBinding
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.GameToolCache

/**
 * 结果为 true 时开启工具开关并记录缓存（逻辑同 ToolCheckedEnableTask）
 * Lambda: (Boolean) -> Unit
 */
class ToolCheckedOnResult(
    private val binding: ToolItemBinding,
    private val game: GameListBean.Game,
    private val toolModel: GameToolsBean.ItemTool.ToolModel
) {

    fun onResult(allGranted: Boolean) {
        // A false result changes nothing: the switch keeps its current state and the cache is
        // untouched.
        if (allGranted) {
            binding.switchButton.setCheckedImmediately(true)
            GameToolCache.saveUsedToolName(game.getRealGameId(), toolModel.tool_model_type)
            GameToolCache.recordUsedTool(game.getRealGameId(), toolModel.tool_model_type)
        }
    }
}
