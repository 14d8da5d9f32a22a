/*
 * An ImageView that watches the key events dispatched to it. A back key press, or the extra key
 * code kept in the companion object, calls the registered callback on key down. The event then
 * goes on to normal ImageView handling. Set the callback with setOnKeyCallBack, because presses
 * before that are only passed through.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.ImageView

/**
 * FileName: BackImageView
 * Description: 实现ImageView，拦截返回键的点击，点击后通过 OnKeyCallBack 回调通知
 */
class BackImageView : ImageView {
    private var mOnKeyCallBack: OnKeyCallBack? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 拦截底部虚拟返回键
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK
            || event.keyCode == KEYCODE_BACK_MIUI
        ) {
            // Only ACTION_DOWN notifies, so a press with its down and up events calls back once.
            if (event.action == KeyEvent.ACTION_DOWN) {
                mOnKeyCallBack?.onKeyCallBack()
            }
        }
        // The superclass result is returned even after notifying, so the callback does not consume
        // the event.
        return super.dispatchKeyEvent(event)
    }

    fun setOnKeyCallBack(onKeyCallBack: OnKeyCallBack) {
        mOnKeyCallBack = onKeyCallBack
    }

    interface OnKeyCallBack {
        fun onKeyCallBack()
    }

    companion object {
        /**
         * 同样当作返回键处理的键值
         */
        private const val KEYCODE_BACK_MIUI = 176
    }

}
