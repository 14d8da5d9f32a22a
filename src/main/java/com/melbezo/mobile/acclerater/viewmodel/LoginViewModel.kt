/*
 * Runs the login screen. It keeps two separate form states, one for email and one for phone, and
 * shows the active one through registerInput. The setters write typed values into that bean.
 * submitLogin picks the email or phone path from the bean's type, and the local checks put error
 * messages on the bean and raise loginFailCount. Only input that passes every check reaches
 * loginByApi. Google and VK logins first trade a code for a credential, then fetchUserInfo loads
 * the user, and UserManager.saveUser's completion lambda reports success and posts a login event
 * on EventBus.
 */
package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.MutableLiveData
import app.event.UserLoginLogoutEvent
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GoogleLoginResultBean
import com.melbezo.mobile.acclerater.model.LoginParameterBean
import com.melbezo.mobile.acclerater.model.RegisterInputBean
import com.melbezo.mobile.acclerater.model.UserBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.LoginStateManager
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.qy.net.requester.QyNetRequester
import com.qy.net.requester.QyNetRequester.QyNetRequesterAllCallback
import com.qy.net.requester.QyNetRequester.QyNetRequesterProvideMethod
import logging.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import tj.ApiService
import org.greenrobot.eventbus.EventBus

class LoginViewModel : BaseViewModel() {
    /**
     * Email form state with type 1. It is lazy, but registerInput's initial value reads it, so it
     * is created along with the view model.
     */
    private val emailInput by lazy {
        RegisterInputBean(1)
    }

    /**
     * Phone form state with type 2, seeded with the area code from AppServiceManager. It is only
     * created the first time selectInputType switches to a non-1 type.
     */
    private val phoneInput by lazy {
        RegisterInputBean(2, areaCode = AppServiceManager.getPhoneAreaCode())
    }

    /**
     * Always holds one of the two beans, and the setters dereference it with !!. Setters change
     * fields on the held bean without assigning a new value, so observers are not notified by
     * typing alone.
     */
    val registerInput = MutableLiveData(emailInput)
    /**
     * Starts at 0 and only ever grows, through incrementLoginFailCount.
     */
    val loginFailCount = MutableLiveData(0)
    /**
     * Set to true when the password request starts. It is set back to false on request failure,
     * captcha failure, or a null user in the success callback.
     */
    val loginLoading = MutableLiveData<Boolean>(false)

    /**
     * Clears errorMsg only when the text really changes. Setting the same text again leaves a
     * shown error in place.
     */
    fun setInputText2(text: String) {
        val t = registerInput.value!!
        if (!t.errorMsg.isNullOrEmpty() && text != t.inputText) {
            t.errorMsg = null
        }
        t.inputText = text
    }

    /**
     * The area code shares errorMsg with the input text, so changing either one clears the same
     * message.
     */
    fun setAreaCode2(code: String) {
        val t = registerInput.value!!
        if (!t.errorMsg.isNullOrEmpty() && code != t.areaCode) {
            t.errorMsg = null
        }
        t.areaCode = code
    }

    /**
     * The password has its own errorMsg2, so editing it leaves the account error untouched and the
     * reverse also holds.
     */
    fun setPassword2(pass: String) {
        val t = registerInput.value!!
        if (!t.errorMsg2.isNullOrEmpty() && pass != t.password) {
            t.errorMsg2 = null
        }
        t.password = pass
    }

    /**
     * Every type other than 1 selects the phone form. Each bean keeps its own values, so switching
     * back restores what was typed there.
     */
    fun selectInputType(type: Int) {
        if (type == 1) {
            registerInput.value = emailInput
        } else {
            registerInput.value = phoneInput
        }
    }

    /**
     * Reads the values from the lazy beans directly, chosen by the active bean's type. Any type
     * other than 1 or 2 does nothing. Null fields become empty strings, which the submit methods
     * then reject.
     */
    fun submitLogin() {
        when(registerInput.value!!.type) {
            2 -> {
                val areaCode = (phoneInput.areaCode ?: "")
                val phone = (phoneInput.inputText ?: "")
                val pwd = (phoneInput.password ?: "")
                submitPhoneLogin(areaCode, phone, pwd)
            }

            1 -> {
                val email = (emailInput.inputText ?: "")
                val pwd = (emailInput.password ?: "")
                submitEmailLogin(email, pwd)
            }
        }
    }

