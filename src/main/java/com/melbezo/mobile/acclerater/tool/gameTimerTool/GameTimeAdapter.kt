/*
 * Binds each timer's name and its total length, which is turned into minutes and zero-padded
 * seconds.
 */
package com.melbezo.mobile.acclerater.tool.gameTimerTool

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R

/** The timers of the edit window: name and length; a tap edits the timer. */
class GameTimeAdapter : BaseQuickAdapter<GameTimeBean, BaseViewHolder>(R.layout.item_game_time) {
    override fun convert(holder: BaseViewHolder, item: GameTimeBean) {
        holder.setText(R.id.timeName, item.name)
        holder.setText(R.id.timeValue, formatTime(item.minute * 60 + item.sec))
    }

    companion object {
        /**
         * For example, 125 seconds gives "2:05" and 600 gives "10:00". Minutes are not wrapped
         * into hours.
         */
        fun formatTime(seconds: Int): String = String.format("%d:%02d", seconds / 60, seconds % 60)
    }
}
