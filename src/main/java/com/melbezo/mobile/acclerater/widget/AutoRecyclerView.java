/*
 * A horizontal RecyclerView that scrolls itself and ignores touch. startAutoScroll sets the
 * started and scrolling flags and posts a ScrollRunnable. Each run scrolls 2 px along x and then
 * reposts itself every 16 ms on the animation timeline for as long as both flags stay set. The
 * runnable holds the view only through a weak reference and reads the flags through static
 * accessors.
 */
package com.melbezo.mobile.acclerater.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoRecyclerView extends RecyclerView {

    private final ScrollRunnable scrollTask = new ScrollRunnable(this);
    private boolean started;
    private boolean scrolling;

    public AutoRecyclerView(@NonNull Context context) {
        super(context);
    }

    public AutoRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumes every touch event without passing it to the children, so the list cannot be
        // dragged or tapped.
        return true;
    }

    public void startAutoScroll() {
        // This guard keeps repeated calls from starting a second chain of posted runnables.
        if (scrolling) return;
        startScrolling();
    }
    
    private void startScrolling() {
        // Removes any pending tick before a new one is posted, so only one chain runs.
        if (scrolling) stopScrolling();
        started = true;
        scrolling = true;
        postDelayed(scrollTask, 16L);
    }

    private void stopScrolling() {
        scrolling = false;
        removeCallbacks(scrollTask);
    }

    private static class ScrollRunnable implements Runnable {

        private final WeakReference<AutoRecyclerView> viewRef;

        public ScrollRunnable(AutoRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoRecyclerView view = viewRef.get();
            // Once the view has been collected, the chain ends here and is not reposted.
            if (view == null) return;
            // Clearing either flag stops the chain at the next tick.
            if (isScrolling(view) && isStarted(view)) {
                view.scrollBy(2, 0);
                view.postOnAnimationDelayed(getScrollTask(view), 16L);
            }
        }
    }

    static ScrollRunnable getScrollTask(AutoRecyclerView view) {
        return view.scrollTask;
    }

    static boolean isStarted(AutoRecyclerView view) {
        return view.started;
    }

    static boolean isScrolling(AutoRecyclerView view) {
        return view.scrolling;
    }
}
