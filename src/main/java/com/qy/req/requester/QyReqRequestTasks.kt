/*
 * Wraps each kind of QyReqRequester call as a Runnable that carries every argument as a
 * constructor field and, when run, passes them straight to the matching worker method. Holding the
 * values in fields fixes what the worker sees at the moment the task is built. Mutable objects
 * such as the StringBuffer are the exception: their later changes remain visible through the
 * shared reference. Nothing here checks or transforms the arguments, apart from the upload task
 * defaulting a missing byte array.
 */
package com.qy.req.requester

import android.content.Context
import com.alibaba.cloudapi.sdk.model.ApiRequest
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener

/**
 * The pool tasks of QyReqRequester: each entry (doGet, doPost, ...) hands its checked request to
 * one of these, and the task runs the matching worker on the pool thread.
 */

/** PATCH: runs doPatch's worker. */
internal class RequestTask(
    private val reqUrlStr: String, private val httpProxyIp: String?, private val httpProxyPort: Int?,
    private val qyReqRequester: QyReqRequester, private val apiRequest: ApiRequest,
    private val reqPostType: QyReqRequester.ReqNetType, private val selfHeaderMap: Map<String, String>?,
    private val selfSaasConfig: QyReqSaasConfigBean?, private val paramSb: StringBuffer, private val context: Context?,
    private val reqFlagParam: Any?, private val listener: QyReqRequesterCallback?, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?, private val isToastErrMsg: Boolean?,
    private val paramMap: Map<String, String>?, private val loadingMsgStr: String?
) : Runnable {
    /**
     * Runs on whichever thread executes the Runnable; any exception from doPatch propagates out of
     * run unchanged.
     */
    override fun run() {
        // doPatch takes context and the request type first, unlike the other workers, which lead
        // with the URL. Positional arguments of equal type, such as the two Boolean? flags, would
        // still compile if swapped, so keep this order in step with doPatch's signature.
        qyReqRequester.doPatch(
            context, reqPostType, paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam,
            isToastErrMsg, reqUrlStr, isSelfLoadingShow, curReqRequesterStateListener, listener
        )
    }
}

/** Download: runs the resumable download worker. */
internal class RequestTask2(
    private val reqUrlId: String, private val proxyIp: String?, private val proxyPort: Int?,
    private val qyReqRequester: QyReqRequester, private val apiRequest: ApiRequest,
    private val selfHeaderMap: Map<String, String>?, private val selfSaasConfig: QyReqSaasConfigBean?,
    private val downloadResumePath: String?, private val context: Context?, private val reqFlagParam: Any?,
    private val isToastErrMsg: Boolean?, private val listener: QyReqRequesterCallback?, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?, private val paramMap: Map<String, String>?,
    private val loadingMsgStr: String?
) : Runnable {
    /**
     * Download passes reqUrlId rather than a URL string and carries no request type or parameter
     * buffer.
     */
    override fun run() {
        // The requester is passed both as receiver and as an explicit argument, matching
        // doDownload's parameter list; downloadResumePath goes through unchanged, including null.
        qyReqRequester.doDownload(
            reqUrlId, proxyIp, proxyPort, qyReqRequester, apiRequest, selfHeaderMap, selfSaasConfig, downloadResumePath,
            context, reqFlagParam, isToastErrMsg, listener, isSelfLoadingShow, curReqRequesterStateListener, paramMap,
            loadingMsgStr
        )
    }
}

/** DELETE: runs executeDeleteRequest. */
internal class RequestTask4(
    private val reqUrlStr: String, private val httpProxyIp: String?, private val httpProxyPort: Int?,
    private val qyReqRequester: QyReqRequester, private val apiRequest: ApiRequest,
    private val reqPostType: QyReqRequester.ReqNetType, private val selfHeaderMap: Map<String, String>?,
    private val selfSaasConfig: QyReqSaasConfigBean?, private val paramSb: StringBuffer, private val context: Context?,
    private val reqFlagParam: Any?, private val listener: QyReqRequesterCallback?, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?, private val isToastErrMsg: Boolean?,
    private val paramMap: Map<String, Any>?, private val loadingMsgStr: String?
) : Runnable {
    override fun run() {
        // Unlike the other tasks this calls executeDeleteRequest through the QyReqRequester type
        // rather than the instance, so the instance travels in the argument list instead; paramMap
        // is Map<String, Any> here, so values may be of any type but not null.
        QyReqRequester.executeDeleteRequest(
            reqUrlStr, httpProxyIp, httpProxyPort, qyReqRequester, apiRequest, reqPostType, selfHeaderMap, selfSaasConfig,
            paramSb, context, reqFlagParam, listener, isSelfLoadingShow, curReqRequesterStateListener, isToastErrMsg,
            paramMap, loadingMsgStr
        )
    }
}

