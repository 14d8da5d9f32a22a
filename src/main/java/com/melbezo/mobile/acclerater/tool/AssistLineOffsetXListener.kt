package com.melbezo.mobile.acclerater.tool

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig.AssistLineItemConfig
import app.ui.binding.FloatGameAssistLinesEditBinding

class AssistLineOffsetXListener(
    private val config: AssistLineItemConfig,
    private val onChanged: () -> Unit,
    private val actions: AssistLineActions,
    private val binding: FloatGameAssistLinesEditBinding,
    private val index: Int,
    private val group: AssistLinesGroupConfig
) : OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Maps the bar position to a fraction from 0 to 1, e.g. progress 40 on a bar with max 200
        // gives 0.2; a max of 0 would give NaN or infinity.
        config.offsetXPercent = (progress.toFloat() / seekBar.max)
        onChanged()
        // Redraws the lines after onChanged so the preview reflects the updated fraction; it runs
        // for programmatic changes too, since fromUser is not checked.
        actions.showAssistLinesOf(binding.root.context, index, group)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        actions.onSeekStarted(binding, seekBar)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        actions.showEditPanelsOf(binding)
    }
}
