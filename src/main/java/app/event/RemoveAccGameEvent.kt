package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

/**
 * 从加速列表移除该游戏
 */
data class RemoveAccGameEvent(val game: GameListBean.Game) : BaseEvent()
