/*
 * Persists a timestamped map from string keys to lists of result entries, each holding a timestamp
 * and a success flag. The record is stored as one JSON string through VpnEventStore. The
 * companion's save, delete and read methods take an optional storage key and fall back to a
 * private default key when it is null. PureNodeResultRecordKey is a public alternative key for a
 * separate record. Saving replaces the whole stored string, so callers change a record by reading
 * it, editing the map and saving it back.
 */
package com.renvatec.dravotia.bean

import com.renvatec.dravotia.QyAccelerator
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

data class QyAccDomesticNodeResultRecord(
    val recordTimestamp: Long = System.currentTimeMillis(),
    var recordHashMap: HashMap<String, List<AccNodeResultBean>> = HashMap() /*<nodeIp, AccNodeResultBean>*/
) {
    data class AccNodeResultBean(
        var accResultTimestamp: Long, //记录存储的时间戳
        var isAccSuccess: Boolean //加速结果
    )

    companion object {
        /**
         * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int.
         */
        const val OneDayTimeSpan = 24 * 60 * 60 * 1000

        //海外 纯享 相关
        const val PureNodeResultRecordKey = "PureNodeResultRecordKey"

        //国内加速相关
        private const val AccNodeResultRecordKey = "AccNodeResultRecordKey"


        /**
         * Returns false when serialization yields null or blank text, or when any step throws.
         * Otherwise it returns true without checking what putString did.
         */
        fun saveAccNodeResultRecord(
            qyAccDomesticNodeResultRecord: QyAccDomesticNodeResultRecord?,
            recordKey: String? = null
        ): Boolean {
            return try {
                val json = JsonUtils.toJson(qyAccDomesticNodeResultRecord)
                if (json.isNullOrBlank()) return false
                VpnEventStore.putString(
                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                    recordKey ?: AccNodeResultRecordKey,
                    json
                )
                QyAccSdkHelper.getInstance().logMessage("=====saveAccNodeResultRecord====>${json}")
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Clears the entry under the given key, or the default key when null, so a later read
         * finds no stored record.
         */
        fun deleteAccNodeResultRecord(recordKey: String? = null) {
            VpnEventStore.clear(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                recordKey ?: AccNodeResultRecordKey
            )
        }

        /**
         * Logs the raw stored string, then returns whatever JsonUtils.fromJson produces from it.
         */
        fun readAccNodeResultRecord(recordKey: String? = null): QyAccDomesticNodeResultRecord? {
            val nodeResultRecordStr = VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                recordKey ?: AccNodeResultRecordKey
            )
            QyAccSdkHelper.getInstance().logMessage("=====readAccNodeResultRecord====>${nodeResultRecordStr}")
            return JsonUtils.fromJson(
                nodeResultRecordStr,
                QyAccDomesticNodeResultRecord::class.java
            )
        }
    }
}
