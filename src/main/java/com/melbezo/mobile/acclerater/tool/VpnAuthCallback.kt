/*
 * Handles the VPN authorization result before acceleration. When access is granted, it clears the
 * cached popup config and IP info and restarts with the manager's stored game info. When it is
 * denied, it shows the fail dialog and starts acceleration carrying a pre-front failure with code
 * 290.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean

internal class VpnAuthCallback(
    private val game: GameListBean.Game?,
    private val manager: AccAccelerateManager,
    private val activity: Activity
) : (Boolean) -> Unit {
    override fun invoke(auth: Boolean) {
        // The constructor's game wins; otherwise the game last accelerated is looked up, and if
        // neither exists the booting popup is closed and nothing starts.
        val matchedGame = game ?: manager.findGameById(QyAccelerator.instance.getLastAccGameId())
        if (matchedGame == null) {
            CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
            ToastHelper.showResToast(R.string.no_data)
            return
        }
        if (auth) {
            manager.popupConfigJson = null
            App.instance.globalModel.curAccIpInfoJsonObj = null
            // Acceleration restarts only if accGameInfo is already set; matchedGame is not used on
            // this branch.
            manager.accGameInfo?.let { manager.startQyAccelerate(it) }
            AnalyticsTracker.reportClickEvent("other_vpn_authorized")
        } else {
            manager.showAccFailDialog(
                290,
                matchedGame,
                activity
            )
            // The failure bean uses the same code 290 as the dialog, with the VPN-not-authorized
            // description as its message.
            manager.startQyAccelerate(
                manager.buildAccGameInfo(matchedGame)
                    .apply {
                        accPreFrontFailBean =
                            AccPreFrontFailureBean(
                                290,
                                AppServiceManager.getStringRes(R.string.vpn_auth_not_desc)
                            )
                    })
        }
    }
}
