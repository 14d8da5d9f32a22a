/*
 * Runs the same steps as ToolChoiceAction but is private to this file: it notifies the adapter of
 * the tool type, then saves and records it in GameToolCache.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.GameToolCache

/**
 * 选中工具项后：将类型切换通知到适配器，并交给 GameToolCache 记录。
 *
 * @param adapter 接收类型切换的 SpaceAccListAdapter。
 * @param model 选中的工具模型。
 * @param game 当前游戏，提供 realGameId。
 */
private class ToolSelectAction(
    private val adapter: SpaceAccListAdapter,
    private val model: GameToolsBean.ItemTool.ToolModel,
    private val game: GameListBean.Game,
) : Function0<Unit> {
    override fun invoke() {
        adapter.notifyToolTypeChanged(model.tool_model_type)
        // getRealGameId() is called again for each cache call rather than stored, so both calls
        // receive whatever it returns at that moment.
        GameToolCache.saveUsedToolName(
            game.getRealGameId(),
            model.tool_model_type,
        )
        GameToolCache.recordUsedTool(
            game.getRealGameId(),
            model.tool_model_type,
        )
    }
}
