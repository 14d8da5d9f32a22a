package tool

/**
 * 放大镜(超级倍镜)的倍率配置: 当前倍率与可调的最小、最大倍率
 *
 * @param zoomScale 打开时的放大倍率
 * @param lensScale 可调到的最小倍率
 * @param frameSize 可调到的最大倍率
 */
data class ToolConfig(
    val zoomScale: Float,
    val lensScale: Float,
    val frameSize: Float
)
