/*
 * Wraps starting acceleration for one game as a no-argument action: invoking it only opens the
 * server-zone dialog, and acceleration starts from that dialog's callback.
 */
package app.selvanor

import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AdNavigator

class GameStartAction(private val game: GameListBean.Game) : Function0<Unit> {
    override fun invoke() {
        AdNavigator.showSelectServerZoneDialog(
            game
        ) {

            // Uses the globally tracked current activity, falling back to the top activity when
            // that is null.
            AccAccelerateManager.getInstance().tryStartAccDefault(
                game,
                App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity(),
                source = "GameAccAdapter",
            )

        }
    }
}
