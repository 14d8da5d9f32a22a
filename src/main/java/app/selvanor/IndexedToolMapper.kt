package app.selvanor

import com.melbezo.mobile.acclerater.model.GameToolsBean

/**
 * 把工具与所属游戏的索引组成 Pair
 * Lambda: (ToolModel) -> Pair<Int, ToolModel>
 */
class IndexedToolMapper(private val index: Int) {

    /**
     * 将 (游戏索引, 工具) 配对
     */
    fun map(toolModelListIndex: GameToolsBean.ItemTool.ToolModel): Pair<Int, GameToolsBean.ItemTool.ToolModel> =
        Pair(index, toolModelListIndex)
}
