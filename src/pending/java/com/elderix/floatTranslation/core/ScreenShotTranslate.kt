/*
 * Captures the screen through a MediaProjection into an ImageReader and, when asked, sends the
 * capture for picture translation and shows the returned text. executeTranslate asks the server
 * for permission through getTranslatePermissions, starts the spinning animation, then runs
 * executeTranslateCore. executeTranslateCore calls executeScreenshot with isSavePic false and a
 * bitmap callback that uploads the image. executeScreenshot sets up the ImageReader and virtual
 * display on the first call and hands off to screenshot, which reads one frame 300 ms later. The
 * ImageReader, projection and animator are shared fields, and onDestroy releases the reader so the
 * next capture rebuilds it.
 */
package com.elderix.floatTranslation.core

import aa.e_2

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator

import com.blankj.utilcode.util.a_2
import com.lzf.easyfloat.EasyFloat
import com.elderix.floatTranslation.FloatTranslation
import com.elderix.floatTranslation.models.BaiduOcrResult
import com.elderix.floatTranslation.models.CreateTrialModel
import com.elderix.floatTranslation.models.TranslatePermissionsModel
import com.elderix.floatTranslation.tools.saveToAlbum
import com.elderix.floatTranslation.translate.data.Config
import com.elderix.floatTranslation.translate.http.HttpStringCallback
import com.elderix.floatTranslation.translate.pic.PicTranslate
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback

import dl.d_2

import java.io.File
import java.util.Locale

import ls.o1_2
import ls.z0_2
import ls.g_2

import org.json.JSONObject

import r8.n_2
import r8.r_2
import r8.s_2

/**
 * 截图和截图翻译
 */
class ScreenShotTranslate constructor(private val floatService: TranslateFloatService) {
    /**
     * Projection obtained from MediaProjectionHelper during the first capture setup; onDestroy
     * only unregisters its callback and leaves this field set.
     */
    private var mMediaProjection: MediaProjection? = null
    /**
     * Cached reader with room for one image. While it is non-null, executeScreenshot skips all
     * projection setup and reuses the existing virtual display, so setting it to null forces a
     * rebuild on the next call.
     */
    private var mImageReader: ImageReader? = null
    /**
     * Rotation animator for the float ball. startTranslateAnim replaces it each time, so the old
     * one must be cancelled first, as executeTranslate does.
     */
    private var objectAnimator: ObjectAnimator? = null
    /**
     * Time the bitmap reached the translate callback, in epoch milliseconds.
     */
    private var startOcrReqMills: Long = 0
    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private var projectionCallback:MediaProjection.Callback?=null

    /**
     * Maps the device language code to the code passed to Config.lang. For example, "ja" maps to
     * "jp" and "es" maps to "spa". Both "id" and "in" map to "id".
     */
    private val languageMap = hashMapOf(
        "en" to "en", // 英语

        "zh" to "zh", // 中文

        "ja" to "jp", // 日语

        "ko" to "kor", // 韩语

        "pt" to "pt", // 葡萄牙语

        "fr" to "fra", // 法语

        "de" to "de", // 德语

        "it" to "it", // 意大利语

        "es" to "spa", // 西班牙语

        "ru" to "ru", // 俄语

        "nl" to "nl", // 荷兰语

        "ms" to "may", // 马来语

        "da" to "dan", // 丹麦语

        "sv" to "swe", // 瑞典语

        "id" to "id", // 印尼语

        "in" to "id", // 印尼语

        "pl" to "pl", // 波兰语

        "ro" to "rom", // 罗马尼亚语

        "tr" to "tr", // 土耳其语

        "el" to "el", // 希腊语

        "hu" to "hu" // 匈牙利

    )

