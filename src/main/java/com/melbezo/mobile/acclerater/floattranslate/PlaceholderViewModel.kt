/*
 * Sends a screenshot to a cloud picture-translation service and turns the reply into translated
 * image blocks. fullscreenTranslate saves the bitmap as a JPEG in the cache directory and fetches
 * an access token through QyNetRequester. On success it hands the file to translate, which posts
 * it as a multipart form and parses the JSON reply with parseTranslateResult and decodeBitmap.
 * Each path ends by calling next with the block list, the summary text, and either null or a
 * failure message. A performance trace starts once the file is saved and is stopped on each
 * outcome; every failure is logged and sent to analytics with a reason string.
 */
package com.melbezo.mobile.acclerater.floattranslate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Base64

import com.blankj.utilcode.util.ImageUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.qy.android.components.translator.model.ScreenshotTransResultItemBitmap
import com.qy.android.components.translator.utils.QYTranslatorUtils
import com.qy.net.requester.QyNetRequester

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import tj.ApiService

import com.blankj.utilcode.util.StringUtils

/**
 * A stateless singleton: apart from the constant language table, nothing is kept between calls, so
 * each fullscreenTranslate call carries its own state in locals and closures.
 */
object PlaceholderViewModel {

    // Device language prefix -> Baidu translation language code
    private val languageMap = hashMapOf(
        "en" to "en",
        "zh" to "zh",
        "ja" to "jp",
        "ko" to "kor",
        "pt" to "pt",
        "fr" to "fra",
        "de" to "de",
        "it" to "it",
        "es" to "spa",
        "ru" to "ru",
        "nl" to "nl",
        "ms" to "may",
        "da" to "dan",
        "sv" to "swe",
        "id" to "id",
        "pl" to "pl",
        "ro" to "rom",
        "tr" to "tr",
        "el" to "el",
        "hu" to "hu",
        "th" to "th",
        "ar" to "ara",
        "vi" to "vie"
    )


