/*
 * Decides what to do when the space game list arrives, matching by real game id. On a match it
 * closes the loading dialog, starts the download of the matched entry, switches to the accelerate
 * tab and posts an empty event. It then stops acceleration unless the current one succeeded, and
 * shows a space-only toast. With no match it only closes the loading dialog and shows an
 * unsupported toast.
 */
package app.selvanor

import com.renvatec.dravotia.QyAccelerator
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceGameManager
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import app.event.EmptyEventD
import app.event.TabSwitchEvent
import app.event.postEvent

/**
 * 空间游戏列表加载完成的回调：
 * 列表中有同一 realGameId 的游戏时切到加速页并提示只能在空间中使用，否则提示空间不支持该游戏。
 */
class SpaceGameListCallback(private val game: GameListBean.Game) : (ArrayList<GameListBean.Game>) -> Unit {

    /**
     * Calling the instance as a function goes to onGameListLoaded, so it can be passed where a
     * list lambda is expected.
     */
    override fun invoke(gameList: ArrayList<GameListBean.Game>) = onGameListLoaded(gameList)

    fun onGameListLoaded(gameList: ArrayList<GameListBean.Game>?) {
        // find returns the first matching entry; a null list or no match leads to the unsupported
        // branch.
        val matched = gameList?.find { it.getRealGameId() == game.getRealGameId() }
        if (matched != null) {
            AdNavigator.dismissLoadingDialog()
            VirtualSpaceGameManager.startDownload(matched)
            TabSwitchEvent(BottomNavigation.TabFlag.ACC).postEvent()
            EmptyEventD().postEvent()
            if (!QyAccelerator.instance.isCurAccSuccess()) {
                QyAccelerator.instance.stopQyGameAccelerate("SpaceGameListCallback")
            }
            ToastHelper.showTextToast(
                AppServiceManager.getStringRes(R.string.only_support_in_space_use)
            )
        } else {
            AdNavigator.dismissLoadingDialog()
            ToastHelper.showTextToast(
                AppServiceManager.getStringRes(R.string.space_not_support_game)
            )
        }
    }
}
