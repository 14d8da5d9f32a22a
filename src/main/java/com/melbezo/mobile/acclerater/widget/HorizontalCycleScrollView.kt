/*
 * Wraps one horizontal RecyclerView, fed by LoopBannerAdapter, in a FrameLayout and can scroll it
 * a few pixels per tick on the main-thread Handler. init reads the styled attributes and then adds
 * spacing, builds the tick runnable and sets touch handling, in that order. setData installs the
 * adapter, can jump to the middle item and starts scrolling after a post. Attaching to a window
 * restarts the ticks and detaching stops them. While scrolling, wrapPosition jumps back from near
 * either end so the motion can go on.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.selvanor.LoopBannerAdapter
import com.melbezo.mobile.acclerater.R

class HorizontalCycleScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    private val recyclerView: RecyclerView
    private var adapter: LoopBannerAdapter<*>? = null
    private var scrollRunnable: Runnable? = null
    /**
     * Pixels per tick. With the default 8 ms interval, 1 px per tick comes to about 125 px per
     * second.
     */
    private var scrollSpeed = 1
    private var itemSpacing = 0
    private var scrollInterval = 8L
    private var direction = ScrollDirection.LEFT_TO_RIGHT
    private var autoScroll = true
    private var centerInitially = true
    private var unfreezeLayout = true

    enum class ScrollDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private fun getItemWidth(): Int {
        return recyclerView.width / 3 + itemSpacing
    }

    /**
     * Returns the x offset passed to scrollBy. It is positive for LEFT_TO_RIGHT and negative for
     * RIGHT_TO_LEFT, and both signs flip in a right-to-left configuration. For example, speed 2
     * with LEFT_TO_RIGHT under RTL gives -2.
     */
    private fun computeScrollStep(): Int {
        val isRtl = isRtl()
        return when (direction) {
            ScrollDirection.LEFT_TO_RIGHT -> if (isRtl) -scrollSpeed else scrollSpeed
            ScrollDirection.RIGHT_TO_LEFT -> if (isRtl) scrollSpeed else -scrollSpeed
        }
    }

    /**
     * With 100 items and LEFT_TO_RIGHT, once the last visible position reaches 97 it jumps to 25.
     * With RIGHT_TO_LEFT, once the first visible position is 2 or less it jumps to 75. The check
     * follows the configured direction only.
     */
    private fun wrapPosition(adapter: LoopBannerAdapter<*>) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val count = adapter.itemCount

        when (direction) {
            ScrollDirection.LEFT_TO_RIGHT -> {
                if (lastVisible >= count - 3) {
                    recyclerView.scrollToPosition(count / 4)
                }
            }

            ScrollDirection.RIGHT_TO_LEFT -> {
                if (firstVisible <= 2) {
                    recyclerView.scrollToPosition(count * 3 / 4)
                }
            }
        }
    }

    private fun isRtl(): Boolean =
        resources.configuration.layoutDirection == android.util.LayoutDirection.RTL

    init {
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        addView(recyclerView)

        // recycle in finally runs even if a read throws.
        context.obtainStyledAttributes(attrs, R.styleable.HorizontalCycleScrollView).apply {
            try {
                scrollSpeed = getInt(R.styleable.HorizontalCycleScrollView_cycleScrollSpeed, 1)
                scrollInterval =
                    getInt(R.styleable.HorizontalCycleScrollView_cycleScrollInterval, 8).toLong()
                autoScroll = getBoolean(R.styleable.HorizontalCycleScrollView_cycleAutoScroll, true)
                itemSpacing = getDimensionPixelSize(R.styleable.HorizontalCycleScrollView_cycleItemSpacing, 0)
                centerInitially = getBoolean(R.styleable.HorizontalCycleScrollView_cycleCenterInitially, true)
                unfreezeLayout = getBoolean(R.styleable.HorizontalCycleScrollView_cycleUnfreezeLayout, true)
                // An attribute value of 1 selects RIGHT_TO_LEFT; any other value, or a missing
                // one, selects LEFT_TO_RIGHT.
                direction = if (getInt(R.styleable.HorizontalCycleScrollView_cycleDirection, 0) == 1) {
                    ScrollDirection.RIGHT_TO_LEFT
                } else {
                    ScrollDirection.LEFT_TO_RIGHT
                }
            } finally {
                recycle()
            }
        }

        applySpacing()
        // This must run after the attributes are read because it checks autoScroll. When
        // autoScroll is off, scrollRunnable stays null and startAutoScroll returns before using
        // it.
        createScrollRunnable()
        initialize()
    }

    private fun createScrollRunnable() {
        if (!autoScroll) return

        scrollRunnable = object : Runnable {
            override fun run() {
                // Returning here without reposting ends the tick chain. Only startAutoScroll
                // starts it again.
                val currentAdapter = adapter ?: return
                if (currentAdapter.itemCount <= 1) return

                val xOffset = computeScrollStep()
                recyclerView.scrollBy(xOffset, 0)
                // Wrapping only happens when the adapter was built with centerInitially.
                if (centerInitially) wrapPosition(currentAdapter)

                // The runnable reposts itself, so ticks continue until removeCallbacks cancels
                // them.
                handler.postDelayed(this, scrollInterval)
            }
        }
    }

    private fun applySpacing() {
        if (itemSpacing > 0) {
            recyclerView.addItemDecoration(SpacingItemDecoration(itemSpacing))
        }
    }

    private fun initialize() {
        configureRecycler()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun configureRecycler() {
        if (unfreezeLayout) {
            recyclerView.setLayoutFrozen(false)
            recyclerView.suppressLayout(false)
        }
        // Returning true consumes every touch, so dragging is blocked whenever unfreezeLayout is
        // false.
        recyclerView.setOnTouchListener { _, _ -> !unfreezeLayout }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The restart happens only if setData has already supplied an adapter.
        if (adapter != null) startAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }

    fun <T> setData(
        items: List<T>,
        itemLayoutId: Int,
        bindView: (View, T, Int) -> Unit,
    ) {
        // Each call builds a new adapter, so a click listener set earlier does not carry over.
        // Call setOnItemClickListener after setData.
        adapter = LoopBannerAdapter(items, itemLayoutId, bindView, centerInitially)
        recyclerView.adapter = adapter

        if (centerInitially && items.isNotEmpty()) {
            // 初始定位到中间位置，确保可以向左右滚动
            recyclerView.scrollToPosition(adapter!!.itemCount / 2)
        }

        // The post defers the first tick until after the pending layout. Repeated calls are fine
        // because startAutoScroll cancels the current chain first.
        post {
            if (autoScroll) {
                startAutoScroll()
            }
        }
    }

    fun startAutoScroll() {
        if (!autoScroll) return
        // Removing any pending tick first keeps at most one chain running.
        stopAutoScroll()
        handler.postDelayed(scrollRunnable!!, scrollInterval)
    }

    fun stopAutoScroll() {
        scrollRunnable?.let { handler.removeCallbacks(it) }
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        adapter?.let { it.setItemClickListener(listener) }
    }

    fun setScrollSpeed(speed: Int) {
        // computeScrollStep reads this field on every tick, so the new speed applies from the next
        // tick.
        scrollSpeed = speed
    }
}

/** Horizontal gap of [spacing] px after every item. */
private class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The gap goes on the trailing side of each item: right in left-to-right layouts, left in
        // right-to-left ones.
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.left = spacing else outRect.right = spacing
    }
}
