/*
 * Pairs FloatingX installs with each built window's listener, keyed by tag. The Control wrapper
 * makes show, hide and cancel also notify that listener, and any Control for a tag, including one
 * from get, reaches the listener given at attach.
 */
package floating

import com.petterp.floatingx.FloatingX
import com.petterp.floatingx.listener.control.IFxAppControl
import floatwindow.FloatWindowFactory
import floatwindow.FloatWindowListener

/** The installed float windows of the app, by tag. */
object FloatManager {
    private val listeners = hashMapOf<String, FloatWindowListener?>()

    /** Controls one installed window and reports to its listener. */
    class Control(private val tag: String, private val control: IFxAppControl) {
        fun isShowing(): Boolean = control.isShow()
        fun show() { control.show(); listeners[tag]?.onShow() }
        fun hide() { control.hide(); listeners[tag]?.onHide() }
        fun cancel() {
            control.cancel()
            // remove drops the entry and returns the listener, so a second cancel finds nothing to
            // notify.
            listeners.remove(tag)?.onDismiss()
        }
    }

    fun has(tag: String): Boolean = FloatingX.isInstalled(tag)

    fun get(tag: String): Control? = FloatingX.controlOrNull(tag)?.let { Control(tag, it) }

    fun attach(window: FloatWindowFactory.FloatWindow): Control {
        val control = FloatingX.install(window.helper)
        // Attaching again under the same tag replaces the earlier listener.
        listeners[window.helper.tag] = window.listener
        return Control(window.helper.tag, control)
    }
}
