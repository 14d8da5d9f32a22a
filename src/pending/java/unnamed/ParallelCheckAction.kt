/*
 * Step of the acceleration chain that runs the strategy's five-tuple handling with
 * FetchConfigAction as the next step, carrying the same game JSON and game info.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAcctGameInfo
import org.json.JSONObject

internal class ParallelCheckAction(
    private val strategy: UnifiedProcessStrategyImpl,
    private val gameJson: JSONObject?,
    private val gameInfo: QyAcctGameInfo
) : () -> Unit {
    override fun invoke() {
        strategy.runHandleFiveTuple(
            FetchConfigAction(strategy, gameJson, gameInfo)
        )
    }
}
