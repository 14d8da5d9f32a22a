/*
 * Forwards a click on an assist-line edit view to AssistLineActions.onColorSelectedBridge, handing
 * over every value captured at construction plus the clicked view.
 */
package com.melbezo.mobile.acclerater.tool

import android.view.View
import app.ui.binding.FloatGameAssistLinesEditBinding
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel

class AssistLineClickListener(
    val index: Int,
    val itemType: kotlin.jvm.internal.Ref.IntRef,
    val itemConfig: GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig.AssistLineItemConfig,
    val onClickAction: () -> Unit,
    val handler: AssistLineActions,
    val overlay: FloatGameAssistLinesEditBinding,
    val position: Int,
    val count: Int,
    val groupConfig: GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The same captured values go through on every click, including the mutable itemType
        // reference, so any change the bridge makes to it is seen on later clicks.
        AssistLineActions.onColorSelectedBridge(
            index, itemType, itemConfig, onClickAction, handler, overlay, position, count, groupConfig, v
        )
    }
}
