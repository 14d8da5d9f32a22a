/*
 * Runs Google sign-in through the Credential Manager and hands the resulting ID token, or an error
 * message, to a LoginCallback, reporting failures to AnalyticsTracker; it also initializes the VK
 * ID SDK. signInWithGoogle creates the CredentialManager on demand and checks the WEB_CLIENT_ID
 * meta-data. It then launches a coroutine on the activity's lifecycleScope that first requests a
 * Sign in with Google option and, if that throws, falls back to a Google ID option. Both attempts
 * pass responses to handleCredentialResult, which extracts the token. The first attempt rethrows
 * GetCredentialException so the fallback can run, while the fallback turns it into a callback
 * failure. One shared instance from getInstance keeps the credentialManager for later calls.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.app.Application
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import logging.AppLogger
import kotlinx.coroutines.launch
import com.vk.id.VKID

/**
 * The private constructor means instances come only from getInstance.
 */
class ThirdPartyLoginUtils private constructor() {
    /**
     * Google 登录管理器实例
     */
    private lateinit var credentialManager: CredentialManager

    /**
     * 上报登录失败事件
     * @param errorMessage 错误信息
     * @param errorType 错误类型
     */
    private fun reportLoginFailure(errorMessage: String, errorType: String) {
        // Every failure event is tagged with method "google"; errorType carries the simple class
        // name of the exception, or a fixed name for parsing errors.
        AnalyticsTracker.reportClickEvent("login_failed", mapOf(
            Pair("logFailedreason", errorMessage),
            Pair("method", "google"),
            Pair("errorType", errorType)
        ))
    }

    /**
     * 处理登录失败
     * @param e GetCredentialException 异常
     * @param callback 登录回调
     */
    private fun handleLoginFailure(e: GetCredentialException, callback: LoginCallback) {
        AppLogger.error("Google 登录失败", e)
        // NoCredentialException gets a fixed message; other errors use their localized message, or
        // a generic one when that is null.
        val errorMessage = when (e) {
            is NoCredentialException -> "没有可用的 Google 账户凭据"
            else -> e.localizedMessage ?: "Google 登录失败"
        }
        callback.onFailure(errorMessage)

        // 上报登录失败事件
        reportLoginFailure(errorMessage, e.javaClass.simpleName)
    }

    /**
     * 处理登录结果
     * @param result GetCredentialResponse 登录结果
     * @param callback 登录回调
     */
    private fun handleCredentialResult(result: GetCredentialResponse, callback: LoginCallback) {
        try {
            val credential = result.credential

            AppLogger.d("收到凭据类型: ${credential.javaClass.name}")
            // 只输出键名，避免 ID Token 写入日志
            AppLogger.d("凭据数据: ${credential.data.keySet()}")

            // 直接处理 Google Credential
            if (credential is GoogleIdTokenCredential) {
                val idToken = credential.idToken
                AppLogger.d("Google 登录成功，获取到 ID Token")
                callback.onSuccess(idToken)
            } else {
                // 手动解析 Google ID Token 凭据
                val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                AppLogger.d("通过手动解析获取到 ID Token")
                callback.onSuccess(idToken)
            }
        } catch (e: GoogleIdTokenParsingException) {
            val errorMsg = "Google ID Token 解析失败: ${e.localizedMessage}"
            AppLogger.error(errorMsg, e)
            callback.onFailure(errorMsg)

            // 上报登录失败事件
            reportLoginFailure(errorMsg, "GoogleIdTokenParsingException")
        } catch (e: Exception) {
            val errorMsg = "处理登录结果时发生错误: ${e.localizedMessage}"
            AppLogger.error(errorMsg, e)
            callback.onFailure(errorMsg)

            // 上报登录失败事件
            reportLoginFailure(errorMsg, e.javaClass.simpleName)
        }
    }

    /**
     * 使用 GetSignInWithGoogleOption 进行登录
     * @param activity Activity 上下文
     * @param webClientId Web Client ID
     * @param callback 登录回调
     */
    private suspend fun trySignInWithGoogleOption(activity: Activity, webClientId: String, callback: LoginCallback) {
        try {
            val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(webClientId)
                .setNonce(null)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build()

            // getCredential suspends until the system account UI finishes; it needs the Activity,
            // not the application context, to show that UI.
            val result = credentialManager.getCredential(
                context = activity,
                request = request
            )

            handleCredentialResult(result, callback)
        } catch (e: GetCredentialException) {
            AppLogger.error("GetSignInWithGoogleOption 失败", e)
            // Rethrowing lets the catch in signInWithGoogle start the GetGoogleIdOption fallback
            // instead of failing right away.
            throw e
        }
    }

