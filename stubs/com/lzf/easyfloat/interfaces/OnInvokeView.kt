// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): called with the inflated float layout.
package com.lzf.easyfloat.interfaces

import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View)
}
