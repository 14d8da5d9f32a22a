/*
 * Runs once split-flow handling yields its result, possibly null. It reads the manager's config
 * JSON and global extra attributes to assemble a QyAccTransferBean and passes it to
 * startVpnCallback. Each config section is parsed in its own try block. A malformed section is
 * logged and keeps its default, and the remaining sections are still read. Two values are also
 * written back as shared state: the game's extra package list and manager.isGlobalProxy.
 */
package unnamed

import com.renvatec.dravotia.bean.AccIpDodoUpNodeBean
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.utils.QyScanGameUtils
import org.json.JSONArray
import org.json.JSONObject

class ConfigLoadTask(
    private val manager: QyUnifiedProcessStrategy,
    private val gameInfo: QyAcctGameInfo,
    private val bean: AccIpDodoUpNodeBean
) : () -> Unit {

    override fun invoke() {
        // 加载分流配置并生成最终加速传输对象
        AccelerateManager.invokeHandleSplitFlow(manager) { cn2EndCache ->
                // 获取JSON配置项
                var splitFlowVal = "default"
                var zoneFlag = "default"
                val tempJSONArray = JSONArray()
                // Copies only attributes whose key starts with "NETCORE_", ignoring case, as {key,
                // value} objects. For example, "netcore_mtu" is copied and "MTU" is not. The array
                // is sent later as clientGlobalConfigJson.
                manager.unifiedInitConfigBean?.global_extra_attr?.forEach { item ->
                    if (item != null && !item.key.isNullOrBlank()
                        && item.key?.startsWith("NETCORE_", true) == true) {
                        val childJSONObject = JSONObject()
                        childJSONObject.put("key", item.key)
                        childJSONObject.put("value", item.value)
                        tempJSONArray.put(childJSONObject)
                    } // end of if
                } // end of forEach
                try {
                    // Only the first element of accelerate_object_group is read. The "default"
                    // values survive only if the group is missing, empty or its first item is not
                    // an object. optString turns a missing field into "", not "default".
                    if (manager.getConfigJson()?.has("accelerate_object_group") == true) {
                        val array = manager.getConfigJson()?.optJSONArray("accelerate_object_group")
                        if (array != null && array.length() > 0) {
                            val obj = array[0]
                            if (obj != null && obj is JSONObject) {
                                zoneFlag = obj.optString("zone_flag")
                                splitFlowVal = obj.optString("split_flow_flag")
                            } // end of if
                        } // end of if
                    } // end of if
                } catch (ex: Exception) { ex.printStackTrace() }
                var tempConfigJsonStr: String? = null
                var customConfigJsonObj: JSONObject? = null
                // 获取custom_config内容
                try {
                    // custom_config may be stored as JSON text, which is parsed, or as an object.
                    // Any other type throws in the cast and is caught, so customConfigJsonObj
                    // stays null.
                    if (manager.getConfigJson()?.has("custom_config") == true) {
                        val opt = manager.getConfigJson()?.opt("custom_config")
                        if (opt != null) {
                            customConfigJsonObj = if (opt is String) {
                                JSONObject(opt)
                            } else {
                                opt as JSONObject
                            }
                        } // end of if
                    } // end of if
                } catch (ex: Exception) { ex.printStackTrace() }
                try {
                    if (customConfigJsonObj?.has("teldarex_game_config") == true) {
                        val opt = customConfigJsonObj.opt("teldarex_game_config")
                        if (opt != null) {
                            // teldarex_game_config is always passed on as a string, whether it was
                            // nested as an object or as text.
                            tempConfigJsonStr = if (opt is String) {
                                opt
                            } else {
                                opt.toString()
                            }
                        } // end of if
                    } // end of if
                } catch (ex: Exception) { ex.printStackTrace() }
                /**
                 * 读取 process_name 配置项, 作为额外加速的包名列表
                 *    { "process_name" : [] }
                 */
                val processNameList = mutableListOf<String>()
                try {
                    if (manager.getConfigJson()?.has("process_name") == true) {
                        // Entries that are not strings are skipped, and so is the bare "*".
                        val array = manager.getConfigJson()?.optJSONArray("process_name")
                        if (array != null && array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val opt = array.get(i)
                                if (opt != null && opt is String && "*" != opt) {
                                    // A "prefix.*" entry expands into one name per non-blank
                                    // suffix, joined directly with no separator. For example,
                                    // "com.game.*" with suffix ".hd" gives "com.game.hd".
                                    if(opt.endsWith(".*")){
                                        // 批量添加
                                        val opt1 = opt.removeSuffix(".*")
                                        QyScanGameUtils.getInstance().packageSuffixes.let {
                                            for (index in 0 until it.size) {
                                                val itemPkgSuffix = it[index]
                                                if(itemPkgSuffix.isNotBlank()){
                                                    processNameList.add(opt1+ itemPkgSuffix)
                                                }
                                            }
                                        }
                                    }else{
                                        processNameList.add(opt)
                                    }
                                } // end of if
                            } // end of for
                        } // end of if
                    } // end of if
                } catch (ex: Exception) { ex.printStackTrace() }
                // An empty result leaves any existing extraAccPkgNameList unchanged rather than
                // clearing it.
                if(processNameList.isNotEmpty()){
                    gameInfo.sdkUseGameAccInfo?.extraAccPkgNameList = processNameList
                }
                /**
                 * 是否启用LWIP
                 */
                var enableLWIP: Boolean? = null
                // enableLWIP stays null when the key is absent. Present, it is true only for the
                // integer 1, so 0, 2 or a non-numeric value give false.
                if (manager.getConfigJson()?.has("enable_lwip") == true) {
                    enableLWIP = 1 == manager.getConfigJson()?.optInt("enable_lwip")
                } // end of if
                // Written onto the manager before the bean is built, so isGlobalProxy below and
                // any later reader see the same value. It is true only when process_channel_mode
                // is exactly "all".
                manager.isGlobalProxy = manager.getConfigJson()?.has("process_channel_mode") == true &&
                        ("all" == manager.getConfigJson()?.optString("process_channel_mode"))
                QyAccSdkHelper.getInstance().logMessage("====checkParallelInterfaceCallResult==>" +
                            "${tempConfigJsonStr}==>${tempJSONArray}==>${splitFlowVal}==>${zoneFlag}" +
                                "==>${bean}==>${enableLWIP}==>${manager.isGlobalProxy}")
                // hotSpotFlowRoute comes from the split-flow result and is null when that result
                // is null.
                val bean = QyAccTransferBean(
                    gameInfo,
                    bean.convertNodeBeanToQyAcctNodeBean(),
                    bean.getAccMode(),
                    hotSpotFlowRoute = cn2EndCache?.ns_server,
                    isForceLocalFlag = false,
                    qyGameAreaChannel = splitFlowVal,
                    teldaRexGameConfigJson = tempConfigJsonStr,
                    selectZoneFlag = zoneFlag,
                    accUserInfoBean = manager.constantVariableBean.qyUserInfoBean,
                    isGlobalProxy = manager.isGlobalProxy,
                    clientGlobalConfigJson = tempJSONArray.toString(),
                    isEnableLwip = enableLWIP
                )
                // Last step: the assembled transfer bean is handed to the manager's VPN start
                // callback.
                manager.startVpnCallback.invoke(bean)
            } // end of handleSplitFlow
    } // end of invoke
} // end of ConfigLoadTask