    /**
     * 尝试使用 GoogleIdOption 进行登录
     * @param activity Activity 上下文
     * @param webClientId Web Client ID
     * @param callback 登录回调
     */
    private suspend fun tryGoogleIdOption(activity: Activity, webClientId: String, callback: LoginCallback) {
        try {
            // setServerClientId with the web client ID makes the issued ID token meant for that
            // web client, which the backend can verify.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false) // 不过滤已授权账户，显示所有账户
                .setServerClientId(webClientId)
                .setAutoSelectEnabled(false) // 设置为 false 以确保用户明确选择账户
                .setNonce(null)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            val result = credentialManager.getCredential(
                context = activity,
                request = request
            )

            handleCredentialResult(result, callback)
        } catch (e: GetCredentialException) {
            // Unlike the first attempt, a failure here ends the flow: the callback gets onFailure
            // and the failure is reported.
            handleLoginFailure(e, callback)
        }
    }

    /**
     * 初始化 Google 登录管理器
     * @param activity Activity 上下文
     */
    fun initCredentialManager(activity: Activity) {
        try {
            // Using the application context keeps the manager from holding a reference to the
            // activity; on failure the field stays uninitialized and only a log line is written.
            credentialManager = CredentialManager.create(activity.applicationContext)
            AppLogger.d("Google 登录初始化成功")
        } catch (e: Exception) {
            AppLogger.error("Google 登录初始化失败", e)
        }
    }

    /**
     * 登录结果回调接口
     */
    interface LoginCallback {
        /**
         * 登录成功回调
         * @param idToken Google ID Token
         */
        fun onSuccess(idToken: String)

        /**
         * 登录失败回调
         * @param error 错误信息
         */
        fun onFailure(error: String)
    }

    /**
     * 发起 Google 登录
     * @param activity Activity 上下文
     * @param callback 登录回调
     */
    fun signInWithGoogle(activity: FragmentActivity, callback: LoginCallback) {
        // On the shared instance the manager is created only on the first sign-in, unless
        // initCredentialManager was called earlier.
        if (!::credentialManager.isInitialized) {
            initCredentialManager(activity)
        }

        // The client ID is read from manifest meta-data under the key WEB_CLIENT_ID.
        val webClientId = DeviceUtils.getMetaDataString(activity.applicationContext, "WEB_CLIENT_ID")

        // A value like "abc.apps.googleusercontent.com" passes; an empty value or one without that
        // suffix fails at once, and no coroutine is launched.
        if (webClientId.isEmpty() || !webClientId.endsWith(".apps.googleusercontent.com")) {
            val errorMsg = "Web Client ID 配置错误: $webClientId"
            AppLogger.e(errorMsg)
            callback.onFailure(errorMsg)
            return
        }

        // 使用 lifecycleScope 来管理协程的生命周期
        activity.lifecycleScope.launch {
            // The coroutine belongs to the activity's lifecycleScope, so it is cancelled when the
            // activity is destroyed, and the callback may then never be called.
            try {
                // 首先尝试使用 GetSignInWithGoogleOption
                trySignInWithGoogleOption(activity, webClientId, callback)
            } catch (e: Exception) {
                // 如果 GetSignInWithGoogleOption 失败，尝试使用 GoogleIdOption
                AppLogger.error("GetSignInWithGoogleOption 失败，尝试 GetGoogleIdOption", e)
                // Any exception from the first attempt, not only GetCredentialException, leads to
                // this second request.
                tryGoogleIdOption(activity, webClientId, callback)
            }
        }
    }

    companion object {
        /**
         * Created lazily and kept for the life of the process.
         */
        private var instance: ThirdPartyLoginUtils? = null

        /**
         * 获取单例实例
         * @return ThirdPartyLoginUtils 实例
         */
        @Synchronized
        fun getInstance(): ThirdPartyLoginUtils {
            // @Synchronized on this companion method means concurrent first calls share one lock,
            // so only one instance is created.
            if (instance == null) {
                instance = ThirdPartyLoginUtils()
            }
            return instance!!
        }
    }

    /**
     * 初始化第三方 SDK
     * @param app Application 上下文
     */
    fun initialize(app: Application) {
        try {
            // If VKID.init throws, the exception goes to logException and is swallowed, so the app
            // starts without VK ID and without an error to the caller.
            VKID.init(app)
        } catch (e: Exception) {
            e.logException()
        }
    }

}
