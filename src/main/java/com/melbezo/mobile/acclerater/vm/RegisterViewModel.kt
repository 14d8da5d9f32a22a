/*
 * Drives the sign-up and password-reset form: it keeps the chosen account parameters and the typed
 * password, checks the password, then sends one of four JSON requests. The request is chosen by
 * the parameter bean's type (1 for email, 2 for phone) and its isResetPwd flag. setRegisterParams
 * must be called before submit; without it, submit only validates the password. setPassword clears
 * errorMessage, and validatePassword writes to it. On success the response JSON is parsed, the
 * user is saved through UserManager, and the callback passed to saveUser posts EventBus events and
 * shows a toast.
 */
package com.melbezo.mobile.acclerater.vm

import com.melbezo.mobile.acclerater.viewmodel.BaseViewModel

import androidx.lifecycle.MutableLiveData
import app.event.LoggedInPwdResetEvent
import app.event.UserResetPwdSuccessEvent
import app.event.UserRegisterSuccessEvent
import app.event.UserLoginLogoutEvent
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.RegisterByEmailApiBean
import com.melbezo.mobile.acclerater.model.RegisterByMobileApiBean
import com.melbezo.mobile.acclerater.model.RegisterByPhoneApiResultBean
import com.melbezo.mobile.acclerater.model.RegisterResultParamsBean
import com.melbezo.mobile.acclerater.model.ResetPwdApiResultBean
import com.melbezo.mobile.acclerater.model.ResetPwdByEmailApiBean
import com.melbezo.mobile.acclerater.model.ResetPwdByMobileApiBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.LoginStateManager
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager

import logging.AppLogger
import com.qy.net.requester.QyNetRequester
import tj.ApiService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

/**
 * 注册视图模型
 */
class RegisterViewModel : BaseViewModel() {
    // 注册参数
    private var registerParams: RegisterResultParamsBean? = null

    // 密码
    private var password = ""

    // 错误提示信息
    val errorMessage = MutableLiveData<String?>(null)

