/*
 * Collects app-wide helpers in one singleton: it configures the acceleration SDK, the network
 * requester and the GarriMexSupport help desk at startup, starts network calls whose results come
 * back through callback objects, and keeps flags and cached JSON in the default MMKV store.
 * Several helpers share MMKV keys: checkClient3DayPackages writes KeyAbTest3DayPackage and
 * fetchPayPackages reads it, and getClientConfig decodes entries of ClientConfigInfo that feed the
 * top-game and lobby-game checks. Mutable state sits in a few private fields: the refresh Timer,
 * the new-user flags read by runGoogleChannelSubGuide, the help-desk init flag that resetUserInfo
 * checks, the set of hosts already reported after network failures, and the pending pay query
 * listener. getClientConfig reads its decode key from the accelerator's config, so its results
 * depend on initAccelerator having run.
 */
package com.melbezo.mobile.acclerater.tool

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import tj.ApiService
import com.android.qy.payment.google.GoogleBillingUtil
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.BaseAppEventInfo
import com.melbezo.mobile.acclerater.model.GameDetailBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.model.PayModel
import com.melbezo.mobile.acclerater.model.PayPackageModel
import com.melbezo.mobile.acclerater.model.ThemeConfigBean
import com.melbezo.mobile.acclerater.popup.DualChannelAccDescPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.widget.LagoTextInputLayout
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyReqTrackRequestBean
import com.renvatec.dravotia.utils.QyAccConfig
import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.QyNetRequester
import com.qy.net.requester.QyNetRequesterConfig
import com.qy.net.requester.QyNetUtilsTool
import com.qy.net.requester.bean.QyNetOnceRequestBean
import com.qy.req.requester.QyReqRequester
import com.tencent.mmkv.MMKV
import app.ui.binding.InputLayoutRightIconBinding
import app.event.MsgOperationEvent
import com.hjq.permissions.XXPermissions
import java.io.File
import java.net.URLEncoder
import java.util.Timer
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import net.garrimex.config.LoginConfig
import net.garrimex.config.UserConfig
import net.garrimex.config.enums.PublishCountryOrRegion
import net.garrimex.event.Acknowledgment
import net.garrimex.event.EventType
import net.garrimex.init.GarriMexSupport
import org.json.JSONException
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils

object AppServiceManager {

    /**
     * Period of the refresh timer: 10 * 60 * 1000 = 600000 ms, which is ten minutes between
     * UpdateTimerTask runs.
     */
    private const val REFRESH_INTERVAL = 10 * 60 * 1000L
    /**
     * Null while no refresh is scheduled. startPeriodicRefresh replaces it and cancelRefreshTimer
     * clears it.
     */
    private var refreshTimer: Timer? = null
    /**
     * Only initGarrimex sets this to true. Until then resetUserInfo returns without touching the
     * help-desk SDK.
     */
    private var garrimexInitialized: Boolean = false
    /**
     * Hosts already sent by reportNetException, so each server host is reported at most once per
     * process. The set only grows and nothing here clears it.
     */
    private val reportedHosts by lazy { mutableSetOf<String>() }

    /**
     * handleRequestError invokes this in its 403 branch to get URL fragments for which the upgrade
     * prompt is skipped.
     */
    private val skipUrlPatterns by lazy { AuthApiPaths }
    /**
     * Public view of _pendingListener. loadPayPackages releases and clears it before every new
     * package fetch.
     */
    var pendingListener: PayQueryListener?
        get() = _pendingListener
        set(value) {
            _pendingListener = value
        }

    // 获取Google支付的国家码
    fun fetchGoogleCountryCode(callback: (String) -> Unit) {
        // The callback receives the billing country code only when the response code is 0 and a
        // config came back. Any other code or a missing config gives an empty string. If
        // getBillingConfig throws synchronously, the exception is logged and the callback is never
        // called.
        try {
            GoogleBillingUtil.getInstance().getBillingConfig { billingClientResult, configResponse ->
                val responseCode = billingClientResult?.responseCode ?: -1
                if (responseCode == 0 && configResponse != null) {
                    callback.invoke(configResponse.countryCode)
                } else {
                    callback.invoke("")
                }
            }
        } catch (e: Exception) {
            e.logException("getGoogleCountryCode error")
        }
    }

    fun checkGoogleCountry(callback: (Boolean) -> Unit) {
        // CountryRuCheck turns the fetched country string into the Boolean that the caller's
        // callback expects.
        fetchGoogleCountryCode(CountryRuCheck(callback))
    }


    /**
     * Set from outside through setNewRegisterUser and setNewLoginUser. Only
     * runGoogleChannelSubGuide reads them, and they decide between the free-trial pages and the
     * member page.
     */
    private var isNewRegisterUser = false
    private var isNewLoginUser = false

    // 检查用户权限
    fun checkPermissions(permissionNames: Array<String>, callBack: (Boolean) -> Unit) {
        // Without a top activity there is nothing to check against, so the callback gets false and
        // no permission is queried.
        ActivityUtils.getTopActivity()?.run {
            val chkResult = XXPermissions.isGranted(this, *permissionNames)
            callBack.invoke(chkResult)
        } ?: callBack.invoke(false)
    }

    fun runNotGoogleChannelSubGuide() {
        AppLogger.log("runNotGoogleChannelSubGuide")
        // Counterpart of runGoogleChannelSubGuide: this path only runs outside the Google Play
        // channel.
        if (DeviceUtils.isGooglePlayChannel()) return
        UserManager.checkTrialRewardQualifications()
    }

    fun checkClient3DayPackages(callBack: () -> Unit) {
        AppLogger.log("checkThreeDayPackages ")
        // On Google Play, the configured three-day product id is copied into MMKV for
        // fetchPayPackages and the three-day packages are preloaded. The callback fires right
        // after the preload starts, not when it finishes.
        if (DeviceUtils.isGooglePlayChannel()) {
            AppLogger.log("checkThreeDayPackages save KeyAbTest3DayPackage")
            // getClientConfig returns its empty-string default when the key is absent, so the
            // block below is skipped in that case.
            var tpId = getClientConfig("subscription_yearly_3dayfree_default")
            if (!tpId.isNullOrEmpty()) {
                // The value must be a JSON object. A malformed string throws JSONException, which
                // this method does not catch.
                val tpIdJson =  JSONObject(tpId?:"")
                tpId = tpIdJson.optString("product_id")
                AppLogger.log("checkThreeDayPackages save KeyAbTest3DayPackage pay_package_id $tpId")
                MMKV.defaultMMKV().encode("KeyAbTest3DayPackage",tpId)
            }
            // The preload result is discarded here. isPreloaded = true keeps loadPayPackages from
            // stopping the page-load traces.
            loadPayPackages(true, VipPage.ThreeDaysValuePage) {

            }
            callBack.invoke()
        } else {
            callBack.invoke()
        }

    }


