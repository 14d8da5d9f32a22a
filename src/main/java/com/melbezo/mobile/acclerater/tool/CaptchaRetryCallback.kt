/*
 * Wraps a network callback so that a -10 failure can be answered with one captcha challenge. If
 * the captcha passes, the same request is sent again through the provider, with this object as its
 * callback. Other failures go straight to baseCallback. Successes, including the retried one,
 * reach onSuccessCallback.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.R
import com.qy.net.requester.QyNetRequester
import tj.ApiService

class CaptchaRetryCallback(
    private val captchaId: String,
    private val isShowErrToast: Boolean,
    private val baseCallback: (Int, String?, Int, Any?) -> Unit,
    private val apiPath: String?,
    private val provider: QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any>,
    private val onCancelRetry: () -> Unit,
    private val onSuccessCallback: (data: Any?, param: Any?) -> Unit
) : QyNetRequester.QyNetRequesterAllCallback<Any?> {

    /**
     * Once set, every later -10 failure, including one from the retried request, takes the
     * baseCallback branch, so one instance shows a captcha at most once.
     */
    private var isRetrying = false

    override fun onSuccess(data: Any?, param: Any?) {
        onSuccessCallback(data, param)
    }

    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, param: Any?): Boolean {
        if (errCode == -10 && !isRetrying) {
            isRetrying = true
            VerifyCaptchaHelper.getInstance()
                ?.verifyCaptcha(opAction = captchaId) { success ->
                    if (success) {
                        val isReq2Dingtalk = apiPath?.isNotBlank() ?: false
                        // Passing this as the result callback routes the retried request's outcome
                        // back into onSuccess or onFailure here.
                        QyNetRequester.getInstance().execNetApiRequest(
                            ApiService::class.java,
                            provider,
                            isToastErrMsg = isShowErrToast,
                            reqFlagParam = param,
                            curNetRequesterResultCallback = this
                        )
                    } else {
                        if (isShowErrToast) ToastHelper.showResToast(R.string.verify_captcha_failed)
                        // A failed captcha calls onCancelRetry and not baseCallback.
                        onCancelRetry()
                    }
                }
        } else {
            if (isShowErrToast) ToastHelper.showTextToast(errMsg)
            baseCallback.invoke(errCode, errMsg, httpCode, param)
        }
        return false
    }
}
