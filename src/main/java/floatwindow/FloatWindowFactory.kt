/*
 * A Builder collects FloatingX settings plus the app's own extras, and build turns them into a
 * FloatWindow that FloatManager.attach installs. Most setters go straight to the FloatingX
 * builder. The listener and position callback are held until build, which applies the start
 * offset, may force click-only mode, and adds a touch listener that saves the position after a
 * drag.
 */
package floatwindow

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.petterp.floatingx.assist.FxAdsorbDirection
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.FxScopeType
import com.petterp.floatingx.assist.helper.FxAppHelper
import com.petterp.floatingx.listener.IFxTouchListener
import floatconfig.PositionCallback
import logging.AppLogger

/** Builds the app's float windows over FloatingX; [floating.FloatManager] installs and finds them. */
object FloatWindowFactory {
    fun createBuilder() = Builder()

    /** A built window: FloatingX settings plus the listener the manager reports to. */
    class FloatWindow(val helper: FxAppHelper, val listener: FloatWindowListener?)

    class Builder {
        private val fx = FxAppHelper.builder()
        // Used in debug log lines. setTag also passes it to FloatingX, while setDebug sets it here
        // only.
        private var tag = ""
        private var debug = false
        private var view: View? = null
        private var listener: FloatWindowListener? = null
        private var position: PositionCallback? = null

        fun setDebug(debug: Boolean, tag: String) = apply { this.debug = debug; this.tag = tag }
        fun setActivity(activity: Activity) = apply { fx.setContext(activity) }
        fun setScopeType(scope: FxScopeType) = apply { fx.setScopeType(scope) }
        fun setTag(tag: String) = apply { this.tag = tag; fx.setTag(tag) }
        fun setDisplayMode(mode: FxDisplayMode) = apply { fx.setDisplayMode(mode) }
        fun setSticky(sticky: Boolean) = apply { fx.setEnableEdgeAdsorption(sticky) }
        fun setAnimated(animated: Boolean) = apply { fx.setEnableAnimation(animated) }
        fun setAdsorbDirection(direction: FxAdsorbDirection) = apply { fx.setAdsorbDirection(direction) }
        fun setGravity(gravity: FxGravity) = apply { fx.setGravity(gravity) }
        fun setPositionCallback(callback: PositionCallback) = apply { position = callback }
        fun setListener(listener: FloatWindowListener) = apply { this.listener = listener }
        fun setView(view: View) = apply { this.view = view; fx.setLayoutView(view) }

        fun build(): FloatWindow {
            position?.let { pos ->
                fx.setOffsetXY(pos.positionX, pos.positionY)
                // Applied in build, after all setters, so a non-draggable position always
                // overrides an earlier setDisplayMode.
                if (!pos.isDraggable) fx.setDisplayMode(FxDisplayMode.ClickOnly)
                fx.setTouchListener(object : IFxTouchListener {
                    // Seeded with the start position; each drag event overwrites them with the
                    // latest coordinates.
                    private var lastX = pos.positionX
                    private var lastY = pos.positionY
                    private var dragged = false

                    override fun onDragIng(event: MotionEvent, x: Float, y: Float) {
                        lastX = x; lastY = y; dragged = true
                    }

                    override fun onUp() {
                        // A plain tap with no drag saves nothing. Clearing the flag stops the next
                        // tap from saving the old drag again.
                        if (!dragged) return
                        dragged = false
                        pos.savePosition(lastX, lastY)
                        if (debug) AppLogger.d("FloatWindowFactory-->$tag saved $lastX,$lastY")
                    }
                })
            }
            // Without a position callback, the window keeps only what the setters gave it.
            return FloatWindow(fx.build(), listener)
        }
    }
}
