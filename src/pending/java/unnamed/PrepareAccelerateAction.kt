/*
 * Step of the acceleration chain that runs the strategy's CN2 handling with ParallelCheckAction as
 * the next step, passing the game JSON and info along unchanged.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAcctGameInfo
import org.json.JSONObject

internal class PrepareAccelerateAction(
    private val strategy: UnifiedProcessStrategyImpl,
    private val gameJson: JSONObject?,
    private val gameInfo: QyAcctGameInfo
) : () -> Unit {
    override fun invoke() {
        strategy.runHandleCn2(
            ParallelCheckAction(strategy, gameJson, gameInfo)
        )
    }
}
