package app.selvanor

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import app.ui.binding.IconViewBinding
import com.chad.library.adapter.base.BaseQuickAdapter as BaseGameAdapter
import com.melbezo.mobile.acclerater.tool.loadImage

/**
 * Twitch Drop 卡片列表的适配器，加载卡片图片
 */
class TwitchDropCardAdapter : BaseGameAdapter<String, BaseViewHolder>(R.layout.item_game_twitch_drop_card) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // The view holder's item view is bound again on every bind.
        val binding = IconViewBinding.bind(holder.itemView)
        binding.icon.loadImage(item, context,
            "showGameTwitchDropCardTool",
            R.drawable.placeholder)
    }
}
