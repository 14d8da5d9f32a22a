/*
 * Gives each node list a shared empty-state view without callers building one. The view is
 * inflated on the first attach to a RecyclerView and handed to the base adapter. setNodeList and
 * getNodeList pass straight through to the adapter's list.
 */
package app.selvanor

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R

/**
 * A node list whose empty view (layout_state_empty: iconIv, msgTv, retryBtn) is made when the list is attached.
 */
abstract class NodeListAdapter<T, VH : BaseViewHolder>(layoutResId: Int) : BaseQuickAdapter<T, VH>(layoutResId) {
    var emptyView: View? = null
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The null check keeps one empty view across detach and reattach. Before the first attach,
        // emptyView stays null.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(recyclerView.context).inflate(R.layout.layout_state_empty, recyclerView, false)
            setEmptyView(emptyView!!)
        }
    }

    fun setNodeList(list: List<T>?) = setList(list)

    fun getNodeList(): List<T> = data
}
