/*
 * Takes focus when attached so that key events reach it, then consumes both the press and the
 * release of the back key and calls onBack once, on release.
 */
package com.qy.android.components.translator.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.widget.FrameLayout

/**
 * 全屏透明遮罩: 拦截返回键, 点击交给外部处理
 */
@SuppressLint("ViewConstructor")
class InterceptBackEventView(context: Context) : FrameLayout(context) {

    private var onBack: (() -> Unit)? = null

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setOnBack(onBack: () -> Unit) {
        this.onBack = onBack
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestFocus()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Calling only on ACTION_UP gives one call per press. Without an onBack set, the back
            // key is still consumed.
            if (event.action == KeyEvent.ACTION_UP) onBack?.invoke()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
