/*
 * Stores the received config on the manager, which may be null. It then starts the up-node path,
 * traffic line and split-flow fetches in that order.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAcctGameInfo
import org.json.JSONObject

class ConfigApplyCallback(
    private val manager: AccelerateManager,
    private val gameInfo: QyAcctGameInfo
) : (JSONObject?) -> Unit {

    override fun invoke(jsonObject: JSONObject?) {
        // 保存配置
        AccelerateManager.setConfigJson(manager, jsonObject)
        AccelerateManager.invokeFetchUpNodePath(manager, gameInfo)
        AccelerateManager.invokeFetchTrafficLine(manager, gameInfo)
        AccelerateManager.invokeFetchSplitFlow(manager, gameInfo)
    }
} // end of ConfigApplyCallback
