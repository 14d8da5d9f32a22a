/*
 * Empty default bodies let implementers override only the events they need.
 */
package floatwindow

/** Told when a float window built by [FloatWindowFactory] is shown, hidden or removed. */
interface FloatWindowListener {
    fun onShow() {}
    fun onHide() {}
    fun onDismiss() {}
}
