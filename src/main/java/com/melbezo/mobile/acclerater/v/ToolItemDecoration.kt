package com.melbezo.mobile.acclerater.v

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/** Spaces the game-tool rows on the accelerate screen: a gap below every row but the last. */
class ToolItemDecoration(private val spaceDp: Float = 10f) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.bottom = SizeUtils.dp2px(spaceDp)
        }
    }
}
