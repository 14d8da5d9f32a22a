package event

/**
 * 加速页游戏列表数据（含广告）已刷新
 */
class GameDataRefreshEvent
