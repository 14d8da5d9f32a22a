package app.event

/**
 * 本地游戏（已安装、下载中）加载完成；粘性事件，游戏库列表据此刷新各行的状态
 */
class LoadAccGameFinishEvent : BaseEvent()
