/*
 * Drives a sign-up and password-reset screen that works with either an email or a phone number,
 * and also handles Google and VK sign-in. Two input beans hold what the user typed: one of type 1
 * for email and one of type 2 for phone. currentInputLive points at whichever bean is shown, and
 * the public change handlers edit that bean in place. Sending a code runs a captcha first, then
 * the send request, then a 60-second countdown; submit checks the typed code with the server and
 * publishes the collected fields through registerResultLive. Because the beans are changed without
 * a new emission, retryCountLive is bumped as the refresh signal. Third-party sign-in trades a
 * code for a login credential, then fetches and saves the user.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import tj.ApiService
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.EmailForRegisterApiBean
import com.melbezo.mobile.acclerater.model.GoogleLoginResultBean
import com.melbezo.mobile.acclerater.model.RegisterInputBean
import com.melbezo.mobile.acclerater.model.RegisterResultParamsBean
import com.melbezo.mobile.acclerater.model.SmsForRegisterApiBean
import com.melbezo.mobile.acclerater.model.UserBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.LoginStateManager
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.VerifyCaptchaHelper
import com.qy.net.requester.QyNetRequester
import app.event.UserLoginLogoutEvent
import logging.AppLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

/**
 * Keeps all screen state in memory. isResetPwd picks the endpoints and the type string used by
 * sends and by submit, so it is read at the moment each of those calls is made.
 */
class RegisterViewModel : BaseViewModel(){
    /**
     * Type 1 bean used as the email input. It is built on first access, which happens when
     * currentInputLive is initialised.
     */
    private val defaultRegisterInput: RegisterInputBean by lazy {
        RegisterInputBean(1)
    }
    /**
     * Type 2 bean used as the phone input, pre-filled with the area code that AppServiceManager
     * supplies.
     */
    private val defaultResetInput: RegisterInputBean by lazy {
        RegisterInputBean(2, AppServiceManager.getPhoneAreaCode())
    }

    /**
     * When true, the reset-password endpoints and the RESET_PWD type string are used instead of
     * the register ones, and submit skips the policy-agreement check.
     */
    private var isResetPwd = false
    /**
     * True from the start of a captcha run until its callback returns. The SMS send path refuses
     * to start another run while it is set.
     */
    private var isCaptchaPending = false

    //验证码倒计时时间s
    private val countdownSeconds = 60
    /**
     * Separate timers let an email countdown and an SMS countdown run at the same time. Each start
     * cancels only its own earlier timer.
     */
    private var emailCountdownTimer:CountDownTimer? = null
    private var smsCountdownTimer:CountDownTimer? = null

    /**
     * Starts on the email bean. switchInputType replaces the value, while edits change the shown
     * bean in place without a new emission.
     */
    val currentInputLive: MutableLiveData<RegisterInputBean> = MutableLiveData(emailInput)
    // 未填写正确的邮箱，不发送获取验证码的网络请求，将递增该值
    // 开始倒计时以及更新倒计时的时候，将递增该值
    val retryCountLive: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Starts unchecked. toggleAgreePolicy flips it, and submit reads it with !!, which relies on
     * this non-null start.
     */
    val agreePolicyLive: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Set once a code check succeeds. A null value means there is nothing to handle; see
     * clearRegisterResult.
     */
    val registerResultLive: MutableLiveData<RegisterResultParamsBean> = MutableLiveData()

    private val emailInput: RegisterInputBean
        get() = defaultRegisterInput

    private val phoneInput: RegisterInputBean
        get() = defaultResetInput

    /**
     * Checks the typed email code with the server for the given type string. It returns silently
     * when no email text is set, when the email fails validateEmail (which also sets the error),
     * or when the code is null or empty. On success it publishes a result of type 1 that carries
     * both beans' text and area code plus the email code. Phone fields that were never typed
     * become empty strings.
     */
    private fun verifyEmailCode(emailType:String){
        val email = emailInput.inputText ?: return
        val captcha = emailInput.verificationCode
        if (!validateEmail(email) || captcha.isNullOrEmpty()) return
        // The request is only built here. requestWithCallbacks runs it and routes the outcome to
        // exactly one of the three callbacks.
        val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
            api.validateEmailCode(email, captcha, emailType)
        }
        val loadingMessage = AppServiceManager.getStringRes(R.string.page_loading)

