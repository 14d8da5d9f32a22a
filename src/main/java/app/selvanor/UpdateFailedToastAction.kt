/*
 * Stateless no-argument action that shows the game assistant update-failed string as a text toast
 * each time it is invoked.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ToastHelper

internal object UpdateFailedToastAction : () -> Unit {
    override fun invoke() {
        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.game_assistant_update_failed))
    }
}