    private fun submitEmailLogin(email: String, pwd: String) {
        // Empty fields end the submit quietly, with no error message and no increment to the fail
        // count.
        if (email.isNullOrEmpty() || pwd.isNullOrEmpty()) {
            return
        }
        // Both checks run before the results are combined, so one submit can set both the email
        // error and the password error.
        val emailValid = validateEmail(email)
        val passwordValid = validatePassword(emailInput, pwd)
        if (emailValid && passwordValid) {
            //到这里表示前置校验都通过了
            loginByApi(loginType = 1, email = email, pwd = pwd)
        } else {
            incrementLoginFailCount()
        }
    }

    /**
     * On a bad email, puts the localized tip on the email bean's errorMsg before returning false.
     */
    private fun validateEmail(email: String): Boolean {
        val valid = DeviceUtils.isValidEmail(email)
        if (!valid) {
            emailInput.errorMsg = AppServiceManager.getStringRes(R.string.invalid_email_tips)
            incrementLoginFailCount()
        }
        return valid
    }

    private fun submitPhoneLogin(areaCode: String, phone: String, pwd: String) {
        // As with email, any empty value returns quietly before any check runs.
        if (areaCode.isNullOrEmpty() || phone.isNullOrEmpty() || pwd.isNullOrEmpty()) {
            return
        }
        // Phone and password are both checked before combining, so both error messages can appear
        // from a single submit.
        val phoneValid = validatePhone(areaCode = areaCode!!, phone = phone)
        val passwordValid = validatePassword(phoneInput, pwd)
        if (phoneValid && passwordValid) {
            //到这里表示前置校验都通过了
            loginByApi(loginType = 2, areaCode = areaCode, phone = phone, pwd = pwd)
        } else {
            incrementLoginFailCount()
        }
    }

    /**
     * Only phone is passed to DeviceUtils.isValidPhone. A failure writes the tip into the phone
     * bean's errorMsg.
     */
    private fun validatePhone(areaCode: String, phone: String): Boolean {
        val valid = DeviceUtils.isValidPhone(phone)
        if (!valid) {
            phoneInput.errorMsg = AppServiceManager.getStringRes(R.string.invalid_phone_tips)
            incrementLoginFailCount()
        }
        return valid
    }

    /**
     * The character check runs first, so a password that fails both checks shows only the
     * character tip. The message goes into errorMsg2 of the given bean, which keeps email and
     * phone errors apart.
     */
    private fun validatePassword(registerInputBean: RegisterInputBean, pwd: String): Boolean {
        var pwdValid = true
        if (DeviceUtils.isInvalidAccount(pwd)) {
            pwdValid = false
            registerInputBean.errorMsg2 = AppServiceManager.getStringRes(R.string.invalid_pwd_char_tips)
        } else if (!DeviceUtils.isValidPasswordLength(pwd)) {
            pwdValid = false
            registerInputBean.errorMsg2 = AppServiceManager.getStringRes(R.string.invalid_pwd_length_tips)
        }
        return pwdValid
    }

