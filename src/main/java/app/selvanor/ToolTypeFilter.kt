/*
 * Keeps only pairs whose tool's tool_model_type exactly equals the given type, comparing strings
 * case-sensitively.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameToolsBean

internal class ToolTypeFilter(private val toolType: String) :
    Function1<Pair<Int, GameToolsBean.ItemTool.ToolModel>, Boolean> {
    override fun invoke(pairValue: Pair<Int, GameToolsBean.ItemTool.ToolModel>): Boolean =
        pairValue.second.tool_model_type == toolType
}
