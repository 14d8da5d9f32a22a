package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File
import lq.FileHashUtil
import unnamed.GeoIpManager
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

abstract class QyUnifiedProcessStrategy(
    private val checkHttpErrorCodeHint: (httpCode: Int, errorMsg: String?) -> Boolean
) {

    enum class ZoneNodeCallTag {
        GetShowZoneNodes, GetAccZoneNodes, GetTestZoneNodes
    }

    var accBootTimeConsuming: QyAccBootTimeConsuming? = null

    var accPackageNameList: ArrayList<String>? = null

    /**
     * 缓存的可切换的多个区域的节点Map
     */
    var cacheSingleMultipleZoneNodeMap: MutableMap<String, QyAcctNodeBean>? = null

    private var useGeoIpDbFilePath: String? = null

    private var useGeoIpDbFileFlag: Int? = null

    /**
     * 加载加速游戏的统一单或多区域的节点
     */
    fun execLoadUnifiedSingleOrMultipleZoneNode(
        callTag: ZoneNodeCallTag,
        gameId: Int?,
        zoneId: Int?,
        accModeStr: String?,
        lastAccIpStr: String?,
        errCallback: ((Int?, String?, String?) -> Unit)?,
        loadOkCallback: (QyAcctNodeBean) -> Unit
    ) {
        QyAccSdkHelper.getInstance().logMessage("loadUnifiedSingleOrMultipleZoneNode==>callTag:$callTag-->gameId: $gameId-->zoneId: $zoneId")
        // A missing id cannot form a request or cache key, so this fails at once with code 254 and
        // a "callTag-gameId-zoneId" detail.
        if (gameId == null || zoneId == null) {
            errCallback?.invoke(
                254, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_err), "${callTag}-${gameId}-${zoneId}"
            )
            return
        }
        // The key joins both ids with a dash, e.g. gameId 12 and zoneId 3 give "12-3"; it is
        // shared by the cache and the error track point.
        val recordKey = "${gameId}-${zoneId}"
        handleNodeZoneErrTrackPointInfo(callTag, zoneId, recordKey)
        // 获取切换区域的缓存Bean对象
        when (callTag) {
            // The show call drops the cached bean first, so a failed reload leaves no stale entry
            // for a later acc call to reuse.
            ZoneNodeCallTag.GetShowZoneNodes -> {
                // 移除缓存map数据的Bean
                cacheSingleMultipleZoneNodeMap?.remove(recordKey)
            }

            // The acc call reuses the bean cached by an earlier show call for the same game-zone
            // key and skips the request; with no cache or an empty node_map it falls through to a
            // fresh request.
            ZoneNodeCallTag.GetAccZoneNodes -> {
                // 缓存map数据的Bean
                val cacheSingleMultipleZoneNodeListObj = cacheSingleMultipleZoneNodeMap?.get(recordKey)
                QyAccSdkHelper.getInstance().logMessage("loadUnifiedSingleOrMultipleZoneNode==>getCacheSingleMultipleZoneNodeListObj: $cacheSingleMultipleZoneNodeListObj")
                if (!cacheSingleMultipleZoneNodeListObj?.node_map.isNullOrEmpty()) {
                    // The non-empty check above proves the cached bean is non-null, so the forced
                    // unwrap cannot throw here.
                    cacheSingleMultipleZoneNodeListObj!!.let {
                        loadOkCallback.invoke(it)
                    }
                    return
                }
            }

            ZoneNodeCallTag.GetTestZoneNodes -> {
            }
        }
        val paramsMap = hashMapOf(
            "app_no" to gameId.toString(),// 游戏ID
            "accelerate_object_no" to zoneId.toString(),
            "acct_mode" to accModeStr,
            "client_type" to getAccClientType()?.toString()
        )
        if (lastAccIpStr != null) {
            paramsMap["node_ip"] = lastAccIpStr // 上次加速的IP
        }
        // The start time is stored under the path key; the success or failure handler overwrites
        // it with the elapsed milliseconds.
        accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v2/acct_object/node", System.currentTimeMillis())
        // execReqApiRequest
        QyReqRequester.getInstance().execReqApiRequest(
            reqApiUrl = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/accelerate_bff/v2/acct_object/node",
            reqNetType = if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
            reqParamsMap = paramsMap,
            saasConfig = QyAccelerator.getInstanceOrNull()?.curSaasConfig,
            isRetry = false,
            requestCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    // If the entry was cleared or never set, no duration is written.
                    val startTime = accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v2/acct_object/node")
                    if (startTime != null) {
                        accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v2/acct_object/node", System.currentTimeMillis() - startTime)
                    }
                    QyAccSdkHelper.getInstance().logMessage("=====load====node====err=>($httpCode)$errMsg")
                    // When the hint check handles the HTTP error, errCallback is skipped entirely,
                    // so the caller gets neither the ok nor the error callback.
                    if (checkHttpErrorCodeHint(httpCode, errMsg)) {
                        return false
                    }
                    // Error code -6 marks a banned account and is reported as 405 with the banned
                    // message; every other non-hint failure becomes 252.
                    val isAccBanned = -6 == errCode // res-code: -6, res-msg: 客户被封号
                    errCallback?.invoke(
                        if (isAccBanned) 405 else 252,
                        if (isAccBanned) QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_node_banned_fail)
                        else QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_fail),
                        errMsg
                    )
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val startTime = accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v2/acct_object/node")
                    if (startTime != null) {
                        accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v2/acct_object/node", System.currentTimeMillis() - startTime)
                    }
                    val acctNodeBean = JsonHelper2.fromJson(
                        data,
                        QyAcctNodeBean::class.java
                    )
                    // Unparseable data gives a null bean, reported as 251 with the raw data
                    // attached.
                    if (acctNodeBean == null) {
                        errCallback?.invoke(
                            251,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_null),
                            data
                        )
                    } else if (acctNodeBean.node_map == null || acctNodeBean.node_map!!.isEmpty() || acctNodeBean.node_map?.keys?.toList().isNullOrEmpty()) {
                        errCallback?.invoke(
                            250,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty),
                            "acctNodeBean:${JsonHelper2.toJson(acctNodeBean)}"
                        )
                    } else {
                        // Only the show call fills the cache; acc and test results are handed to
                        // the callback but never stored, so the next acc call still hits the
                        // network.
                        if (callTag == ZoneNodeCallTag.GetShowZoneNodes) {
                            if (cacheSingleMultipleZoneNodeMap == null) {
                                cacheSingleMultipleZoneNodeMap = HashMap()
                            }
                            cacheSingleMultipleZoneNodeMap?.put(recordKey, acctNodeBean)
                        }
                        loadOkCallback.invoke(acctNodeBean)
                    }
                }
            }
        )
    }

    /**
     * 启动游戏节点列表测试-并选择最小延时的节点
     */
    open fun execNodeListSpeedTestChooseNode(
        gameNodes: List<QyAcctNodeBean.Node>?,
        udPingZoneName: String?,
        isEmptyRandom: Boolean?,
        preHandleNodeList: ((List<QyAcctNodeBean.Node>, kotlin.Boolean) -> List<QyAcctNodeBean.Node>)?,
        callBack: ((kotlin.Boolean?, kotlin.Boolean?, kotlin.String?, kotlin.String?, kotlin.Int?, String?, kotlin.Float?, QyAcctNodeBean.Node?) -> Unit)?
    ) {
        QyAccSpeedTest.SpeedTestCompanion.getInstance().findMinimumDelayNode(gameNodes, udPingZoneName, isEmptyRandom, preHandleNodeList, callBack)
    }

    /**
     * 处理Node加速初始化后回调处理
     */
    open fun execUnifiedApiAccHandleNodesAfter(qyAccGameInfo: QyAcctGameInfo, continueCallback: (() -> Unit)) {
        continueCallback.invoke()
    }

    /**
     * 调用启动初始化通用的接口
     */
    fun execUnifiedApiInitConfig(useGeoIpDb: kotlin.Boolean?, finishedCallback: (errMsg: String) -> Unit) {
        // 处理对于加速客户端的geo_ip.db文件
        var geoIpCacheDbFileHash: String? = null
        var geoIpCacheDbFileList: MutableList<File>? = null
        val useGeoIpCache = getGeoIpCacheFolder()?.isNotBlank() == true

        val geoIpCacheFolder = if (useGeoIpCache) File(getGeoIpCacheFolder()!!) else null
        // The cached geo IP db is only inspected when the caller asks for it and no local request
        // has run yet; otherwise the flag and path keep their previous values.
        if (useGeoIpDb == true && !GeoIpManager.lazyInstance.isLocalRequested()) {
            // The flag and path are reset before the check, so only a single valid cached file
            // leaves flag 1 and a path.
            useGeoIpDbFileFlag = 0
            useGeoIpDbFilePath = null
            // The folder is created when absent; the check fails if it still does not exist or is
            // a plain file.
            if (geoIpCacheFolder?.let {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                    it.exists() && it.isDirectory
                } == true) {
                geoIpCacheDbFileList = geoIpCacheFolder.listFiles()?.filter { it?.absolutePath?.endsWith(".db") == true }?.toMutableList()
                // Exactly one .db file is treated as the usable cache and hashed; zero files or
                // several are all deleted, so a fresh download starts clean.
                if (geoIpCacheDbFileList?.size == 1) {
                    geoIpCacheDbFileHash = geoIpCacheDbFileList!![0]?.let { FileHashUtil.fileHash(it) }
                    useGeoIpDbFileFlag = 1
                    useGeoIpDbFilePath = geoIpCacheDbFileList!![0]?.absolutePath
                } else {
                    geoIpCacheDbFileList?.apply {
                        forEach { it?.apply { if (exists()) delete() } }
                    }
                    // 统计下大小
                    QyAccSdkHelper.getInstance().logMessage("=====geoIp====del=>geoIpCacheDbFileListSize:${geoIpCacheDbFileList?.size}")
                }
            }
        }
        // execReqApiRequest
        QyReqRequester.getInstance().execReqApiRequest(
            reqApiUrl = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/accelerate_bff/v1/accelerate/init/config",
            reqNetType = if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
            reqParamsMap = hashMapOf(
                "client_type" to (if ("QyAccLagoMobileStrategy" == QyAccelerator.QyAccStrategy.OnlineTreasure.value) "ljb_android" else QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType),
            ),
            saasConfig = QyAccelerator.getInstanceOrNull()?.curSaasConfig,
            isRetry = false,
            requestCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    // A failed init clears any earlier config so later readers do not see stale
                    // data.
                    unifiedInitConfigBean = null
                    QyAccSdkHelper.getInstance().logMessage("=====execUnifiedApiInitConfig====>err:($httpCode)$errMsg")
                    // The "msg" field of the error body is preferred; a non-JSON body or one
                    // without "msg" falls back to a fixed text.
                    finishedCallback.invoke(JsonHelper2.parseJsonObject(errMsg)?.takeIf { it.has("msg") }?.optString("msg") ?: "Init config data failure")
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    unifiedInitConfigBean = JsonHelper2.fromJson(
                        data, UnifiedInitConfigBean::class.java
                    )
                    // The local file hash and list gathered before the request are passed on so
                    // the response can be compared with the cached db.
                    handleUnifiedApiInitDetails(useGeoIpDb, geoIpCacheFolder, geoIpCacheDbFileHash, geoIpCacheDbFileList, object : ZoneCallbacks {
                        override fun onSuccess() {
                            // An empty string signals success to the caller; any non-empty value
                            // is an error message.
                            finishedCallback.invoke("")
                        }

                        override fun onFailure(errMsg: String?, data: Any?) {
                            finishedCallback.invoke(errMsg ?: "Init config zonelist(1) data failure")
                        }
                    })
                }
            }
        )
    }

    open fun getAccClientType(): Int? {
        return QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType
    }
}
