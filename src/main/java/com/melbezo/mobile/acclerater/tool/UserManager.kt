package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.event.UserLoginLogoutEvent
import app.event.UserRefreshInfoOkEvent
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GuestLoginRequestBean
import com.melbezo.mobile.acclerater.model.GuestLoginResultBean
import com.melbezo.mobile.acclerater.model.LoginUserModel
import com.melbezo.mobile.acclerater.model.TrialRewardBean
import com.melbezo.mobile.acclerater.model.TrialRewardQualificationBean
import com.melbezo.mobile.acclerater.model.TrialRewardQualificationRequestBodyBean
import com.melbezo.mobile.acclerater.model.TrialRewardRequestBodyBean
import com.melbezo.mobile.acclerater.model.UserExpandInfoBean
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import logging.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import tj.ApiService

/**
 * 登录用户：登录态、凭证、用户信息与会员权益，保存在 MMKV 中，重启后仍在。
 */
object UserManager {

    private const val KEY_LOGIN_USER = "KeyLoginUserInfo"
    private const val KEY_USER_EXPAND = "KeyUserExpandInfo"
    private const val LOGIN_SCREEN = "com.melbezo.mobile.acclerater.v.QuickLoginActivity"

    enum class VipType { MOBILE_TRAIL_VIP, MOBILE_SUB_VIP, PC_SUB_VIP, PC_TRAIL_VIP }

    /** 请求头 Login-Credential 使用的凭证 */
    object Credentials {
        val token: String? get() = UserManager.token
    }

    private val kv: MMKV get() = MMKV.defaultMMKV()

    private var loginUser: LoginUserModel? = null
    private var expandInfo: UserExpandInfoBean? = null

    private fun user(): LoginUserModel? {
        if (loginUser == null) {
            loginUser = JsonUtils.fromJson(kv.decodeString(KEY_LOGIN_USER), LoginUserModel::class.java)
        }
        return loginUser
    }

    private fun expand(): UserExpandInfoBean? {
        if (expandInfo == null) {
            expandInfo = JsonUtils.fromJson(kv.decodeString(KEY_USER_EXPAND), UserExpandInfoBean::class.java)
        }
        return expandInfo
    }

    val id: String? get() = user()?.member_id
    val name: String? get() = user()?.member_name
    val email: String? get() = user()?.email
    val phone: String? get() = user()?.mobile
    val token: String? get() = user()?.login_credential

    /** 手机试用权益绑定的设备 */
    val deviceId: String? get() = expand()?.mobile_trail_info?.device_id

    /** 当前生效的会员类型（订阅优先于试用，手机优先于 PC），无权益时为 null */
    val userType: VipType?
        get() = listOf(VipType.MOBILE_SUB_VIP, VipType.PC_SUB_VIP, VipType.MOBILE_TRAIL_VIP, VipType.PC_TRAIL_VIP)
            .firstOrNull { getRemainingTime(it) > System.currentTimeMillis() }

    fun isLoggedIn(): Boolean = !token.isNullOrEmpty()

    /**
     * 会员到期时间（毫秒），没有该类权益时为 -1。服务端 expire_at 以秒计。
     */
    fun getRemainingTime(type: VipType): Long {
        val info = expand() ?: return -1L
        val expireAt = when (type) {
            VipType.MOBILE_SUB_VIP -> info.mobile_subscription_info?.expire_at
            VipType.MOBILE_TRAIL_VIP -> info.mobile_trail_info?.expire_at
            VipType.PC_SUB_VIP -> info.subscription_info?.expire_at
            VipType.PC_TRAIL_VIP -> info.trail_info?.expire_at
        } ?: return -1L
        return expireAt * 1000L
    }

    /** 有可用的加速权益（订阅、试用或加时包） */
    fun isAccelerationAllowed(): Boolean {
        if (!isLoggedIn()) return false
        return userType != null || (expand()?.timing_info?.time_left ?: 0L) > 0L
    }

    /** 用过免费试用或买过套餐 */
    fun isFreeTrialEnabled(): Boolean {
        val info = expand() ?: return false
        return info.mobile_trail_info?.expire_at != null || info.mobile_subscription_info != null || (info.mobile_buy_count ?: 0) > 0
    }

    /**
     * 检查登录：已登录返回 true；否则按参数提示并弹出登录方式选择（登录或游客登录），返回 false。
     */
    fun checkLogin(showToast: Boolean = false, showLogin: Boolean = true): Boolean {
        if (isLoggedIn()) return true
        if (showToast) {
            ToastHelper.showResToast(R.string.please_login_first)
        }
        if (showLogin) {
            val activity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
            if (activity != null) AdNavigator.showGuestLoginPopup(activity) else promptLogin()
        }
        return false
    }