    /**
     * Each gate returns early in turn: Google Play channel, KeyScanEndGamesList set, user logged
     * in, user not already allowed to accelerate. Users marked new in this session go to the
     * member page when isFreeTrialEnabled is true, and otherwise to the three-day value page. All
     * other users go straight to the member page.
     */
    fun runGoogleChannelSubGuide() {
        AppLogger.log("runGoogleChannelSubGuide")
        if (!DeviceUtils.isGooglePlayChannel()) return
        val isFirstStartMachineCode = MMKV.defaultMMKV().decodeBool("KeyScanEndGamesList", false)
        AppLogger.log("runGoogleChannelSubGuide $isFirstStartMachineCode")
        if (!isFirstStartMachineCode) return
        val hasLogged = UserManager.isLoggedIn()
        if (!hasLogged) return
        AppLogger.log("runGoogleChannelSubGuide  hasLogged true")

        val isVip = UserManager.isAccelerationAllowed()
        if (isVip) {
            AppLogger.log("runGoogleChannelSubGuide isVip true return")
            return
        }
        AppLogger.log("runGoogleChannelSubGuide  isVip false")

        if (isNewRegisterUser || isNewLoginUser) {
            AppLogger.log("runGoogleChannelSubGuide isNewRegisterUser or isNewLoginUser true")
            val isPayEnd = UserManager.isFreeTrialEnabled()
            if (isPayEnd) {
                AppLogger.log("runGoogleChannelSubGuideis PayEnd true")
                JumpTools.jumpToMemberVipPage("runGoogleChannelSubGuide isPayEnd true")
            } else {
                AppLogger.log("runGoogleChannelSubGuide isPayEnd false")
                JumpTools.jumpToPayThreeDaysValue()
                // The same entry event, with showTime "1", goes to Firebase and to the click-event
                // reporter.
                AnalyticsTracker.trackFirebaseEvent("charge_free_trial_value_guide_enter", mapOf("showTime" to "1"))
                AnalyticsTracker.reportClickEvent("charge_free_trial_value_guide_enter", mapOf("showTime" to "1"))
            }
        } else {
            AppLogger.log("runGoogleChannelSubGuide isNewRegisterUser false")
            JumpTools.jumpToMemberVipPage("runGoogleChannelSubGuide isNewRegisterUser false")
        }
    }

    // 双通道加速是否开启
    fun isDualChannelEnabled(): Boolean {
        // Defaults to false when the flag has never been stored.
        return MMKV.defaultMMKV().decodeBool("key_enabled_dual_channel_acc", false)
    }

    fun setDualChannelEnabled(isEnabled: Boolean, firstHintCancelCallback: (() -> Unit)?) {
        // key_dual_channel_not_first records whether dual channel was ever switched on. Before
        // that, calls with false store nothing. The first call with true sets both flags and shows
        // the description popup once. After that, every call just stores the value. The hint
        // callback parameter is not called here.
        val isNotFirst = MMKV.defaultMMKV().decodeBool("key_dual_channel_not_first", false)
        if (isNotFirst) {
            MMKV.defaultMMKV().encode("key_enabled_dual_channel_acc", isEnabled)
        } else {
            if (isEnabled) {
                MMKV.defaultMMKV().encode("key_dual_channel_not_first", true)
                MMKV.defaultMMKV().encode("key_enabled_dual_channel_acc", true)
                showDualChannelDesc()
            }
        }
    }

    fun showDualChannelDesc() {
        // Falls back from the top activity to the globally tracked current activity. If neither
        // exists, no popup is shown.
        val activity = ActivityUtils.getTopActivity() ?: App.instance.globalModel.mCurrentActivity ?: return
        CommonDialog.show(
            popup = DualChannelAccDescPopup(activity),
            maskColor = Color.parseColor("#CC000000")
        )
    }

    // 设置新注册用户
    fun setNewRegisterUser(value: Boolean) {
        isNewRegisterUser = value
    }

    // 设置新登录用户
    fun setNewLoginUser(isNew: Boolean) {
        isNewLoginUser = isNew
    }

    fun initAccelerator(app: Application) {
        // Builds the accelerator config with the same client types (20 and 25), channel names and
        // user agent that initNetRequester gives the network requester, plus the device id and the
        // keys from AppConfig. After init, the language code and three aspect listeners are
        // attached.
        QyAccelerator.getInstance().init(
            application = app,
            qyAccConfig = QyAccConfig.Builder()
                .setAppId("nothing")
                .setDebug(false)
                .setAppCode(2)
                .setAccOkEventDelayCallTime(0L)
                .setAccFinalEventDelayCallTime(0L)
                .setApiUserAgent(buildUserAgent())
                .setClientType(20)
                .setClientType2(25)
                .setAppVersion(AppUtils.getAppVersionName())
                .setNotifyChannelName(AppUtils.getAppName())
                .setNotifyGlobalSmallLogo(R.mipmap.ic_launcher_foreground)
                .setSdkChannelName("accel-android")
                .setSdkChannel2Name("accel-android-vspace")
                .setSdkChannelVersion(AppUtils.getAppVersionName())
                .setServerUrlAddressBase("https://cbs.accel.example")
                .setServerUrlAddressLine("https://cbs.accel.example")
                .setServerUrlAddressReport("https://report.accel.example")
                .setServerUrlAddressTime("https://cbs.accel.example")
                .setUseDeviceId(DeviceIdProvider.getInstance().getDeviceId(app))
                .setSaasAppIdKey("Saas-App-Id")
                .setSaasAppIdVal("YOUR_SAAS_APP_ID")
                .setSaasProductLineKey("Saas-Product-Line")
                .setSaasProductLineVal("LG")
                .setSaasTokenReqKey("Saas-Token")
                .setSaasTokenResKey("set-saas-token")
                .setCommonAesDesKey(AppConfig.accCommonKey)
                .setAesDecryptPwd(AppConfig.accSplitFlowKey)
                .setAesDecryptIvS(AppConfig.accSplitFlowIv)
                .build(),
            needAccStrategy = QyAccelerator.QyAccStrategy.LagoMobile,
            onQyAccAssistantListener = BackupDomainListener(),
            isForceKillExistVpn = true,
        )

        // Hands the current language code to the accelerator together with the key name
        // Client-Language.
        QyAccelerator.getInstance().setLanguageCode(LanguageHelper.getLanguageCode(), "Client-Language")

        // These listeners receive the accelerator's API request events, its log events and its
        // multi-link hop events.
        QyAccelerator.getInstance().injectDoApiEventAspectListener(RequestTrackListener())
        QyAccelerator.getInstance().injectDoLogAspectListener(LogEventForwarder())
        QyAccelerator.getInstance().injectMultiLinkHopAspectListener(MultiHopTrackListener())
    }

    // 根据游戏ID获取游戏信息
    fun fetchGameById(isSpaceGame: Boolean, getGameId: Int?, isLoading: Boolean? = false, callBack: (GameListBean.Game?) -> Unit) {
        // A null or negative id returns null at once without a lookup. Otherwise the local
        // GameStore is tried first, and the network is used only when the game is not cached.
        if (null == getGameId || getGameId < 0) return callBack.invoke(null)
        val selGameInfo = GameStore.instance.getGameById(getGameId)
        if (null == selGameInfo) {
            getGameDetailByGameId(gameIdListStr = getGameId.toString(), isLoading = isLoading) {
                // The first fetched game that passes the filter wins. Space games must be
                // importable. Other games must be installed games whose package is available, or
                // games missing from the virtual space; && binds tighter than ||.
                val filtered = it?.firstOrNull {
                    val func = if (isSpaceGame) {
                        isImportableVirtualGame(it)
                    } else {
                        val packName = it.app_name
                        !it.isNotInstallGame() && GameManager.isPackageAvailable(packName)
                                || isNotInstalled(it)
                    }
                    func
                }
                callBack.invoke(filtered)
            }
        } else {
            callBack.invoke(selGameInfo)
        }
    }

