/*
 * Does the same as AcctSplitFlowAction: a no-argument callback that runs
 * execUnifiedApiAccSplitFlow on the captured info.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctGameInfo

internal class ApiAccSplitFlowAction(
    private val strategy: QyUnifiedProcessStrategy,
    private val info: QyAcctGameInfo
) : () -> Unit {

    override fun invoke() {
        strategy.execUnifiedApiAccSplitFlow(info)
    }
}