    /**
     * 处理注册结果
     */
    private fun handleRegisterResult(data: String?, registerMethod: String) {
        // A null response body skips parsing, saving, the event and the toast. The caller's
        // success callback still reports the Firebase sign_up event and refreshes
        // LoginStateManager after this returns.
        if (data != null) {
            // The same RegisterByPhoneApiResultBean class is used to parse both the email and the
            // phone registration responses.
            val bean = JsonUtils.fromJson(data, RegisterByPhoneApiResultBean::class.java) as RegisterByPhoneApiResultBean
            // 标记为新增用户
            AppServiceManager.setNewLoginUser(true)

            // The analytics report, the UserRegisterSuccessEvent and the toast are in the trailing
            // lambda given to saveUser, so they happen only when UserManager invokes it. The event
            // name is re-read from registerParams at that moment. It is normally "signup_success",
            // because this path is reached only when isResetPwd was false at submit time.
            UserManager.saveUser(
                userId = bean.uid,
                email = bean.email,
                loginCredential = bean.login_credential,
                memberName = bean.member_name,
                mobile = bean.mobile,
                false,
                true
            ) {
                // 登录成功
                AnalyticsTracker.reportClickEvent(
                    eventName = if (registerParams?.isResetPwd == true) "reset_pwd_success" else "signup_success",
                    paramMap = mapOf("method" to registerMethod)
                )
                // 发送注册成功事件
                EventBus.getDefault().post(UserRegisterSuccessEvent())
                // The success toast is the last step, after the event has been posted to
                // subscribers.
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.signed_up_successfully))
            }
        }
    }

    /**
     * 处理重置密码结果
     */
    private fun handleResetPwdResult(data: String?) {
        // A null response body means nothing is saved and no reset or login event is posted.
        if (data != null) {
            // 当前登录状态
            val isLoggedIn = UserManager.isLoggedIn()
            // The credential saved below comes from new_login_credential, not login_credential as
            // in the register result.
            val bean = JsonUtils.fromJson(data, ResetPwdApiResultBean::class.java) as ResetPwdApiResultBean
            // 标记为新增用户
            AppServiceManager.setNewLoginUser(true)

            // The same saveUser call as registration, with the same two positional flags. The
            // callback posts UserResetPwdSuccessEvent, shows the toast, then posts one of two
            // further events.
            UserManager.saveUser(
                userId = bean.uid,
                email = bean.email,
                loginCredential = bean.new_login_credential,
                memberName = bean.member_name,
                mobile = bean.mobile,
                false,
                true
            ) {
                // 发送重置密码事件
                EventBus.getDefault().post(UserResetPwdSuccessEvent())

                // 提示重置密码成功
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.reset_pwd_successfully))

                // Example: a signed-out user resets through the forgot-password flow, so
                // isLoggedIn is false and a Login event with isSuccess = true is posted. A user
                // resetting while signed in gets LoggedInPwdResetEvent instead.
                if (!isLoggedIn) {
                    // 如果原来是没有登录的，则这里相当于在登录，所以发送登录事件
                    EventBus.getDefault().post(
                        UserLoginLogoutEvent(
                            UserLoginLogoutEvent.LoginEventType.Login,
                            isSuccess = true
                        )
                    )
                } else {
                    // 原来已经登录
                    EventBus.getDefault().post(LoggedInPwdResetEvent())
                }
            }
        }
    }

    /**
     * 触发注册操作
     */
    private fun submitRegistration() {
        // If registerParams was never set, nothing is sent and no error message is shown, even
        // though the password passed validation.
        registerParams?.let {
            // Only type 1 (email) and type 2 (phone) are handled. Any other value sends no request
            // and gives no feedback.
            when (it.type) {
                // Email
                1 -> {
                    // Email registration and email reset take the same three inputs but call
                    // different endpoints with different request beans.
                    if (!it.isResetPwd) {
                        // 通过Email注册
                        registerByEmail(
                            email = it.email,
                            pwd = password,
                            code = it.verificationCode
                        )
                    } else {
                        // 通过Email重置密码
                        resetPwdByEmail(
                            email = it.email,
                            pwd = password,
                            code = it.verificationCode
                        )
                    }
                }

                // 手机号码
                2 -> {
                    // Phone registration and phone reset both pass areaCode and phone separately;
                    // the called method joins them into one mobile string.
                    if (!it.isResetPwd) {
                        // 通过手机号码注册
                        registerByMobile(
                            areaCode = it.areaCode,
                            phone = it.phone,
                            pwd = password,
                            code = it.verificationCode
                        )
                    } else {
                        // 通过手机号码重置密码
                        resetPwdByMobile(
                            areaCode = it.areaCode,
                            phone = it.phone,
                            pwd = password,
                            code = it.verificationCode
                        )
                    }
                }
            }
        }
    }

    /**
     * 验证密码合法性
     *
     * @param pwd 输入的新密码
     * @return true:密码合法，false:密码不合法
     */
    private fun validatePassword(pwd: String): Boolean {
        // The checks run in order, so a password that fails both gets only the length tip. A
        // passing password leaves errorMessage as it was, which is normally null because
        // setPassword clears it.
        return when {
            !DeviceUtils.isValidPasswordLength(pwd) -> {
                // 密码长度不合法
                errorMessage.value =
                    AppServiceManager.getStringRes(R.string.invalid_pwd_length_tips)
                false
            }

            // The password is checked with the same DeviceUtils helper that the name ties to
            // account input.
            DeviceUtils.isInvalidAccount(pwd) -> {
                // 密码存在非法字符
                errorMessage.value =
                    AppServiceManager.getStringRes(R.string.invalid_pwd_char_tips)
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * 通过Email注册
     *
     * @param email 用户Email
     * @param pwd 用户登录密码
     * @param code 验证码
     */
    private fun registerByEmail(email: String, pwd: String, code: String) {
        // Email registration sends no request tag. The phone requests use "captcha_login". On
        // success, this method also sends the Firebase "sign_up" event with method "Email" and
        // sets the LoginStateManager method, whether or not the response body was null.
        AppServiceManager.requestWithCallbacks<String?>(
            requestTag = null,
            qyNetRequesterProvideMethod = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                // The request bean and body are built inside the provider lambda, so they use the
                // email, password and code captured when submit was called.
                val params = RegisterByEmailApiBean(
                    email = email,
                    password = pwd,
                    email_code = code
                )
                // The safe call makes body null when JsonUtils.toJson returns null; that null body
                // is then passed to the endpoint.
                val body =
                    JsonUtils.toJson(params)?.toRequestBody("application/json; charset=utf-8".toMediaType())
                // The failure callback toasts the server message and reports "signup_failed" or
                // "reset_pwd_failed" with the reason. Captcha failure reports the fixed reason
                // "google verification failed".
                it.register(body)
            },
            onFailureCallback = { requestCode, requestMsg, requestException, requesterFlag ->
                AppLogger.e("registerByEmail onFailure")
                ToastHelper.showTextToast(requestMsg)
                AnalyticsTracker.reportClickEvent(
                    eventName = if (registerParams?.isResetPwd == true) "reset_pwd_failed" else "signup_failed",
                    paramMap = mapOf(
                        "signFailedreason" to (requestMsg ?: ""),
                        "method" to "email"
                    )
                )
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                AnalyticsTracker.reportClickEvent(
                    eventName = if (registerParams?.isResetPwd == true) "reset_pwd_failed" else "signup_failed",
                    paramMap = mapOf(
                        "signFailedreason" to "google verification failed",
                        "method" to "email"
                    )
                )
            },
            onSuccessCallback = { requestJsonString, requesterFlag ->
                AppLogger.info("registerByEmail onSuccess")

                handleRegisterResult(requestJsonString, registerMethod = "email")

                AnalyticsTracker.trackFirebaseEvent(
                    eventName = "sign_up",
                    paramMap = mapOf(
                        "method" to "Email"
                    )
                )
                LoginStateManager.setLoginMethod("Email")
                LoginStateManager.refresh()
            }
        )
    }

    /**
     * 通过手机号码注册
     *
     * @param areaCode 区号
     * @param phone 手机号码
     * @param pwd 用户登录密码
     * @param code 验证码
     */
    private fun registerByMobile(areaCode: String, phone: String, pwd: String, code: String) {
        // Like registerByEmail, but tagged "captcha_login", tracked with method "phone"/"Phone",
        // and sending formatted mobile and sms_code fields.
        AppServiceManager.requestWithCallbacks<String?>(
            requestTag = "captcha_login",
            qyNetRequesterProvideMethod = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                // The mobile value is the area code and local number combined by
                // DeviceUtils.formatPhoneNumber.
                val params = RegisterByMobileApiBean(
                    mobile = DeviceUtils.formatPhoneNumber(areaCode, phone),
                    password = pwd,
                    sms_code = code
                )
                // As in the email path, body is null if serialisation yields null.
                val body =
                    JsonUtils.toJson(params)?.toRequestBody("application/json; charset=utf-8".toMediaType())
                // A successful response goes to handleRegisterResult with registerMethod "phone",
                // which becomes the "method" parameter of signup_success.
                it.registerByMobile(body)
            },
            onFailureCallback = { requestCode, requestMsg, requestException, requesterFlag ->
                AppLogger.e("registerByMobile onFailure")
                ToastHelper.showTextToast(requestMsg)
                AnalyticsTracker.reportClickEvent(
                    eventName = if (registerParams?.isResetPwd == true) "reset_pwd_failed" else "signup_failed",
                    paramMap = mapOf(
                        "signFailedreason" to (requestMsg ?: ""),
                        "method" to "phone"
                    )
                )
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                AnalyticsTracker.reportClickEvent(
                    eventName = if (registerParams?.isResetPwd == true) "reset_pwd_failed" else "signup_failed",
                    paramMap = mapOf(
                        "signFailedreason" to "google verification failed",
                        "method" to "phone"
                    )
                )
            },
            onSuccessCallback = { requestJsonString, requesterFlag ->
                AppLogger.info("registerByEmail onSuccess")

                handleRegisterResult(requestJsonString, registerMethod = "phone")

                AnalyticsTracker.trackFirebaseEvent(
                    eventName = "sign_up",
                    paramMap = mapOf(
                        "method" to "Phone"
                    )
                )
                LoginStateManager.setLoginMethod("Phone")
                LoginStateManager.refresh()
            }
        )
    }

    /**
     * 通过Email重置密码
     *
     * @param email 用户Email
     * @param pwd 用户登录密码
     * @param code 验证码
     */
    private fun resetPwdByEmail(email: String, pwd: String, code: String) {
        // Unlike the registration requests, reset failures only log and toast; no analytics event
        // is reported and LoginStateManager is not touched on success.
        AppServiceManager.requestWithCallbacks<String?>(
            requestTag = null,
            qyNetRequesterProvideMethod = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                // The reset bean sends the password as new_password, while registration sends it
                // as password.
                val params = ResetPwdByEmailApiBean(
                    email = email,
                    new_password = pwd,
                    email_code = code
                )
                // The body is built the same way as for registration, so a null serialisation
                // result also yields a null body here.
                val body =
                    JsonUtils.toJson(params)?.toRequestBody("application/json; charset=utf-8".toMediaType())
                // The result is handled by handleResetPwdResult, which decides between a Login
                // event and LoggedInPwdResetEvent.
                it.resetPassword(body)
            },
            onFailureCallback = { requestCode, requestMsg, requestException, requesterFlag ->
                AppLogger.e("resetPwdByEmail onFailure")
                ToastHelper.showTextToast(requestMsg)
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
            },
            onSuccessCallback = { requestJsonString, requesterFlag ->
                AppLogger.info("resetPwdByEmail onSuccess")

                handleResetPwdResult(requestJsonString)
            }
        )
    }

    /**
     * 通过手机号码重置密码
     *
     * @param areaCode 区号
     * @param phone 手机号码
     * @param pwd 用户登录密码
     * @param code 验证码
     */
    private fun resetPwdByMobile(areaCode: String, phone: String, pwd: String, code: String) {
        // Uses the same "captcha_login" request tag as phone registration, and the same failure
        // handling as the email reset.
        AppServiceManager.requestWithCallbacks<String?>(
            requestTag = "captcha_login",
            qyNetRequesterProvideMethod = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                // The mobile value is formatted the same way as in registerByMobile, so the same
                // area code and number give the same string for register and reset.
                val params = ResetPwdByMobileApiBean(
                    mobile = DeviceUtils.formatPhoneNumber(areaCode, phone),
                    new_password = pwd,
                    sms_code = code
                )
                // Serialised to a JSON body of type application/json with UTF-8, like the other
                // three requests.
                val body =
                    JsonUtils.toJson(params)?.toRequestBody("application/json; charset=utf-8".toMediaType())
                // The success path is identical to the email reset; only the endpoint and request
                // fields differ.
                it.resetPasswordByMobile(body)
            },
            onFailureCallback = { requestCode, requestMsg, requestException, requesterFlag ->
                AppLogger.e("resetPwdByMobile onFailure")
                ToastHelper.showTextToast(requestMsg)
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
            },
            onSuccessCallback = { requestJsonString, requesterFlag ->
                AppLogger.info("resetPwdByMobile onSuccess")

                handleResetPwdResult(requestJsonString)
            }
        )
    }

    /**
     * 用户触发注册或重置密码
     */
    fun submit() {
        // 验证密码合法性
        if (!validatePassword(password)) {
            // 密码不合法，直接不处理
            return
        }

        // 密码合法，触发注册
        submitRegistration()
    }

    /**
     * 设置注册相关配置
     */
    fun setRegisterParams(registerResultParamsBean: RegisterResultParamsBean) {
        // The reference is kept and read again by submit and by the analytics callbacks. Replacing
        // it while a request is in flight changes which event names those callbacks report.
        this.registerParams = registerResultParamsBean
    }

    /**
     * Called as the user edits the password field. Every call clears the shown error, even when
     * the text is unchanged.
     */
    fun setPassword(pwd: String) {
        // 清空错误提示
        errorMessage.value = null

        // The password is only reassigned when it differs; either way submit later validates the
        // current value.
        if (password != pwd) {
            password = pwd
        }
    }
}
