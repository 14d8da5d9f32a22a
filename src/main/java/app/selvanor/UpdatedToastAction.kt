/*
 * Stateless action for the success case: each invocation shows the game assistant updated string
 * as a text toast.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ToastHelper

internal object UpdatedToastAction : () -> Unit {
    override fun invoke() {
        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.game_assistant_updated))
    }
}
