/*
 * Turns a screenshot bitmap into positioned, translated text blocks by uploading it to an
 * image-translation endpoint and parsing the JSON reply. fullscreenTranslate saves the bitmap as a
 * JPEG in the cache directory on the IO dispatcher, recycles it, then hands the file to translate.
 * translate builds a multipart request and sends it through QyNetRequester. Its success callback
 * passes the response string to parseResult, which maps blocks into ScreenshotTransResultItemText
 * items with enlarged Rects and style info. Results reach the caller only through next: either the
 * item list with a null message, or an empty list with a localized failure string.
 */
package com.melbezo.mobile.acclerater.floattranslate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import tj.ApiService
import com.blankj.utilcode.util.ImageUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.FloatTranslateManager
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.qy.android.components.translator.model.ScreenshotTransResultItemText
import com.qy.android.components.translator.utils.QYTranslatorUtils
import com.qy.net.requester.QyNetRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import com.blankj.utilcode.util.StringUtils

/**
 * Holds no fields; the fixed cache file name used in fullscreenTranslate is the only thing
 * separate calls share.
 */
object GoogleTranslateUtils {

    /**
     * Returns (null, empty list) when the JSON can't be mapped to ImgTranslateResult. Otherwise it
     * returns the parsed object with one item per block that has exactly four vertices, in block
     * order. A null blocks list gives an empty item list but a non-null result, so the caller can
     * still read is_allow and source_lang.
     */
    private fun parseResult(data: String): Pair<ImgTranslateResult?, List<ScreenshotTransResultItemText>> {
        val imgTransResult =
            JsonUtils.fromJson(data, ImgTranslateResult::class.java) ?: return Pair(null, listOf())
        val listItemText = mutableListOf<ScreenshotTransResultItemText>()
        (imgTransResult.blocks ?: emptyList()).asSequence().filter { it.vertics.size == 4 }
            .forEach {
                //向外扩展1dp的边框
                val expandBorder = (App.instance.resources.displayMetrics.density * 1 + 0.5).toInt()
                // Vertex 0 supplies left/top and vertex 2 the opposite corner, while vertices 1
                // and 3 are not read. With vertices (10,20) and (110,60) and a 3 px border, the
                // Rect is (7,17,113,63).
                val rect = Rect(
                    it.vertics[0].x - expandBorder,
                    it.vertics[0].y - expandBorder,
                    it.vertics[2].x + expandBorder,
                    it.vertics[2].y + expandBorder
                )

                // Copies the block's style fields in the order the StyleInfo constructor takes
                // them; both colors are read as intColor.
                val styleInfo = ScreenshotTransResultItemText.StyleInfo(
                    it.style_info.text_color.intColor,
                    it.style_info.font_size,
                    it.style_info.pixel_font_size,
                    it.style_info.font_type,
                    it.style_info.font_weight,
                    it.style_info.bold,
                    it.style_info.background_color.intColor
                )
                val itemText =
                    ScreenshotTransResultItemText(it.text, it.target_text, styleInfo, rect)

                // Logs colors as uppercase hex via formatColor with alpha, so each is eight digits
                // after the #.
                QYTranslatorUtils.log(
                    "GoogleTranslateUtils, parseResult, " +
                            "textColor: #${styleInfo.textColor.formatColor()}, " +
                            "bgColor: #${styleInfo.backgroundColor.formatColor()}, " +
                            "text: ${it.text}, " +
                            "targetText: ${it.target_text}"
                )

                listItemText.add(itemText)
            }
        return Pair(imgTransResult, listItemText)
    }

    /**
     * With alpha, prints eight uppercase hex digits including the alpha byte, so 0xFF112233 gives
     * FF112233. Without alpha, the top byte is masked off, giving 112233. A negative Int still
     * prints eight digits because %X formats its two's-complement bits.
     */
    fun Int.formatColor(alpha: Boolean = true): String {
        return if (alpha) {
            String.format("%08X", this and -0x1)
        } else {
            String.format("%06X", this and 0xFFFFFF)
        }
    }

