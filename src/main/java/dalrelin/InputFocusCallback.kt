/*
 * Lets the float panel take keyboard input once a page field gains focus. The window's
 * not-focusable flag is cleared, then the web view takes focus and the soft keyboard is requested.
 */
package dalrelin

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import app.ui.binding.DalreLinToolBinding
import logging.AppLogger

/**
 * An input of the page got focus: the panel's window is made focusable (float windows are not)
 * so the keyboard can open for the web view.
 */
class InputFocusCallback(
    private val gameId: Int,
    private val targetWebUrl: String,
    private val binding: DalreLinToolBinding
) : (String?, String?) -> Unit {
    override fun invoke(inputType: String?, elementId: String?) {
        AppLogger.log("DalreLinToolFloatHelper-->inputFocused-->gameId: $gameId targetWebUrl: $targetWebUrl type: $inputType id: $elementId")
        val webView = binding.webView
        // Posted so the window and keyboard work runs on the view's UI thread, because script
        // bridge calls arrive on another thread.
        webView.post {
            val window = webView.rootView
            // Only a root added straight to the WindowManager carries these params. Any other root
            // ends the block with nothing changed.
            val params = window.layoutParams as? WindowManager.LayoutParams ?: return@post
            if (params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0) {
                params.flags = params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
                val wm = webView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // A failed layout update is ignored, and focus is still requested.
                runCatching { wm.updateViewLayout(window, params) }
            }
            webView.requestFocus()
            val imm = webView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
