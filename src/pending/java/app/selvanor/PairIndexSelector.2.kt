package app.selvanor

import com.melbezo.mobile.acclerater.model.GameToolsBean

/**
 * Lambda: (Pair<Int, ToolModel>) -> Int
 */
object PairIndexSelector {

    /**
     * 从 Pair<Int, ToolModel> 中提取索引（第一个元素）
     */
    fun select(pair: Pair<Int, GameToolsBean.ItemTool.ToolModel>): Int = pair.first
}
