/*
 * Keeps a highlighted letter index, selected, in step with a RecyclerView in both directions. A
 * touch maps the finger's height to one of 26 equal cells and reports that letter through
 * indexChangedListener. setupWithRecyclerView installs a listener that scrolls to the letter's
 * header and selects it, plus a scroll listener that selects the first visible row's letter.
 * onDraw reads selected to colour the chosen letter.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The A-Z index beside the phone area code list: touching a letter scrolls the list to that
 * letter's header, and scrolling the list marks the letter of the first visible row.
 */
class PhoneAreaCodeSideBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface OnIndexChangedListener {
        fun onIndexChanged(index: String)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    /**
     * -1 means no letter is highlighted; select also stores -1 for a string outside A to Z, which
     * clears the highlight.
     */
    private var selected = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    var indexChangedListener: OnIndexChangedListener? = null

    /**
     * [initialsOf] gives the letter of a row, [headerOf] the row of a letter's header (-1 if none).
     */
    fun setupWithRecyclerView(recyclerView: RecyclerView, initialsOf: (Int) -> String?, headerOf: (String) -> Int) {
        indexChangedListener = OnIndexChangedListener { index ->
            val position = headerOf(index)
            // When the letter has no header the list stays where it is, but the letter is still
            // highlighted.
            if (position >= 0) {
                (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            }
            select(index)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val first = (rv.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
                if (first >= 0) initialsOf(first)?.let { select(it) }
            }
        })
    }

    private fun select(index: String) {
        val i = letters.indexOf(index)
        if (i != selected) {
            selected = i
            invalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Example: height 520 and y 130 give 130 / 520 * 26 = 6.5, truncated to 6, the
                // letter G. A finger dragged above or below the view is clamped to A or Z.
                val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (i != selected) indexChangedListener?.onIndexChanged(letters[i])
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == selected) 0xFF3F8CFF.toInt() else Color.GRAY
            // Centres each glyph vertically in its cell: ascent is negative, so subtracting half
            // of ascent plus descent moves the baseline down from the cell centre.
            canvas.drawText(letter, width / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }
}
