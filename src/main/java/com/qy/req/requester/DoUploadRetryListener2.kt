/*
 * Holds every argument of one upload request so the same upload can be reissued against a
 * different URL. When a retry is triggered through OnExecRetryLoadListener, onExecRetryLoad hands
 * the stored values to requester.doUpload and replaces only the URL with retryUrlStr. The values
 * are captured at construction, so a retry reuses the same headers, proxy, flags and callbacks.
 * The file bytes are the same array object, not a copy.
 */
package com.qy.req.requester

import android.content.Context
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener

/**
 * reqUploadType is non-null here, so the caller must supply an upload type. Every other nullable
 * field is forwarded exactly as given, null included.
 */
class DoUploadRetryListener2(val requester: QyReqRequester,
                                          val context: Context?,
                                          val reqUploadType: QyReqRequester.ReqNetType,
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
        /**
         * retryUrlStr comes from the retry trigger, for example RequestFailureCallbackLambda,
         * which calls this only with a non-blank string.
         */
        override fun onExecRetryLoad(retryUrlStr: String) {
            // The argument order must match doUpload's parameters, with the retry URL second,
            // between context and upload type.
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
