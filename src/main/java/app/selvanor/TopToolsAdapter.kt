/*
 * Binds ad entries into shortcut tiles that show a title, an image and a badge. Tapping a tile
 * follows the entry's redirect and then reports a click event that carries the entry's id.
 */
package app.selvanor

import android.view.View
import app.ui.binding.MessageItemBinding
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible
import com.chad.library.adapter.base.BaseQuickAdapter as BaseGameAdapter

class TopToolsAdapter : BaseGameAdapter<ClientAdDataBean.Data.AdData?, BaseViewHolder>(R.layout.item_game_acc_top_tools) {

    private fun onRedirectClick(data: ClientAdDataBean.Data.AdData?, view: View) {
        JumpTools.handleRedirect(data?.redirect_way, data?.redirect_content)

        // A null entry or a null id is reported as ad_id "0".
        val adId = data?.id ?: 0
        val params = mapOf("ad_id" to adId.toString())
        AnalyticsTracker.reportClickEvent("nav_shortcut_slot_click", params)
    }

    override fun convert(holder: BaseViewHolder, item: ClientAdDataBean.Data.AdData?) {
        val binding = MessageItemBinding.bind(holder.itemView)

        binding.messageText.text = item?.adv_title
        binding.image.loadImage(item?.resource_content, context, javaClass.name)

        // Only a status of exactly 0 hides the badge, and invisible keeps its space. A null item
        // or status counts as non-zero, so the badge shows the text "null".
        binding.redNum.setVisibleOrInvisible(item?.badgeStatus != 0)
        binding.redNum.text = item?.badgeStatus.toString()

        binding.contentLayout.singleClick { view ->
            onRedirectClick(item, view)
        }
    }

}
