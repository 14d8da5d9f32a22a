/*
 * Implementers get a name for each reported event and a bare close signal.
 */
package tool

/**
 * 悬浮工具的回调: 使用事件上报, 以及工具被关闭
 */
interface ToolAuthCallback {
    fun onEvent(eventName: String)

    fun onClose()
}
