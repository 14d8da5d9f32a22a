/*
 * Binds a strategy and game info into a no-argument callback that runs
 * execUnifiedApiAccSplitFlow(info).
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctGameInfo

internal class AcctSplitFlowAction(
    private val strategy: QyUnifiedProcessStrategy,
    private val info: QyAcctGameInfo
) : () -> Unit {

    override fun invoke() {
        strategy.execUnifiedApiAccSplitFlow(info)
    }
}
