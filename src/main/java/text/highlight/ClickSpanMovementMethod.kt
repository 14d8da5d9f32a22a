/*
 * Highlights a touched ClickableSpan in a TextView and runs its click handler. onTouchEvent turns
 * each down, move or up event into a text offset and stores the buffer and the text length. On
 * down it paints the first span's range with clickColor and selects it. Up clicks and then calls
 * applyHighlight, and so does move. applyHighlight can also be called from outside; it lays a
 * transparent background over the text and clears the selection.
 */
package text.highlight

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import com.melbezo.mobile.acclerater.tool.logException

//自定义点击事件 LinkMovementMethod()
class ClickSpanMovementMethod(private val clickColor: Int? = Color.GRAY) : LinkMovementMethod() {

    /**
     * ClickableSpans found at the last touched offset; only the first is highlighted and clicked.
     */
    private var spans: Array<ClickableSpan>? = null
    private var spannable: Spannable? = null
    /**
     * False after a down on a span, and true once applyHighlight gets past its checks; while true,
     * external calls are throttled.
     */
    private var pressd = false
    private var TICK_COUNT = 0
    /**
     * Length of the widget's text at the last touch, or -1 until a touch has been handled.
     */
    private var TEXT_LENGTH = -1

    /**
     * onTouchEvent passes false, so its own calls are never throttled.
     */
    fun applyHighlight(isOutCall: Boolean) {
        try {
            // 外部调用且已按下时，仅在计数为 3 的倍数时继续清除高亮
            if (isOutCall) {
                // With pressd true, external calls 1, 4, 7 and so on go ahead while calls 2, 3, 5
                // and 6 return early; the counter is never reset.
                if (pressd) {
                    // TICK_COUNT starts at 0, so the first external call while pressed passes. It
                    // advances on every such call.
                    if (TICK_COUNT++ % 3 != 0) {
                        return
                    }
                }
            }
            // Before any touch, spannable is null and TEXT_LENGTH is -1, so nothing is done.
            if (spannable == null || TEXT_LENGTH < 0) {
                return
            }
            pressd = true
            var span = BackgroundColorSpan(Color.TRANSPARENT)
            // The end is TEXT_LENGTH - 1, so for a 10-character text the span covers characters 0
            // through 8 and leaves character 9 out.
            spannable!!.setSpan(span, 0, TEXT_LENGTH - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            Selection.removeSelection(spannable!!)
        } catch (e: Exception) {
            e.logException()
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        try {
            var action = event.action
            if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_MOVE
            ) {
                // Moves the touch point from view coordinates to layout coordinates by taking off
                // the padding and adding the scroll, then finds the line and the character offset
                // under it.
                var x = event.x.toInt()
                var y = event.y.toInt()
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                var layout = widget.layout
                var line = layout.getLineForVertical(y)
                var off = layout.getOffsetForHorizontal(line, x.toFloat())
                spannable = buffer
                TEXT_LENGTH = widget.text.length
                // A zero-width query at off returns the spans covering that offset.
                spans = buffer.getSpans(off, off, ClickableSpan::class.java)
                if (spans!!.isNotEmpty()) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressd = false
                        var span = BackgroundColorSpan(clickColor!!)
                        buffer.setSpan(
                            span,
                            buffer.getSpanStart(spans!![0]),
                            buffer.getSpanEnd(spans!![0]),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        Selection.setSelection(
                            buffer,
                            buffer.getSpanStart(spans!![0]),
                            buffer.getSpanEnd(spans!![0])
                        )
                    } else if (action == MotionEvent.ACTION_UP) {
                        spans!![0].onClick(widget)
                        applyHighlight(false)
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        applyHighlight(false)
                    }
                    // Down, move and up events on a span are consumed here. Touches elsewhere
                    // clear the selection and return false without going through
                    // LinkMovementMethod's own handling.
                    return true
                } else {
                    Selection.removeSelection(buffer)
                }
            }
        } catch (e: Exception) {
            e.logException()
        }
        return false
    }


    companion object {
        private var instance: ClickSpanMovementMethod? = null

        /**
         * Builds one shared instance with the default gray on first use; every TextView given it
         * shares the touch state above.
         */
        fun getInstance(): ClickSpanMovementMethod? {
            if (instance == null) {
                instance = ClickSpanMovementMethod()
            }
            return instance
        }
    }


}
