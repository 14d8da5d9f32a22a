/*
 * Turns a plain callback into an animator listener that runs it from onAnimationEnd and ignores
 * the other animation events.
 */
package com.melbezo.mobile.acclerater.tool

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ScaleAnimatorEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd()
    }
}
