/*
 * Runs a GeeTest v4 captcha on the main thread and, if it passes, sends the captcha result to the
 * server for a second check, reporting one boolean to the caller. verifyCaptcha starts the flow:
 * startCaptcha builds the client if needed and hands its success message, or null, to a block. A
 * non-empty message goes to requestVerifyRemote, which turns it into a JSON body and posts it
 * through QyNetRequester. The client is shared by the single instance and reused across runs until
 * destroy clears it, and configurationChanged forwards to whichever client is current.
 */
package com.melbezo.mobile.acclerater.tool

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import tj.ApiService
import com.geetest.captcha.GTCaptcha4Client
import com.geetest.captcha.GTCaptcha4Config
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.VerifyCaptchaApiBodyBean
import com.qy.net.requester.QyNetRequester
import logging.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.blankj.utilcode.util.ActivityUtils

class VerifyCaptchaHelper {
    /**
     * Set only inside the runnable that startCaptcha posts to the main looper; while non-null it
     * is reused instead of being rebuilt.
     */
    private var client: GTCaptcha4Client? = null

    companion object {
        private var instance: VerifyCaptchaHelper? = null

        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun getInstance(): VerifyCaptchaHelper? {
            if (instance == null) {
                instance = VerifyCaptchaHelper()
            }
            return instance
        }
    }

    /**
     * The client's destroy is called only when shouldDestroy is exactly true; false or null just
     * drops the reference, and with no client nothing happens.
     */
    fun destroy(shouldDestroy: Boolean? = false) {
        client?.let {
            AppLogger.log("--------VerifyCaptchaHelper destroy-------$shouldDestroy")
            if (shouldDestroy == true) {
                it.destroy()
            }
            client = null
        }
    }

    /**
     * The callback gets true only after the server call succeeds; init failure, a failed or
     * cancelled captcha and a server failure all give false.
     */
    fun verifyCaptcha(
        showLoading: Boolean? = true,
        opAction: String? = null,
        callback: (success: Boolean) -> Unit
    ) {
        // 执行验证
        startCaptcha { verifyResponse ->
            if (verifyResponse.isNullOrEmpty()) { // verifyResponse为空表示验证失败
                // 回调验证失败
                callback(false)
            } else {
                // 到了这里表示一切都很好，直接请求到远端api
                requestVerifyRemote(showLoading, verifyResponse, opAction, callback)
            }
        }
    }

    private fun startCaptcha(block: (verifyResponse: String?) -> Unit) {
        AppLogger.log("--------VerifyCaptchaHelper start-------language:${LanguageHelper.getLanguageCode()}")
        // Posted to the main looper because the client and its dialog are created and shown from
        // here.
        val runnable = Runnable {
            if (client == null) {
                try {
                    val build = GTCaptcha4Config.Builder()
                        .setDebug(false)
                        .setTimeOut(10 * 1000)
                        .setCanceledOnTouchOutside(true)
                        // When the app follows the system language, no language is passed to the
                        // config.
                        if (!LanguageHelper.isFollowSystem()) {
                            build.setLanguage(LanguageHelper.getLanguageCode())
                        }
                    // Bound to whichever activity is on top when this runs; if init throws, the
                    // exception is logged and client stays null.
                    client = GTCaptcha4Client.getClient(ActivityUtils.getTopActivity())
                         .init(AppConfig.captchaKey, build.build())
                   AppLogger.log("VerifyCaptchaHelper init Completed: $client")
                } catch (e: Exception) {
                    AppLogger.log("VerifyCaptchaHelper init Exception: ${e.message}")
                }
            }

            // 如果初始化失败，直接回调
            if (client == null) {
                block(null)
                return@Runnable
            }

            // 成功结果只回调一次
            var shouldReturn = false
            // The shouldReturn flag guards only this success path; the failure listener below
            // calls block(null) without checking it.
            client?.addOnSuccessListener(object : GTCaptcha4Client.OnSuccessListener {
                override fun onSuccess(result: Boolean, msg: String?) {
                    AppLogger.log("VerifyCaptchaHelper exec==>onSuccess: $result; response: $msg")
                    if (shouldReturn) {
                        return
                    }
                    shouldReturn = true
                    // For example, onSuccess(true, msg) passes msg on to the server check, while
                    // onSuccess(false, msg) passes null, which verifyCaptcha turns into
                    // callback(false).
                    if (result) {
                        block(msg)
                    } else {
                        block(null)
                    }
                }
            })?.addOnFailureListener {
                AppLogger.log("VerifyCaptchaHelper exec==>onFailure: $it")
                block(null)
            }?.verifyWithCaptcha()
        }
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(runnable)
    }

    private fun requestVerifyRemote(showLoading: Boolean?, verifyResponse: String? , opAction: String?, callback: (success: Boolean) -> Unit) {
        QyNetRequester.getInstance().execNetApiRequest(ApiService::class.java, object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
            override fun onQyNetRequesterProvideMethod(target: ApiService): Any {
                // 提交二次验证
                val captchaBean = JsonUtils.fromJson(verifyResponse, VerifyCaptchaApiBodyBean::class.java)?.apply {
                    // A null opAction is sent as an empty string; if verifyResponse can't be
                    // parsed, captchaBean is null and validateGeetest gets a null body.
                    action = opAction?:""
                }
                val json = if (captchaBean == null) null else JsonUtils.toJson(captchaBean)
                val body = if (json == null) null else json.toRequestBody("application/json; charset=utf-8".toMediaType())
                return target.validateGeetest(body)
            }
        }, loadingMsgStr = AppServiceManager.getStringRes(R.string.verifying), isSelfLoadingShow = showLoading, isToastErrMsg = false, curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<String> {

            override fun onSuccess(response: String?, reqFlagParam: Any?) {
                callback(true)
            }

            // Every network or API failure reports false, and no toast is shown because
            // isToastErrMsg is false.
            override fun onFailure(errCode: Int, msg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                callback(false)
                return true
            }
        })
    }

    fun configurationChanged(newConfig: Configuration) {
        AppServiceManager.logLongMessage("--------VerifyCaptchaHelper configurationChanged-------$client")
        // With no client, the change is only logged.
        client?.configurationChanged(newConfig)
    }
}
