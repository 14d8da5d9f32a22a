package com.melbezo.mobile.acclerater.tool.gameTimerTool

import androidx.annotation.Keep

/** One skill timer of a game: its name and its length (minutes 0..9, seconds 0..59). */
@Keep
data class GameTimeBean(var name: String, var minute: Int, var sec: Int)