    /**
     * Games listed in topGameIds come first, in list order, and unlisted games come after them.
     * Example with topGameIds ["5","9"]: game 9 against game 5 gives 1 - 0 = 1, so 5 sorts first;
     * game 7 against game 5 gives 1, so 7 goes after 5.
     */
    private fun compareByTopGameIds(topGameIds: List<String>, game1: GameListBean.Game, game2: GameListBean.Game): Int {
        val index1 = topGameIds.indexOf(game1.getRealGameId().toString())
        val index2 = topGameIds.indexOf(game2.getRealGameId().toString())

        return when {
            index1 == -1 && index2 == -1 -> 0 // 都不在置顶列表中，保持原有顺序
            index1 == -1 -> 1 // game1不在置顶列表，放后面
            index2 == -1 -> -1 // game2不在置顶列表，放后面
            else -> index1 - index2 // 都在置顶列表中，按置顶列表顺序排序
        }
    }

    // 按置顶推荐游戏顺序排序
    fun sortGamesByTopIds(gameList: ArrayList<GameListBean.Game>): ArrayList<GameListBean.Game> {
        val topGameIds = getTopGameIds()
        // sortWith sorts the list in place and is stable, so games outside the top list keep their
        // original relative order. The same list object is returned.
        gameList.sortWith { game1, game2 -> compareByTopGameIds(topGameIds, game1, game2) }
        return gameList
    }

    // 可导入虚拟空间的游戏：空间内未安装、本机可用且支持导入
    fun isImportableVirtualGame(game: GameListBean.Game): Boolean {
        // A null package info means the game is not installed inside the virtual space.
        val info = VirtualSpaceTool.getInstance().getPackageInfo(game.app_name)
        return (info == null
                && GameManager.isPackageAvailable(game.app_name)
                && game.virtual_space_game_info?.is_support_import == 1
                && game.downloadStatus <= 1)
    }

    /**
     * 是否在默认支持加速列表
     */
    fun isDefaultBoostGame(game: GameListBean.Game): Boolean {
        // IDs are compared exactly as split on commas, without trimming. A missing config gives
        // [""], which matches no game.
        val ids = getClientConfig("default_support_boost_list")?.split(",")
        return ids?.contains(game.getRealGameId().toString()) == true
    }

