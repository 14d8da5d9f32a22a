/*
 * WebView that, on every touch event it dispatches, first asks its ancestors not to intercept.
 * Enclosing scrolling containers therefore leave gestures to the page.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.melbezo.mobile.acclerater.webH5.LollipopFixedWebView

class InterceptEventLollipopFixedWebView : LollipopFixedWebView {
    constructor(context: Context) : super(wrapContext(context))

    constructor(context: Context, attrs: AttributeSet?) : super(wrapContext(context), attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(wrapContext(context), attrs, defStyleAttr)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        fun wrapContext(context: Context): Context {
            // The context is returned unchanged, so all three constructors pass the caller's
            // context through as given.
            return context;
        }
    }
}
