// Stand-in for FloatingX (io.github.petterpx:floatingx, not served here): gesture callbacks of a float window.
package com.petterp.floatingx.listener

import android.view.MotionEvent

interface IFxTouchListener {
    fun onDown() {}

    fun onUp() {}

    /** x, y: the window's top-left on screen while a finger drags it */
    fun onDragIng(event: MotionEvent, x: Float, y: Float) {}
}
