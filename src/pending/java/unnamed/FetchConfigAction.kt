/*
 * One step of the acceleration chain: it runs the strategy's split-flow handling and hands it a
 * GameAccelerateCallback, which receives the split-flow config.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAcctGameInfo
import org.json.JSONObject

internal class FetchConfigAction(
    private val strategy: UnifiedProcessStrategyImpl,
    private val gameJson: JSONObject?,
    private val gameInfo: QyAcctGameInfo
) : () -> Unit {
    override fun invoke() {
        strategy.runHandleSplitFlow(
            GameAccelerateCallback(strategy, gameJson, gameInfo)
        )
    }
}
