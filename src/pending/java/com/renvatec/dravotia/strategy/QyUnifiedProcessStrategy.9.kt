package com.renvatec.dravotia.strategy

import com.google.gson.reflect.TypeToken

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback

import java.io.File
import java.util.Random

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.AesDecryptor
import unnamed.AppPackageUtil
import unnamed.GeoIpManager
import unnamed.JsonHelper
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper

abstract class QyUnifiedProcessStrategy {
    private var accBootTimeConsuming: QyAccBootTimeConsuming? = null

    private var unifiedInitConfigBean: UnifiedInitConfigBean? = null

    private var useGeoIpDbFilePath: String? = null
    private var useGeoIpDbFileFlag: Int? = null

    interface OnLoadQyGameLibraryDataCallBack {
        fun loadQyGameLibraryData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameLibraryList: List<QyGameInfoBean.Game>? = null
        )
    }

    interface OnLoadQyNodeLibraryDataCallBack {
        fun loadQyNodeLibraryData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            nodeInfoList: List<QyAcctNodeBean.Node>? = null,
            extraInfo: Any? = null
        )
    }

    interface OnLoadQyGameZoneDataCallBack {
        fun loadQyGameZoneData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameZoneMap: MutableMap<String, MutableList<QyGameInfoBean.Game.ZoneInfo>?>? = null
        )
    }

    /**
     * 处理统一接口初始化前的详细步骤
     */
    private fun handleUnifiedApiInitDetails(
        isUseGeoIpAddress: Boolean?,
        geoIpCacheFolderFile: File?,
        oldGeoIpDbFileMd5: String?,
        geoIpCacheDbFileList: List<File>?,
        continueCallback: () -> Unit
    ) {
        //处理GeoIp数据库
        if (isUseGeoIpAddress == true && !GeoIpManager.getLazyInstance().isLocalRequested()) {
            unifiedInitConfigBean?.global_route_file?.let {
                val md5Val: String? = it.md5
                val urlVal: String? = it.url
                //配置符合条件才执行接下来的操作
                if (!md5Val.isNullOrBlank()
                    && !urlVal.isNullOrBlank()
                    && geoIpCacheFolderFile != null
                ) {
                    if (geoIpCacheFolderFile.exists() && geoIpCacheFolderFile.isDirectory) {
                        if (oldGeoIpDbFileMd5.isNullOrBlank()
                            || (oldGeoIpDbFileMd5 != it.md5)
                        ) {
                            //首次安装，或者没有md5或者md5有更新时，执行查询下载操作
                            QyReqRequester.getInstance().execReqApiRequest(
                                it.url!!,
                                QyReqRequester.ReqNetType.Download,
                                qyReqSaasConfigBean = QyAccelerator.getInstanceOrNull()?.curSaasConfig,
                                isReqRetry = false,
                                onReqRequesterAllCallback = GeoIpDownloadCallback(
                                    geoIpCacheFolderFile,
                                    it,
                                    this,
                                    geoIpCacheDbFileList
                                )
                            )
                        } else {
                            //同版本时，直接使用已安装的数据库文件
                            if (!useGeoIpDbFilePath.isNullOrBlank()) {
                                useGeoIpDbFileFlag = 2
                            }
                            QyAccSdkHelper.getInstance().logMessage(
                                "=====geoIp====ok=>oldGeoIpDbFileMd5:${oldGeoIpDbFileMd5},md5Val:${it.md5},useGeoIpDbFilePath:${useGeoIpDbFilePath}"
                            )
                        }
                    } else {
                        QyAccSdkHelper.getInstance().logMessage(
                            "=====geoIp====skip=>exists:${geoIpCacheFolderFile.exists()},isDirectory:${geoIpCacheFolderFile.isDirectory}"
                        )
                    }
                } else {
                    QyAccSdkHelper.getInstance().logMessage(
                        "=====geoIp====skip=>md5Val:${it.md5},urlVal:${it.url},geoIpCacheFolderFile:${geoIpCacheFolderFile}"
                    )
                }
            }
        }
        //继续操作
        continueCallback.invoke()
    }

    internal fun loadCalcUnifiedMultiLinkHopPaths(
        gameId: Int?,
        zoneId: Int?,
        icmpPingRetNodeListJson: String?,
        callback: (ArrayList<MultiLinkHopResBean?>?, String) -> Unit
    ) {
        val apiPathApi: String =
            "/api/accelerate_bff/v2${if (isGateWayUnifiedApi()) "/mobile" else ""}/multi_hop_shortest_path"

        val startTimer = System.currentTimeMillis()
        accBootTimeConsuming?.interface_dur?.put(
            apiPathApi,
            startTimer
        )

        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}${apiPathApi}",
            if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.PostByGateWay else QyReqRequester.ReqNetType.PostByNormal,
            mutableMapOf<String, Any?>(
                Pair("game_id", gameId?.toString()),
                Pair("zone_id", zoneId?.toString()),
                //指定加密方式
                Pair("crypto_method", "AES-ECB"),
                //指定加密icmp检测延迟数据
                Pair(
                    "crypto_delay_info", AesDecryptor.getInstance().encrypt(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                        icmpPingRetNodeListJson
                    )
                ),
                Pair(
                    "client_type",
                    if ("QyAccLagoMobileStrategy" == QyAccelerator.QyAccStrategy.OnlineTreasure.value) {
                        20
                    } else {
                        accClientType
                    }
                )
            ).apply {
                QyAccelerator.getInstanceOrNull()?.run {
                    qyAccConfig?.run {
                        //启用五元组多跳时，指定source_type
                        if (isFiveTupleForMultiHop) {
                            put(
                                "source_type", "all"
                            )
                        }
                    }
                }
            },
            qyReqSaasConfigBean = QyAccelerator.getInstanceOrNull()?.curSaasConfig,
            isReqRetry = false,
            onReqRequesterAllCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    accBootTimeConsuming?.interface_dur?.run {
                        this[apiPathApi]?.let { startTime ->
                            accBootTimeConsuming?.interface_dur?.put(
                                apiPathApi,
                                System.currentTimeMillis() - startTime
                            )
                        }
                    }
                    callback.invoke(null, errMsg ?: "multi_hop_shortest_path load fail")
                    return false
                }

                @Throws(JSONException::class)
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    accBootTimeConsuming?.interface_dur?.run {
                        this[apiPathApi]?.let { startTime ->
                            accBootTimeConsuming?.interface_dur?.put(
                                apiPathApi,
                                System.currentTimeMillis() - startTime
                            )
                        }
                    }

                    JsonHelper.parseObject(data)?.run {
                        if (has("area_nodes")) {
                            optString("area_nodes")?.takeIf { it.isNotBlank() }?.let { multiLinkHopJsonStr ->
                                val decryptMultiLinkHopJson =
                                    NetworkUtils.getInstance3().trim(
                                        AesDecryptor.getInstance().decrypt(
                                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                                            multiLinkHopJsonStr
                                        )
                                    )
                                QyAccSdkHelper.getInstance().logMessage(
                                    "execCalcMultiZonePaths---->decryptMultiLinkHopJson: $decryptMultiLinkHopJson"
                                )
                                //支持五元组时，解析禁用节点数据
                                val decryptForbiddenNodesJson =
                                    if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isFiveTupleForMultiHop == true
                                        && has("forbidden_nodes")
                                    ) {
                                        optString("forbidden_nodes")?.takeIf { it.isNotBlank() }
                                            ?.let { multiLinkHopForbiddenNodesStr ->
                                                NetworkUtils.getInstance3().trim(
                                                    AesDecryptor.getInstance().decrypt(
                                                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                                                        multiLinkHopForbiddenNodesStr
                                                    )
                                                )
                                            }
                                    } else {
                                        null
                                    }
                                //输出结果转换为大区node格式字符串
                                AppPackageUtil.fromJson<ArrayList<MultiLinkHopResBean?>>(
                                    decryptForbiddenNodesJson,
                                    object : TypeToken<ArrayList<MultiLinkHopResBean?>>() {}
                                )?.run {
                                    var forbiddenAreaJsonArr: JSONArray? = null
                                    filter {
                                        !it?.nodes.isNullOrEmpty()
                                    }.map { multiLinkHopResBean ->
                                        JSONObject().apply {
                                            put("area", multiLinkHopResBean?.area)
                                            val forbiddenAreaNodesJsonArr = JSONArray().apply {
                                                multiLinkHopResBean?.nodes?.map { node ->
                                                    node?.convertToLibNodeJsonObject()?.run {
                                                        if (has("des")) {
                                                            remove("des")
                                                        }
                                                        if (has("port")) {
                                                            remove("port")
                                                        }
                                                        put(this)
                                                    }
                                                }
                                            }
                                            put("multiLink", forbiddenAreaNodesJsonArr)
                                            if (forbiddenAreaJsonArr == null) {
                                                forbiddenAreaJsonArr = JSONArray()
                                            }
                                            forbiddenAreaJsonArr?.put(this)
                                        }
                                    }
                                    val multiLinkJsonObj = forbiddenAreaJsonArr?.toString()
                                    QyAccSdkHelper.getInstance().logMessage(
                                        "execCalcMultiZonePaths---->decryptForbiddenNodesJson: $decryptForbiddenNodesJson---->forbiddenAreaJsonStr: $multiLinkJsonObj"
                                    )
                                    //保存路由跳转缓存数据到指定文件
                                    NetworkUtils.getInstance3().apply {
                                        writeFile(
                                            File(
                                                getFiveTupleCacheConfigPath(
                                                    QyAccelerator.getInstanceOrNull()?.qyApplication
                                                )
                                            ),
                                            multiLinkJsonObj
                                        )
                                    }
                                }
                                callback.invoke(
                                    AppPackageUtil.fromJson<ArrayList<MultiLinkHopResBean?>>(
                                        decryptMultiLinkHopJson,
                                        object : TypeToken<ArrayList<MultiLinkHopResBean?>>() {}
                                    ),
                                    "multi_hop_shortest_path result: $data"
                                )
                                return
                            }
                        }
                    }
                    callback.invoke(null, "multiLinkHopJsonObj area_nodes is null")
                }
            }
        )
    }

    /**
     * 执行多区服其他区服使用随机节点
     */
    internal fun multiZoneOtherZoneDefRandomSelect(
        zoneNodeListMap: Map<String, List<QyAcctNodeBean.Node?>?>,
        multiZoneNameList: List<String>,
        mainZoneFlag: String?,
        finishCallback: (JSONArray) -> Unit
    ) {
        QyAccSdkHelper.getInstance().logMessage(
            "=======多区服执行随机选取其余区服节点==>multiZoneNameList:${multiZoneNameList}==>mainZoneFlag:${mainZoneFlag}"
        )
        val multiZoneJsonArr = JSONArray()
        val randomMultiZoneNameList = mutableListOf<String>().apply {
            multiZoneNameList.map { multiZoneName ->
                if (multiZoneName != mainZoneFlag) {
                    add(multiZoneName)
                }
            }
        }
        randomMultiZoneNameList.map { multiZoneName ->
            //随机获取节点
            zoneNodeListMap[multiZoneName]?.let { nodeList ->
                //随机选取
                val randomIndex = Random().nextInt(nodeList.size)
                if (randomIndex < nodeList.size) {
                    nodeList[randomIndex]?.public_ip?.let { publicIp ->
                        multiZoneJsonArr.put(JSONObject().apply {
                            put("address", publicIp)
                            put("port", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accMultiZonePort)
                            put("area", multiZoneName)
                        })
                    }
                }
            }
        }
        //返回结果
        finishCallback.invoke(multiZoneJsonArr)
    }
}
