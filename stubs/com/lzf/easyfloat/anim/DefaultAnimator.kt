// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): fade-in/out of a float over duration ms.
package com.lzf.easyfloat.anim

import android.view.View

open class DefaultAnimator @JvmOverloads constructor(val duration: Long = 500L) {
    open fun enter(view: View) {
        if (duration <= 0) return
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
    }
}
