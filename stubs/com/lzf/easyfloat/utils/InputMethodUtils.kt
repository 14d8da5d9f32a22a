// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): keyboard of an edit float.
package com.lzf.easyfloat.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.lzf.easyfloat.EasyFloat

object InputMethodUtils {
    /** Hides the keyboard of the float with this tag and makes it unfocusable again. */
    @JvmStatic
    fun closedInputMethod(tag: String? = null) {
        val view = EasyFloat.getFloatView(tag) ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        EasyFloat.setFocusable(tag, false)
    }
}
