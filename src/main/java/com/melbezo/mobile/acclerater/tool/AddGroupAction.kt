/*
 * Adds a group named by the entered text: closes the tagged float, appends a collapsed, unused
 * group with five empty slots to the selected config's list, saves the model through
 * AssistLineActions, reloads the adapter from that list and scrolls to its last row.
 */
package com.melbezo.mobile.acclerater.tool

import app.ui.binding.RollListBinding
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel
import com.lzf.easyfloat.EasyFloat

import kotlin.jvm.internal.Ref

internal class AddGroupAction(
    private val tag: String,
    private val found: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>,
    private val actions: AssistLineActions,
    private val model: GameAssistLinesAllConfigModel,
    private val adapter: AssistLinesAdapter,
    private val binding: RollListBinding
) : Function1<String, Unit> {
    override fun invoke(name: String) {
        EasyFloat.dismiss(tag, true)

        found.element?.assistLinesGroupList?.add(
            ConfigData(
                name, arrayOfNulls(5), isExpand = false, isUsing = false
            )
        )

        AssistLineActions.saveConfigModelOf(actions, model)

        adapter.setList(found.element?.assistLinesGroupList)
        val count = adapter.itemCount
        // With 3 items this scrolls to position 2; an empty list gives -1 and the scroll is
        // skipped.
        if (count - 1 >= 0) {
            binding.listView.scrollToPosition(count - 1)
        }
    }
}
