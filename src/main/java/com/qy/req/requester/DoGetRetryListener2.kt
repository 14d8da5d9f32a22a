/*
 * Captures every argument of one GET call and replays that call through requester.doGet when
 * onExecRetryLoad supplies a retry URL. Only the URL changes. The maps and both listeners are the
 * same references that were passed in, so the replay reports to the same callback and sees any
 * later changes made to those maps.
 */
package com.qy.req.requester

import android.content.Context
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener

/**
 * Re-issues a GET request with the same arguments against the retry URL.
 */
class DoGetRetryListener2(
    private val requester: QyReqRequester,
    private val context: Context?,
    private val reqGetType: QyReqRequester.ReqNetType, private val paramMap: Map<String, String>?,
    private val selfHeaderMap: Map<String, String>?,
    private val selfSaasConfig: QyReqSaasConfigBean?,
    private val httpProxyIp: String?, private val httpProxyPort: Int?,
    private val reqFlagParam: Any?,
    private val isToastErrMsg: Boolean?, private val loadingMsgStr: String?, private val isSelfLoadingShow: Boolean?,
    private val curReqRequesterStateListener: QyReqRequesterStateListener?,
    private val listener: QyReqRequesterCallback?
) : QyReqRequester.OnExecRetryLoadListener {
    override fun onExecRetryLoad(retryUrlStr: String) {
        // The arguments are positional and several share a type, so swapping httpProxyIp with
        // loadingMsgStr would still compile.
        requester.doGet(context, retryUrlStr, reqGetType, paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
    }
}
