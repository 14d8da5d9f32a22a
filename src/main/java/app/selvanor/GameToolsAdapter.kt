/*
 * Binds advertisement entries as tool tiles, setting only each entry's title.
 */
package app.selvanor

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import app.ui.binding.IconTitleBinding
import com.chad.library.adapter.base.BaseQuickAdapter as BaseGameAdapter

class GameToolsAdapter : BaseGameAdapter<ClientAdDataBean.Data.AdData, BaseViewHolder> (R.layout.item_game_tools) {
    override fun convert(holder: BaseViewHolder, item: ClientAdDataBean.Data.AdData) {
        // An item that data does not contain by equality is left unbound.
        if (data.indexOf(item) < 0) {
            return
        }
        IconTitleBinding.bind(holder.itemView).apply {
            // A null title shows empty text.
            title.text = item.adv_title ?: ""
        }
    }
}
