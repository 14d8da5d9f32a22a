/*
 * Pairs a seek bar with a text label that follows its thumb, both inflated from one layout. On
 * each progress change it first calls the optional callback, then rewrites the label from
 * textFormatString and moves the label horizontally over the thumb. When the view becomes visible
 * it positions the label again after layout, because widths read before measuring would place it
 * wrongly.
 */
package com.qy.target.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.qy.target.R
import android.util.Log as Logger
import kotlin.math.abs

class WithTextSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var seekBar: SeekBar

    var tvText: TextView

    /**
     * Receives the seek bar, the new progress and whether the user caused the change, and runs
     * before the label moves.
     */
    var onSeekBarChangeCallback: ((SeekBar, Int, Boolean) -> Unit)? = null

    /**
     * This is formatted with the progress Int as its only argument, so it needs one specifier that
     * accepts an Int, such as %s or %d.
     */
    var textFormatString = "%s"

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_with_text_seek_bar, null)
        seekBar = view.findViewById(R.id.seek_bar)
        tvText = view.findViewById(R.id.tv_text)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Logger.d("WithTextSeekBarLog", "onProgressChanged-->progress:$progress  fromUser:$fromUser")
                onSeekBarChangeCallback?.invoke(seekBar, progress, fromUser)
                setTextPosition(seekBar, tvText, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        addView(view)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        Logger.d("WithTextSeekBarLog", "onVisibilityChanged-->visibility:$visibility")
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            // Posting defers the work until after the pending layout pass, when the widths used
            // for positioning are known.
            tvText.post { setTextPosition(seekBar, tvText, seekBar.progress) }
        }
    }

    private fun setTextPosition(seekBar: SeekBar, textView: TextView, progress: Int) {
        Logger.d("WithTextSeekBarLog", "setTextPosition-->progress: $progress")
        textView.text = String.format(textFormatString, progress)
        val textWidth = textView.width.toFloat()
        Logger.d("WithTextSeekBarLog", "setTextPosition-->textWidth: $textWidth")
        // Centre the text horizontally above the thumb position
        val x = seekBar.left - textWidth / 2 +
                seekBar.paddingStart + (seekBar.width - seekBar.paddingStart * 2) /
                (abs(seekBar.max).toFloat()) * progress
        // Example: left 0, paddingStart 20, width 440, max 100, progress 50 and text width 40 give
        // a 400 px track at 4 px per step, so x = 0 - 20 + 20 + 200 = 200; padding is taken off
        // twice, which treats end padding as equal to start padding.
        textView.x = x
        Logger.d("WithTextSeekBarLog", "setTextPosition-->textView.x: $x")
    }
}