    /**
     * Returns null for a null or blank string; otherwise the result is whatever BitmapFactory can
     * decode from the bytes.
     */
    private fun decodeBitmap(base64Data: String?): Bitmap? {
        if (base64Data.isNullOrBlank()) return null
        // Only the JPEG, PNG and GIF data-URI prefixes are stripped, so the service may send
        // either bare Base64 or one of these prefixed forms.
        val cleanBase64Data = base64Data.replace("data:image/jpeg;base64,", "")
            .replace("data:image/png;base64,", "")
            .replace("data:image/gif;base64,", "")

        // Base64.decode throws IllegalArgumentException on malformed input, which propagates to
        // the caller rather than yielding null.
        val decodedBytes = Base64.decode(cleanBase64Data, Base64.DEFAULT)
        // BitmapFactory returns null when the bytes are not a decodable image, and
        // parseTranslateResult then drops that block.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * Picks the target language sent as the "to" form field, matching by substring against the
     * device language string.
     */
    private fun resolveLanguageCode(): String {
        val deviceLanguage = LanguageHelper.getSystemLanguage()
        // HashMap iteration order is not insertion order, so if more than one key occurs in the
        // device string, the key that wins depends on hashing. For example, if the helper returns
        // "ja_JP", the key "ja" matches and "jp" is returned.
        languageMap.forEach { (key, value) ->
            if (deviceLanguage.contains(key)) {
                return value
            }
        }
        // Any device language with no table entry is translated into English.
        return "en" // fallback
    }

    /**
     * Returns the drawable blocks paired with the "sumDst" summary text; a null, unparsable or
     * "data"-less reply gives an empty list and "".
     */
    private fun parseTranslateResult(data: String?): Pair<List<ScreenshotTransResultItemBitmap>, String> {
        val json = JsonUtils.parseJsonObject(data)
        var sumDst = ""
        val finalContents = if (json != null && json.has("data")) {
            val dataJson = json.optJSONObject("data")
            // sumDst is read even when no content block survives, so the summary can be non-empty
            // while the list is empty.
            sumDst = dataJson?.optString("sumDst") ?: ""
            val contentArray = dataJson?.optJSONArray("content")
            if (contentArray != null && contentArray.length() > 0) {
                var tempList: ArrayList<ScreenshotTransResultItemBitmap>? = null
                for (i in 0 until contentArray.length()) {
                    // Entries that are not objects, or that lack either "pasteImg" or "rect", are
                    // skipped without being counted.
                    val contentJson = contentArray.optJSONObject(i)?.takeIf {
                        it.has("pasteImg") && it.has("rect")
                    } ?: continue
                    val src = contentJson.optString("src")
                    val dst = contentJson.optString("dst")
                    val pasteImg = decodeBitmap(contentJson.optString("pasteImg"))
                    val rectStr = contentJson.optString("rect")
                    // The rect string must contain a space; a single number or a blank value
                    // yields no rect, and the block is dropped.
                    val rectArray = if (rectStr.isBlank() || !rectStr.contains(" ")) null
                    else rectStr.split(" ")
                    // The string holds x, y, width and height. For example, "10 20 100 50" gives
                    // left 10, top 20, right 110, bottom 70; any parts after the fourth are
                    // ignored.
                    val rect = if (rectArray != null && rectArray.size > 3) {
                        Rect().apply {
                            left = rectArray[0].toInt()
                            top = rectArray[1].toInt()
                            right = left + rectArray[2].toInt()
                            bottom = top + rectArray[3].toInt()
                        }
                    } else null

                    // A block is kept only when both the image decoded and the rect was built.
                    if (pasteImg != null && rect != null) {
                        // The list is created lazily, so it stays null when every block was
                        // rejected.
                        if (tempList == null) {
                            tempList = arrayListOf()
                        }
                        tempList.add(
                            ScreenshotTransResultItemBitmap(
                                srcText = src,
                                dstText = dst,
                                blockImg = pasteImg,
                                blockPosition = rect,
                            )
                        )
                    }
                }
                // A null here, as on the other branches, becomes an empty list below, so callers
                // never see null.
                tempList
            } else null
        } else null
        // Callers treat an empty list as an OCR or translate failure.
        val contents = finalContents ?: emptyList()
        return Pair(contents, sumDst)
    }


    /**
     * Performs a blocking OkHttp call and therefore must run on an IO dispatcher. It always
     * invokes next on Dispatchers.Main, and the finally block stops the trace that
     * fullscreenTranslate started.
     */
    private suspend fun translate(
        file: File, accessToken: String, toLang: String, gameId: Int, startTime: Long,
        next: (List<ScreenshotTransResultItemBitmap>, String, String?) -> Unit
    ) {
        try {
            // The part is labelled image/jpeg to match the JPEG that fullscreenTranslate writes.
            val formType = "image/jpeg".toMediaType()
            val requestFileBody = file.asRequestBody(formType)
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", file.name, requestFileBody)
                .addFormDataPart("from", "auto")
                .addFormDataPart("to", toLang)
                .addFormDataPart("v", "3")
                .addFormDataPart("paste", "2")
                .build()
            // single 3-minute timeout on the client builder
            val client = OkHttpClient.Builder().apply {
                // Only the read timeout is raised; connect and write timeouts keep OkHttp's
                // defaults.
                readTimeout(3, TimeUnit.MINUTES)
            }.build()
            // A new client is built for each request, and `use` closes the response whichever
            // branch runs.
            client.newCall(
                Request.Builder()
                    .url("https://aip.baidubce.com/file/2.0/mt/pictrans/v1?access_token=${accessToken}")
                    .post(requestBody).build()
            ).execute().use { response ->
                if (response.isSuccessful) {
                    // string() reads the whole body into memory, and the body can only be consumed
                    // once.
                    val data = response.body!!.string()
                    val costTime = System.currentTimeMillis() - startTime
                    QYTranslatorUtils.log("FloatTranslate==>FullScreenBaidu, translate success, cost $costTime ms")
                    val (translateImageList, sumDst) = parseTranslateResult(data)
                    // An HTTP 200 reply with no usable blocks is still reported as a failure,
                    // using error_code and error_msg from the same body.
                    if (translateImageList.isEmpty()) {
                        val json = JsonUtils.parseJsonObject(data)
                        // With a missing field, optString gives "", so the reason becomes
                        // "baidu_api_error_code_".
                        val errorCode = json?.optString("error_code") ?: ""
                        val errorMsg = json?.optString("error_msg") ?: ""
                        AnalyticsTracker.trackEventOnlyOnce(
                            "translatet_ball_full_screen_failed_reason", mutableMapOf(
                                "failedReason" to "baidu_api_error_code_$errorCode",
                                "source_Language" to "",
                                "target_Language" to toLang
                            )
                        )
                        QYTranslatorUtils.log("FloatTranslateFailed==>FullScreenBaidu, baidu ocr result is empty, toLang: $toLang, gameId: $gameId, errorCode: $errorCode, errorMsg: $errorMsg")
                    } else {
                        AnalyticsTracker.trackEventOnlyOnce(
                            "performance_translatet_ball_full_screen_success", mutableMapOf(
                                "source_Language" to "",
                                "target_Language" to toLang
                            )
                        )
                    }
                    // The callback is switched to the main thread because it typically updates UI.
                    withContext(Dispatchers.Main) {
                        next(
                            translateImageList,
                            sumDst,
                            if (translateImageList.isEmpty()) {
                                // The third argument is non-null only when the list is empty,
                                // giving callers a single check for success.
                                StringUtils.getString(R.string.translate_failed_ocr_empty_12000)
                            } else null
                        )
                    }
                } else {
                    // A non-2xx status is reported with the HTTP code in the failure reason.
                    val costTime = System.currentTimeMillis() - startTime
                    val statusCode = response.code
                    QYTranslatorUtils.log("FloatTranslate==>FullScreenBaidu, translate failed, cost $costTime ms, statusCode: $statusCode")
                    AnalyticsTracker.trackEventOnlyOnce(
                        "translatet_ball_full_screen_failed_reason", mutableMapOf(
                            "failedReason" to "baidu_api_error_${statusCode}",
                            "source_Language" to "",
                            "target_Language" to toLang
                        )
                    )
                    QYTranslatorUtils.log("FloatTranslateFailed==>FullScreen, baidu picture api error, toLang: $toLang, gameId: $gameId, httpStatus: $statusCode")
                    withContext(Dispatchers.Main) {
                        next(
                            emptyList(),
                            "",
                            StringUtils.getString(R.string.float_translation_fail)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the request, body reading or parsing lands here and is reported
            // under the single reason "baidu_api_error_net".
            val costTime = System.currentTimeMillis() - startTime
            QYTranslatorUtils.log("FloatTranslate==>FullScreenBaidu, translate failed, cost $costTime ms, error: ${e.message}")
            AnalyticsTracker.trackEventOnlyOnce(
                "translatet_ball_full_screen_failed_reason", mutableMapOf(
                    "failedReason" to "baidu_api_error_net",
                    "source_Language" to "",
                    "target_Language" to toLang
                )
            )
            QYTranslatorUtils.log("FloatTranslateFailed==>FullScreen, baidu picture api network error, toLang: $toLang, gameId: $gameId, msg: ${e.message}")
            withContext(Dispatchers.Main) {
                next(
                    emptyList(),
                    "",
                    StringUtils.getString(R.string.float_translation_fail)
                )
            }
        } finally {
            // Runs on every exit, including after the exception path, so the trace is stopped
            // exactly once per translate call.
            PerformanceTracer.stopTrace("performance_baidu_full_translate_time")
        }
    }

    /**
     * Returns the launched Job. The screenshot is recycled inside, so the caller must not use that
     * bitmap after this call.
     */
    fun fullscreenTranslate(
        context: Context, screenshot: Bitmap, gameId: Int,
        next: (List<ScreenshotTransResultItemBitmap>, String, String?) -> Unit
    ) = MainScope().launch(Dispatchers.IO) {
        // A fixed cache file name is used; any earlier file is removed first, so the exists check
        // below reflects only this save.
        val file = File(context.cacheDir, "QYTranslatorScreenshot.jpg")
        if (file.exists()) {
            file.delete()
        }
        // JPEG at quality 80; ImageUtils.save reports success as a boolean.
        val result = ImageUtils.save(screenshot, file, Bitmap.CompressFormat.JPEG, 80)
        // Recycled right after saving, whether or not the save succeeded, because only the file is
        // used from here on.
        screenshot.recycle()
        if (result && file.exists()) {
            // The trace is started only on this branch, matching the stop calls in the token
            // callbacks and in translate's finally block.
            PerformanceTracer.startTrace("performance_baidu_full_translate_time")
            val startTime = System.currentTimeMillis()
            // Resolved once here and reused for both the form field and every analytics event.
            val toLang = resolveLanguageCode()
            // First step: the JSON body requests an access token. Only on a non-empty token does
            // the flow continue to translate.
            QyNetRequester.getInstance().execNetApiRequest(
                ApiService::class.java,
                qyNetRequesterProvideMethod = object :
                    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                    // The token request is built from an inline JSON string sent as UTF-8 JSON.
                    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                        return retrofitService.getTranslateAccessToken(
                            "{\"scenario\": \"android-image-translate\",\"type\": 1}"
                                .toRequestBody("application/json; charset=utf-8".toMediaType())
                        )
                    }
                },
                "https://api.example",
                isSelfLoadingShow = false,
                isToastErrMsg = false,
                curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<String> {
                    // The token is read from "access_token"; an unparsable reply or a missing
                    // field both give "".
                    override fun onSuccess(data: String?, reqFlagParam: Any?) {
                        val json = JsonUtils.parseJsonObject(data)
                        val accessToken = json?.optString("access_token") ?: ""
                        // With no token, translate is never reached, so the trace is stopped here
                        // instead.
                        if (accessToken.isEmpty()) {
                            PerformanceTracer.stopTrace("performance_baidu_full_translate_time")
                            val costTime = System.currentTimeMillis() - startTime
                            QYTranslatorUtils.log("FloatTranslate==>FullScreenBaidu, translate failed, cost $costTime ms, empty access token")
                            AnalyticsTracker.trackEventOnlyOnce(
                                "translatet_ball_full_screen_failed_reason", mutableMapOf(
                                    "failedReason" to "access_token_empty",
                                    "source_Language" to "",
                                    "target_Language" to toLang
                                )
                            )
                            QYTranslatorUtils.log("FloatTranslateFailed==>FullScreenBaidu, baidu access token empty, toLang: $toLang, gameId: $gameId, data: $data")
                            // Unlike translate, next is called directly on whatever thread
                            // delivers this callback, without a switch to Dispatchers.Main.
                            next(
                                listOf(),
                                "",
                                StringUtils.getString(R.string.float_translation_fail)
                            )
                            return
                        }
                        // translate is a suspend function doing blocking I/O, so a new coroutine
                        // on Dispatchers.IO is launched from this non-suspending callback.
                        MainScope().launch(Dispatchers.IO) {
                            translate(file, accessToken, toLang, gameId, startTime, next)
                        }
                    }

                    // A failed token request ends the flow here. It records the HTTP code in the
                    // failure reason and calls next directly on the callback's thread.
                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        // The trace must be stopped here because translate, whose finally block
                        // would stop it, is never called on this path.
                        PerformanceTracer.stopTrace("performance_baidu_full_translate_time")
                        val costTime = System.currentTimeMillis() - startTime
                        QYTranslatorUtils.log("FloatTranslate==>FullScreenBaidu, translate failed, cost $costTime ms, accessToken error, statusCode: $httpCode, errMsg: ${errMsg ?: ""}")
                        AnalyticsTracker.trackEventOnlyOnce(
                            "translatet_ball_full_screen_failed_reason", mutableMapOf(
                                "failedReason" to "access_token_api_error_${httpCode}",
                                "source_Language" to "",
                                "target_Language" to toLang
                            )
                        )
                        QYTranslatorUtils.log("FloatTranslateFailed==>FullScreenBaidu, access token api error, toLang: $toLang, gameId: $gameId, msg: $errMsg, httpCode: $httpCode")
                        next(
                            listOf(),
                            "",
                            StringUtils.getString(R.string.float_translation_fail)
                        )
                        return false
                    }
                }
            )
        } else {
            // Reached when the JPEG could not be written. No trace was started, so there is none
            // to stop, and the failure is neither logged nor tracked.
            withContext(Dispatchers.Main) {
                next(
                    listOf(),
                    "",
                    StringUtils.getString(R.string.float_translation_fail)
                )
            }
        }
    }
}
