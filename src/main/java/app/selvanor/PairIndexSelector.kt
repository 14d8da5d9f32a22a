/*
 * Takes the list position out of a (position, tool) pair and drops the tool.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameToolsBean

internal object PairIndexSelector :
    Function1<Pair<Int, GameToolsBean.ItemTool.ToolModel>, Int> {
    override fun invoke(pair: Pair<Int, GameToolsBean.ItemTool.ToolModel>): Int = pair.first
}