/** POST: runs postRequestLambda. */
internal class QyReqRequestTask(
    private val reqUrlStr: String, private val httpProxyIp: String?, private val httpProxyPort: Int?,
    private val qyReqRequester: QyReqRequester, private val apiRequest: ApiRequest,
    private val reqPostType: QyReqRequester.ReqNetType, private val selfHeaderMap: Map<String, String>?,
    private val selfSaasConfig: QyReqSaasConfigBean?, private val paramSb: StringBuffer, private val context: Context?,
    private val reqFlagParam: Any?, private val listener: QyReqRequesterCallback?, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?, private val isToastErrMsg: Boolean?,
    private val paramMap: Map<String, Any?>?, private val loadingMsgStr: String?
) : Runnable {
    override fun run() {
        // The parameter map here is Map<String, Any?>, so POST values may be non-strings or null,
        // whereas the GET, PATCH and upload tasks carry Map<String, String>.
        qyReqRequester.postRequestLambda(
            reqUrlStr, httpProxyIp, httpProxyPort, apiRequest, reqPostType, selfHeaderMap, selfSaasConfig, paramSb,
            context, reqFlagParam, listener, isSelfLoadingShow, curReqRequesterStateListener, isToastErrMsg, paramMap,
            loadingMsgStr
        )
    }
}

/** GET: runs getRequest. */
internal class DoGetRequestRunnable(
    private val reqUrlStr: String, private val httpProxyIp: String?, private val httpProxyPort: Int?,
    private val qyReqRequester: QyReqRequester, private val apiRequest: ApiRequest,
    private val reqGetType: QyReqRequester.ReqNetType, private val selfHeaderMap: Map<String, String>?,
    private val selfSaasConfig: QyReqSaasConfigBean?, private val context: Context?, private val reqFlagParam: Any?,
    private val listener: QyReqRequesterCallback?, private val paramStr: String, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?, private val isToastErrMsg: Boolean?,
    private val paramMap: Map<String, String>?, private val loadingMsgStr: String?
) : Runnable {
    /**
     * Every field is val, so a task can be run more than once with the same arguments; each run
     * starts a fresh call to the worker.
     */
    override fun run() {
        // paramStr is passed as a finished String, while the other tasks pass a StringBuffer.
        qyReqRequester.getRequest(
            reqUrlStr, httpProxyIp, httpProxyPort, qyReqRequester, apiRequest, reqGetType, selfHeaderMap, selfSaasConfig,
            context, reqFlagParam, listener, paramStr, isSelfLoadingShow, curReqRequesterStateListener, isToastErrMsg,
            paramMap, loadingMsgStr
        )
    }
}

/** Upload (POST or PUT multipart): runs executeUpload. */
internal class UploadRequestTask(
    private val reqUrlStr: String, private val httpProxyIp: String?, private val httpProxyPort: Int?,
    private val reqUploadType: QyReqRequester.ReqNetType, private val qyReqRequester: QyReqRequester,
    private val apiRequest: ApiRequest, private val selfHeaderMap: Map<String, String>?,
    private val selfSaasConfig: QyReqSaasConfigBean?, private val paramMap: Map<String, String>?,
    private val uploadFileKey: String, private val uploadFileName: String, private val uploadFileContentType: String?,
    private val uploadFileByteAry: ByteArray?, private val context: Context?, private val reqFlagParam: Any?,
    private val listener: QyReqRequesterCallback?, private val paramSb: StringBuffer, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?, private val isToastErrMsg: Boolean?,
    private val loadingMsgStr: String?
) : Runnable {
    override fun run() {
        // A null uploadFileByteAry becomes an empty ByteArray, so executeUpload always receives a
        // non-null array and an upload with no bytes still runs; reqUploadType sits before
        // apiRequest here, unlike the other tasks.
        qyReqRequester.executeUpload(
            reqUrlStr, httpProxyIp, httpProxyPort, reqUploadType, apiRequest, selfHeaderMap, selfSaasConfig, paramMap,
            uploadFileKey, uploadFileName, uploadFileContentType, uploadFileByteAry ?: ByteArray(0), context, reqFlagParam, listener,
            paramSb, isSelfLoadingShow, curReqRequesterStateListener, isToastErrMsg, loadingMsgStr
        )
    }
}
