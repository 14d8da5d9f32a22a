package app.event

/**
 * 已安装游戏扫描的进度（0..100），扫描页据此显示进度。
 */
data class DelayedTask(val progress: Int) : BaseEvent()