    /**
     * Expects a saved JPEG file. The result comes only through next from the requester callbacks,
     * and an exception thrown while building or sending the request is turned into a failure on
     * the Main dispatcher.
     */
    private suspend fun translate(
        file: File,
        gameId: Int,
        next: (List<ScreenshotTransResultItemText>, String?) -> Unit
    ) {
        try {
            // The trace is stopped under the same name in onSuccess and onFailure.
            PerformanceTracer.startTrace(
                "performance_google_full_translate_time"
            )
            // Captured before the request so both callbacks can log the round-trip cost.
            val timeStart = System.currentTimeMillis()
            // Read once and reused in the request fields and in each analytics event below.
            val toLang = FloatTranslateManager.getTranslateLanguage()
            // The image is sent in a form part named file, with the cache file's name and an
            // image/jpeg type matching the JPEG written by fullscreenTranslate.
            val imgPart = MultipartBody.Part.createFormData(
                "file",
                file.name,
                file.asRequestBody("image/jpeg".toMediaType())
            )

            // 创建参数map
            val params = mapOf(
                "origin_lang" to "",
                "scenario" to "app",
                "game_id" to "1",
                "target_lang" to toLang,
                "app_type" to "app",
                "package_name" to "com.melbezo.mobile.acclerater",
                "translate_type" to "realtime"
            )
            // Each string parameter becomes its own text/plain body so it is sent as a separate
            // multipart field next to the image part.
            val requestBodyMap = mutableMapOf<String, RequestBody>()
            // An empty value such as origin_lang is still added, as an empty body, rather than
            // left out.
            params.forEach { (key, value) ->
                requestBodyMap[key] = value.toRequestBody("text/plain".toMediaType())
            }
            // The requester's loading UI and error toasts are turned off; the outcome is reported
            // through next instead.
            QyNetRequester.getInstance().execNetApiRequest(
                ApiService::class.java,
                object :
                    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                    // Supplies the service call for the requester to run, using the image part and
                    // field map captured from the enclosing scope.
                    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                        return retrofitService.translateImage(imgPart, requestBodyMap)
                    }
                },
                "https://api.example",
                isSelfLoadingShow = false,
                isToastErrMsg = false,
                curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<String> {
                    // Checks in order: empty body, refusal (is_allow false), no usable blocks,
                    // then success. Each branch reports one analytics event and calls next once.
                    override fun onSuccess(data: String?, reqFlagParam: Any?) {
                        PerformanceTracer.stopTrace(
                            "performance_google_full_translate_time"
                        )
                        val timeEnd = System.currentTimeMillis()
                        QYTranslatorUtils.log(
                            "FloatTranslate==>FullScreenGoogle, " +
                                    "translate success, cost ${timeEnd - timeStart} ms",
                            debug = false
                        )
                        // Null and empty strings both count as an empty response, reported with a
                        // blank source language since nothing was parsed.
                        if (data.isNullOrEmpty()) {
                            AnalyticsTracker.reportClickEvent(
                                "performance_google_full_translate_failed",
                                mapOf(
                                    "failedReason" to "empty_response",
                                    "source_Language" to "",
                                    "target_Language" to toLang
                                )
                            )
                            QYTranslatorUtils.log(
                                "FloatTranslateFailed==>FullScreenGoogle, trans api empty response, " +
                                        "toLang: $toLang, gameId: $gameId, data: ${data}",
                                debug = false
                            )
                            next(emptyList(), StringUtils.getString(R.string.float_translation_fail))
                        } else {
                            // A body that fails to parse gives a null transResult and an empty
                            // list, so it is not treated as over limit and falls through to the
                            // empty-result branch.
                            val (transResult, listItemData) = parseResult(data)
                            val fromLang = transResult?.source_lang ?: ""
                            // Only an explicit false counts; a null transResult compares as not
                            // equal to false and is treated as allowed.
                            val isOverLimit = transResult?.is_allow == false
                            if (isOverLimit) {
                                // Only reason_type COUNT_FINISH picks the over-limit message; any
                                // other refusal shows the generic failure text, though the raw
                                // reason is still reported.
                                val failedReason = transResult?.reason_type == "COUNT_FINISH"
                                AnalyticsTracker.reportClickEvent(
                                    "performance_google_full_translate_failed",
                                    mapOf(
                                        "failedReason" to (transResult?.reason_type ?: ""),
                                        "source_Language" to fromLang,
                                        "target_Language" to toLang
                                    )
                                )
                                next(
                                    emptyList(),
                                    StringUtils.getString(
                                        if (failedReason) {
                                            R.string.float_translation_over_limit
                                        } else {
                                            R.string.float_translation_fail
                                        }
                                    )
                                )
                            } else {
                                // Reached when parsing yielded nothing or no block had four
                                // vertices; the user sees the OCR-empty message.
                                if (listItemData.isNullOrEmpty()) {
                                    AnalyticsTracker.reportClickEvent(
                                        "performance_google_full_translate_failed",
                                        mapOf(
                                            "failedReason" to "empty_result",
                                            "source_Language" to fromLang,
                                            "target_Language" to toLang
                                        )
                                    )
                                    QYTranslatorUtils.log(
                                        "FloatTranslateFailed==>FullScreenGoogle, trans api empty result, "
                                                + "toLang: $toLang, gameId: $gameId, data: ${data}",
                                        debug = false
                                    )
                                    next(
                                        emptyList(),
                                        StringUtils.getString(R.string.translate_failed_ocr_empty_12000)
                                    )
                                } else {
                                    // The success event carries the detected source language, or
                                    // an empty string when the reply had none.
                                    AnalyticsTracker.reportClickEvent(
                                        "performance_google_full_translate_success",
                                        mapOf(
                                            "source_Language" to fromLang,
                                            "target_Language" to toLang
                                        )
                                    )
                                    next(listItemData, null)
                                }
                            }
                        }
                    }

                    // The HTTP code is folded into the reported reason, e.g.
                    // google_trans_api_error_500 for a 500 status.
                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        PerformanceTracer.stopTrace(
                            "performance_google_full_translate_time"
                        )
                        val timeEnd = System.currentTimeMillis()
                        AnalyticsTracker.reportClickEvent(
                            "performance_google_full_translate_failed",
                            mapOf(
                                "failedReason" to "google_trans_api_error_${httpCode}",
                                "source_Language" to "",
                                "target_Language" to toLang
                            )
                        )
                        QYTranslatorUtils.log(
                            "FloatTranslateFailed==>FullScreenGoogle, trans api error, " +
                                    "toLang: $toLang, gameId: $gameId, msg: ${errMsg}, httpCode: $httpCode",
                            debug = false
                        )
                        QYTranslatorUtils.log(
                            "FloatTranslate==>FullScreenGoogle, " +
                                    "translate failed, cost ${timeEnd - timeStart} ms, " +
                                    "statusCode: $httpCode, errMsg: ${errMsg ?: ""}",
                            debug = false
                        )
                        next(
                            emptyList(),
                            StringUtils.getString(R.string.float_translation_fail)
                        )
                        return false
                    }
                }
            )
        } catch (e: Exception) {
            // Exceptions from building the parts or starting the request end up here; no analytics
            // event is sent and the trace is not stopped on this path.
            withContext(Dispatchers.Main) {
                next(
                    emptyList(),
                    StringUtils.getString(R.string.float_translation_fail)
                )
            }
        }

    }

    /**
     * Returns the launched Job, and the work runs on IO, not the caller's thread. The bitmap is
     * recycled after the save attempt whether or not it succeeded, so the caller must not draw it
     * afterwards.
     */
    fun fullscreenTranslate(
        context: Context,
        screenshot: Bitmap,
        gameId: Int,
        next: (List<ScreenshotTransResultItemText>, String?) -> Unit
    ) =
        MainScope().launch(Dispatchers.IO) {
            // Deleting any earlier file first makes the existence check after saving reflect this
            // save rather than a leftover.
            val file = File(context.cacheDir, "QYFloatTranslator.jpg")
            if (file.exists()) {
                file.delete()
            }
            // JPEG at quality 60 of 100 trades some detail for a smaller upload.
            val isSaved = ImageUtils.save(screenshot, file, Bitmap.CompressFormat.JPEG, 60)
            screenshot.recycle()
            if (!isSaved || !file.exists()) {
                // This early failure calls next on Main, like the exception path.
                withContext(Dispatchers.Main) {
                    next(emptyList(), StringUtils.getString(R.string.float_translation_fail))
                }
                return@launch
            }
            // Still on IO here; translate suspends only when its catch block switches to Main.
            translate(file, gameId, next)
        }
}
