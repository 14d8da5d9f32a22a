/*
 * Applies a chosen tool type for one game: the adapter is notified first, then GameToolCache gets
 * the same real game id and tool type through two separate calls.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.GameToolCache

internal class ToolChoiceAction(
    private val adapter: SpaceAccListAdapter,
    private val toolModel: GameToolsBean.ItemTool.ToolModel,
    private val item: GameListBean.Game,
) : Function0<Unit> {
    override fun invoke() {
        adapter.notifyToolTypeChanged(toolModel.tool_model_type)
        GameToolCache.saveUsedToolName(
            item.getRealGameId(),
            toolModel.tool_model_type
        )
        // This is a second, separate cache call with the same arguments as saveUsedToolName.
        GameToolCache.recordUsedTool(
            item.getRealGameId(),
            toolModel.tool_model_type
        )
    }
}