        AppServiceManager.requestWithCallbacks<Any?>(
            requestTag = null,
            qyNetRequesterProvideMethod = requestApi,
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.logError("validateEmailCode onFailure")
                ToastHelper.showTextToast(errMsg)
                if (errCode != -10) {
                    // For any error code other than -10, the typed code is dropped and the retry
                    // count is bumped so observers re-read the bean. For -10 the typed code is
                    // kept as it is.
                    emailInput.verificationCode = null
                    incrementRetryCount()
                }
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
            },
            onSuccessCallback = { result, reqFlagParam ->
                AppLogger.logError("validateEmailCode onSuccess: " + result)
                registerResultLive.value = RegisterResultParamsBean(
                    1,
                    emailInput.inputText ?: "",
                    phoneInput.areaCode ?: "",
                    phoneInput.inputText ?: "",
                    emailInput.verificationCode ?: "",
                    isResetPwd
                )
            }
        )
    }

    /**
     * Phone counterpart of verifyEmailCode. It needs the area code, number and code all non-null,
     * plus a valid number. It sends the number joined with its area code by
     * DeviceUtils.formatPhoneNumber, and on success publishes a type 2 result that carries the
     * phone code.
     */
    private fun verifySmsCode(smsType:String){
        val areaCode = phoneInput.areaCode ?: return
        val phone = phoneInput.inputText ?: return
        val captcha = phoneInput.verificationCode ?: return
        if (!validatePhone(areaCode,phone)) return
        val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
            api.validateSmsCode(DeviceUtils.formatPhoneNumber(areaCode, phone), captcha, smsType)
        }
        val loadingMessage = AppServiceManager.getStringRes(R.string.page_loading)
        AppServiceManager.requestWithCallbacks<Any?>(
            requestTag = "captcha_login",
            qyNetRequesterProvideMethod = requestApi,
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.logError("validateSmsCode onFailure")
                ToastHelper.showTextToast(errMsg)
                if (errCode != -10) {
                    // Follows the same -10 rule as the email path: any other failure clears the
                    // phone code and signals a refresh.
                    phoneInput.verificationCode = null
                    incrementRetryCount()
                }
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
            },
            onSuccessCallback = { result, reqFlagParam ->
                AppLogger.logError("validateSmsCode onSuccess: " + result)
                registerResultLive.value = RegisterResultParamsBean(
                    2,
                    emailInput.inputText ?: "",
                    phoneInput.areaCode ?: "",
                    phoneInput.inputText ?: "",
                    phoneInput.verificationCode ?: "",
                    isResetPwd
                )
            }
        )
    }

    /**
     * Restarts the email countdown from 60 seconds with one tick per second. Each tick stores the
     * whole seconds left, so 59,400 ms left gives 59, and onFinish sets the value to 0.
     */
    private fun startEmailCountdown() {
        emailCountdownTimer?.cancel()
        emailCountdownTimer = object : CountDownTimer(countdownSeconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                emailInput.countDownSecond = (millisUntilFinished / 1000).toInt()
                // The retry count is bumped only while the email bean is shown. Ticks of a hidden
                // countdown still update its seconds but trigger no refresh.
                if (currentInputLive.value!!.type == 1) {
                    incrementRetryCount()
                }
            }
            override fun onFinish() {
                emailInput.countDownSecond = 0
                if (currentInputLive.value!!.type == 1) {
                    incrementRetryCount()
                }
            }
        }.start()
    }

    /**
     * Works like startEmailCountdown but for the phone bean, refreshing only while the type 2
     * input is shown.
     */
    private fun startSmsCountdown() {
        smsCountdownTimer?.cancel()
        smsCountdownTimer = object : CountDownTimer(countdownSeconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                phoneInput.countDownSecond = (millisUntilFinished / 1000).toInt()
                if (currentInputLive.value!!.type == 2) {
                    incrementRetryCount()
                }
            }
            override fun onFinish() {
                phoneInput.countDownSecond = 0
                if (currentInputLive.value!!.type == 2) {
                    incrementRetryCount()
                }
            }
        }.start()
    }

    /**
     * Asks the server to send an email code, to the register endpoint or, when isResetPwd is set,
     * to the reset-password one. The body is the JSON of EmailForRegisterApiBean; if toJson gives
     * null, the safe call passes a null body on. next runs only from the success callback, so the
     * countdown starts only after the server accepts the send. Failures just show the server
     * message in a toast.
     */
    private fun sendEmailCode(email: String, next: () -> Unit) {
        if(!isResetPwd){
            val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
                api.sendRegisterEmailCode(JsonUtils.toJson(EmailForRegisterApiBean(email))?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            }
            val loadingMessage = AppServiceManager.getStringRes(R.string.page_loading)
            AppServiceManager.requestWithCallbacks<Any?>(
                requestTag = null,
                qyNetRequesterProvideMethod = requestApi,
                onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                    AppLogger.logError("emailForRegister onFailure: $errCode $errMsg $httpCode $reqFlagParam")
                    ToastHelper.showTextToast(errMsg)
                },
                onVerifyCaptchaFailureCallback = {
                    ToastHelper.showResToast(R.string.verify_captcha_failed)
                },
                onSuccessCallback = { result, reqFlagParam ->
                    AppLogger.logError("emailForRegister onSuccess: " + result)
                    ToastHelper.showResToast(R.string.sent_successfully)
                    next()
                }
            )
        }else{
            val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
                api.sendResetPasswordEmailCode(JsonUtils.toJson(EmailForRegisterApiBean(email))?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            }
            val loadingMessage = AppServiceManager.getStringRes(R.string.page_loading)
            AppServiceManager.requestWithCallbacks<Any?>(
                requestTag = null,
                qyNetRequesterProvideMethod = requestApi,
                onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                    AppLogger.logError("emailForResetPwd onFailure: $errCode $errMsg $httpCode $reqFlagParam")
                    ToastHelper.showTextToast(errMsg)
                },
                onVerifyCaptchaFailureCallback = {
                    ToastHelper.showResToast(R.string.verify_captcha_failed)
                },
                onSuccessCallback = { result, reqFlagParam ->
                    AppLogger.logError("emailForResetPwd onSuccess: " + result)
                    ToastHelper.showResToast(R.string.sent_successfully)
                    next()
                }
            )
        }
    }

    /**
     * SMS counterpart of sendEmailCode. It chooses the register or reset endpoint by isResetPwd,
     * sends the number formatted with its area code, tags both requests captcha_login, and calls
     * next only on success.
     */
    private fun sendSmsCode(areaCode: String, phone: String, next: () -> Unit) {
        if (!isResetPwd) {
            val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
                api.sendRegisterSmsCode(JsonUtils.toJson(SmsForRegisterApiBean(DeviceUtils.formatPhoneNumber(areaCode, phone)))?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))}
            val loadingMessage = AppServiceManager.getStringRes(R.string.page_loading)
            AppServiceManager.requestWithCallbacks<Any?>(
                requestTag = "captcha_login",
                qyNetRequesterProvideMethod = requestApi,
                onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                    AppLogger.logError("smsForRegister onFailure: $errCode $errMsg $httpCode $reqFlagParam")
                    ToastHelper.showTextToast(errMsg)
                },
                onVerifyCaptchaFailureCallback = {
                    ToastHelper.showResToast(R.string.verify_captcha_failed)
                },
                onSuccessCallback = { result, reqFlagParam ->
                    AppLogger.logError("smsForRegister onSuccess: " + result)
                    ToastHelper.showResToast(R.string.sent_successfully)
                    next()
                }
            )
        }else{
            val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
                api.sendResetPasswordSmsCode(JsonUtils.toJson(SmsForRegisterApiBean(DeviceUtils.formatPhoneNumber(areaCode, phone)))?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))}
            val loadingMessage = AppServiceManager.getStringRes(R.string.page_loading)
            AppServiceManager.requestWithCallbacks<Any?>(
                requestTag = "captcha_login",
                qyNetRequesterProvideMethod = requestApi,
                onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                    AppLogger.logError("smsForResetPwd onFailure: $errCode $errMsg $httpCode $reqFlagParam")
                    ToastHelper.showTextToast(errMsg)
                },
                onVerifyCaptchaFailureCallback = {
                    ToastHelper.showResToast(R.string.verify_captcha_failed)
                },
                onSuccessCallback = { result, reqFlagParam ->
                    AppLogger.logError("smsForResetPwd onSuccess: " + result)
                    ToastHelper.showResToast(R.string.sent_successfully)
                    next()
                }
            )
        }
    }

    /**
     * Returns the verdict of DeviceUtils.isValidEmail. On failure it also stores a localised error
     * on the email bean and bumps the retry count so observers show it, which means callers need
     * not report the error themselves.
     */
    private fun validateEmail(email: String): Boolean {
        val isValid = DeviceUtils.isValidEmail(email)
        if (!isValid) {
            emailInput.errorMsg = AppServiceManager.getStringRes(R.string.invalid_email_tips)
            incrementRetryCount()
        }
        return isValid
    }

    /**
     * Marks a captcha run as pending and asks VerifyCaptchaHelper to verify with the given action
     * name. On success, next starts before the flag clears, so the SMS path stays locked while
     * next dispatches its request. On failure the flag clears and a toast is shown.
     */
    private fun runCaptcha(opAction: String?, next: () -> Unit){
        isCaptchaPending = true
        VerifyCaptchaHelper.getInstance()?.verifyCaptcha(opAction = opAction){ isSuccess: Boolean ->
            if (isSuccess) {
                next()
                isCaptchaPending = false
            } else {
                isCaptchaPending = false
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.verify_captcha_failed))
            }
        }
    }

    /**
     * Follows the same pattern as validateEmail: only the number goes to DeviceUtils.isValidPhone,
     * and a failure stores the phone error and signals a refresh.
     */
    private fun validatePhone(areaCode: String, phone: String): Boolean {
        val isValid = DeviceUtils.isValidPhone(phone)
        if (!isValid) {
            phoneInput.errorMsg = AppServiceManager.getStringRes(R.string.invalid_phone_tips)
            incrementRetryCount()
        }
        return isValid
    }

    /**
     * The guards run in order: empty number, invalid number (which also sets the error), then a
     * captcha already pending. Only after they pass do captcha, send and countdown run in
     * sequence, each waiting for the previous step to succeed.
     */
    private fun sendSmsWithCaptcha(areaCode: String, phone: String) {
        if (phone.isEmpty()) return
        if (!validatePhone(areaCode, phone)) return
        if (isCaptchaPending) return
        runCaptcha("captcha_login"){
            sendSmsCode(areaCode,phone){
                startSmsCountdown()
            }
        }
    }

    /**
     * Email path of the same chain. It checks emptiness and validity but not isCaptchaPending, and
     * runs the captcha with no action name.
     */
    private fun sendEmailWithCaptcha(email: String) {
        if (email.isEmpty()) return
        if (!validateEmail(email)) return
        runCaptcha(null){
            sendEmailCode(email){
                startEmailCountdown()
            }
        }
    }
    /**
     * Loads the user profile with a new login credential and stores it as the signed-in user. The
     * credential in the response is used when non-empty; otherwise the one passed in is kept. The
     * success toast and the UserLoginLogoutEvent are sent from the completion block of
     * UserManager.saveUser, after the user is saved. A null profile or a failed request shows the
     * failure toast and reports signup_failed with loginMethod.
     */
    private  fun fetchUserInfo(loginCredential:String,loginMethod:String){
        AppLogger.logInfo("LoginViewModelLog-->getUserInfo")
        AnalyticsTracker.reportClickEvent("performance_free_trail_refresh", loginCredential = loginCredential)
        QyNetRequester.getInstance().execNetApiRequest(ApiService::class.java,
            {api -> api.getUserInfo(loginCredential)},
            null,
            true,
            null,
            null,
            null,
            object: QyNetRequester.QyNetRequesterAllCallback<UserBean>{
                override fun onSuccess(data: UserBean?, reqFlagParam: Any?) {
                    AppLogger.logInfo("LoginViewModelLog-->getUserInfo-->onSuccess: $data")
                    AnalyticsTracker.reportClickEvent("performance_free_trail_refresh_success", mapOf("responseObj" to JsonUtils.toJson(data).orEmpty()), loginCredential = loginCredential)
                    if(data != null){
                        AppServiceManager.setNewLoginUser(true)
                        UserManager.saveUser(
                            data.uid,
                            data.email,
                            data.login_credential.takeIf { !it.isNullOrEmpty() } ?: loginCredential,
                            data.member_name,
                            data.mobile,
                            false,
                            true
                        ) {
                            AnalyticsTracker.reportClickEvent("signup_success", paramMap = mapOf("method" to loginMethod))
                            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_success))
                            EventBus.getDefault().post(UserLoginLogoutEvent( UserLoginLogoutEvent.LoginEventType.Login, true))
                        }
                        AnalyticsTracker.trackFirebaseEvent("login", mapOf("method" to "Google"))
                        return
                    }
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent("signup_failed", paramMap = mapOf<String, Any>("signFailedreason" to "data is null", "method" to loginMethod))
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    AppLogger.logInfo("LoginViewModelLog-->getUserInfo-->onFailure: errCode=$errCode  errMsg=$errMsg  httpCode=$httpCode  reqFlagParam=$reqFlagParam")
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent("signup_failed", paramMap = mapOf<String, Any>("signFailedreason" to errMsg.orEmpty(),"method" to loginMethod))
                    AnalyticsTracker.reportClickEvent("performance_free_trail_refresh_failed", mapOf("errorCode" to errCode.toString(), "FailedReason" to errMsg.orEmpty()), loginCredential = loginCredential)
                    return false
                }
            }
        )
    }

    /**
     * Acts as a change counter for observers rather than a real count. The !! relies on the
     * starting value of 0.
     */
    private fun incrementRetryCount() {
        retryCountLive.value = retryCountLive.value!! + 1
    }

    /**
     * Exchanges a Google code for a login result. When new_resgit is 1, the call is reported as a
     * sign-up and the login method is recorded; notifyLoginResult runs in both cases. A non-empty
     * login_credential then leads to fetchUserInfo, which completes the sign-in. A null result or
     * a missing credential ends with the failure toast.
     */
    fun loginByGoogle(
        code: String
    ) {
        AppLogger.logInfo("LoginViewModelLog-->loginByGoogle")
        val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
            api.googleLogin(code)
        }
        val loadingMessage = AppServiceManager.getStringRes(R.string.logging)
        AppServiceManager.requestWithCallbacks(
            requestTag = null,
            qyNetRequesterProvideMethod = requestApi,
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.logInfo("LoginViewModelLog-->loginByGoogle-->onFailureCallback: errCode=$errCode  errMsg=$errMsg  httpCode=$httpCode  reqFlagParam=$reqFlagParam")
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                AnalyticsTracker.reportClickEvent("login_failed", paramMap = mapOf<String, Any>("logFailedreason" to errMsg.orEmpty(),"method" to "google"))
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                AnalyticsTracker.reportClickEvent("login_failed", paramMap = mapOf<String, Any>("logFailedreason" to "google verification failed","method" to "google"))
            },
            onSuccessCallback = { result: GoogleLoginResultBean?, _: Any? ->
                AppLogger.logInfo("LoginViewModelLog-->loginByGoogle-->onSuccessCallback: $result")
                if ((result != null) && (result.new_resgit != null && result.new_resgit.toInt() == 1)) {
                    AnalyticsTracker.reportClickEvent("signup_success", paramMap = mapOf("method" to "google"))
                    LoginStateManager.setLoginMethod("Google")
                    LoginStateManager.notifyLoginResult()
                } else {
                    LoginStateManager.notifyLoginResult()
                }
                if (result != null && result.login_credential != null && result.login_credential.isNotEmpty()) {
                    AnalyticsTracker.reportClickEvent("three_part_login_success", paramMap = mapOf("method" to "google","responseObj" to JsonUtils.toJson(result).orEmpty()))
                    fetchUserInfo(result.login_credential,"google")
                } else {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent("login_failed", paramMap = mapOf<String,Any>("logFailedreason" to "login credential is null","method" to "google","responseObj" to JsonUtils.toJson(result).orEmpty()))
                }
            }
        )
    }

    /**
     * Same flow as loginByGoogle for a VK code. The response is parsed into the same
     * GoogleLoginResultBean, and the analytics events are tagged vk.
     */
    fun loginByVk(
        code: String
    ){
        AppLogger.logInfo("LoginViewModelLog-->loginByVk")
        val requestApi = QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> { api ->
            api.vkLogin(code)
        }
        val loadingMessage = AppServiceManager.getStringRes(R.string.logging)
        AppServiceManager.requestWithCallbacks(
            requestTag = null,
            qyNetRequesterProvideMethod = requestApi,
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.logInfo("LoginViewModelLog-->loginByGoogle-->onFailureCallback: errCode=$errCode  errMsg=$errMsg  httpCode=$httpCode  reqFlagParam=$reqFlagParam")
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                AnalyticsTracker.reportClickEvent("login_failed", paramMap = mapOf<String, Any>("logFailedreason" to errMsg.orEmpty(),"method" to "vk"))
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                AnalyticsTracker.reportClickEvent("login_failed", paramMap = mapOf<String, Any>("logFailedreason" to "google verification failed", "method" to "vk"))
            },
            onSuccessCallback = { result: GoogleLoginResultBean?, _: Any? ->
                AppLogger.logInfo("LoginViewModelLog-->loginByGoogle-->onSuccessCallback: $result")
                if ((result != null) && (result.new_resgit != null && result.new_resgit.toInt() == 1)) {
                    AnalyticsTracker.reportClickEvent("signup_success", paramMap = mapOf("method" to "vk"))
                    LoginStateManager.setLoginMethod("VK")
                    LoginStateManager.notifyLoginResult()
                } else {
                    LoginStateManager.notifyLoginResult()
                }
                if (result != null && result.login_credential != null && result.login_credential.isNotEmpty()) {
                    AnalyticsTracker.reportClickEvent("three_part_login_success", paramMap = mapOf("method" to "vk","responseObj" to JsonUtils.toJson(result).orEmpty()))
                    fetchUserInfo(result.login_credential,"vk")
                } else {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent("login_failed", paramMap = mapOf<String,Any>("logFailedreason" to "login credential is null","method" to "vk","responseObj" to JsonUtils.toJson(result).orEmpty()))
                }

            }
        )
    }

    /**
     * Verifies the code for whichever input is shown. Outside reset mode the policy box must be
     * ticked first; in reset mode the check is skipped. The same type string, REGISTER or
     * RESET_PWD, goes to both the email check and the SMS check. A type other than 1 or 2 does
     * nothing.
     */
    fun submit() {
        if (agreePolicyLive.value!!.not() && !isResetPwd) {
            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.please_first_agree_policy))
            return
        }
        val emailType = if (isResetPwd) "RESET_PWD" else "REGISTER"
        when (currentInputLive.value!!.type) {
            1 ->{
                verifyEmailCode(emailType)
            }
            2 ->{
                verifySmsCode(emailType)
            }
        }
    }

    /**
     * Sets the value to null so an observer that already acted on a result does not act on it
     * again.
     */
    fun clearRegisterResult() {
        registerResultLive.value = null
    }

    /**
     * Writes to whichever bean is shown, so on the phone input it edits the phone number. An error
     * is cleared only when the text actually changes; passing the same invalid text again keeps
     * the message. The change is made in place, so no LiveData emission follows.
     */
    fun onEmailChanged(text: String) {
        if (!currentInputLive.value!!.errorMsg.isNullOrEmpty() && text != currentInputLive.value!!.inputText) {
            currentInputLive.value!!.errorMsg = null
        }
        currentInputLive.value!!.inputText = text
    }

    /**
     * Applies the same clear-on-change rule as onEmailChanged to the area code of the shown bean.
     */
    fun onAreaCodeChanged(code: String) {
        if (!currentInputLive.value!!.errorMsg.isNullOrEmpty() && code != currentInputLive.value!!.areaCode) {
            currentInputLive.value!!.errorMsg = null
        }
        currentInputLive.value!!.areaCode = code
    }

    /**
     * Read each time a send or submit is made, so changing it later affects only later requests.
     */
    fun setResetPwdPage(isResetPwdPage: Boolean) {
        isResetPwd = isResetPwdPage
    }

    /**
     * Stores the code on the shown bean. verifyEmailCode and verifySmsCode each read their own
     * bean, so a code typed on one input is never used by the other.
     */
    fun onVerificationCodeChanged(code: String) {
        currentInputLive.value!!.verificationCode = code
    }

    fun toggleAgreePolicy() {
        // Relies on agreePolicyLive never holding null.
        agreePolicyLive.value = !agreePolicyLive.value!!
    }

    /**
     * Any type other than 1 selects the phone bean. Each bean keeps its own text, code, error and
     * countdown across switches.
     */
    fun switchInputType(type: Int) {
        if (type == 1) {
            currentInputLive.value = emailInput
        } else {
            currentInputLive.value = phoneInput
        }
    }

    /**
     * Null text becomes an empty string, which the send helpers turn away before any captcha runs.
     */
    fun sendVerificationCode() {
        when (currentInputLive.value!!.type) {
            1 -> sendEmailWithCaptcha(emailInput.inputText ?: "")
            2 -> sendSmsWithCaptcha(phoneInput.areaCode ?: "", phoneInput.inputText ?: "")
        }
    }
}
