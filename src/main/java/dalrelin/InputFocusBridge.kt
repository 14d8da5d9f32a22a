/*
 * Passes each report from page script to the callback unchanged, nulls included.
 */
package dalrelin

import android.webkit.JavascriptInterface

/** The page's AndroidWebInput object: the focus script reports each focused input field here. */
class InputFocusBridge(private val callback: (String?, String?) -> Unit) {
    /**
     * Only methods with this annotation can be reached from page script.
     */
    @JavascriptInterface
    fun onInputFocused(inputType: String?, elementId: String?) {
        callback(inputType, elementId)
    }
}