    /** 打开登录页 */
    fun promptLogin(context: Context? = null) {
        val ctx: Context = context ?: App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity() ?: App.getContext()
        val intent = Intent().setClassName(ctx, LOGIN_SCREEN)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: Exception) {
            e.logException("promptLogin")
        }
    }

    /**
     * 登录成功后保存用户；next 在保存之后执行。
     */
    fun saveUser(
        userId: String?,
        email: String?,
        loginCredential: String?,
        memberName: String?,
        mobile: String?,
        newUser: Boolean = false,
        syncAccount: Boolean = true,
        next: (() -> Unit)? = null
    ) {
        val model = LoginUserModel(
            email = email,
            login_credential = loginCredential,
            member_id = userId,
            member_name = memberName,
            mobile = mobile,
            new_register = if (newUser) 1 else 0
        )
        loginUser = model
        expandInfo = null
        kv.encode(KEY_LOGIN_USER, Gson().toJson(model))
        kv.remove(KEY_USER_EXPAND)
        QyNetRequester.getInstance().updateQyUserToken(loginCredential)
        AppLogger.log("UserManager saveUser $userId new:$newUser")
        if (syncAccount) {
            refreshExpandInfo(false, "saveUser", next)
        } else {
            next?.invoke()
        }
    }

    /**
     * 游客登录：以设备号登录，成功后保存用户；callback 收到是否成功。
     */
    fun guestLogin(callback: (Boolean) -> Unit) {
        val deviceId = DeviceIdProvider.getInstance().getDeviceId(App.getContext())
        val body = Gson().toJson(GuestLoginRequestBean(AppConfig.defaultLimit, deviceId)).toRequestBody("application/json; charset=utf-8".toMediaType())
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.guestLogin(body)
                }
            },
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<GuestLoginResultBean> {
                override fun onSuccess(data: GuestLoginResultBean?, reqFlagParam: Any?) {
                    if (data?.login_credential.isNullOrEmpty()) {
                        callback(false)
                        return
                    }
                    saveUser(data?.uid, data?.email, data?.login_credential, data?.member_name, data?.mobile) {
                        EventBus.getDefault().post(UserLoginLogoutEvent(UserLoginLogoutEvent.LoginEventType.Login, true))
                        callback(true)
                    }
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    callback(false)
                    return false
                }
            }
        )
    }

    /** 清除本地登录态 */
    fun logout() {
        val wasLoggedIn = isLoggedIn()
        loginUser = null
        expandInfo = null
        kv.remove(KEY_LOGIN_USER)
        kv.remove(KEY_USER_EXPAND)
        QyNetRequester.getInstance().updateQyUserToken(null)
        AppLogger.log("UserManager logout")
        if (wasLoggedIn) {
            EventBus.getDefault().post(UserLoginLogoutEvent(UserLoginLogoutEvent.LoginEventType.Logout, true))
        }
    }

    /**
     * 从服务端拉取会员扩展信息并保存；未登录时直接执行 next。
     */
    fun refreshExpandInfo(showTip: Boolean = false, logTag: String = "", next: (() -> Unit)? = null) {
        AppLogger.log("UserManager refreshExpandInfo $logTag")
        if (!isLoggedIn()) {
            next?.invoke()
            return
        }
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getUserExpandInfo()
                }
            },
            isSelfLoadingShow = showTip,
            isToastErrMsg = showTip,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<UserExpandInfoBean> {
                override fun onSuccess(data: UserExpandInfoBean?, reqFlagParam: Any?) {
                    if (data != null) {
                        expandInfo = data
                        kv.encode(KEY_USER_EXPAND, Gson().toJson(data))
                        EventBus.getDefault().post(UserRefreshInfoOkEvent())
                    }
                    next?.invoke()
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    next?.invoke()
                    return false
                }
            }
        )
    }

    /**
     * 新用户试用奖励：有资格时领取并提示获得的时长。
     */
    fun checkTrialRewardQualifications() {
        if (!isLoggedIn()) return
        val deviceId = DeviceIdProvider.getInstance().getDeviceId(App.getContext()) ?: return
        val body = Gson().toJson(TrialRewardQualificationRequestBodyBean(deviceId)).toRequestBody("application/json; charset=utf-8".toMediaType())
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getTrialRewardQualification(body)
                }
            },
            isSelfLoadingShow = false,
            isToastErrMsg = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterDefCallback<TrialRewardQualificationBean>() {
                override fun onSuccess(data: TrialRewardQualificationBean?, reqFlagParam: Any?) {
                    if (data?.qualification == true) claimTrialReward(deviceId)
                }
            }
        )
    }

    private fun claimTrialReward(deviceId: String) {
        val body = Gson().toJson(TrialRewardRequestBodyBean(deviceId)).toRequestBody("application/json; charset=utf-8".toMediaType())
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.claimTrialReward(body)
                }
            },
            isSelfLoadingShow = false,
            isToastErrMsg = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterDefCallback<TrialRewardBean>() {
                override fun onSuccess(data: TrialRewardBean?, reqFlagParam: Any?) {
                    if (data?.finished != true) return
                    refreshExpandInfo(false, "claimTrialReward") {
                        val activity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity() ?: return@refreshExpandInfo
                        AdNavigator.showNewUserTrialDurationPopup(activity, data.trail_hour ?: 0)
                    }
                }
            }
        )
    }
}
