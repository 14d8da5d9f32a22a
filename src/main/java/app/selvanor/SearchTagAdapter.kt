/*
 * Binds each search tag string into a single-text row, passing it through truncateString with 14
 * and true.
 */
package app.selvanor

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.truncateString
import app.ui.binding.SingleTextBinding
import com.chad.library.adapter.base.BaseQuickAdapter as BaseGameAdapter

class SearchTagAdapter : BaseGameAdapter<String, BaseViewHolder>(R.layout.item_game_search_tag) {

    override fun convert(holder: BaseViewHolder, item: String) {
        SingleTextBinding.bind(holder.itemView).apply {
            contentRoot.text = item.truncateString(14, true)
        }
    }
}
