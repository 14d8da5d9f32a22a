// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): float life-cycle and gesture callbacks.
package com.lzf.easyfloat.interfaces

import android.view.MotionEvent
import android.view.View

interface OnFloatCallbacks {
    fun createdResult(isCreated: Boolean, msg: String?, view: View?)
    fun show(view: View)
    fun hide(view: View)
    fun dismiss()
    fun touchEvent(view: View, motionEvent: MotionEvent)
    fun drag(view: View, motionEvent: MotionEvent)
    fun dragEnd(view: View)
}

/** The DSL form of [OnFloatCallbacks] used by `registerCallback { drag { } dragEnd { } }`. */
class FloatCallbacks {
    internal var created: ((Boolean, String?, View?) -> Unit)? = null
    internal var shown: ((View) -> Unit)? = null
    internal var hidden: ((View) -> Unit)? = null
    internal var dismissed: (() -> Unit)? = null
    internal var touched: ((View, MotionEvent) -> Unit)? = null
    internal var dragged: ((View, MotionEvent) -> Unit)? = null
    internal var dragEnded: ((View) -> Unit)? = null

    fun createResult(action: (Boolean, String?, View?) -> Unit) { created = action }
    fun show(action: (View) -> Unit) { shown = action }
    fun hide(action: (View) -> Unit) { hidden = action }
    fun dismiss(action: () -> Unit) { dismissed = action }
    fun touchEvent(action: (View, MotionEvent) -> Unit) { touched = action }
    fun drag(action: (View, MotionEvent) -> Unit) { dragged = action }
    fun dragEnd(action: (View) -> Unit) { dragEnded = action }

    internal fun asCallbacks(): OnFloatCallbacks = object : OnFloatCallbacks {
        override fun createdResult(isCreated: Boolean, msg: String?, view: View?) { created?.invoke(isCreated, msg, view) }
        override fun show(view: View) { shown?.invoke(view) }
        override fun hide(view: View) { hidden?.invoke(view) }
        override fun dismiss() { dismissed?.invoke() }
        override fun touchEvent(view: View, motionEvent: MotionEvent) { touched?.invoke(view, motionEvent) }
        override fun drag(view: View, motionEvent: MotionEvent) { dragged?.invoke(view, motionEvent) }
        override fun dragEnd(view: View) { dragEnded?.invoke(view) }
    }
}
