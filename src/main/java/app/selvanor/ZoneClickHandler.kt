/*
 * Starts default acceleration for a fixed game when a zone is picked. It passes the current
 * activity held in the app model or, if that is null, the top activity.
 */
package app.selvanor

import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager

/**
 * 区域点击后启动加速的回调
 * 优先使用当前 Activity，没有时取栈顶 Activity
 */
class ZoneClickHandler(private val game: GameListBean.Game) {

    fun onZoneSelected(selectedZone: GameListBean.Game.ZoneInfo) {
        val manager = AccAccelerateManager.getInstance()
        val currentActivity = App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity()
        manager.tryStartAccDefault(game, currentActivity, source = "GameAccAdapter")
    }
}
