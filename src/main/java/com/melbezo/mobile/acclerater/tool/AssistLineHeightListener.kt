package com.melbezo.mobile.acclerater.tool

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig.AssistLineItemConfig
import app.ui.binding.FloatGameAssistLinesEditBinding

class AssistLineHeightListener(
    private val config: AssistLineItemConfig,
    private val actions: AssistLineActions,
    private val onChanged: () -> Unit,
    private val binding: FloatGameAssistLinesEditBinding,
    private val index: Int,
    private val group: AssistLinesGroupConfig
) : OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The bar starts at zero, so the minimum is added back: progress 10 with a minimum of 5
        // stores a height of 15.
        config.height = progress + actions.getMinHeight()
        onChanged()
        // Redraws the lines after the height is stored; it runs for programmatic progress changes
        // as well, since fromUser is not checked.
        actions.showAssistLinesOf(binding.root.context, index, group)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        actions.onSeekStarted(binding, seekBar)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        actions.showEditPanelsOf(binding)
    }
}
