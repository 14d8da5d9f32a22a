/*
 * Shows a row of single-choice items inside a horizontal scroller. showItems inflates one view per
 * bean into an inner horizontal LinearLayout. Each view's click listener marks only its own bean
 * selected and reports every bean, with its view, to the caller's callback. Beans carry the
 * selection flag and their inflated view, and the shared items list links them together. In fixed
 * mode the items share the width equally; in scrollable mode they wrap their content and the row
 * can scroll.
 */
package com.qy.target.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.qy.target.util.UIUtils

class CommonRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val contentView: LinearLayout

    init {
        contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.HORIZONTAL
        addView(contentView)
    }

    private var items: List<RadioItemBean> = emptyList()

    private fun insertItem(
        radioItemBean: RadioItemBean,
        itemViewResId: Int,
        itemGap: Int,
        isItemsScrollable: Boolean,
        onSelectionChanged: (RadioItemBean, View) -> Unit
    ) {
        val itemView = LayoutInflater.from(context).inflate(itemViewResId, null, false)
        radioItemBean.itemView = itemView
        // The callback runs for every item, selected or not, so the caller can restyle both states
        // from isSelected.
        itemView.setOnClickListener {
            items.forEach { itemBean ->
                itemBean.isSelected = itemBean == radioItemBean
                itemBean.itemView?.let { onSelectionChanged(itemBean, it) }
            }
        }
        // Fixed mode uses width 0 with weight 1 so the items split the row evenly, and height -1
        // matches the parent.
        val params = LinearLayout.LayoutParams(if (isItemsScrollable) ViewGroup.LayoutParams.WRAP_CONTENT else 0, -1)
        if (!isItemsScrollable) {
            params.weight = 1f
        }
        // No outer margin before the first item or after the last one
        params.setMargins(
            if (items.first() == radioItemBean) 0 else itemGap / 2, 0,
            if (items.last() == radioItemBean) 0 else itemGap / 2, 0
        )
        // The margins above give each inner side itemGap / 2, so a gap of 16 gives 8 + 8 = 16
        // between neighbours, and integer division drops one pixel from an odd gap.
        contentView.addView(itemView, params)
    }

    fun showItems(
        items: List<RadioItemBean>,
        itemViewResId: Int,
        itemGap: Int = UIUtils.dp2px(context, 8F),
        scrollable: Boolean = false,
        onSelectionChanged: (RadioItemBean, View) -> Unit
    ) {
        isFillViewport = !scrollable
        contentView.removeAllViews()
        contentView.layoutParams = FrameLayout.LayoutParams(
            if (scrollable) ViewGroup.LayoutParams.WRAP_CONTENT else -1,
            -1
        )
        // This must be assigned before inserting, because insertItem's first/last margin checks
        // and each click handler read this list.
        this.items = items
        items.forEach {
            insertItem(it, itemViewResId, itemGap, scrollable, onSelectionChanged)
        }
        // Replays a click on the first preselected bean so the callback sees the initial state; if
        // none is preselected, no callback runs until the user taps an item.
        items.firstOrNull { it.isSelected }?.itemView?.performClick()
    }

    /**
     * First selected index, or -1 when nothing is selected or the list is empty.
     */
    val indexOfSelected: Int
        get() {
            for (index in items.indices) {
                if (items[index].isSelected) {
                    return index
                }
            }
            return -1
        }

    abstract class RadioItemBean {
        var isSelected: Boolean = false
        var itemView: View? = null
    }
}
