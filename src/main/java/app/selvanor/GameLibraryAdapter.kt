/*
 * Shows game list entries in one of two layouts. viewType 2 uses the search layout with rank
 * numbers, and any other value uses the library layout. Each row binds the action and download
 * buttons, the download progress, the name and icon, and a zone label. An accelerating flag
 * appears when the accelerator reports a finished, successful run for this game. Tapping the row
 * opens the game's acceleration page. Tapping the zone area requires login, shows the zone dialog,
 * and then starts acceleration from the current activity or else the top activity. Analytics
 * events fire only when viewType is 1.
 */
package app.selvanor

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.App
import com.renvatec.dravotia.QyAccelerator
import app.ui.binding.GameAreaItemBinding
import app.ui.binding.GameItemBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ColorUtils

/**
 * viewType fixes the layout once at construction, and convert checks it again to pick the matching
 * binding, so the two always agree.
 */
class GameLibraryAdapter(private val viewType: Int) : BaseQuickAdapter<GameListBean.Game?, BaseViewHolder>(
    if (viewType == 2) {
        R.layout.item_library_game_search
    } else {
        R.layout.item_library_game
    }
) {

    override fun convert(holder: BaseViewHolder, item: GameListBean.Game?) {
        // indexOf returns the first equal entry, so duplicate items share the first one's rank. An
        // item not found in data is left unbound.
        val index = data.indexOf(item)
        if (index < 0) {
            return
        }
        if (viewType == 2) {
            GameAreaItemBinding.bind(holder.itemView).apply {
                gameActionBtn.bindGame(item, viewType)
                // Ranks start at 1, so the entry at index 0 shows rank 1.
                val rank = index + 1
                gameActionBtn.rank = rank
                // The download button gets a reference to the action button of the same row.
                gameDownloadBtn.bindGame(item, viewType, gameActionBtn)
                gameDownloadProgressView.bindGame(item, areaLy, cancelDownload, false)
                gameDownloadBtn.rank = rank
                gameName.text = item?.en_name
                gameIcon.loadImage(item?.game_icon, context, GameLibraryAdapter::class.java.name)
                // The flag shows only if no run is starting, the current run succeeded, and its
                // game id equals this item's. For a null item, game_id compares as null.
                val isStartIng = QyAccelerator.getInstance().isCurAccStartIng()
                val isCurAccSuccess = QyAccelerator.getInstance().isCurAccSuccess()
                val curAccGameId = QyAccelerator.getInstance().getCurAccOkGameId()
                accFlag.setVisibleOrGone(!isStartIng && isCurAccSuccess && curAccGameId == item?.game_id)

                val zoneItem = item?.selectedZoneInfo
                // Without a selected zone, the row shows the choose-server text, the b6 colour and
                // the normal zone icon.
                areaNameT.text = if (zoneItem != null) zoneItem.en_name else AppServiceManager.getStringRes(R.string.btn_choose_server)
                areaNameT.setTextColor(ColorUtils.getColor(if (zoneItem != null) R.color.color_theme_main_a3 else R.color.color_theme_bg_b6))
                areaIconImgV.setImageResource(if (zoneItem != null) R.drawable.icon_select_zone_focus else R.drawable.icon_select_zone_normal)

                // The area shows only when the item can start and a zone has already been
                // selected.
                val hasArea = viewType == 2 && item?.canStart == true && item.selectedZoneInfo != null
                areaLy.setVisibleOrGone(hasArea)
                areaLy.singleClick(onClickListener = {
                    onGameStartClick(item, it)
                })
                root.singleClick(onClickListener = {
                    openGameDetail(item, it)
                })
            }
        } else {
            GameItemBinding.bind(holder.itemView).apply {
                gameActionButton.bindGame(item, viewType)
                gameDownloadButton.bindGame(item, viewType, gameActionButton)
                gameDownloadProgressView.bindGame(item, areaLayout, cancelDownloadImage, false)
                gameNameText.text = item?.en_name
                gameIconImage.loadImage(item?.game_icon, context, GameLibraryAdapter::class.java.name)
                val isStartIng = QyAccelerator.getInstance().isCurAccStartIng()
                val isCurAccSuccess = QyAccelerator.getInstance().isCurAccSuccess()
                val curAccGameId = QyAccelerator.getInstance().getCurAccOkGameId()
                accFlagLayout.setVisibleOrGone(!isStartIng && isCurAccSuccess && curAccGameId == item?.game_id)
                val zoneItem = item?.selectedZoneInfo
                areaNameText.text = if (zoneItem != null) zoneItem.en_name else AppServiceManager.getStringRes(R.string.btn_choose_server)
                areaNameText.setTextColor(ColorUtils.getColor(if (zoneItem != null) R.color.color_theme_main_a3 else R.color.color_theme_bg_b6))
                areaIconImage.setImageResource(if (zoneItem != null) R.drawable.icon_select_zone_focus else R.drawable.icon_select_zone_normal)

                // In this branch viewType is never 2, so hasArea is false and the area stays
                // hidden.
                val hasArea = viewType == 2 && item?.canStart == true && item.selectedZoneInfo != null
                areaLayout.setVisibleOrGone(hasArea)

                areaLayout.singleClick(onClickListener = {
                    onServerClick(item, it)
                })
                root.singleClick(onClickListener = {
                    onGameItemClick(item, it)
                })
            }
        }
    }

    // If the login check fails, nothing happens. Otherwise the zone dialog's callback starts
    // acceleration, tagged with this source string.
    private fun onGameStartClick(item: GameListBean.Game?, view: View) {
        if (!UserManager.checkLogin(false, true)) {
            return
        }
        AdNavigator.showSelectServerZoneDialog(item) {
            AccAccelerateManager.getInstance().tryStartAccDefault(
                item,
                App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity(),
                source = "GameLibraryAdapter1"
            )
        }
    }

    private fun openGameDetail(item: GameListBean.Game?, view: View) {
        JumpTools.jumpToGameAcc(item, false)
    }

    // Same flow as onGameStartClick, but with its own source tag.
    private fun onServerClick(item: GameListBean.Game?, it: View) {
        if (!UserManager.checkLogin(false, true)) {
            return
        }
        AdNavigator.showSelectServerZoneDialog(item) {
            AccAccelerateManager.getInstance().tryStartAccDefault(
                item,
                App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity(),
                source = "GameLibraryAdapter2"
            )
        }
        // The event is sent once the dialog is shown, before the user picks a zone, and only if
        // login passed.
        if (viewType == 1) {
            // 在游戏库中
            AnalyticsTracker.reportClickEvent("libraries_game_server_click")
        }
    }

    // Opens the page first. The click event is reported only for viewType 1.
    private fun onGameItemClick(item: GameListBean.Game?, it: View) {
        JumpTools.jumpToGameAcc(item, false)
        if (viewType == 1) {
            // 在游戏库中
            AnalyticsTracker.reportClickEvent("libraries_game_click")
        }
    }

}
