package app.event

/**
 * 用户信息刷新成功（会员、时长等已更新）
 */
class UserRefreshInfoOkEvent
