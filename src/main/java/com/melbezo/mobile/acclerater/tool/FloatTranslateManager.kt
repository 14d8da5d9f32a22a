/*
 * Drives a floating screen translator. initTranslator hands a fixed config and a callback object
 * to the QYFloatTranslator singleton, and showTranslator records the game id before showing it.
 * The library then calls back for layouts, permissions, toasts, logs and translations. Fullscreen
 * screenshots go to the bitmap or text helpers, a dragged OCR text goes to a translate endpoint,
 * and a bitmap-type fullscreen run first asks a permissions endpoint. Each reply reaches the
 * library through its next function as a result map plus an optional error message, and failures
 * are reported to analytics and the log recorder.
 */
package com.melbezo.mobile.acclerater.tool

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Build
import com.blankj.utilcode.util.ToastUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.floattranslate.PlaceholderViewModel
import com.melbezo.mobile.acclerater.floattranslate.FloatPermissionPopup
import com.melbezo.mobile.acclerater.floattranslate.GoogleTranslateUtils
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.android.components.translator.FloatTranslateConfig
import com.qy.android.components.translator.listener.DragResultLayoutInfo
import com.qy.android.components.translator.listener.FloatTranslatorCallback
import com.qy.android.components.translator.model.ScreenshotTransResultItemBitmap
import com.qy.android.components.translator.model.ScreenshotTransResultItemText
import com.qy.android.components.translator.utils.QYTranslatorUtils
import com.qy.floattranslate.demo.RateLimiter
import com.qy.log.recorder.QyLogRecorder
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import android.graphics.Bitmap
import android.view.View
import org.json.JSONObject
import java.net.URLEncoder
import java.util.LinkedHashSet
import com.blankj.utilcode.util.StringUtils

object FloatTranslateManager {
    /**
     * Written only by showTranslator and 0 until then; read by the fullscreen translators, the
     * permissions request and the failure logs.
     */
    var gameId: Int = 0
        private set

    class DragTranslateConfig(title: String) : FloatTranslateConfig(
        R.mipmap.ic_launcher_foreground,
        title,
        "translate_id",
        "Game Translation",
        true
    ) {
        /**
         * Turns off the library's debug output, bounds drawing and original-text drawing for this
         * config.
         */
        override val debug: Boolean = false
        override val drawBounds: Boolean = false
        override val drawOriginal: Boolean = false
    }

