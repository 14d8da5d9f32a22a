package app.event

/**
 * 运营位角标状态变了，加速页重新拉取金刚位数据
 */
class OperationsBadgeEvent : BaseEvent()
