/*
 * Last step of the acceleration chain: from the split-flow config it builds a transfer bean for
 * the selected node and passes it to the strategy's startVpnCallback. If no node is selected, it
 * sends event 254 and stops. Otherwise it reads game_area and exconfig.teldarex_game_config from
 * the game JSON, with {"confuse":7} as the default config. When a so log level is configured, it
 * also adds log_level and rate limits to that config.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import org.json.JSONObject

internal class GameAccelerateCallback(
    private val strategy: UnifiedProcessStrategyImpl,
    private val gameJson: JSONObject?,
    private val gameInfo: QyAcctGameInfo
) : Function1<DomainSplitFlowConfig?, Unit> {
    override fun invoke(splitFlowBean: DomainSplitFlowConfig?) {
        // The two !! reads of selectedNode further down rely on this check.
        if (strategy.selectedNode == null) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                254,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_err),
                strategy.constantVariableBean.gameKey,
                strategy.constantVariableBean.gameUuid
            )
            return
        }
        val qyAcctGameArea = try {
            // The has() guard makes a missing key give null instead of the empty string that
            // optString returns.
            if (gameJson?.has("game_area") == true) gameJson.optString("game_area") else null
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
        val gameJsonExconfig = try {
            if (gameJson?.has("exconfig") == true) gameJson.optJSONObject("exconfig")
            else null
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
        var teldaRexGameConfigJson = try {
            // A non-string value, such as a nested JSON object, is turned into its JSON text
            // through toString.
            if (gameJsonExconfig?.has("teldarex_game_config") == true) gameJsonExconfig.opt(
                "teldarex_game_config"
            )?.let { absJsonData ->
                if (absJsonData is String) absJsonData else absJsonData.toString()
            }
            else null
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
        // A missing, blank or failed-to-read config falls back to this default.
        if (teldaRexGameConfigJson.isNullOrBlank()) teldaRexGameConfigJson = "{\"confuse\":7}"
        // 获取当前加速器的So日志等级
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.soLibraryLogLevel?.let { qyAcctStInteger ->
            val jsonObject = JsonUtils.parseJsonObject(teldaRexGameConfigJson)
            // If the config text does not parse, it is used unchanged, without log_level or rate
            // limits.
            if (jsonObject != null) {
                jsonObject.put("log_level", qyAcctStInteger.name)
                // A limit that is negative or unset becomes 0; for example, -1 gives 0 and 500
                // stays 500. The same value goes to both TCP and UDP.
                val limit = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.soLibSpeedRateLimit?.takeIf { it >= 0 } ?: 0
                jsonObject.put("tcp_rate_limit", limit)
                jsonObject.put("udp_rate_limit", limit)
                teldaRexGameConfigJson = jsonObject.toString()
            }
        }
        QyAccSdkHelper.getInstance().logMessage("====checkParallelInterfaceCallResult==>" + gameInfo + "==>" + strategy.selectedNode + "==>" + qyAcctGameArea + "==>teldaRexGameConfigJson:" + teldaRexGameConfigJson + "==>" + splitFlowBean + "==>qyAcceleratorPlaceholderZoneFlag}")
        // qyAcctNsServer is null when the split-flow config is null.
        strategy.startVpnCallback(
            QyAccTransferBean(
                qyAcctGameInfo = gameInfo,
                qyAcctNodeInfo = strategy.selectedNode!!,
                qyAcctVpnTypeStatus = strategy.selectedNode!!.accMode,
                qyAcctNsServer = splitFlowBean?.ns_server,
                qyAcctGameArea = qyAcctGameArea,
                teldaRexGameConfigJson = teldaRexGameConfigJson,
                qyAcctChunnel = "qyAcceleratorPlaceholderZoneFlag",
                qyAcctUserInfo = strategy.constantVariableBean.userInfoEntity,
            )
        )
    }
}
