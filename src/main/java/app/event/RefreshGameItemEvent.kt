package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

/**
 * 某个游戏的状态（下载、安装、区服）变了，列表刷新该游戏所在的行；source 记录发出方。
 */
data class RefreshGameItemEvent(val game: GameListBean.Game, val source: String? = null) : BaseEvent()