    private class FloatTranslatorCallbackImpl(private val application: Application) :
        FloatTranslatorCallback {
        private var retryCount = 2

        override fun onStartFullscreenTranslate() {
            // Nothing to do
        }

        override fun onFullscreenTranslateBitmap(
            screenshot: Bitmap,
            next: (List<ScreenshotTransResultItemBitmap>, String?, String?) -> Unit
        ) {
            PlaceholderViewModel.fullscreenTranslate(
                application,
                screenshot,
                gameId,
                next
            )
        }

        override fun onFullscreenTranslateText(
            screenshot: Bitmap,
            next: Function2<List<ScreenshotTransResultItemText>, String?, Unit>
        ) {
            GoogleTranslateUtils.fullscreenTranslate(
                application,
                screenshot,
                gameId,
                next
            )
        }

        /**
         * Only a null screenshot produces a toast; a plain failure with a screenshot shows nothing
         * from here.
         */
        override fun onFinishFullscreenTranslate(success: Boolean, nullScreenshot: Boolean) {
            if (nullScreenshot) {
                onShowToast(StringUtils.getString(R.string.translate_failed_screenshot_empty_12000))
            }
        }

        override fun onGetFullscreenLoadingLayoutId(): Int {
            return R.layout.layout_float_translate_ball_loading
        }

        override fun onGetDragResultLayoutInfo(): DragResultLayoutInfo {
            return DragResultLayoutInfo(
                R.layout.layout_float_translate_ball_drag,
                R.id.msg,
                R.id.loading
            )
        }

        override fun onGetFloatEntranceBtnLayoutId(): Int {
            return R.layout.layout_float_translate_ball_entrance
        }

        /**
         * Attaches the library's click listener to the inner btn child rather than to the whole
         * inflated view.
         */
        override fun onFloatEntranceBtnCreated(view: View, onClick: View.OnClickListener) {
            val btn = view.findViewById<View>(R.id.btn)
            btn.setOnClickListener(onClick)
        }

        override fun onDragTranslateStart(entranceButton: View) {
            val btn = entranceButton.findViewById<View>(R.id.btn)
            // INVISIBLE rather than GONE keeps btn's layout space, so swapping to the search icon
            // during a drag does not resize the entrance button; onDragTranslateEnd swaps them
            // back.
            btn.visibility = View.INVISIBLE
            val search = entranceButton.findViewById<View>(R.id.search)
            search.visibility = View.VISIBLE
        }

        override fun onDragTranslateEnd(entranceButton: View) {
            val btn = entranceButton.findViewById<View>(R.id.btn)
            btn.visibility = View.VISIBLE
            val search = entranceButton.findViewById<View>(R.id.search)
            search.visibility = View.INVISIBLE
        }

        override fun onTranslatePreCheck(next: Function1<String?, Unit>) {
            // Always answers with null, so this callback never supplies a pre-check message.
            next.invoke(null)
        }

        override fun onCheckPermission(
            activity: Activity,
            hasOverlay: Boolean, hasCapture: Boolean,
            next: Function0<Unit>
        ) {
            // next is handed to the popup, which decides when the library continues after the
            // permission prompt.
            FloatPermissionPopup(activity, hasOverlay, hasCapture, next).show()
        }

        override fun onTranslate(
            ocrTexts: List<String>,
            lansCount: Map<String, Int>,
            next: Function2<Map<String, String>?, String?, Unit>
        ) {
            // Rate limiting comes first: a refused request returns an empty map plus the too-often
            // message and sends no network call.
            if (!RateLimiter.instance.canExecRequest("TranslateBall", null)) {
                next.invoke(emptyMap(), StringUtils.getString(R.string.float_translation_too_often))
                return
            }
            // Target language from the app locale, for example zh with country TW gives cht;
            // unmatched codes fall back to en.
            val lang = getTranslateLanguage()
            // A non-empty OCR list means a drag translation; an empty list means the fullscreen
            // path, which only needs a go-ahead here.
            if (ocrTexts.isNotEmpty()) {
                // Only the first OCR text is sent and becomes the single key of the result map.
                val sourceText = ocrTexts.first()
                // Used only for analytics, for example {en=3, ja=1} gives "en,ja" in the map's
                // iteration order.
                val sourceLanguage = lansCount.keys.joinToString(",")

                // This trace key must match the stopTrace calls in both DragTranslateCallback
                // branches, or the timing never closes.
                PerformanceTracer.startTrace("performance_google_drag_translate_time")

                // The text and language are URL-encoded before going into the query parameters, so
                // spaces and non-ASCII text survive the GET request.
                QyReqRequester.instance.execReqApiRequest(
                    "https://gateway.example/api/translate_bff/v1/trans_text",
                    QyReqRequester.ReqNetType.GetByNormal,
                    hashMapOf(
                        "game_id" to "1",
                        "source_text" to URLEncoder.encode(sourceText, "UTF-8"),
                        "lang" to URLEncoder.encode(lang, "UTF-8"),
                        "app_type" to "android",
                        "translate_type" to "realtime",
                        "package_name" to "com.melbezo.mobile.acclerater"
                    ),
                    hashMapOf(
                        "Saas-App-Id" to "YOUR_SAAS_APP_ID",
                        "Saas-Product-Line" to "LG",
                        "Saas-Platform" to "android"
                    ),
                    curReqRequesterResultCallback = DragTranslateCallback(sourceLanguage, lang, next, sourceText)
                )
            } else {
                // Only the bitmap fullscreen type needs the permissions check; other types proceed
                // at once through the else branch.
                val needCheckUserTranslateCount =
                    QYFloatTranslator.instance.fullscreenTransType == QYFloatTranslator.FullscreenTransType.Bitmap // 百度翻译需要检查用户翻译次数
                // 检查用户可用识别文字的数量
                if (needCheckUserTranslateCount) {
                    val isBaiduTrans =
                        QYFloatTranslator.instance.fullscreenTransType == QYFloatTranslator.FullscreenTransType.Bitmap
                    // Engine and event names are picked once and passed to
                    // PermissionCheckCallback, which uses them in its analytics events and log
                    // lines.
                    val engineName: String
                    val eventName: String
                    if (isBaiduTrans) {
                        engineName = "Baidu"
                        eventName = "translatet_ball_full_screen_failed_reason"
                    } else {
                        engineName = "Google"
                        eventName = "performance_google_full_translate_failed"
                    }
                    // Uses gameId from showTranslator and skips the VIP check; the reply decides
                    // whether the fullscreen run may go on.
                    QyReqRequester.instance.execReqApiRequest(
                        "https://gateway.example/api/common_bll/v1/game/translate/permissions",
                        QyReqRequester.ReqNetType.GetByNormal,
                        hashMapOf(
                            "game_id" to gameId.toString(),
                            "need_check_vip" to "false"
                        ),
                        curReqRequesterResultCallback = PermissionCheckCallback(next, eventName, lang, engineName)
                    )
                } else {
                    // An empty map with a null message lets the fullscreen translation go ahead
                    // without any server check.
                    next.invoke(emptyMap(), null)
                }
            }
        }

        override fun onShowToast(msg: String?) {
            // Null or blank messages are dropped, so callers may pass an unresolved message
            // without raising an empty toast.
            if (!msg.isNullOrBlank()) {
                ToastUtils.showShort(msg)
            }
        }

        override fun onLog(debug: Boolean, log: String) {
            // Only non-debug logs are kept in the log recorder; the failure logs below pass debug
            // = false.
            if (!debug) {
                QyLogRecorder.instance.appendSelfLog(
                    log,
                )
            }
        }

        /**
         * Answers one drag translation: it stops the timing trace, then maps the original text to
         * the server's result, or gives an empty map plus a generic failure message.
         */
        private class DragTranslateCallback(
            private val sourceLanguages: String,
            private val targetLanguage: String,
            private val next: Function2<Map<String, String>?, String?, Unit>,
            private val sourceText: String
        ) :
            QyReqRequesterAllCallback {
            override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                PerformanceTracer.stopTrace("performance_google_drag_translate_time")
                val json = JsonUtils.parseJsonObject(data)
                if (json != null) {
                    // optString gives an empty string when result is missing, so a reply without
                    // it still counts as success with a blank translation.
                    val transalteResult = json.optString("result")
                    // 上报
                    AnalyticsTracker.reportClickEvent(
                        "performance_google_drag_translate_success",
                        mapOf(
                            "source_Language" to sourceLanguages,
                            "target_Language" to targetLanguage
                        )
                    )

                    // The key is the exact text that was sent, so the library can match the
                    // translation to its OCR entry.
                    val translateResult = hashMapOf(sourceText to transalteResult)
                    next.invoke(translateResult, null)
                } else {
                    // A body that is not JSON is reported as trans_api_null_json and ends as a
                    // failure, not as an empty success.
                    AnalyticsTracker.reportClickEvent(
                        "translatet_ball_drag_failed_reason",
                        mapOf("failedReason" to "trans_api_null_json")
                    )
                    QYTranslatorUtils.log(
                        "FloatTranslateFailed==>Drag, trans_text api json convert failed, " +
                                "sourceText: ${sourceText}, lang: ${targetLanguage}, gameId: $gameId, " +
                                "data: $data",
                        debug = false
                    )
                    next.invoke(emptyMap(), StringUtils.getString(R.string.float_translation_fail))
                }
            }

            override fun onFailure(
                errCode: Int,
                errMsg: String?,
                httpCode: Int,
                reqFlagParam: Any?
            ): Boolean {
                // Stopping here too keeps the trace from staying open when the request fails.
                PerformanceTracer.stopTrace("performance_google_drag_translate_time")
                // 上报
                AnalyticsTracker.reportClickEvent(
                    "translatet_ball_drag_failed_reason",
                    mapOf("failedReason" to "trans_api_error_" + httpCode)
                )
                QYTranslatorUtils.log(
                    "FloatTranslateFailed==>Drag, trans_text api error, sourceText: ${sourceText}, " +
                            "lang: ${targetLanguage}, gameId: $gameId, msg: $errMsg, httpCode: " +
                            "$httpCode",
                    debug = false
                )

                // Failures still call next exactly once, with an empty map, so the library is
                // never left waiting.
                next.invoke(emptyMap(), StringUtils.getString(R.string.float_translation_fail))
                return false
            }
        }

