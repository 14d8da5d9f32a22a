package app.selvanor

import com.melbezo.mobile.acclerater.model.GameToolsBean

/**
 * 按工具类型过滤 (索引, 工具) 对
 * Lambda: (Pair<Int, ToolModel>) -> Boolean
 */
class ToolTypeFilter(private val toolModelType: String) {

    /**
     * This is a plain equality check. A null type only matches tools whose type is also null.
     */
    fun filter(pair: Pair<Int, GameToolsBean.ItemTool.ToolModel>): Boolean =
        pair.second.tool_model_type == toolModelType
}
