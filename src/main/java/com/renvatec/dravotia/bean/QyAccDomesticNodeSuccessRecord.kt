/*
 * Keeps a map from "gameId-areaId" strings to a node IP, serialized as one JSON string under a
 * fixed private key. The public calls validate their arguments and load the stored record through
 * the private read helper. Append and delete then change the map and write the whole record back
 * through the private save helper. Lookup only reads and never saves. Because every change is a
 * full read-modify-write of the stored string, only the stored copy matters; record objects are
 * rebuilt from JSON on each call.
 */
package com.renvatec.dravotia.bean

import com.renvatec.dravotia.QyAccelerator
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

data class QyAccDomesticNodeSuccessRecord(
    var recordHashMap: HashMap<String, String> = HashMap() /* <gameId-areaId, nodeIp> */
) {
    companion object {
        private const val KeyGameAccSuccessRecord = "KeyGameAccSuccessRecord"
        /**
         * Returns false for null or blank JSON or any exception, and true after the write and log.
         */
        private fun saveAccNodeSuccessRecord(qyAccDomesticNodeSuccessRecord: QyAccDomesticNodeSuccessRecord?): Boolean {
            return try {
                val json = JsonUtils.toJson(qyAccDomesticNodeSuccessRecord)
                if (json.isNullOrBlank()) return false
                VpnEventStore.putString(
                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                    KeyGameAccSuccessRecord,
                    json
                )
                QyAccSdkHelper.getInstance().logMessage("=====saveAccNodeSuccessRecord====>${json}")
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        private fun readAccNodeSuccessRecord(): QyAccDomesticNodeSuccessRecord? {
            val nodeSuccessRecordStr = VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                KeyGameAccSuccessRecord
            )
            QyAccSdkHelper.getInstance().logMessage("=====readAccNodeSuccessRecord====>${nodeSuccessRecordStr}")
            return JsonUtils.fromJson(
                nodeSuccessRecordStr,
                QyAccDomesticNodeSuccessRecord::class.java
            )
        }

        fun appendAccSuccessInfo(gameId: Int?, areaId: Int?, nodeIp: String): Boolean {
            QyAccSdkHelper.getInstance().logMessage("=====appendAccSuccessInfo====>${gameId}==>${areaId}==>$nodeIp")
            // Rejects null IDs or a blank IP before any storage access.
            if (gameId == null || areaId == null || nodeIp.isBlank()) return false
            // With nothing stored yet, it starts from an empty record, so the first append creates
            // the stored entry.
            val nodeRecord: QyAccDomesticNodeSuccessRecord =
                readAccNodeSuccessRecord() ?: QyAccDomesticNodeSuccessRecord()

            (if (nodeRecord.recordHashMap.isNullOrEmpty()) {
                HashMap<String, String>().also {
                    nodeRecord.recordHashMap = it
                }
            } else nodeRecord.recordHashMap)["$gameId-$areaId"] = nodeIp

            // The caller's result is the save result, so true means the whole updated record was
            // written.
            return saveAccNodeSuccessRecord(nodeRecord)
        }

        /**
         * Returns true only when the pair's key existed and the reduced record was saved. It
         * returns false for null IDs, a missing record, an empty map or an absent key.
         */
        fun checkDelAccSuccessInfo(gameId: Int?, areaId: Int?): Boolean {
            QyAccSdkHelper.getInstance().logMessage("=====checkDelAccSuccessInfo====>${gameId}==>${areaId}")
            if (gameId == null || areaId == null) return false
            val nodeRecord = readAccNodeSuccessRecord()
            if (nodeRecord == null || nodeRecord.recordHashMap.isNullOrEmpty()) return false
            // The in branch tests whether the map contains the key; the entry is then removed and
            // the smaller map saved.
            return when ("$gameId-$areaId") {
                in nodeRecord.recordHashMap -> {
                    nodeRecord.recordHashMap.remove("$gameId-$areaId")
                    saveAccNodeSuccessRecord(nodeRecord)
                }
                else -> false
            }
        }

        /**
         * Read-only lookup: returns the stored IP for the pair, or null for null IDs, no stored
         * record, an empty map or an unknown pair.
         */
        fun checkGetAccSuccessInfo(gameId: Int?, areaId: Int?): String? {
            QyAccSdkHelper.getInstance().logMessage("=====checkGetAccSuccessInfo====>${gameId}==>${areaId}")
            if (gameId == null || areaId == null) return null
            val nodeRecord = readAccNodeSuccessRecord()
            if (nodeRecord == null || nodeRecord.recordHashMap.isNullOrEmpty()) return null

            return when ("$gameId-$areaId") {
                in nodeRecord.recordHashMap -> {
                    nodeRecord.recordHashMap["$gameId-$areaId"]
                }
                else -> null
            }
        }
    }
}
