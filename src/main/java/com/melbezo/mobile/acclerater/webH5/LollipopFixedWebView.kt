package com.melbezo.mobile.acclerater.webH5

import android.content.Context
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView

open class LollipopFixedWebView : BridgeWebView {
    companion object {

        /**
         * The context is returned unchanged. Every constructor routes through this so all of them
         * build the view from the same context.
         */
        fun wrapContext(context: Context): Context {
            return context
        }
    }

    constructor(context: Context) : super(wrapContext(context))
    constructor(context: Context, attrs: AttributeSet?) : super(wrapContext(context), attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(wrapContext(context), attrs, defStyleAttr)
}
