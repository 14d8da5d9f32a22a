/*
 * Holds every argument of one upload so it can be reissued at another URL. onExecRetryLoad
 * forwards the stored values to requester.doUpload with retryUrlStr as the URL.
 */
package com.qy.req.requester

import android.content.Context
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener

/**
 * Unlike DoUploadRetryListener2, reqUploadType may be null here and is passed to doUpload as is.
 */
class DoUploadRetryListener3(
    val requester: QyReqRequester,
    val context: Context?,
    val reqUploadType: QyReqRequester.ReqNetType?,
    val paramMap: Map<String, String>?,
    val selfHeaderMap: Map<String, String>?,
    val selfSaasConfig: QyReqSaasConfigBean?,
    val httpProxyIp: String?,
    val httpProxyPort: Int?,
    val reqFlagParam: Any?,
    val isToastErrMsg: Boolean?,
    val loadingMsgStr: String?,
    val isSelfLoadingShow: Boolean?,
    val uploadFileName: String?,
    val uploadFileByteAry: ByteArray?,
    val uploadFileKey: String?,
    val uploadFileContentType: String?,
    val curReqRequesterStateListener: QyReqRequesterStateListener?,
    val listener: QyReqRequesterCallback?
) : QyReqRequester.OnExecRetryLoadListener {
    override fun onExecRetryLoad(retryUrlStr: String) {
        // Each retry reuses the stored values unchanged, so the same byte array, headers and
        // listeners serve every attempt made through this object.
        requester.doUpload(
            context,
            retryUrlStr,
            reqUploadType,
            paramMap,
            selfHeaderMap,
            selfSaasConfig,
            httpProxyIp,
            httpProxyPort,
            reqFlagParam,
            isToastErrMsg,
            loadingMsgStr,
            isSelfLoadingShow,
            uploadFileName,
            uploadFileByteAry,
            uploadFileKey,
            uploadFileContentType,
            curReqRequesterStateListener,
            listener
        )
    }
}