    fun fetchGameDetail(gameId: Int?, callBack: (GameDetailBean.Data?) -> Unit) {
        // With no id, the callback gets null and no request is made.
        if (gameId == null) {
            callBack.invoke(null)
            return
        }
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = IntegerIdRequest(gameId),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = GameDetailCallback(callBack)
        )
    }

    fun startPeriodicRefresh(startDelayMills: Long? = null): Boolean {
        // Any existing timer is cancelled first, even when the user turns out to be logged out and
        // no new timer starts.
        cancelRefreshTimer()
        val hasLogged = UserManager.isLoggedIn()
        if (!hasLogged) return false
        refreshTimer = Timer()
        // A null or non-positive delay becomes 0, and one more second is always added. Example:
        // 5000 ms gives the first run at 6000 ms and then one every 600000 ms, on the Timer's own
        // background thread.
        val delayTime = if (startDelayMills != null && startDelayMills > 0L) startDelayMills else 0L
        refreshTimer?.schedule(BusinessTools.UpdateTimerTask(), delayTime + 1000, REFRESH_INTERVAL)
        return true
    }

    fun cancelRefreshTimer() {
        // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
        // startPeriodicRefresh builds a fresh one.
        try {
            refreshTimer?.cancel()
            refreshTimer?.purge()
            refreshTimer = null
        } catch (e: Exception) {
            e.logException()
        }
    }

    // 请求权限
    fun requestPermissions(permissionNames: Array<String>, callBack: (Boolean, String?) -> Unit) {
        // Prefers the globally tracked current activity over the top activity. With neither, the
        // callback gets false plus a message and nothing is requested.
        val jumpActivity = App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity()
        jumpActivity ?: run {
            callBack.invoke(false, "The context is empty.")
            return
        }
        XXPermissions.with(jumpActivity).permission(*permissionNames).request(PermissionResultCallback(callBack))
    }

    fun scheduleTagCall(callTag: String, loadIntervalMills: Long?, delayMills: Long? = null) {
        // Skipped for logged-out users. Otherwise DeviceUtils.delay runs a MultiHopPingLoader for
        // the tag after the optional delay.
        val isLogged = UserManager.isLoggedIn()
        if (!isLogged) {
            return
        }
        DeviceUtils.delay(delayMills, MultiHopPingLoader(callTag, loadIntervalMills))
    }

    fun openTelegramUrl(url: String) {
        try {
            // Builds a VIEW intent in the BROWSABLE category. NEW_TASK allows starting it from the
            // application context. If no activity resolves the URL, nothing is opened.
            val intent = Intent("android.intent.action.VIEW")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory("android.intent.category.BROWSABLE")
            intent.data = Uri.parse(url)
            if (intent.resolveActivity(App.instance.packageManager) != null) {
                ActivityUtils.startActivity(intent)
            }
        } catch (e: Exception) {
            e.logException("openTelegramUrl error: " + e.message)
        }
    }

    fun uploadLog(isLoading: Boolean = true) {
        // Logs the click and then commits the recorder's own log with the requester's user agent
        // and the login token as headers. isLoading goes to LogUploadCallback.
        AnalyticsTracker.reportClickEvent("setting_upload_log")
        QyLogRecorder.getInstance().commitSelfLog(
            false,
            false,
            headerMap = mapOf(
                "User-Agent" to QyNetRequester.getInstance().commonUserAgent,
                "Login-Credential" to UserManager.token
            ),
            paramMap = mapOf("log_type" to "application", "encrypted" to "1"),
            onCommitCallback = LogUploadCallback(isLoading)
        )
    }

    fun getAuthenticationInfo(isAppendDevInfo: Boolean? = true): String {
        // Returns a JSON string. Token, uid, name and phone are added only for logged-in users.
        // Version, channel fields and the user agent are always added. Device info is stored as a
        // nested JSON string, not as an object. A null isAppendDevInfo counts as false.
        val authJson = JsonObject()
        if (UserManager.isLoggedIn()) {
            authJson.addProperty("token", UserManager.token)
            authJson.addProperty("uid", UserManager.id)
            authJson.addProperty("userName", UserManager.name)
            authJson.addProperty("phoneNum", UserManager.phone)
        }
        authJson.addProperty("version", AppUtils.getAppVersionName())
        authJson.addProperty("channel", AppConfig.platformTag)
        authJson.addProperty("channelId", AppConfig.defaultLimit)
        authJson.addProperty("user_agent", buildUserAgent())
        if (isAppendDevInfo == true) {
            authJson.addProperty("deviceInfo", JsonUtils.toJson(BaseAppEventInfo()))
        }
        val authInfo = authJson.toString()
        AppLogger.log("===CommWebActivity=============>getAuthenticationInfo")
        return authInfo
    }

    fun buildUserAgent(): String {
        // The model is URL-encoded and then stripped of '%', so a space becomes '+' and an encoded
        // byte such as %2F becomes plain 2F. Eight fields are joined with '/', ending in the
        // device id and the language code.
        val encodedModel = URLEncoder.encode(Build.MODEL, "utf-8").replace("%", "")
        return encodedModel + "/" + DeviceUtils.getOsName() + "/" + DeviceUtils.getOsVersion() + "/" + AppConfig.platformTag +
                "/AccelApp-Mobile-Android/" + AppUtils.getAppVersionName() + "/" + DeviceIdProvider.getInstance().getDeviceId(App.context) +
                "/" + LanguageHelper.getLanguageCode()
    }

    // 加速成功满一分钟后尝试弹出NPS评分
    fun tryShowNpsScoreDialog(game: GameListBean.Game?) {
        // Runs only when the accelerator has a last success time. The synced server clock must be
        // more than 60000 ms past that time, KeyShowNpsScoreDialog must be absent, and the top
        // activity must be an AccelerateActivity that is showing.
        val lastAccSuccessTimestamp = QyAccelerator.getInstance().getLastAccSuccessTimestamp() ?: return
        val curSyncDateTimeMill = QyAccelerator.getInstance().curSyncDateTimeMill()
        val activity = ActivityUtils.getTopActivity()
        if (curSyncDateTimeMill - lastAccSuccessTimestamp > 60000L && !MMKV.defaultMMKV().contains("KeyShowNpsScoreDialog")
            && activity is AccelerateActivity && activity.isPageShowing()
        ) {
            // Launched in the activity's lifecycleScope, so the work is cancelled if the activity
            // is destroyed. A null game shows nothing.
            activity.lifecycleScope.launch {
                game?.let { BusinessTools.showNpsPopupIfNeeded(activity, it) }
            }
        }
    }

    fun getPhoneAreaCode(): String {
        // decodeString can still return null even with a default, so "1" is applied again.
        return MMKV.defaultMMKV().decodeString("phone_area_code", "1") ?: "1"
    }

    fun fetchGameDownloadDetail(downloadGame: GameListBean.Game, next: (GameListBean.Game?) -> Unit) {
        // Unlike fetchGameDetail, this request shows the requester's own loading UI.
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = GameDetailRequest(downloadGame),
            isSelfLoadingShow = true,
            curNetRequesterResultCallback = DownloadDetailCallback(downloadGame, next)
        )
    }

    fun getDownloadFilePath(game: GameListBean.Game): String? {
        // Returns null when the game has no download model, when there is no external files
        // directory, or when the model has no file name. The returned path may point at a file
        // that does not exist yet.
        if (game.downloadDetailModel == null) {
            return null
        }
        val saveDir = App.context.getExternalFilesDir(null)?.path ?: return null
        // Virtual-space games and normal games download into separate subfolders under the
        // external files directory.
        val subPath = if (game.is_virtual_game) "space_game_download" else "game_download"
        val saveDirFile = File(saveDir, subPath)
        // Creates the folder when it is missing. The result of mkdirs is not checked.
        if (!saveDirFile.exists()) {
            saveDirFile.mkdirs()
        }

        val downloadFileName = game.downloadDetailModel!!.getDownloadFileName() ?: return null

        val saveFile = File(saveDirFile, downloadFileName)
        return saveFile.path
    }

    @SuppressLint("CheckResult")
    fun getThemeSkin(positionName: String?, defaultVal: String?): ThemeConfigBean.SkinBean? {
        // The fallback bean uses defaultVal for both values and is null when defaultVal is blank.
        var skinBean: ThemeConfigBean.SkinBean? = null
        if (!defaultVal.isNullOrBlank()) {
            skinBean = ThemeConfigBean.SkinBean(skin_item_key = positionName, skin_item_value = defaultVal, skin_item_value2 = defaultVal)
        }
        val isUseTestTheme = App.instance.globalModel.isUseConfigTheme
        // Only an explicit false stops the lookup, so a null isUseConfigTheme still reads the
        // stored theme list.
        if (isUseTestTheme == false) return skinBean
        if (positionName.isNullOrBlank()) return skinBean

        val themeConfigs = MMKV.defaultMMKV().decodeString("KeyChangeThemeConfig")
        // A missing or unparsable KeyChangeThemeConfig gives null and returns the fallback.
        var themeConfigsBean: List<ThemeConfigBean.SkinBean?>? = JsonUtils.fromJson(themeConfigs, object : TypeToken<List<ThemeConfigBean.SkinBean?>?>() {})
        if (null == themeConfigsBean) return skinBean
        if (themeConfigsBean.isEmpty()) return skinBean
        themeConfigsBean = themeConfigsBean.filterNotNull()
        // The first stored skin whose key equals positionName wins, and the fallback is used when
        // none matches.
        val selSkin = themeConfigsBean.firstOrNull { it?.skin_item_key.equals(positionName) }
        return selSkin ?: skinBean
    }

    fun isNotInstalled(game: GameListBean.Game): Boolean {
        return VirtualSpaceTool.getInstance().getPackageInfo(game.app_name) == null
    }

    // 获取国家区号
    fun fetchClientInfo(callback: (String?) -> Unit) {
        // The returned value reaches the caller through PhoneAreaCodeCallback.
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = ApiServiceGetter(),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = PhoneAreaCodeCallback(callback)
        )
    }

    /**
     * A blank id list calls back with null and makes no request. The loading flag is passed
     * through to the requester.
     */
    private fun getGameDetailByGameId(gameIdListStr: String, isLoading: Boolean?, callBack: (List<GameListBean.Game>?) -> Unit) {
        AppLogger.log("=====>getGameDetailByGameId gameIdListStr:$gameIdListStr")
        if (gameIdListStr.isBlank()) {
            callBack.invoke(null)
            return
        }
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = StringArgRequest(gameIdListStr),
            isSelfLoadingShow = isLoading,
            curNetRequesterResultCallback = GameListFilterCallback(callBack)
        )
    }

    @SuppressLint("CheckResult")
    fun fetchGameTools(gameIdsStr: String, fromQySpace: Boolean, callback: (GameToolsBean?) -> Unit) {
        // Uses its own tools base URL instead of the requester's default base URL.
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = TokenServiceRequest(gameIdsStr, fromQySpace),
            selfBaseUrl = "https://gtsvc.tools.example",
            curNetRequesterResultCallback = GameToolsCallback(callback)
        )
    }

    fun fetchIpInfo(ipStr: String? = null, callback: (JSONObject?) -> Unit) {
        // A null ip is passed through unchanged to StringPathRequest.
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = StringPathRequest(ipStr),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = JsonParseCallback(callback)
        )
    }

    fun fetchTopGames(onSuccessCallback: (list: ArrayList<GameListBean.Game>) -> Unit, onFailureCallback: (Int?, String?, Int?, Any?) -> Unit) {
        // A null list from the callback becomes an empty list, so onSuccessCallback never sees
        // null.
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = DefaultRequestProvider(),
            selfBaseUrl = "https://cbs.accel.example",
            curNetRequesterResultCallback = VsGameListCallback(onSuccess = { list -> onSuccessCallback(list ?: arrayListOf()) }, onFailure = onFailureCallback)
        )
    }

    fun fetchUserStatus() {
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = ApiCallProvider(),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = KeyAuditFlagCallback()
        )
    }

    fun fetchRemoteCheck(callBack: ((Boolean) -> Unit)?) {
        // The optional Boolean callback is handed to ChannelInfoCallback. No loading UI is shown.
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = ConfigRequest(),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = ChannelInfoCallback(callBack)
        )
    }

    fun fetchStartupInfo() {
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = NoArgServiceRequest(),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = TranslateDictCallback()
        )
    }

    fun initClientConfig(finishCallback: (Boolean) -> Unit) {
        // Opens the initClientConfig trace before the request. finishCallback is handed to
        // ClientConfigCallback.
        PerformanceTracer.startTrace("initClientConfig")
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = ApiServiceProvider(),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = ClientConfigCallback(finishCallback)
        )
    }

    fun getTopGameIds(): List<String> {
        // Reads the same default_support_boost_list key as isDefaultBoostGame. When the key is
        // absent, getClientConfig returns "", and splitting that yields [""] rather than an empty
        // list.
        val maxForceIdsList by lazy {
            val maxForceIds = getClientConfig("default_support_boost_list")
            if (maxForceIds != null) maxForceIds.split(",") else emptyList()
        }

        // Each call returns a fresh ArrayList copy, so callers can change it freely.
        return ArrayList(maxForceIdsList)
    }

    fun handlePayPrompt(activity:Activity?){
        // With a null activity nothing is shown. Other channels get the VIP upgrade popup
        // directly. Google Play first runs the country check and hands the result to
        // CanNotAccDialogCallback.
        activity?:return
        if (!DeviceUtils.isGooglePlayChannel()) {
            AdNavigator.showVipUpgradePopup()
        }else{
            checkGoogleCountry(CanNotAccDialogCallback(activity))
        }
    }

    fun isAutoOpenEnabled(gameId: Int): Boolean {
        // Per-game key. Auto-open counts as enabled until a false is stored for that id.
        return MMKV.defaultMMKV().decodeBool("key_acc_auto_open_game_$gameId", true)
    }

    fun loadPayPackages(isPreloaded: Boolean = false, payType: VipPage = VipPage.SubscribePage, callBack: (List<PayModel>?) -> Unit) {
        // When DeviceUtils.isDisabled() is true, the callback gets null and nothing is loaded or
        // fetched.
        if (DeviceUtils.isDisabled()) {
            AppLogger.log("getPayPackages isRuStore")
            callBack.invoke(null)
            return
        }
        // Subscribe pages use the KeyPayPackage cache and every other page uses
        // KeyThreeDayPayPackage. A cached list is passed to the callback at once, before the fresh
        // fetch below.
        val dialogPayPackages = MMKV.defaultMMKV().decodeString(if (payType == VipPage.SubscribePage) "KeyPayPackage" else "KeyThreeDayPayPackage", "")
        if (!dialogPayPackages.isNullOrEmpty()) {
            AppLogger.log("getPayPackages from MMKV : $dialogPayPackages")
            val dis = MMKV.defaultMMKV().decodeString(if (payType == VipPage.SubscribePage) "KeyPayPackage" else "KeyThreeDayPayPackage")
            val payPackages = JsonUtils.fromJson(dis, Array<PayModel>::class.java)
            callBack.invoke(payPackages?.toList())
            if (payType == VipPage.SubscribePage) {
                AnalyticsTracker.trackFirebaseEvent("charge_subscribe_loading_success2")
                AnalyticsTracker.reportClickEvent("charge_subscribe_loading_success2")
                // Preloads skip stopping the page-load timers, because no page is measuring them
                // yet.
                if (!isPreloaded) {
                    PerformanceTracer.stopTrace("performance_subscribe_native_page_loading")
                    AnalyticsTracker.stopTimedEvent("performance_subscribe_native_page_loading_first") { }
                }
            } else if (payType == VipPage.ThreeDaysValuePage) {
                AnalyticsTracker.trackFirebaseEvent("charge_free_trial_value_guide_load_success")
                AnalyticsTracker.reportClickEvent("charge_free_trial_value_guide_load_success")
                if (!isPreloaded) {
                    PerformanceTracer.stopTrace("charge_free_trial_value_guide_load_duration")
                }
            } else if (payType == VipPage.ThreeDaysRulePage) {
                AnalyticsTracker.trackFirebaseEvent("charge_free_trial_rule_page_load_success")
                AnalyticsTracker.reportClickEvent("charge_free_trial_rule_page_load_success")
                if (!isPreloaded) {
                    PerformanceTracer.stopTrace("charge_free_trial_rule_page_load_duration")
                }
            }
        }
        // Releases any earlier pending query listener before the fresh fetch. The cached string,
        // or "" when there is none, is handed to PayPackageListHandler together with the callback.
        pendingListener?.release()
        _pendingListener = null
        fetchPayPackages(payType, BusinessTools.PayPackageListHandler(payType, callBack, dialogPayPackages ?: ""))
    }

    // 获取支付套餐
    fun fetchPayPackages(payType: VipPage, callBack: (List<PayPackageModel.PayPackage>) -> Unit) {
        // These fixed packages are the fallback. Subscribe pages get a yearly and a monthly
        // package with localized default prices. Other pages get the single three-day yearly
        // product.
        val noGooglePlay: List<PayPackageModel.PayPackage> = if (payType == VipPage.SubscribePage) {
            listOf(
                PayPackageModel.PayPackage(
                    google_product_id = "12_months_original_price_1229",
                    amount_display = getStringRes(R.string.default_price_year_12100),
                    support_renewal = true,
                ), PayPackageModel.PayPackage(
                    google_product_id = "monthly_original_price_1229",
                    amount_display = getStringRes(R.string.default_price_month_12100),
                    support_renewal = true
                )
            )
        } else {
            listOf(
                PayPackageModel.PayPackage(
                    google_product_id = "subscription_yearly_3dayfree",
                    support_renewal = true
                )
            )
        }

        if (payType == VipPage.SubscribePage) {
            // Only subscribe pages ask the server. PayPackagesCallback gets the fallback list and
            // the page, and a null result reaches the caller as an empty list.
            QyNetRequester.getInstance().execNetApiRequest(
                retrofitService = ApiService::class.java,
                qyNetRequesterProvideMethod = SubscriptionRequestProvider(),
                isSelfLoadingShow = false,
                curNetRequesterResultCallback = PayPackagesCallback({ callBack(it ?: emptyList()) }, noGooglePlay, vipPage = payType)
            )
        } else {
            // Other pages make no request. They use the product id stored by
            // checkClient3DayPackages when that key exists, even if its value decodes to null, and
            // otherwise the fallback.
            if (MMKV.defaultMMKV().contains("KeyAbTest3DayPackage")) {
                val payPackageId = MMKV.defaultMMKV().decodeString("KeyAbTest3DayPackage")
                AppLogger.log("getServicePayPackages KeyAbTest3DayPackage payPackageId $payPackageId")
                callBack.invoke(listOf(PayPackageModel.PayPackage(google_product_id = payPackageId, support_renewal = true)))
            } else {
                AppLogger.log("getServicePayPackages KeyAbTest3DayPackage payPackageId placeholder")
                callBack.invoke(noGooglePlay)
            }
        }
    }

    //本地时间与服务器时间的偏差
    internal var serverTimeOffset: Long = 0
    /**
     * 服务器时间戳
     * @return
     */
    val serverTimestamp: Long get() = System.currentTimeMillis() + serverTimeOffset


    fun getStringRes(id: Int): String {
        // Resolved through getGlobalLocalizedResources, so the text follows the applied app
        // language.
        return getGlobalLocalizedResources().getString(id)
    }

    fun getFormattedString(id: Int, vararg formatArgs: Any): String {
        return getGlobalLocalizedResources().getString(id, *formatArgs)
    }

    /**
     * Starts with the application's resources and switches to the top activity's, or the
     * application's again when there is none, if their locale differs from the applied language.
     * For Chinese the full locale string is compared, so zh_CN against zh_TW switches. For other
     * languages only the language part is compared.
     */
    private fun getGlobalLocalizedResources(): Resources {
        val instance = App.instance
        var resources: Resources = instance.resources
        if (resources.configuration?.locale?.language == "zh") {
            if (resources.configuration?.locale.toString() != LanguageUtils.getAppliedLanguage()?.toString()) {
                val baseContextIfActivityIsNull = ActivityUtils.getTopActivity() ?: instance
                resources = baseContextIfActivityIsNull.resources
                return resources
            }
        }

        if (resources.configuration?.locale?.language != LanguageUtils.getAppliedLanguage()?.language) {
            val baseContextIfActivityIsNull = ActivityUtils.getTopActivity() ?: instance
            resources = baseContextIfActivityIsNull.resources
        }
        return resources
    }

    fun getClientConfig(key: String, defaultVal: String? = ""): String? {
        try {
            // ClientConfigInfo is a JSON object whose values are encoded. A present key is decoded
            // with the accelerator config's commonAesDesKey and trimmed. A missing key, a parse
            // failure or a decode exception returns defaultVal, and exceptions are logged.
            val maxForceIds = MMKV.defaultMMKV().decodeString("ClientConfigInfo", "")
            JsonUtils.parseJsonObject(maxForceIds)?.run {
                if (this.has(key)) {
                    return CipherHelper.instance.decode(QyAccelerator.getInstance().qyAccConfig?.commonAesDesKey, this.getString(key)).trimWhitespace()
                }
            }
        } catch (e: Exception) {
            e.logException("getClientConfig")
        }
        return defaultVal
    }

    @Throws(JSONException::class)
    fun parseBackupDomains(configJsonStr: String, backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>>) {
        // Fills the map with one entry per domain_key: main_url first, then backup_urls, without
        // duplicates and in order. Missing or empty domain_list leaves the map untouched. A later
        // item with the same key overwrites an earlier one.
        val configJson = QyNetUtilsTool.getInstance().fromJsonToObj(configJsonStr) ?: return
        if (!configJson.has("domain_list")) return
        val domainList = configJson.getJSONArray("domain_list")
        if (domainList.length() <= 0) return
        for (i in 0 until domainList.length()) {
            // getJSONObject throws JSONException for a non-object element, which this method
            // declares.
            val domainItem = domainList.getJSONObject(i) ?: continue
            val domainKey = domainItem.optString("domain_key")
            val urlList = ArrayList<String>()
            val mainUrl = domainItem.optString("main_url")
            // A blank main_url is skipped. Backup entries are only deduplicated, not checked for
            // blanks.
            if (!mainUrl.isNullOrBlank() && !urlList.contains(mainUrl)) {
                urlList.add(mainUrl)
            }
            val backupUrls = domainItem.optJSONArray("backup_urls")
            if (backupUrls != null) {
                for (j in 0 until backupUrls.length()) {
                    val backupUrl = backupUrls.optString(j)
                    if (backupUrl != null && !urlList.contains(backupUrl)) {
                        urlList.add(backupUrl)
                    }
                }
            }
            backUpKeyCorrespondBackUpUrlMap[domainKey] = urlList
        }
    }

    /**
     * 将置顶推荐游戏ID追加到游戏ID列表末尾
     * @param gameList 逗号分隔的游戏ID
     * @return 逗号分隔的游戏ID
     */
     fun sortGameListIds(gameList: String): String {
        // Top IDs that are not already present are added at the end. Example: "3,5" with top IDs
        // ["5","9"] gives "3,5,9". An empty input returns the top IDs alone. Duplicates already in
        // the input are kept.
        val gameIdStr = getTopGameIds()
        val removeDuplicateIds: MutableList<String?> = ArrayList(gameIdStr)
        AppLogger.log("==========置顶推荐游戏==========>gameIdStr:$gameIdStr")
        if (gameList.isEmpty()) {
            return removeDuplicateIds.joinToString(",")
        }
        val gameIdAr = gameList.split(",").toMutableList()
        val sel = gameIdStr.filter { it !in gameIdAr }
        gameIdAr.addAll(sel)
        return gameIdAr.joinToString(",")
    }

    fun getTranslateText(key: String?): String? {
        if (key.isNullOrEmpty()) return null
        // Reads translate_info, takes the array for the current language code, and returns the
        // value from the first object that holds the key. Any missing level returns null.
        val dictContent = MMKV.defaultMMKV().decodeString("KeyTranslateDictContent", null)
        if (dictContent.isNullOrEmpty()) return null
        val dictJson = JsonUtils.parseJsonObject(dictContent) ?: return null
        val translateArray = dictJson.optJSONObject("translate_info")?.optJSONArray(LanguageHelper.getLanguageCode()) ?: return null
        for (i in 0 until translateArray.length()) {
            val translateItem = translateArray.optJSONObject(i)
            if (translateItem.has(key)) {
                return translateItem.optString(key)
            }
        }
        return null
    }

    fun resetUserInfo() {
        val type = UserManager.userType
        // Visitors, or logged-in users without an id, log in to the help desk with the device id
        // and the Visitor_app tag. Logged-in users use their id and name, with a tag picked from
        // their VIP type.
        AppLogger.log("GarriMexSupport handleGarriMexLoginUserInfo==>${garrimexInitialized}==>hasLogged: ${UserManager.isLoggedIn()}; userType:${type}")
        // Nothing happens before initGarrimex. initGarrimex sets the flag and then calls this itself.
        if (!garrimexInitialized) return
        GarriMexSupport.resetUserInfo()
        val userConfig = UserConfig.Builder()
        val loginConfig: LoginConfig? = if (UserManager.isLoggedIn() && !UserManager.id.isNullOrBlank()) {
            UserManager.name?.let { name -> userConfig.setUserName(name) }
            when(type){
                UserManager.VipType.MOBILE_TRAIL_VIP->{ userConfig.setUserTags("Free_trial_app") }
                UserManager.VipType.MOBILE_SUB_VIP->{ userConfig.setUserTags("Boost_pro_app") }
                UserManager.VipType.PC_SUB_VIP->{ userConfig.setUserTags("PC_Boost_pro_app") }
                else -> {}
            }
            LoginConfig.Builder()
                .setUserId(UserManager.id)
                .setUserConfig(userConfig.build())
                .build()
        } else {
            userConfig.setUserTags("Visitor_app")
            val userId = DeviceIdProvider.getInstance().getDeviceId(App.context)
            LoginConfig.Builder()
                .setUserId(userId)
                .setUserConfig(userConfig.build())
                .build()
        }
        GarriMexSupport.login(loginConfig)
    }

    // 初始化Aihelp
    fun initGarrimex(context: Context) {
        // Adds CN support only when the stored phone area code is 86. Listeners are registered
        // before initialize is called. The flag is set before resetUserInfo, which would otherwise
        // return at once.
        if (isChinaPhone()) {
            GarriMexSupport.additionalSupportFor(PublishCountryOrRegion.CN)
        }
        GarriMexSupport.registerAsyncEventListener(EventType.INITIALIZATION) { type: String?, ignored: Acknowledgment? -> this.onGarrimexInit(type, ignored) }
        GarriMexSupport.registerAsyncEventListener(EventType.USER_LOGIN) { type: String?, ignored: Acknowledgment? -> this.onGarrimexLogin(type, ignored) }
        GarriMexSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL) { type: String?, ignored: Acknowledgment? -> this.onGarrimexMessageCount(type, ignored) }
        GarriMexSupport.initialize(context, AppConfig.garriMexDomain, AppConfig.garriMexAppId)
        garrimexInitialized = true
        updateLanguage()
        resetUserInfo()
    }

    private fun onGarrimexInit(type: String?, ignored: Acknowledgment?) {
        AppLogger.log("GarriMexSupport init: $type;ignored:$ignored")
    }

    private fun onGarrimexLogin(type: String?, ignored: Acknowledgment?) {
        AppLogger.log("GarriMexSupport login: $type;ignored:$ignored")
    }

    private fun onGarrimexMessageCount(type: String?, ignored: Acknowledgment?) {
        AppLogger.log("GarriMexSupport msgNum: $type;ignored:$ignored")
        // A missing or unparsable msgCount posts 0, which sets the help-center red-dot count
        // through EventBus.
        val response = JsonUtils.parseJsonObject(type)
        EventBus.getDefault().post(
            MsgOperationEvent(
                MsgOperationEvent.MsgOperationFlag.HelpCenterRedDotMsgNum,
                if (null == response || !response.has("msgCount")) 0 else response.optInt("msgCount")
            )
        )
    }

    private fun openInstallSettings(activity: Activity) {
        JumpTools.openUnknownSourceSettings(activity)
    }

    fun checkInstallPermission(isInstallXapk: Boolean, activity: Activity, callBack: (Boolean) -> Unit) {
        // Below API 26 the callback gets true at once. Without install permission, the settings
        // page is opened and the callback gets false at once. While acceleration is active, a
        // toast is shown first and settings open 2000 ms later on the main looper.
        if (Build.VERSION.SDK_INT >= 26) {
            val globalContext = App.instance.applicationContext
            val installApps = canInstallApps(globalContext)
            if (!installApps) {
                val isProxy = QyAccelerator.getInstance().isCurAccSuccess()
                if (isProxy) {
                    ToastHelper.showTextToast(getStringRes(R.string.install_game_rest_info))
                    Handler(Looper.getMainLooper()).postDelayed({ openInstallSettings(activity) }, 2000)
                } else {
                    openInstallSettings(activity)
                }

                callBack.invoke(false)
            } else if (Build.VERSION.SDK_INT >= 30) {
                //判断xapk是否需要授权
                if (isInstallXapk && App.instance.globalModel.isFirstGrantedInstallAppPermission) {
                    AdNavigator.showFirstGrantedRestartDialog(activity)
                    callBack.invoke(false)
                } else {
                    callBack.invoke(true)
                }
            } else {
                callBack.invoke(true)
            }
        } else {
            callBack.invoke(true)
        }
    }

    fun canInstallApps(context: Context): Boolean {
        // The first time permission is found missing, isFirstGrantedInstallAppPermission is set to
        // true. Nothing in this method clears it again.
        val canInstallApk = context.packageManager.canRequestPackageInstalls()
        if (!App.instance.globalModel.isFirstGrantedInstallAppPermission && !canInstallApk) {
            App.instance.globalModel.isFirstGrantedInstallAppPermission = true
        }
        return canInstallApk
    }

    fun resetGarrimexUser() {
        // Logs out of the help desk and then logs in again as whoever resetUserInfo resolves,
        // usually the visitor.
        GarriMexSupport.logout()
        resetUserInfo()
    }

    fun isLowStorage(needSize: Long): Boolean {
        // The result is inverted, so true means there is not enough space for needSize.
        return !app.device.DeviceChecks.hasEnoughSpace(App.context, needSize)
    }

    fun initNetRequester(app: Application, continueCallback: () -> Unit) {
        PerformanceTracer.startTrace("initNetRequester")
        // Builds the requester config on an IO coroutine in a scope not tied to any lifecycle. The
        // client types, channels and user agent match initAccelerator. continueCallback runs only
        // when the requester reports that init is done.
        CoroutineScope(Dispatchers.IO).launch {
            val builder = QyNetRequesterConfig.Builder()
                .logTag("MyNetWorkRequester-v1")
                .apiVersion("1")
                .keepAliveTime(0)
                .apiBaseUrl("https://cbs.accel.example")
                .apiGTSUrl("https://gtsvc.tools.example")
                .apiClientType(20)
                .apiClientType2(25)
                .apiVersionCode(AppUtils.getAppVersionName())
                .apiVersionName(AppUtils.getAppName())
                .apiUserAgent(buildUserAgent())
                .apiChannel("accel-android")
                .apiChannel2("accel-android-vspace")
                .apiChannelVersion(AppUtils.getAppVersionName())
                .supportManagerProxy(false)
                .replaceManagerProxy()
                .apiSaasAppIdKey("Saas-App-Id")
                .apiSaasAppIdVal("YOUR_SAAS_APP_ID")
                .apiSaasProductLineKey("Saas-Product-Line")
                .apiSaasProductLineVal("LG")
                .apiSaasTokenKey("Saas-Token")
                .apiSaasTokenResKey("set-saas-token")
                .keyIsCacheResponseFromNet(true)
                .isEnableCryptoLogRecorder(true)
                .cryptoLogType("aes")
                .cryptoKey("YOUR_CRYPTO_KEY")

            QyNetRequester.getInstance().init(app, builder.build(), LogConverter(),
                onInitCallback = { continueCallback.invoke() }
            )
        }
    }

    fun updateLanguage() {
        // 未跟随系统时使用应用内选择的语言
        val languageCode = if (!LanguageHelper.isFollowSystem()) LanguageHelper.getSelectedLanguage().languageCode else LanguageUtils.getSystemLanguage().language
        GarriMexSupport.updateSDKLanguage(languageCode)
    }

    fun isEasyLobbyGame(gameId: Int?): Boolean {
        // A null id, a blank config or a thrown exception gives false. IDs are matched exactly as
        // split on commas.
        gameId ?: return false
        try {
            val idsStr = getClientConfig("EASY_LOBBY_GAMES")
            if (idsStr.isNullOrBlank()) return false
            val games = idsStr.split(",")
            if (games.isEmpty()) return false
            return games.contains(gameId.toString())
        } catch (e: Exception) {
            e.logException()
        }
        return false
    }

    fun togglePasswordVisibility(lagoTextInputLayout: LagoTextInputLayout, layoutInflater: LayoutInflater){
        // Plain-text mode switches to masked with the closed-eye icon. Any other mode, including
        // the initial password masking, switches to plain with the open-eye icon. Each toggle
        // inflates a new icon view.
        lagoTextInputLayout.mBinding.inputText.requestFocus()
        if (lagoTextInputLayout.mBinding.inputText.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
            lagoTextInputLayout.mBinding.inputText.transformationMethod = PasswordTransformationMethod.getInstance()
            lagoTextInputLayout.rightView = InputLayoutRightIconBinding.inflate(layoutInflater).apply {
                icon.setImageResource(R.drawable.icon_eye_close)
            }.root
        } else {
            lagoTextInputLayout.mBinding.inputText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            lagoTextInputLayout.rightView = InputLayoutRightIconBinding.inflate(layoutInflater).apply {
                icon.setImageResource(R.drawable.icon_eye_open)
            }.root
        }
        val editText = lagoTextInputLayout.mBinding.inputText.text

        editText?.let {
            try {
                // Moves the cursor to the end of the text after the transformation swap. Any
                // failure is only printed.
                lagoTextInputLayout.mBinding.inputText.setSelection(editText.length)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * The stored area code defaults to "1", so this is false until 86 has been saved.
     */
    fun isChinaPhone() = "86" == getPhoneAreaCode()

    fun handleRequestError(url: String?, resObj: Any?) {
        resObj ?: return
        var httpCode: Int? = null
        var errorCode: Int? = null
        var urlInfo: String? = null
        var msg: String? = null
        var serverHost: String? = null
        var serverIp: String? = null
        // Only these two bean types supply fields. Any other type leaves every field null, which
        // later counts as an unknown code and is reported.
        when (resObj) {
            is QyNetOnceRequestBean -> {
                httpCode = resObj.http_code
                errorCode = resObj.error_code
                msg = resObj.error_msg
                serverHost = resObj.server_host
                serverIp = resObj.server_ip
                urlInfo = resObj.request_url
            }

            is QyReqTrackRequestBean -> {
                httpCode = resObj.http_code
                errorCode = resObj.error_code
                msg = resObj.error_msg
                serverHost = resObj.server_host
                serverIp = resObj.server_ip
                urlInfo = resObj.request_url
            }
        }

        when (httpCode) {
            200, 400 -> {
                // 无异常(正确)
            }

            401 -> {
                // 登录失效
                if (!UserManager.isLoggedIn()) {
                    return
                }
                val gModel = App.instance.globalModel
                val pageActivity = gModel.mCurrentActivity
                val mainActivity = gModel.mMainActivity
                if (null != pageActivity && pageActivity is AccelerateActivity && null != mainActivity && QyAccelerator.getInstance().isCurAccSuccess()) {
                    AdNavigator.showLoginOfflinePopup(mainActivity)
                } else {
                    var activity = gModel.mCurrentActivity
                    if (activity == null) {
                        activity = ActivityUtils.getTopActivity()
                    }
                    if (null != activity) {
                        AdNavigator.showLoginOfflinePopup(activity)
                    }
                }
                UserManager.logout()
                val toastMsg = getStringRes(R.string.login_expired_hint)
                ToastHelper.showTextToast(toastMsg)
            }

            403 -> {
                // 需要升级
                if (errorCode == -10) {
                    // Error -10 on a URL that matches no skip fragment shows an alert, but only
                    // when the app is in the foreground. Confirming it opens the VIP upgrade
                    // popup.
                    val isSkip = skipUrlPatterns().any { pattern -> url?.contains(pattern) == true }
                    if (isSkip) {
                        return
                    }
                    if (AppUtils.isAppForeground()) {
                        AdNavigator.showAlertDialog(onConfirm = {
                            AdNavigator.showVipUpgradePopup()
                        })
                    }
                }
            }
        }

        // Codes 200, 400, 401 and 403 are never reported. Anything else, including null, is
        // reported. Example: 502 is reported and 403 is not.
        val willReportCodeList = listOf(200, 400, 401, 403)
        if (!willReportCodeList.contains(httpCode)) {
            reportNetException(urlInfo, httpCode, msg, serverHost, serverIp)
        }
    }

    private fun reportNetException(requestUrl: String?, httpCode: Int?, errorMsg: String?, serverHost: String?, serverIp: String?) {
        // Failures of the click-event endpoint and of the report URL itself are not reported, so a
        // failed report cannot trigger another report. A blank host or a host reported before also
        // stops here.
        if (requestUrl?.contains("/api/data_report/client/click_event") == true) return
        if (requestUrl?.contains("https://yandex.com/") == true) return
        if (serverHost.isNullOrBlank()) return
        if (reportedHosts.contains(serverHost)) return
        logLongMessage("======execNetExceptionReport==>${requestUrl}==${httpCode}==${errorMsg}==${serverHost}==${serverIp}")
        // The host is recorded before the request is sent, so a failing report is not retried for
        // that host.
        reportedHosts.add(serverHost)
        QyReqRequester.getInstance().execReqApiRequest(urlStr = "https://yandex.com/", reqNetType = QyReqRequester.ReqNetType.GetByNormal, curReqRequesterResultCallback = RequestCallbackAdapter(NetworkErrorReporter(httpCode, errorMsg, serverHost, serverIp)))
    }

    fun isDebugChannel(): Boolean {
        return "googlePlay".lowercase().contains("debug")
    }

    /**
     * 测试渠道时打印，并写入日志记录
     */
    private fun logDebug(msgStr: String) {
        // Prints to stdout only when isDebugChannel is true, but always appends the message to the
        // recorder's own log.
        if (isDebugChannel()) {
            println(msgStr)
        }
        QyLogRecorder.getInstance().appendSelfLog(msgStr, null)
    }

    fun logLongMessage(log: String?) {
        try {
            // Null or blank logs are dropped, and any exception in splitting is swallowed.
            if (log.isNullOrBlank()) {
                return
            }
            // Logs over 3550 chars are split into 3550-char chunks. For a 7100-char log, ceil
            // gives 2 and the loop runs i = 0 and 1.
            if (log.length > 3550) {
                // Example: 7101 chars give ceil(2.0003) = 3 chunks, and the last chunk is
                // substring(7100, 7101), a single char.
                val lineNumber: Int = Math.ceil((log.length.toDouble() / 3550)).toInt()
                for (i in 0 until lineNumber) {
                    val subLog = log.substring(i * 3550, min((i + 1) * 3550, log.length))
                    logDebug("超长第${i + 1}行:$subLog")
                }
            } else {
                logDebug(log)
            }
        } catch (e: Exception) {
        }
    }

    fun fetchServerTime(callBack: () -> Unit) {
        // The local time when the request starts goes to NtpTimeCallback along with the completion
        // callback.
        val requestStartTime = System.currentTimeMillis()
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = BusinessTools.RetrofitServiceProvider(),
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = BusinessTools.NtpTimeCallback(callBack, requestStartTime)
        )
    }

    /** 回調傳遞  */
    private var _pendingListener: PayQueryListener? = null

    fun showKeepAliveDialog(showActivity: Activity?) {
        // Shows the keep-alive hint once per user id. The id that saw it is stored, and the dialog
        // appears again only for a different logged-in id. A null activity is passed on as is.
        if (UserManager.id.isNullOrEmpty()) return
        val mmkv = MMKV.defaultMMKV()
        val userId = mmkv.decodeString("shownKeepAliveDialogUserId", "")
        if (UserManager.id.isNullOrEmpty().not() && userId != UserManager.id) {
            AdNavigator.showKeepAliveHintDialog(showActivity)
            mmkv.encode("shownKeepAliveDialogUserId", UserManager.id)
        }
    }

    fun <T> requestWithCallbacks(
        requestTag: String?,
        baseUrl: String? = null,
        isCache: Boolean = false,
        qyNetRequesterProvideMethod: QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any>,
        onFailureCallback: (Int?, String?, Int?, Any?) -> Unit,
        onVerifyCaptchaFailureCallback: () -> Unit,
        onSuccessCallback: (T, Any?) -> Unit
    ) {
        // CaptchaRetryCallback keeps the tag, cache flag, base URL and provider so it can resend
        // the request. A null tag becomes "". Success data is cast to T without a check, so a
        // wrong T surfaces as ClassCastException where the caller uses it.
        val captchaRetryCallback = CaptchaRetryCallback(
            requestTag ?: "", isCache, onFailureCallback, baseUrl, qyNetRequesterProvideMethod, onVerifyCaptchaFailureCallback
        ) { data, param ->
            @Suppress("UNCHECKED_CAST")
            onSuccessCallback(data as T, param)
        }
        // The requester's loading UI is shown only when a custom base URL is given.
        val isBaseUrlBlank = baseUrl.isNullOrBlank()
        QyNetRequester.getInstance().execNetApiRequest(
            retrofitService = ApiService::class.java,
            qyNetRequesterProvideMethod = qyNetRequesterProvideMethod,
            selfBaseUrl = baseUrl,
            isSelfLoadingShow = !isBaseUrlBlank,
            curNetRequesterResultCallback = captchaRetryCallback
        )
    }
}
