/*
 * Holds up to maxSize bitmaps under one lock. put ignores null or recycled input and, when the
 * queue is full, recycles the oldest bitmap first; get hands back the newest, and clear recycles
 * everything still held.
 */
package com.elderix.floatTranslation.core

import android.graphics.Bitmap

import java.util.Deque
import java.util.LinkedList

class RecyclingBitmapQueue(private val maxSize: Int) {
    private val deque: Deque<Bitmap> = LinkedList()
    private val lock = Any()

    fun clear() {
        synchronized(lock) {
            while (deque.isNotEmpty()) {
                deque.poll()?.apply {
                    if (!isRecycled) {
                        recycle()
                    }
                }
            }
        }
    }

    /**
     * Removes the most recently put bitmap, so a later clear or eviction will not recycle it; null
     * means the queue is empty.
     */
    fun get(): Bitmap? {
        return synchronized(lock) {
            deque.pollLast()
        }
    }

    fun put(bitmap: Bitmap?) {
        synchronized(lock) {
            if (bitmap == null || bitmap.isRecycled) {
                return
            }
            // With maxSize 2 and two bitmaps held, a third put recycles the first one inserted
            // before appending.
            if (deque.size >= maxSize) {
                deque.pollFirst()?.apply {
                    if (!isRecycled) {
                        recycle()
                    }
                }
            }
            deque.offerLast(bitmap)
        }
    }

    fun size(): Int {
        return synchronized(lock) {
            deque.size
        }
    }
}
