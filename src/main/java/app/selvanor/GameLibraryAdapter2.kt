/*
 * Binds game list entries into library rows and routes their taps. convert fills each row from its
 * game and from the global QyAccelerator state. Tapping the row passes the game to
 * JumpTools.jumpToGameAcc. Tapping the zone area goes through a login check, an integrity check
 * and a zone dialog before it starts acceleration. findPositionByGameId maps a game id back to its
 * row index.
 */
package app.selvanor

import android.view.View
import app.ui.binding.ItemSpaceGameLibBinding
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.renvatec.dravotia.QyAccelerator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbezo.mobile.acclerater.playerassistant.tools.GoogleIntegrityCheckTool
import com.blankj.utilcode.util.ColorUtils

class GameLibraryAdapter2 : BaseQuickAdapter<GameListBean.Game, BaseViewHolder>(R.layout.item_space_game_lib) {

    /**
     * Returns at once when checkLogin returns false, and a null game does nothing. Otherwise each
     * stage runs only when the one before it calls its continuation: integrity check, then zone
     * dialog, then the acceleration start.
     */
    private fun onAccelerateClick(game: GameListBean.Game?, view: View) {
        if (!UserManager.checkLogin(false, true)) {
            return
        }
        game?.let { gameData ->
            GoogleIntegrityCheckTool.checkAndNext(gameData) {
                // The chosen zone is not passed on; tryStartAccDefault receives only the game, and the
                // current activity or else the top activity.
                AdNavigator.showSelectServerZoneDialog(gameData) { selectedZone ->
                    AccAccelerateManager.getInstance().tryStartAccDefault(
                        gameData,
                        App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity(),
                        source = "GameLibraryAdapter1"
                    )
                }
            }
        }
    }

    private fun onDetailClick(game: GameListBean.Game?, view: View) {
        JumpTools.jumpToGameAcc(game, false)
    }

    /**
     * Gives the index of the first game whose game_id matches, so duplicate ids resolve to the
     * earliest row. A null id or no match both give -1.
     */
    fun findPositionByGameId(gameId: Int?): Int {
        return gameId?.let { targetGameId ->
            data.indexOfFirst { game -> game.game_id == targetGameId }
        } ?: -1
    }

    /**
     * Runs whenever a row is bound or rebound, so every visibility, text, color and listener below
     * is set again for the new item.
     */
    override fun convert(holder: BaseViewHolder, item: GameListBean.Game) {
        val binding = ItemSpaceGameLibBinding.bind(holder.itemView)

        binding.gameActionBtn.bindGame(item, 1)
        binding.gameDownloadBtn.bind(item, 1, binding.gameActionBtn)

        binding.areaLy.setVisibleOrGone(false)

        binding.gameName.text = item?.en_name
        binding.gameIcon.loadImage(item?.game_icon, context, javaClass.name)

        // Shown only on the row whose game_id equals getCurAccOkGameId, and only after a
        // successful start that is no longer in progress. For example, with id 7 accelerated, only
        // the row for game 7 shows the flag, and no row shows it while a new start runs.
        binding.accFlag.setVisibleOrGone(
            !QyAccelerator.instance.isCurAccStartIng() &&
                    QyAccelerator.instance.isCurAccSuccess() &&
                    QyAccelerator.instance.getCurAccOkGameId() == item?.game_id
        )

        // This is a plain let, not ?.let, so the block runs even when selectedZoneInfo is null. A
        // null zone gets the choose-server text, the b6 color and the normal icon. A zone gets its
        // en_name, the a3 color and the focus icon.
        item?.selectedZoneInfo.let { selectedZone ->
            val zoneName = if (selectedZone != null) {
                selectedZone.en_name
            } else {
                AppServiceManager.getStringRes(R.string.btn_choose_server)
            }

            val colorRes = if (selectedZone != null) {
                R.color.color_theme_main_a3
            } else {
                R.color.color_theme_bg_b6
            }

            binding.areaNameT.text = zoneName
            binding.areaNameT.setTextColor(ColorUtils.getColor(colorRes))
            binding.areaIconImgV.setImageResource(
                if (selectedZone != null) {
                    R.drawable.icon_select_zone_focus
                } else {
                    R.drawable.icon_select_zone_normal
                }
            )
        }

        binding.areaLy.setVisibleOrGone(false)

        // The listeners are replaced on every convert, so each one captures the item currently
        // bound rather than the item the recycled row showed before.
        binding.areaLy.singleClick { view ->
            onAccelerateClick(item, view)
        }
        binding.root.singleClick { view ->
            onDetailClick(item, view)
        }
    }
}
