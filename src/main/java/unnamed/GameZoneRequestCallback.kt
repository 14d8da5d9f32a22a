/*
 * Turns the reply to a game zone request into a map of package name to zone list and passes it, or
 * an error code, to an optional loader callback. A failed request reports 930 with the server
 * message. A reply whose game list is missing, unparsable or empty reports 920. Otherwise the map
 * is sent with success true.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.qy.req.requester.listener.QyReqRequesterAllCallback

internal class GameZoneRequestCallback(
    private val callback: QyUnifiedProcessStrategy.OnLoadQyGameZoneDataCallBack?
) : QyReqRequesterAllCallback {
    /**
     * Logs the HTTP code and message before reporting. When the callback is null, only the log
     * happens.
     */
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=====load===game zone===err=>(${httpCode})${errMsg}")
        callback?.loadQyGameZoneData(false, 930, errMsg)
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val gameInfoBean: QyGameInfoBean? = JsonUtils.fromJson(data, QyGameInfoBean::class.java)
        val gameList = gameInfoBean?.game_list
        if (gameList.isNullOrEmpty()) {
            callback?.loadQyGameZoneData(false, 920, "Return game zone data is empty, please try again!")
        } else {
            // LinkedHashMap keeps the server's game order. Items with a null package name are
            // skipped, and a repeated package name keeps the zones of the last such item.
            val zoneMap = LinkedHashMap<String, MutableList<QyGameInfoBean.Game.ZoneInfo>?>()
            gameList.forEach { item ->
                item?.package_name?.let { packageName ->
                    zoneMap[packageName] = item.zone_info?.toMutableList()
                }
            }
            callback?.loadQyGameZoneData(true, gameZoneMap = zoneMap)
        }
    }
}
