/*
 * First step of the acceleration chain. It runs node selection with PrepareAccelerateAction next,
 * which in turn leads to the CN2, five-tuple and split-flow steps and finally the VPN start.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAcctGameInfo
import org.json.JSONObject

internal class StartAccelerateAction(
    private val strategy: UnifiedProcessStrategyImpl,
    private val gameJson: JSONObject?,
    private val gameInfo: QyAcctGameInfo
) : () -> Unit {
    override fun invoke() {
        strategy.runEnsureNodeSelected(
            PrepareAccelerateAction(strategy, gameJson, gameInfo)
        )
    }
}