    /**
     * Entry point for every capture. Unless isIgnorePerCheck is true, a missing capture permission
     * sends a bundle to a_2.n and, 300 ms later through s_2.m, reports the r_2.c(d_2.c) text
     * through finalSaveCallBack. isSavePic must be non-null on every path that builds a bundle,
     * because of the !! there. screenShotCallBack receives the cropped bitmap. finalSaveCallBack
     * receives the saved file, or null with a message.
     */
    @SuppressLint("WrongConstant")
    fun executeScreenshot(
        isTranslate: Boolean = false,
        isSavePic: Boolean? = true,
        isIgnorePerCheck: Boolean? = false,
        screenShotCallBack: ((bitmap: Bitmap) -> Unit)? = null,
        finalSaveCallBack: ((File?, msg: String) -> Unit)? = null
    ) {
        // Used only for the API 34 check below.
        val androidVerInt =
            Build.VERSION.SDK_INT // 获得android版本号
        // Without a current activity the capture is abandoned before any permission work.
        val curActivity = floatService.getCurUseActivity(false)
        if (curActivity == null) {
            finalSaveCallBack?.invoke(
                null,
                "截图必要上下文异常，请重试"
            )
            return
        }

        if (isIgnorePerCheck != true) {
            if (!TranslateFloatUtils.getInstance().checkCapturePermission()) {
                val b = android.os.Bundle()
                b.putBoolean("ParamFlag", isSavePic!!)
                b.putBoolean("getMediaProjection", true)
                a_2.n(b, ShowScreenshotActivity::class.java)
                s_2.m({
                    finalSaveCallBack?.invoke(
                        null,
                        r_2.c(d_2.c)
                    )
                }, 300)
                return
            }
            //谷歌机型且版本大于等于A14时，重新获取截图权限
            if (FloatTranslation.isGooglePhone() && androidVerInt >= 34) {
                // The permission is reset and the bundle is sent again, but execution does not
                // return here; the check below decides whether capture goes ahead in this call.
                TranslateFloatUtils.getInstance().resetCapturePermission()
                val b = android.os.Bundle()
                b.putBoolean("ParamFlag", isSavePic!!)
                b.putBoolean("getMediaProjection", true)
                a_2.n(b, ShowScreenshotActivity::class.java)
            }
        }

        // Checked again because the branch above may have reset the permission. When this check
        // fails, only a bundle without getMediaProjection is sent and no callback fires.
        if (TranslateFloatUtils.getInstance().checkCapturePermission()) {
            // Hidden so the float button is not in the captured frame. The delayed task in
            // screenshot, or the catch block below, shows it again.
            EasyFloat.hide("mTagFloatBtnEntrance")
            try {
                if (mImageReader == null) {
                    // When n_2.d() is true, width and height are swapped, so a 1080x2400 size
                    // becomes a 2400x1080 reader. The virtual display below uses the same order,
                    // so both sizes match.
                    mImageReader = if (n_2.d()) {
                        ImageReader.newInstance(
                            floatService.mScreenshotHeight,
                            floatService.mScreenshotWidth,
                            PixelFormat.RGBA_8888,
                            1
                        )
                    } else {
                        ImageReader.newInstance(
                            floatService.mScreenshotWidth,
                            floatService.mScreenshotHeight,
                            PixelFormat.RGBA_8888,
                            1
                        )
                    }
                    // An empty listener is set here; frames are pulled later with
                    // acquireLatestImage instead of on arrival.
                    mImageReader?.setOnImageAvailableListener({ }, null)
                    //如果不成功，会抛出异常
                    mMediaProjection = MediaProjectionHelper.getManager()?.getMediaProjection(
                        TranslateFloatService.mResultCode, TranslateFloatService.mResultIntent!!
                    )
                    if (mMediaProjection != null) {
                        // The registered callback does nothing in onStop. It is stored in
                        // projectionCallback so onDestroy can remove it.
                        projectionCallback = object : MediaProjection.Callback() {
                            override fun onStop() {
                            }
                        }
                        mMediaProjection?.registerCallback(projectionCallback!!, null)
                    }
                    // The display mirrors the screen into the reader's surface at the system
                    // density.
                    if (n_2.d()) {
                        mMediaProjection?.createVirtualDisplay(
                            "ImageReader",
                            floatService.mScreenshotHeight,//虚拟屏幕的宽度和高度
                            floatService.mScreenshotWidth,
                            Resources.getSystem().displayMetrics.densityDpi,//当前手机分辨率DPI
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            mImageReader?.surface, null, null
                        )
                    } else {
                        mMediaProjection?.createVirtualDisplay(
                            "ImageReader",
                            floatService.mScreenshotWidth,//虚拟屏幕的宽度和高度
                            floatService.mScreenshotHeight,
                            Resources.getSystem().displayMetrics.densityDpi,//当前手机分辨率DPI
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            mImageReader?.surface, null, null
                        )
                    }
                    // A null projection means no display was created. The new reader is closed and
                    // cleared, so the next call retries the whole setup instead of reusing a
                    // reader that has no display.
                    if (mMediaProjection == null) {
                        mImageReader?.close()
                        mImageReader = null
                        finalSaveCallBack?.invoke(null, "mMediaProjection is null")
                        return
                    }
                    screenshot(
                        screenShotCallBack,
                        isSavePic,
                        finalSaveCallBack = finalSaveCallBack,
                        isTranslate = isTranslate
                    )
                } else {
                    // The reader already exists, so the projection and display from the earlier
                    // setup are reused.
                    screenshot(
                        screenShotCallBack,
                        isSavePic,
                        finalSaveCallBack = finalSaveCallBack,
                        isTranslate = isTranslate
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                //异常时恢复显示悬浮按钮
                EasyFloat.show("mTagFloatBtnEntrance")
                // Only exceptions whose message mentions java.util.Set.add or MediaProjection lead
                // to a permission reset and a new request through a_2.n. That branch does not call
                // finalSaveCallBack, so a translate call ends its spinner with stopTranslateAnim
                // here. Any other exception reports the r_2.c(d_2.a) text.
                if (e.message?.contains("java.util.Set.add", ignoreCase = true) == true
                    || e.message?.contains("MediaProjection", ignoreCase = true) == true
                ) {
                    if (isTranslate) {
                        stopTranslateAnim()
                    }
                    TranslateFloatUtils.getInstance()
                        .resetCapturePermission()
                    val b = android.os.Bundle()
                    b.putBoolean("ParamFlag", isSavePic!!)
                    b.putBoolean("getMediaProjection", true)
                    a_2.n(
                        b,
                        ShowScreenshotActivity::class.java
                    )
                } else {
                    finalSaveCallBack?.invoke(
                        null,
                        r_2.c(d_2.a)
                    )
                }
            }
        } else {
            val b = android.os.Bundle()
            b.putBoolean("ParamFlag", isSavePic!!)
            a_2.n(b, ShowScreenshotActivity::class.java)
        }
    }

    /**
     * Public translate entry point. It stops any running animator, checks for an activity and
     * starts the spinner. With isIgnorePerCheck true it goes straight to capture; otherwise it
     * waits for getTranslatePermissions. A denial ends the spinner through handleTranslateResult
     * with the server's message.
     */
    fun executeTranslate(isIgnorePerCheck: Boolean = false) {
        e_2.c("TranslateFloatLog-->executeTranslate")
        // Cancels a previous animator before startTranslateAnim overwrites objectAnimator, so an
        // earlier spin cannot keep running unreferenced.
        stopTranslateAnim()
        val curActivity = floatService.getCurUseActivity(false)
        if (curActivity == null) {
            FloatTranslation.showToast("截图必要上下文异常，请重试")
            return
        }
        startTranslateAnim()
        if (isIgnorePerCheck) {
            executeTranslateCore(isIgnorePerCheck)
        } else {
            getTranslatePermissions(FloatTranslation.gameId) { isHasPermission, isOverLimit, errMsg ->
                e_2.c("TranslateFloatLog-->executeTranslate-->getTranslatePermissions-->isHasPermission:$isHasPermission isOverLimit:$isOverLimit errMsg:$errMsg")
                if (isHasPermission) {
                    executeTranslateCore(isIgnorePerCheck)
                } else {
                    handleTranslateResult(false, errMsg, isOverLimit)
                }
            }
        }
    }

    /**
     * Captures without saving and chains OCR translation onto the bitmap. Because isSavePic is
     * false, screenshot never calls finalSaveCallBack on success. The trailing lambda therefore
     * only sees failures, each with a null file, and turns them into a failed result.
     */
    private fun executeTranslateCore(isIgnorePerCheck: Boolean = false) {
        e_2.c("TranslateFloatLog-->executeTranslateCore")
        executeScreenshot(
            isTranslate = true,
            isSavePic = false,
            isIgnorePerCheck = isIgnorePerCheck, screenShotCallBack = { s_bitmap ->
                startOcrReqMills = System.currentTimeMillis()
                g_2.d(o1_2.a) {
                    //在子线程调用ocr
                    g_2.g(z0_2.b()) {
                        //将bitmap保存为file，上传文件
                        val picFile = FloatTranslation.saveBitmapAsFile(
                            FloatTranslation.application?.cacheDir?.path, "OcrImage", s_bitmap
                        )
                        //1) 创建Config
                        val config = Config(
                            FloatTranslation.BAIDUOCR_APPID,
                            FloatTranslation.BAIDUOCR_APPKEY
                        )
                        // Languages come from TranslateFloatService.language and from
                        // getLanguageCode(); a Japanese device gives "jp".
                        config.lang(
                            TranslateFloatService.language,
                            getLanguageCode()
                        )
                        // Upload path. When saveBitmapAsFile returns null, null is passed on here.
                        config.pic(picFile?.path)
                        config.erase(2)
                        config.paste(2)
                        e_2.c("TranslateFloatLog-->executeTranslateCore-->config: $config")
                        val ovpt = PicTranslate()
                        ovpt.setConfig(config)
                        // Both callbacks post their UI work to the main looper instead of touching
                        // views directly.
                        ovpt.trans(object : HttpStringCallback() {
                            override fun onSuccess(ocrResult: String) {
                                super.onSuccess(ocrResult)
                                e_2.c("TranslateFloatLog-->executeTranslateCore-->onSuccess-->ocrResult: $ocrResult")
                                // The response string is converted by r8.g_2.c into a
                                // BaiduOcrResult. A null or empty data.contents counts as failure
                                // with the r_2.c(d_2.b) text. Otherwise the contents go to
                                // addTextView, offset by the status bar height.
                                val baiduOcrResponseData = r8.g_2.c(
                                    ocrResult,
                                    BaiduOcrResult::class.java
                                )
                                val handler = Handler(Looper.getMainLooper())
                                handler.post {
                                    //放在主线程执行页面操作
                                    if (baiduOcrResponseData.data?.contents.isNullOrEmpty()) {
                                        //识别并翻译成功 但是翻译内容为空的情况
                                        handleTranslateResult(false, r_2.c(d_2.b))
                                    } else {
                                        var transTextResult =
                                            baiduOcrResponseData.data.contents
                                        TranslateFloatUtils.getInstance().addTextView(floatService.mStatusBarHeight,transTextResult)
                                        handleTranslateResult(true)
                                    }
                                }
                            }

                            // Request failures end the spinner with the r_2.c(d_2.d) text; the
                            // throwable itself is not shown.
                            override fun onFailure(throwable: Throwable?) {
                                super.onFailure(throwable)
                                e_2.c("TranslateFloatLog-->executeTranslateCore-->onFailure")
                                val handler = Handler(Looper.getMainLooper())
                                handler.post {
                                    handleTranslateResult(
                                        false, r_2.c(d_2.d)
                                    )
                                }
                            }
                        })
                    }
                }
            }
        ) { saveFile, saveError ->
            //截图失败报错后中止进度条
            if (saveFile == null) {
                handleTranslateResult(false, saveError)
            }
        }
    }

    /**
     * Scans languageMap and returns the value for the first key contained in the default locale's
     * language. The scan follows HashMap iteration order, not declaration order. With no match it
     * returns "en". For example, a device language "ko" gives "kor".
     */
    private fun getLanguageCode(): String {
        val defaultLocale = Locale.getDefault()
        val locale_language = defaultLocale.language
        for ((key, value) in languageMap) {
            e_2.c("Key = $key, Value = $value")
            if (locale_language.contains(key)) {
                return value
            }
        }
        return "en"
    }

    /**
     * Builds CreateTrialModel(true, 100) and passes it to the callback at once; no request is
     * made.
     */
    @SuppressLint("CheckResult")
    private fun getTranslateTrialCount(
        createTranTrialCallBack: ((createTrialModel: CreateTrialModel) -> Unit)
    ) {
        e_2.c("TranslateFloatLog-->getTranslateTrialCount")
        val createMock = CreateTrialModel(true, 100)
        createTranTrialCallBack(createMock)
    }


    /**
     * Shared end of a translate attempt. It always stops the spinner, and on failure shows errMsg
     * as a toast, or "OK" when errMsg is null. isOverLimit is only passed to e_2.c.
     */
    private fun handleTranslateResult(
        isSuccess: Boolean, errMsg: String? = "OK", isOverLimit: Boolean? = false
    ) {
        e_2.c("TranslateFloatLog-->handleTranslateResult-->isSuccess:$isSuccess errMsg:$errMsg isOverLimit:$isOverLimit")
        stopTranslateAnim()
        //失败时进行提示
        if (!isSuccess) {
            FloatTranslation.showToast(errMsg ?: "OK")
        }

    }

    /**
     * Reads one frame 300 ms after the call on the main looper, then restores the float button.
     * The bitmap goes to screenShotCallBack before any saving. With isSavePic true, the PNG is
     * stored through saveToAlbum, and finalSaveCallBack gets the file with "ok", or null with a
     * fail text.
     */
    private fun screenshot(
        screenShotCallBack: ((bitmap: Bitmap) -> Unit)?,
        isSavePic: Boolean?,
        finalSaveCallBack: ((File?, msg: String) -> Unit)?,
        isTranslate: Boolean
    ) {
        Handler(Looper.getMainLooper()).postDelayed({
            EasyFloat.show("mTagFloatBtnEntrance")
            try {
                val image = mImageReader?.acquireLatestImage()
                if (image != null) {
                    val width = image.width
                    val height = image.height
                    val planes = image.planes
                    val buffer = planes[0].buffer
                    //每个像素的间距
                    val pixelStride = planes[0].pixelStride
                    //总的间距
                    val rowStride = planes[0].rowStride
                    // Rows in the buffer may be longer than the visible width. Example: width
                    // 1080, pixelStride 4 and rowStride 4352 give rowPadding 32 bytes, so the
                    // temporary bitmap is 1080 + 32/4 = 1088 pixels wide and copyPixelsFromBuffer
                    // fills it row by row.
                    val rowPadding = rowStride - pixelStride * width
                    val bitmap = Bitmap.createBitmap(
                        width + rowPadding / pixelStride,
                        height,
                        Bitmap.Config.ARGB_8888
                    )
                    bitmap.copyPixelsFromBuffer(buffer)
                    // Crops away the padding columns, keeping the left width-by-height region.
                    val realBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                    // Closed before the callbacks so the reader's single slot is free for the next
                    // capture.
                    image.close()
                    screenShotCallBack?.invoke(realBitmap)
                    // Throws if isSavePic is null; executeTranslateCore passes false and
                    // executeScreenshot defaults to true.
                    if (isSavePic!!) {
                        realBitmap.saveToAlbum(
                            FloatTranslation.application,
                            "qy_screenshot_${System.currentTimeMillis()}.png"
                        ) { finalResultFile ->
                            finalSaveCallBack?.invoke(
                                finalResultFile,
                                if (finalResultFile != null) "ok" else "screenshot file save fail"
                            )
                        }
                    }
                } else {
                    // No frame was ready when the delay ended.
                    finalSaveCallBack?.invoke(null, "screenshot image is empty")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A message containing "must not be null" leads to a stopped spinner for translate
                // calls, a permission reset, a new request through a_2.n and the r_2.c(d_2.c)
                // text. Any other exception reports the r_2.c(d_2.a) text.
                if (e.message?.contains("must not be null", ignoreCase = true) == true) {
                    if (isTranslate) {
                        stopTranslateAnim()
                    }
                    TranslateFloatUtils.getInstance().resetCapturePermission()
                    val b = android.os.Bundle()
                    b.putBoolean("ParamFlag", isSavePic!!)
                    b.putBoolean("getMediaProjection", true)
                    a_2.n(b, ShowScreenshotActivity::class.java)
                    finalSaveCallBack?.invoke(
                        null, r_2.c(
                            d_2.c
                        )
                    )
                } else {
                    finalSaveCallBack?.invoke(
                        null,
                        r_2.c(d_2.a)
                    )
                }
            }
        }, 300)
    }

    /**
     * Does nothing when the float ball binding is null; then no animator is created and
     * stopTranslateAnim has nothing to cancel.
     */
    private fun startTranslateAnim() {
        floatService.mFloatBallViewBinding?.let {
            it.d.visibility = View.VISIBLE
            // 创建ObjectAnimator对象
            objectAnimator = ObjectAnimator.ofFloat(it.d, "rotation", 0f, 360f)
            //设置动画执行时间为600毫秒
            objectAnimator?.duration = 600
            // 设置动画插值器为LinearInterpolator
            objectAnimator?.interpolator = LinearInterpolator()
            // Spins until cancelled. it.b stays disabled meanwhile, and only stopTranslateAnim
            // enables it again.
            objectAnimator?.repeatCount = ValueAnimator.INFINITE
            objectAnimator?.repeatMode = ValueAnimator.RESTART
            it.b.isEnabled = false
            objectAnimator?.start()
        }
    }

    /**
     * Works even when no animator exists: it sets it.d to GONE and re-enables it.b whether or not
     * a spin was active.
     */
    private fun stopTranslateAnim() {
        objectAnimator?.cancel()
        floatService.mFloatBallViewBinding?.let {
            it.d.visibility = View.GONE
            it.b.isEnabled = true
        }

    }

    /**
     * Sends a GET request to the permissions endpoint, with game_id taken from
     * FloatTranslation.gameId and the user agent, login token and client language as headers.
     * callBack gets whether translation is allowed, whether reason_type is COUNT_FINISH, and a
     * message that is empty when allowed.
     */
    @SuppressLint("CheckResult")
    fun getTranslatePermissions(gameId: Int?, callBack: (isHasPermission:Boolean, checkRst: Boolean, errMsg: String) -> Unit) {
        e_2.c("TranslateFloatLog-->getTranslatePermissions-->gameId:${gameId} ")
        QyReqRequester.getInstance().execReqApiRequest(
            FloatTranslation.urlDomain + "/api/common_bll/v1/game/translate/permissions"
            , QyReqRequester.ReqNetType.GetByNormal,
            hashMapOf("game_id" to FloatTranslation.gameId.toString())
            , hashMapOf(
                "Useragent" to FloatTranslation.userAgent,
                "User-Agent" to FloatTranslation.userAgent,
                "Login-Credential" to FloatTranslation.userToken,
                "Client-Language" to   FloatTranslation.clientLanguageKey
            ),
            reqAllCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    FloatTranslation.log("=========QyReqRequesterDemo========>onFailure:==>$httpCode====>$errMsg")
                    // Default text, replaced by the error_msg field when errMsg parses as JSON and
                    // has one. The callback sits in finally, so it fires even when parsing throws.
                    var showErrMsg = r_2.c(
                        d_2.a
                    )
                    try {
                        val rstJsonData = if (errMsg != null) JSONObject(errMsg) else null
                        if (rstJsonData != null) {
                            if (rstJsonData.has("error_msg")) showErrMsg = rstJsonData.getString("error_msg")
                        }
                    } catch (ee: Exception) {
                        ee.printStackTrace()
                    } finally {
                        callBack(false,false, showErrMsg)
                    }
                    return false
                }

                override fun onSuccess(
                    data: String?,
                    reqFlagParam: Any?,
                    resExtendData: Any?
                ) {
                    FloatTranslation.log("=========QyReqRequesterDemo========>onSuccess:==>$data==>${reqFlagParam}==>${resExtendData}")
                    val translatePermissions = r8.g_2.c(data,
                        TranslatePermissionsModel::class.java
                    )
                    if (translatePermissions != null) {
                        val isAllow = translatePermissions.is_allow
                        val isReasonTypeCountFinish = translatePermissions.reason_type == "COUNT_FINISH"
                        // When is_allow is false and reason is empty, the message is the
                        // r_2.c(d_2.a) text. A reason_type of "COUNT_FINISH" also sets the second
                        // argument to true.
                        val finalTipMsg = if (translatePermissions.is_allow) ""
                        else (if (translatePermissions.reason.isNullOrEmpty()) r_2.c(
                            d_2.a
                        )
                        else translatePermissions.reason)
                        callBack(isAllow,isReasonTypeCountFinish, finalTipMsg)
                    } else callBack(false,false,r_2.c(
                        d_2.a
                    ))
                }
            }
        )
    }

    /**
     * Closes and clears the reader so a later executeScreenshot rebuilds it, and removes the
     * projection callback; mMediaProjection itself is kept.
     */
    fun onDestroy() {
        mImageReader?.close()
        mImageReader = null
        projectionCallback?.let { mMediaProjection?.unregisterCallback(it) }
    }
}
