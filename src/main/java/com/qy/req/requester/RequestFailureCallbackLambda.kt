/*
 * Decides what happens after a request fails, given either a retry URL or nothing. A non-blank
 * string triggers the retry listener. Otherwise the stored response text is turned into an error
 * code and message, and the caller's listener is told of the failure. The same values are then
 * passed to httpOnceEventOperation as an event record, and onRequestFinishFunction closes out the
 * request.
 */
package com.qy.req.requester

import android.content.Context
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.net.URL
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class RequestFailureCallbackLambda(
    val listener: QyReqRequesterCallback?,
    val infoStr: String,
    val requester: QyReqRequester,
    val isNotNetWork:  Ref.ObjectRef<Boolean>,
    val context:Context?,
    val urlString:String?,
    val reqFlagParam:Any?,
    val isToastErrMsg:Boolean?,
    val curReqRequesterStateListener:QyReqRequesterStateListener?,
    val httpCode:Int,
    val url:URL?,
    val requestParam:String?,
    val requestHeaderMap: Map<String, String>?,
    val responseHeaderMap: Map<String, List<String>>?,
    val isSelfLoadingShow:Boolean?,
    val onExecRetryLoadListener:QyReqRequester.OnExecRetryLoadListener?
) : Function1<String?,Unit> {
    override fun invoke(it: String?) {
        // Only a non-blank string retries. If onExecRetryLoadListener is null, nothing else runs
        // and no failure is reported at all.
        if (it?.isNotBlank() == true) {

            //执行重试操作函数
            onExecRetryLoadListener?.onExecRetryLoad(it)
        } else {
                // The parse may yield null, e.g. for non-JSON text, and every lookup below checks
                // for that.
                val json: JSONObject? = QyReqUtilsTool.getInstance().fromJsonToObj(infoStr)
                // The code comes from the body under apiKeyForCode when present, else -2048
                // without network, else -1024. For example, a non-JSON body with the network up
                // gives -1024.
                val compatibleErrorCode = if (json!=null && json.has(requester.apiKeyForCode)) {
                    json.optInt(requester.apiKeyForCode)
                } else if (isNotNetWork.element) {
                    -2048
                } else {
                    -1024
                }
                // The message falls back to the raw infoStr when the body has no apiKeyForMsg
                // entry.
                var compatibleErrorMsg: String? = if (json!=null && json.has(requester.apiKeyForMsg)) {
                    json.optString(requester.apiKeyForMsg)
                } else infoStr

                // Fall back to a generic message when no usable message was found
                if (compatibleErrorMsg.isNullOrBlank()) {
                    compatibleErrorMsg =
                        if (isNotNetWork.element) "Network connection failed, please try again!" else "Data acquisition failed, please try again!"
                }

                //提示
                if (listener != null) QyReqRequester.HttpResponseCall(
                    context,
                    urlString,
                    reqFlagParam,
                    listener,
                    isToastErrMsg,
                    curReqRequesterStateListener
                ).doFail(
                    if (isNotNetWork.element) -2048 else httpCode,
                    compatibleErrorCode,
                    compatibleErrorMsg
                )
                //一次事件数据业务操作函数
                val usersTraceIds = requestHeaderMap?.get(requester.traceIdKey?.lowercase())

                // Response header keys are lowercased, with null keys becoming "", and the later
                // entry wins when keys differ only by case. The trace ID lookup above likewise
                // only matches a request header stored under the lowercase key.
                val responseHeaderMapLowerCase =
                    responseHeaderMap?.mapKeys { it.key?.lowercase() ?: "" }
                // This receives the same code and message the listener got, plus the raw infoStr.
                requester.httpOnceEventOperation(
                    url,
                    requestParam,
                    httpCode,
                    compatibleErrorCode,
                    compatibleErrorMsg,
                    infoStr,
                    usersTraceIds,
                    responseHeaderMapLowerCase
                )

                // This runs last and only on the no-retry path.
                requester.onRequestFinishFunction(
                    isSelfLoadingShow,
                    urlString,
                    reqFlagParam,
                    curReqRequesterStateListener
                )
            }
    }
}
