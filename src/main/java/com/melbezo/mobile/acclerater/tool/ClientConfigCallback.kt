/*
 * Handles the client-config response. On success it copies each usable params_key and params_value
 * pair from config_params into one JSON object, encrypting every value, saves it under
 * ClientConfigInfo in the default MMKV store and reports false to the callback. On failure it
 * reports true. Both paths stop the initClientConfig trace.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.renvatec.dravotia.QyAccelerator
import com.tencent.mmkv.MMKV
import logging.AppLogger
import org.json.JSONObject

class ClientConfigCallback(private val callback: (Boolean) -> Unit) :
    QyNetRequester.QyNetRequesterAllCallback<String> {
    override fun onSuccess(data: String?, reqFlagParam: Any?) {
        PerformanceTracer.stopTrace("initClientConfig")

        PerformanceTracer.startTrace("parseClientConfig")
        val dataObj = JsonUtils.parseJsonObject(data)
        // If the data is not JSON or has no config_params array, nothing is written and any
        // earlier ClientConfigInfo value stays as it was.
        if (dataObj != null && dataObj.has("config_params")) {
            val configParams = dataObj.optJSONArray("config_params")
            if (configParams != null) {
                //把服务端返回的所有配置 存入本地
                val clientConfigJSONObject = JSONObject()
                val configParamsNum = configParams.length()
                for (i in 0 until configParamsNum) {
                    val paramsKey = configParams.optJSONObject(i)?.optString("params_key")
                    val paramsValue = configParams.optJSONObject(i)?.optString("params_value")
                    // Skips entries that are not objects or have a missing or blank key or value;
                    // for example, params_value "" drops that key.
                    if (paramsKey.isNullOrBlank() || paramsValue.isNullOrBlank()) {
                        continue
                    }
                    // 加密存储配置
                    clientConfigJSONObject.put(
                        paramsKey, CipherHelper.instance.encrypt(
                            QyAccelerator.getInstance().qyAccConfig?.commonAesDesKey,
                            paramsValue
                        ).trimWhitespace()
                    )
                }
                // The whole object replaces the stored string, so keys missing from this response
                // are gone from storage afterwards.
                MMKV.defaultMMKV().encode("ClientConfigInfo", clientConfigJSONObject.toString())
            }
        }
        PerformanceTracer.stopTrace("parseClientConfig")

        AppLogger.log(
            "==========>ClientConfig Ok: " + MMKV.defaultMMKV()
                .decodeString("ClientConfigInfo", "")
        )
        // false tells the caller the request did not fail; onFailure passes true.
        callback(false)
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        AppLogger.log("==========>ClientConfig Err: $errMsg")

        PerformanceTracer.stopTrace("initClientConfig")
        callback(true)
        return false
    }
}