        /**
         * Turns the permissions reply into a go-ahead, a limit message or a generic failure, each
         * delivered once through next.
         */
        private class PermissionCheckCallback(
            private val next: Function2<Map<String, String>?, String?, Unit>,
            private val eventName: String,
            private val targetLanguage: String,
            private val engineName: String
        ) :
            QyReqRequesterAllCallback {
            override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                val json = JsonUtils.parseJsonObject(data)
                if (json != null) {
                    // optBoolean gives false when is_allow is missing, so a reply without the flag
                    // is treated as a refusal.
                    val isAllow = json.optBoolean("is_allow")
                    if (isAllow) {
                        next.invoke(emptyMap(), null)
                    } else {
                        val reasonType = json.optString("reason_type")
                        // COUNT_FINISH is an expected limit and gets its own message with no
                        // analytics event; any other reason, including an empty one, is reported
                        // as perm_api_<reason> and shown as a generic failure.
                        val failedReason = when (reasonType) {
                            "COUNT_FINISH" -> StringUtils.getString(R.string.float_translation_over_limit)
                            else -> {
                                // 上报
                                AnalyticsTracker.reportClickEvent(
                                    eventName,
                                    mapOf(
                                        "failedReason" to "perm_api_${reasonType}",
                                        "source_Language" to "",
                                        "target_Language" to targetLanguage
                                    )
                                )
                                QYTranslatorUtils.log(
                                    "FloatTranslateFailed==>FullScreen${engineName}, permissions api " +
                                            "unknown reason, reasonType: $reasonType",
                                    debug = false
                                )
                                StringUtils.getString(R.string.float_translation_fail)
                            }
                        }
                        // Both refusal kinds share this single call, with the message chosen
                        // above.
                        next.invoke(emptyMap(), failedReason)
                    }
                } else {
                    // 上报
                    AnalyticsTracker.reportClickEvent(
                        eventName,
                        mapOf(
                            "failedReason" to "perm_api_null_json",
                            "source_Language" to "",
                            "target_Language" to targetLanguage
                        )
                    )
                    // A body that cannot be parsed is logged with the raw data for diagnosis
                    // before failing.
                    QYTranslatorUtils.log(
                        "FloatTranslateFailed==>FullScreen${engineName}, permissions api json " +
                                "convert failed, data: $data",
                        debug = false
                    )
                    next.invoke(emptyMap(), StringUtils.getString(R.string.float_translation_fail))
                }
            }

