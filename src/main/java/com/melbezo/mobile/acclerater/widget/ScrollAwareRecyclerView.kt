/*
 * isScrolling is true while the list is being dragged or is still settling after a fling, and
 * false only once RecyclerView reports the idle state.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The boost list: a RecyclerView that knows whether the user is scrolling it.
 */
class ScrollAwareRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    val isScrolling: Boolean
        get() = scrollState != SCROLL_STATE_IDLE
}
