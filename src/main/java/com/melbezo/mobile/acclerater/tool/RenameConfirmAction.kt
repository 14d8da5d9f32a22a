/*
 * Applies a confirmed rename: closes the rename float, writes the entered text into the item in
 * place, saves the shared model and redraws the list so the row shows the new name.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel
import com.lzf.easyfloat.EasyFloat


internal class RenameConfirmAction(
    private val tag: String,
    private val item: ConfigData,
    private val actions: AssistLineActions,
    private val model: GameAssistLinesAllConfigModel,
    private val adapter: AssistLinesAdapter
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        EasyFloat.dismiss(tag, true)

        item.name = value

        AssistLineActions.saveConfigModelOf(actions, model)

        adapter.notifyDataSetChanged() // 重命名完成需要刷新
    }
}