    /**
     * Takes the fields already checked by the submit methods. The phone request uses the tag
     * "captcha_login" and the email request uses an empty tag. The log line leaves out the
     * password.
     */
    private fun loginByApi(loginType: Int, email: String = "", areaCode: String = "", phone: String = "", pwd: String) {
        AppLogger.log("LoginViewModelLog-->loginByApi-->loginType=${loginType}  email=${email}  areaCode=${areaCode}  phone=${phone}")
        // Raised before the request is queued so the UI can show progress while it runs.
        loginLoading.value = true
        AppServiceManager.requestWithCallbacks(
            requestTag = if (loginType == 1) "" else "captcha_login",
            qyNetRequesterProvideMethod = QyNetRequesterProvideMethod<ApiService, Any> {
                // The username is the email as typed, or "+areaCode-phone" for phones. For
                // example, area code 44 and phone 7700900000 give "+44-7700900000".
                val td = if(loginType == 1) email else ("+$areaCode-$phone")
                val bean = LoginParameterBean(password = pwd, username = td)
                // The bean is serialized to JSON and sent as a UTF-8 JSON request body to
                // loginWithPassword.
                val json = JsonUtils.toJson(bean)?.toRequestBody("application/json; charset=utf-8".toMediaType())
                it.loginWithPassword(json)
            },
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.log("LoginViewModelLog-->loginByApi-->onFailureCallback: errCode=${errCode}  errMsg=${errMsg}  httpCode=${httpCode}  reqFlagParam=${reqFlagParam}")
                ToastHelper.showTextToast(errMsg)
                loginLoading.value = false
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to (errMsg ?: ""), "method" to if (loginType == 1) "email" else "phone"),
                )
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                loginLoading.value = false
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to "google verification failed", "method" to if (loginType == 1) "email" else "phone"),
                )
            },
            onSuccessCallback = { bean: UserBean?, reqFlagParam: Any? ->
                AppLogger.log("LoginViewModelLog-->loginByApi-->onSuccessCallback: ${bean}")
                LoginStateManager.write()
                if (bean != null) {
                    // LoginStateManager.write() above runs on every success callback, even when
                    // the user is null. With a user, the user is saved. The toast, the
                    // login_success event and the EventBus post only happen once saveUser calls
                    // its completion lambda.
                    AppServiceManager.setNewLoginUser(true)
                    UserManager.saveUser(userId = bean.uid, email = bean.email, loginCredential = bean.login_credential, memberName = bean.member_name, mobile = bean.mobile, newUser = false, syncAccount = true) {
                        AnalyticsTracker.reportClickEvent(
                            eventName = "login_success",
                            paramMap = mapOf<String, String>("method" to if (loginType == 1) "email" else "phone"),
                        )
                        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_success))
                        // Tells subscribers a Login happened, with the flag true.
                        EventBus.getDefault().post(UserLoginLogoutEvent(UserLoginLogoutEvent.LoginEventType.Login, true))
                    }
                    // Sent right after saveUser is called, without waiting for its completion
                    // lambda. The method label is capitalized here, unlike in login_success.
                    AnalyticsTracker.trackFirebaseEvent(
                        eventName = "login",
                        paramMap = mapOf<String, String>("method" to if (loginType == 1) "Email" else "Phone"),
                    )
                } else {
                    // A null user only lowers the loading flag. No toast or failure event is sent.
                    loginLoading.value = false
                }
            }
        )
    }

    /**
     * The !! relies on the initial value of 0. LiveData setValue must run on the main thread.
     */
    private fun incrementLoginFailCount() {
        loginFailCount.value = loginFailCount.value!! + 1
    }

    //********All Login Methods********//
    fun loginByGoogle(code: String) {
        // Sends the Google code to googleLogin. Unlike the password flow, this does not touch
        // loginLoading.
        AppLogger.log("LoginViewModelLog-->loginByGoogle")
        AppServiceManager.requestWithCallbacks(
            requestTag = "",
            qyNetRequesterProvideMethod = QyNetRequesterProvideMethod<ApiService, Any> {
                it.googleLogin(code)
            },
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.log("LoginViewModelLog-->loginByGoogle-->onFailureCallback: errCode=${errCode}  errMsg=${errMsg}  httpCode=${httpCode}  reqFlagParam=${reqFlagParam}")
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to (errMsg ?: ""), "method" to "google"),
                )
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to "google verification failed", "method" to "google"),
                )
            },
            onSuccessCallback = { it: GoogleLoginResultBean?, reqFlagParam: Any? ->
                AppLogger.log("LoginViewModelLog-->loginByGoogle-->onSuccessCallback: ${it}")
                val signUp = it?.new_resgit == 1
                if (signUp == true) {
                    // new_resgit equal to 1 marks a newly created account, and that sends
                    // signup_success.
                    AnalyticsTracker.reportClickEvent(
                        eventName = "signup_success",
                        paramMap = mapOf<String, String>("method" to "google"),
                    )
                    // Only the sign-up branch calls setSource before write. Existing accounts only
                    // call write.
                    LoginStateManager.setSource("Google")
                    LoginStateManager.write()
                }else {
                    LoginStateManager.write()
                }
                val loginCredential = it?.login_credential
                if (it != null && !loginCredential.isNullOrEmpty()) {
                    // The whole response is serialized, and every occurrence of the credential is
                    // masked before it goes to analytics.
                    val resObj = redactCredentials(JsonUtils.toJson(it) ?: "", loginCredential)
                    AnalyticsTracker.reportClickEvent(
                        eventName = "three_part_login_success",
                        paramMap = mapOf<String, String>("method" to "google", "responseObj" to resObj),
                    )
                    // fetchUserInfo finishes the login by loading and saving the user with this
                    // credential.
                    fetchUserInfo(loginCredential, "google", signUp)
                } else {
                    // Runs when the result is null or its credential is empty, and reports that as
                    // a failure.
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent(
                        eventName = "login_failed",
                        paramMap = mapOf<String, String>("logFailedreason" to "login credential is null", "method" to "google"),
                    )
                }
            }
        )
    }

    /**
     * Same flow as loginByGoogle, but it calls vkLogin, uses the method label "vk" and sets the
     * source "VK" on sign-up.
     */
    fun loginByVk(code: String) {
        AppLogger.log("LoginViewModelLog-->loginByVk")
        AppServiceManager.requestWithCallbacks(
            requestTag = "",
            qyNetRequesterProvideMethod = QyNetRequesterProvideMethod<ApiService, Any> {
                it.vkLogin(code)
            },
            onFailureCallback = { errCode, errMsg, httpCode, reqFlagParam ->
                AppLogger.log("LoginViewModelLog-->loginByGoogle-->onFailureCallback: errCode=${errCode}  errMsg=${errMsg}  httpCode=${httpCode}  reqFlagParam=${reqFlagParam}")
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to (errMsg ?: ""), "method" to "vk"),
                )
            },
            onVerifyCaptchaFailureCallback = {
                ToastHelper.showResToast(R.string.verify_captcha_failed)
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to "google verification failed", "method" to "vk"),
                )
            },
            onSuccessCallback = { it: GoogleLoginResultBean?, reqFlagParam: Any? ->
                AppLogger.log("LoginViewModelLog-->loginByGoogle-->onSuccessCallback: ${it}")
                val signUp = it?.new_resgit == 1
                if (signUp == true) {
                    // As with Google, a new_resgit of 1 counts as a sign-up.
                    AnalyticsTracker.reportClickEvent(
                        eventName = "signup_success",
                        paramMap = mapOf<String, String>("method" to "vk"),
                    )
                    LoginStateManager.setSource("VK")
                    LoginStateManager.write()
                }else {
                    LoginStateManager.write()
                }
                val loginCredential = it?.login_credential
                if (it != null && !loginCredential.isNullOrEmpty()) {
                    // The VK response is also masked before it is reported.
                    val resObj = redactCredentials(JsonUtils.toJson(it) ?: "", loginCredential)
                    AnalyticsTracker.reportClickEvent(
                        eventName = "three_part_login_success",
                        paramMap = mapOf<String, String>("method" to "vk", "responseObj" to resObj),
                    )
                    fetchUserInfo(loginCredential, "vk", signUp)
                } else {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent(
                        eventName = "login_failed",
                        paramMap = mapOf<String, String>("logFailedreason" to "login credential is null", "method" to "vk"),
                    )
                }
            }
        )
    }

    /**
     * Replaces every occurrence of each non-empty credential with "***" and skips null or empty
     * entries. Order matters: with credentials "abc" and then "abcd", the text "abcd" becomes
     * "***d", because "abc" is replaced first.
     */
    private fun redactCredentials(text: String, vararg credentials: String?): String {
        var result = text
        credentials.forEach { credential ->
            if (!credential.isNullOrEmpty()) {
                result = result.replace(credential, "***")
            }
        }
        return result
    }

    /**
     * Calls QyNetRequester directly instead of AppServiceManager.requestWithCallbacks, so there is
     * no captcha callback here. It sends performance_free_trail_refresh before the request starts.
     */
    private fun fetchUserInfo(loginCredential: String, loginMethod: String, isNewRegister: Boolean) {
        AppLogger.log("LoginViewModelLog-->getUserInfo")
        AnalyticsTracker.reportClickEvent(
            eventName = "performance_free_trail_refresh",
        )
        QyNetRequester.getInstance().execNetApiRequest(ApiService::class.java, QyNetRequesterProvideMethod<ApiService, Any> {
            it.getUserInfo(loginCredential)
        }, null, true, null, null, null, object : QyNetRequesterAllCallback<UserBean> {
            override fun onSuccess(data: UserBean?, reqFlagParam: Any?) {
                AppLogger.log("LoginViewModelLog-->getUserInfo-->onSuccess: ${data}")
                // Masks both the credential passed in and any credential returned in data, because
                // either one can appear in the serialized user.
                val resObj = redactCredentials(JsonUtils.toJson(data) ?: "", loginCredential, data?.login_credential)
                AnalyticsTracker.reportClickEvent(
                    eventName = "performance_free_trail_refresh_success",
                    paramMap = mapOf<String, String>("responseObj" to resObj),
                )
                if (data != null) {
                    AppServiceManager.setNewLoginUser(true)
                    // Saving follows the same path as the password login. Success reporting waits
                    // for saveUser's completion lambda.
                    UserManager.saveUser(
                        userId = data.uid,
                        email = data.email,
                        loginCredential = (if (data.login_credential.isNullOrEmpty()) {
                            loginCredential
                        } else {
                            data.login_credential
                        }),
                        memberName = data.member_name,
                        mobile = data.mobile,
                        newUser = false,
                        syncAccount = true,
                    ) {
                        AnalyticsTracker.reportClickEvent(
                            eventName = "login_success",
                            paramMap = mapOf<String, String>("method" to loginMethod),
                        )
                        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_success))
                        EventBus.getDefault().post(UserLoginLogoutEvent(UserLoginLogoutEvent.LoginEventType.Login, true))
                    }
                    // Fires before the save completes, and always with the method "Google" as
                    // written.
                    AnalyticsTracker.trackFirebaseEvent(
                        eventName = "login",
                        paramMap = mapOf<String, String>("method" to "Google"),
                    )
                } else {
                    // A null user is reported as a failure with the reason "data is null".
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                    AnalyticsTracker.reportClickEvent(
                        eventName = "login_failed",
                        paramMap = mapOf<String, String>("logFailedreason" to "data is null", "method" to loginMethod),
                    )
                }
            }

            override fun onFailure(
                errCode: Int,
                errMsg: String?,
                httpCode: Int,
                reqFlagParam: Any?
            ): Boolean {
                AppLogger.log("LoginViewModelLog-->getUserInfo-->onFailure: errCode=${errCode}  errMsg=${errMsg}  httpCode=${httpCode}  reqFlagParam=${reqFlagParam}")
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.login_fail))
                // The login_failed event carries the method passed in, so Google and VK failures
                // are told apart here.
                AnalyticsTracker.reportClickEvent(
                    eventName = "login_failed",
                    paramMap = mapOf<String, String>("logFailedreason" to (errMsg ?: ""), "method" to loginMethod),
                )
                // A second event records the numeric error code and message for the refresh
                // request itself.
                AnalyticsTracker.reportClickEvent(
                    eventName = "performance_free_trail_refresh_failed",
                    paramMap = mapOf<String, String>("errorCode" to errCode.toString(), "FailedReason" to (errMsg ?: "")),
                )
                return false
            }
        })
    }
    //********All Login Methods********//
}