            override fun onFailure(
                errCode: Int,
                errMsg: String?,
                httpCode: Int,
                reqFlagParam: Any?
            ): Boolean {
                // 上报
                AnalyticsTracker.reportClickEvent(
                    eventName,
                    mapOf(
                        "failedReason" to "perm_api_error_" + httpCode,
                        "source_Language" to "",
                        "target_Language" to targetLanguage
                    )
                )
                QYTranslatorUtils.log(
                    "FloatTranslateFailed==>FullScreen${engineName}, permissions api error, " +
                            "msg: $errMsg, httpCode: $httpCode",
                    debug = false
                )

                // Starts with the generic message and is replaced only when errMsg is a JSON
                // object carrying error_msg, so a server-side reason can reach the user.
                var failedReason: String = StringUtils.getString(R.string.float_translation_fail)
                try {
                    // The safe call skips parsing when errMsg is null; non-JSON text makes
                    // JSONObject throw, which the catch absorbs.
                    val jsonObject = errMsg?.let { JSONObject(it) }
                    if (jsonObject != null && jsonObject.has("error_msg")) {
                        failedReason = jsonObject.getString("error_msg")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // In finally, so next runs exactly once whether parsing worked, found no
                    // error_msg or threw.
                    next.invoke(emptyMap(), failedReason)
                }
                return false
            }
        }
    }


    /**
     * Registers the config and callbacks with the shared translator singleton that showTranslator,
     * dismissTranslator and isTranslatorRunning act on. The notification title is the
     * float_translation_notification string formatted with the app name.
     */
    fun initTranslator(app: Application) {
        QYFloatTranslator.instance.init(
            app,
            DragTranslateConfig(app.getString(
               R.string.float_translation_notification,
                app.getString(R.string.app_name),
            )),
            FloatTranslatorCallbackImpl(app)
        )
    }

    fun isTranslatorRunning(): Boolean {
        return QYFloatTranslator.instance.running
    }

    fun showTranslator(
        activity: Activity,
        type: QYFloatTranslator.FullscreenTransType,
        transTargetLans: LinkedHashSet<String>?,
        gameId: Int
    ) {
        // Set before show so callbacks fired by the newly shown overlay already read this game's
        // id.
        this.gameId = gameId
        QYFloatTranslator.instance.show(activity, type, transTargetLans)
    }

    fun dismissTranslator() {
        QYFloatTranslator.instance.dismiss()
    }

    /**
     * 获取当前应用的语言，转换为可以供用于翻译的语言
     * */
    @SuppressLint("ObsoleteSdkInt")
    fun getTranslateLanguage(): String {
        var language = LanguageHelper.getLanguageCode()
        // Only Chinese is refined with a region or script, because the table tells traditional
        // from simplified Chinese.
        if (language == "zh") {
            // API 24 and up reads the first entry of the locale list; older releases use the
            // single locale field.
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                App.instance.resources.configuration.locales[0]
            } else {
                App.instance.resources.configuration.locale
            }
            var country = locale.country
            // A locale with a script but no country, such as zh with script Hant, still yields
            // zh-Hant.
            if (country.isEmpty()) {
                country = locale.script
            }
            if (country.isNotEmpty()) {
                language += "-$country"
            }
        }
        // mapOf keeps insertion order and matching is by substring, so zh-TW and zh-Hant are
        // tested before plain zh. For example zh-Hant gives cht and zh-CN falls through to zh.
        val findRet = LANGUAGE_CODES.entries.firstOrNull {
            language.contains(it.key)
        }
        return findRet?.value ?: "en"
    }

    /**
     * Maps the app's language codes to the codes the translate request expects; both in and id map
     * to id.
     */
    private val LANGUAGE_CODES = mapOf(
        "en" to "en",         // 英语
        "ar" to "ara",        // 阿拉伯语
        "tr" to "tr",          // 土耳其语
        "ru" to "ru",          // 俄罗斯语
        "th" to "th",          // 泰语
        "in" to "id",          // 印尼语（旧版安卓代码）
        "id" to "id",          // 印尼语（标准ISO代码）
        "vi" to "vie",         // 越南语
        "es" to "spa",         // 西班牙语
        "pt" to "pt",          // 葡萄牙语
        "ja" to "jp",          // 日语
        "ko" to "kor",         // 韩语
        "fr" to "fra",         // 法语
        "de" to "de",          // 德语
        "it" to "it",          // 意大利语
        "zh-TW" to "cht",      // 繁体中文（台湾）
        "zh-Hant" to "cht",    // 繁体中文（传统书写）
        "zh" to "zh",         // 中文
    )

}
