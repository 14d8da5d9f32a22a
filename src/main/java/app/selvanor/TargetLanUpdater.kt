/*
 * Language callback that stores the chosen code under i, or an empty string for null, and then
 * forwards the same value to onSelected.
 */
package app.selvanor

import com.melbezo.mobile.acclerater.model.GameListHookConfigBean

internal class TargetLanUpdater(
    private val data: GameListHookConfigBean.HookConfData.SelvaNorConfData,
    private val i: Int,
    private val onSelected: (GameListHookConfigBean.Lan?) -> Unit,
) : (GameListHookConfigBean.Lan?) -> Unit {
    override fun invoke(it: GameListHookConfigBean.Lan?) {
        data.setToolTargetLan(i, it?.code ?: "")
        onSelected(it)
    }
}
