/*
 * Decides when to show an in-app star rating popup and the Google Play review prompt, and sends
 * rating feedback to a report endpoint. Public record and increment methods keep counters and
 * timestamps in the default MMKV store: boots, successful and failed boosts, boost times and the
 * last chosen star. The display checks read those keys, and the show methods bump their own shown
 * counters before showing, so later checks see them. Both prompts are suppressed while the
 * audit-version flag is set.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import tj.ApiService
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.BeanAppEventForAccScore
import com.melbezo.mobile.acclerater.model.NpsScoreBean
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.widget.AppStarPopup
import com.qy.net.requester.QyNetRequester
import com.qy.net.requester.bean.QyNetBaseResponse
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Locale

object AppStarTools {
    /**
     * Each tag holds a string resource id, and submitFeedback resolves it under an English
     * configuration, so the server gets English labels whatever the device language.
     */
    enum class FeedbackTag(val nameId: Int) {
        Ping(R.string.feedback_ping_12400),
        Stable(R.string.feedback_stable_12400),
        Beginner(R.string.feedback_beginner_12400),
        Global(R.string.feedback_global_12400),
        Translate(R.string.feedback_translate_12400),
        Loading(R.string.feedback_loading_12400),
        Other(R.string.feedback_other_12400)
    }
    /**
     * 增加应用内星级弹窗显示次数
     */
    private fun incrementAppStarShownTimes() {
        MMKV.defaultMMKV().decodeInt("app_star_shown_times", 0)
        // getAppStarDisplayState allows a second showing only while this count is exactly 1.
        MMKV.defaultMMKV().encode(
            "app_star_shown_times",
            (MMKV.defaultMMKV().decodeInt("app_star_shown_times", 0) + 1)
        )
    }

    /**
     * 增加商店评分引导显示次数
     */
    private fun incrementStoreStarShownTimes() {
        MMKV.defaultMMKV().decodeInt("store_star_shown_times", 0)
        // Once this is above 0, shouldShowStoreStar returns false, so the Play review prompt is
        // offered at most once.
        MMKV.defaultMMKV().encode("store_star_shown_times", (MMKV.defaultMMKV().decodeInt("store_star_shown_times", 0) + 1))
    }

    /**
     * 检查是否为审核版本
     */
    private fun isAuditVersionFlagSet(): Boolean {
        // While this flag is true, tryShowAppStarDialog and showStoreStarIfEligible show nothing;
        // a missing key reads as false.
        return MMKV.defaultMMKV().decodeBool("KeyAuditVersionFlag", false)
    }

    /**
     * 检查应用内星级弹窗显示条件
     */
    private fun getAppStarDisplayState(): Pair<Boolean, Int> {
        // Returns whether to show the popup and the situation handed to AppStarPopup: 1 for the
        // first showing, 2 for the repeat, 0 when hidden. Missing keys read as 0.
        val starShownTimes = MMKV.defaultMMKV().decodeInt("app_star_shown_times", 0)
        val lastAppStarTime = MMKV.defaultMMKV().decodeLong("last_app_star_shown_time", 0L)
        val currentTime = System.currentTimeMillis()
        val appBootTimes = MMKV.defaultMMKV().decodeInt("app_boot_times", 0)
        val boostSuccessTimes = MMKV.defaultMMKV().decodeInt("boost_success_times", 0)
        val firstBoostSuccessTime = MMKV.defaultMMKV().decodeLong("first_boost_success_time", 0L)
        val lastBoostTime = MMKV.defaultMMKV().decodeLong("last_boost_time", 0L)

        // 场景2: 已经看过弹窗(app_star_shown_times==1), 判断本次时间与记录时间是否超过两周(14天)
        if (starShownTimes == 1 && lastAppStarTime != 0L) {
            val isShow = (currentTime - lastAppStarTime) > 1_209_600_000L // 14天 = 14*24*60*60*1000
            return if (isShow) {
                Pair(true, 2)
            } else {
                Pair(false, 0)
            }
        } else if (starShownTimes >= 1) {
            return Pair(false, 0)
        }
        // 场景1: 未看过弹窗(app_star_shown_times==0), 判断启动次数与加速成功情况
        val isShowStarPopup = (appBootTimes >= 2 &&
                boostSuccessTimes >= 2 &&
                firstBoostSuccessTime != 0L &&
                (lastBoostTime - firstBoostSuccessTime) >= 1_296_000_000_000L / 10_000L) // 1.5天 = 1.5*24*60*60*1000

        return Pair(isShowStarPopup, if (isShowStarPopup) 1 else 0)
    }

    /**
     * 检查商店评分引导显示条件
     */
    private fun shouldShowStoreStar(): Boolean {
        // The Play prompt needs remote config rate_appstore_pop equal to "1", a last chosen star
        // of 4 or more, no failed boost counted, and no earlier showing.
        val ratePopEnable = AppServiceManager.getClientConfig("rate_appstore_pop") == "1"
        val lastSelectedStar = MMKV.defaultMMKV().decodeInt("last_selected_star", 0) // 默认0
        val failedBoostTimes = MMKV.defaultMMKV().decodeInt("failed_boost_times", 0) // 默认0
        val storeStarShownTimes = MMKV.defaultMMKV().decodeInt("store_star_shown_times", 0) // 默认0

        return ratePopEnable &&
                lastSelectedStar >= 4 &&
                failedBoostTimes == 0 &&
                storeStarShownTimes == 0
    }


    /**
     * 增加加速失败次数 failed_boost_times
     */
    fun incrementFailedBoostTimes() {
        // A single counted failure makes shouldShowStoreStar false, and nothing in this object
        // lowers the count.
        MMKV.defaultMMKV().decodeInt("failed_boost_times", 0)
        MMKV.defaultMMKV().encode("failed_boost_times", (MMKV.defaultMMKV().decodeInt("failed_boost_times", 0) + 1))
    }


    /**
     * 记录最近一次用户选择的星级（>= 4 时才可能触发 Google 内置 Review，用于后续判断）
     */
    fun setLastSelectedStar(star: Int) {
        MMKV.defaultMMKV().encode("last_selected_star", star)
    }

    fun recordFirstBoostSuccessTime() {
        MMKV.defaultMMKV().decodeLong("first_boost_success_time", 0L) // 默认0
        // Keeps the earliest timestamp: once a nonzero value is stored, later calls leave it
        // alone, and 0 means not yet recorded.
        if (MMKV.defaultMMKV().decodeLong("first_boost_success_time", 0L) == 0L) {
            MMKV.defaultMMKV().encode(
                "first_boost_success_time",
                System.currentTimeMillis()
            )
        }
    }

    fun recordLastBoostTime() {
        MMKV.defaultMMKV().decodeLong("last_boost_time", 0L) // 默认0
        // Overwritten on every call, so the 1.5-day test compares the most recent boost with the
        // first success.
        MMKV.defaultMMKV().encode(
            "last_boost_time",
            System.currentTimeMillis()
        )
    }

    fun incrementAppBootTimes() {
        MMKV.defaultMMKV().decodeInt("app_boot_times", 0) // 默认0
        MMKV.defaultMMKV().encode(
            "app_boot_times",
            (MMKV.defaultMMKV().decodeInt("app_boot_times", 0) + 1)
        )
    }

    fun incrementBoostSuccessTimes() {
        MMKV.defaultMMKV().decodeInt("boost_success_times", 0) // 默认0
        MMKV.defaultMMKV().encode("boost_success_times", (MMKV.defaultMMKV().decodeInt("boost_success_times", 0) + 1))
    }

    private fun recordLastAppStarShownTime() {
        MMKV.defaultMMKV().decodeLong("last_app_star_shown_time", 0L) // 默认0
        // Read only while the shown count is 1, to time the 14-day wait before the second popup.
        MMKV.defaultMMKV().encode(
            "last_app_star_shown_time",
            System.currentTimeMillis()
        )
    }

    fun tryShowAppStarDialog(activity: Activity, onClose: () -> Unit = {}): Boolean {
        // Returns true only when the popup is handed to CommonDialog; onClose is passed to
        // AppStarPopup unchanged.
        if (!isAuditVersionFlagSet()) {
            val (shouldShow, reason) = getAppStarDisplayState()
            if (shouldShow) {
                showAppStarDialog(activity, reason, onClose)
                return true
            }
        }
        return false
    }

    fun showStoreStarIfEligible(activity: FragmentActivity) {
        if (!isAuditVersionFlagSet()) {
            if (shouldShowStoreStar()) {
                showStoreStarDialog(activity)
            }
        }
    }

    fun showAppStarDialog(activity: Activity, situation: Int, onClose: () -> Unit) {
        // Counter and timestamp are written before showing, so a popup dismissed at once still
        // counts as seen and the next check moves to the 14-day rule.
        incrementAppStarShownTimes()
        recordLastAppStarShownTime()
        CommonDialog.show(
            AppStarPopup(activity, situation, onClose),
            dismissOnBackPressed = false,
            maskColor = ContextCompat.getColor(activity, R.color.color_black_60)
        )
    }





    private fun showStoreStarDialog(activity: FragmentActivity): Job {
    // Runs in the activity's lifecycle scope, so the request is cancelled if the activity is
    // destroyed; showStoreStarIfEligible ignores the returned Job.
    return activity.lifecycleScope.launch {
        // Counted before the request, so a failed or cancelled review still uses up the single
        // allowed showing.
        incrementStoreStarShownTimes()
        // 获取 ReviewManager
        val manager = ReviewManagerFactory.create(activity.applicationContext)
        AnalyticsTracker.reportClickEvent("system_rate_popup_show")
        try {
            // 发起预申请
            val reviewInfo = manager.requestReview()
            // 启动系统评价弹窗
            manager.launchReview(activity, reviewInfo)
        } catch (e: Exception) {
            // 吞掉异常并记录日志
            AppLogger.error("Failed to launch Google review", e)
        }
    }
}


    /**
     * 提交评分到服务器
     */
    fun submitFeedback(
        star: Int,
        source: String,
        content: String = "",
        tags: Set<FeedbackTag> = emptySet(),
        toastThanks: Boolean = true,
        toastError: Boolean = false,
        onSuccess: () -> Unit = {}
    ) {
        // Analytics events fire only for sources other than "nps", so NPS submissions report no
        // rate_submit events.
        fun tag(event: String) {
            if (source != "nps") AnalyticsTracker.reportClickEvent(event)
        }
        tag("rate_submit_start")

        // Copies the app configuration with an English locale so tag labels resolve to English
        // strings, leaving the app's own configuration untouched.
        val configuration = Configuration(App.context.resources.configuration).also {
            it.setLocale(Locale.ENGLISH)
        }
        val strRes = App.context.createConfigurationContext(configuration)

        // Example: {Ping, Stable} becomes their two English labels joined by "-"; an empty set
        // gives an empty string.
        val tagString = tags.joinToString("-") { tagIt ->
            strRes.getString(tagIt.nameId)
        }

        val bean: NpsScoreBean = BeanAppEventForAccScore(
            tagString,
            BeanAppEventForAccScore.ActionExtraInfo(source)
        )
        bean.selected_server = if (source != "nps") "APP" else "NPS"
        bean.content = content
        bean.score = star

        // If serialisation yields null, the method returns without a request, callback or toast.
        val json = JsonUtils.toJson(bean) ?: return
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType()) ?: return

        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(
                    retrofitService: ApiService
                ): io.reactivex.Observable<QyNetBaseResponse<String>> {
                    return retrofitService.submitAccountScore(body)
                }
            },
            "https://report.example",
            null,
            null,
            null,
            null,
            null,
            true,
            toastError,
            null,
            null,
            object : QyNetRequester.QyNetRequesterAllCallback<String> {
                override fun onSuccess(data: String?, reqFlagParam: Any?) {
                    // onSuccess is invoked only here, after a successful response.
                    if (toastThanks) {
                        ToastHelper.showResToast(R.string.feedback_thanks_12400)
                    }
                    tag("rate_submit_success")
                    onSuccess.invoke()
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    // The thanks toast shows on failure too, so the user sees the same message
                    // either way; false is returned to QyNetRequester.
                    if (toastThanks) {
                        ToastHelper.showResToast(R.string.feedback_thanks_12400)
                    }
                    tag("rate_submit_fail")
                    return false
                }
            }
        )
    }
}
