/*
 * Handles the result of one request for backup domain configuration and drives the walk through
 * candidate domains. On failure it reports the error, advances the shared curDomainIndex and calls
 * initForBackupDomainDataCore again with the new index, so the next candidate is tried. On success
 * it updates or clears the cached JSON when caching is enabled. It then parses the configuration
 * into the requester's domain list and runs finalCallback, on the current activity's UI thread
 * when that activity is still alive.
 */
package com.qy.req.requester

import android.app.Activity
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import kotlin.jvm.internal.Ref

/**
 * curDomainIndex is a Ref.IntRef shared with whoever built this callback, so the increment in
 * onFailure is visible to them too.
 */
class InitBackupDomainCallback(
        val onceResultCallback: ((String?, Int?) -> Unit)?,
        val isUseCacheJson: Boolean?,
        private val requester: QyReqRequester,
        val finalCallback: (() -> Unit)?,
        val reqUrlStr:String,
        val curDomainIndex: Ref.IntRef,
        val requestBackUpUrlAddress: String?,
        val selfUserAgent: String?,
        val selfHeaderMap: Map<String, String>?) :
    QyReqRequesterAllCallback {
        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            // The error text packs URL, code and message together, e.g. URL x, code 500, message
            // "err" gives "(x)[500]err".
            onceResultCallback?.invoke("($reqUrlStr)[$errCode]$errMsg",httpCode)
            QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====请求报错==>curDomainIndex:${curDomainIndex.element}")
            // The index must be incremented before the core call, otherwise the next attempt would
            // receive the same index again.
            curDomainIndex.element++
            requester.initForBackupDomainDataCore(
                requestBackUpUrlAddress,
                selfUserAgent,
                selfHeaderMap,
                isUseCacheJson,
                curDomainIndex.element,
                onceResultCallback,
                finalCallback)
            return false
        }

        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
            // Success is reported with a null error and a fixed 200, whatever the actual HTTP
            // status was.
            onceResultCallback?.invoke(null,200)
            QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====请求成功===>response:${data}")
            if (data?.isNotBlank() == true) {
                // Caching happens only when isUseCacheJson is exactly true; null counts as off.
                if (true == isUseCacheJson) {
                    QyReqUtilsTool.getInstance()
                        .putSharePreferenceStr(
                            requester.application,
                            "KeyBackupDomainConfigJson",
                            data
                        )
                }
                QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====更新缓存")
            } else {
                // With caching on, a null or blank response deletes any previously cached
                // configuration instead of leaving it in place.
                if (true == isUseCacheJson) {
                    QyReqUtilsTool.getInstance()
                        .removeSharePreferenceData(
                            requester.application,
                            "KeyBackupDomainConfigJson"
                        )
                }
                QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====删除缓存")
            }
            // With caching on, the value is read back from preferences before parsing; with
            // caching off, the raw response, possibly null or blank, is parsed directly.
            requester.parseBackupDomainDataToList(if (true == isUseCacheJson) {
                QyReqUtilsTool.getInstance().getSharePreferenceStr(
                    requester.application,
                    "KeyBackupDomainConfigJson"
                )
            } else  data)

            // Run the final callback on the UI thread while the activity is still alive
            val activity: Activity? = requester.curActivity
            // Without a live activity, finalCallback runs on whichever thread delivered this
            // response.
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                activity.runOnUiThread { finalCallback?.invoke() }
            } else {
                finalCallback?.invoke()
            }
        }
    }
