/*
 * Adds a top offset to every child except the first, so gaps appear only between rows.
 */
package com.melbezo.mobile.acclerater.v

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/** Spaces the accelerate screen's extra-option rows: a gap above every row but the first. */
class AdditionalItemDecoration(private val spaceDp: Float = 8f) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Views with no adapter position, which gives -1, get no gap either.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = SizeUtils.dp2px(spaceDp)
        }
    }
}
