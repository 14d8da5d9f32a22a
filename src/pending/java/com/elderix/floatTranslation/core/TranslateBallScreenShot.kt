/*
 * Captures screen frames through a MediaProjection virtual display and turns them into translation
 * actions for a floating ball. Frames arrive in an ImageReader listener, are copied into bitmaps
 * and put into a queue built with size 3. Full-screen, region and realtime translation take the
 * newest frame through executeScreenshot and hand it to host callbacks. Drag translation starts
 * four ML Kit recognizers from a dedicated OCR thread and caches their text blocks, and later
 * drags hit-test those blocks first, rescanning only when nothing matches. initImageReader must
 * succeed before any frame exists, and onDestroy releases the projection, display, reader and
 * threads.
 */
package com.elderix.floatTranslation.core

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.elderix.floatTranslation.QyFloatTranslate
import com.elderix.floatTranslation.floatingx.FloatingX
import com.elderix.floatTranslation.tools.BitmapUtils
import com.elderix.floatTranslation.tools.QyFloatToolUtils
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

/**
 * Holds the capture resources and OCR caches for one TranslateBallFloatService, whose status bar
 * height, screenshot size and entrance button view it reads.
 */
class TranslateBallScreenShot(private val floatService: TranslateBallFloatService) {
    /**
     * A non-null value marks capture as set up: initImageReader skips all setup while it is set,
     * and onDestroy stops and clears it.
     */
    private var mMediaProjection: MediaProjection? = null
    private var mVirtualDisplay: VirtualDisplay? = null

    // 最新的三帧图片
    private val screenshotBitmapQueue = RecyclingBitmapQueue(3)

    // mlkit识别结果
    private var mTResultLatin: List<Text.TextBlock>? = null      // 拉丁文
    /**
     * Each list holds the text blocks from the latest successful scan for its script. Null means
     * never scanned, or cleared by clearOCRResult or onDestroy. A recognizer that fails leaves its
     * earlier list in place.
     */
    private var mTResultJapanese: List<Text.TextBlock>? = null   // 日文
    private var mTResultKorean: List<Text.TextBlock>? = null     // 韩文
    private var mTResultChinese: List<Text.TextBlock>? = null    // 中文
    /**
     * Compared by text and bounding box in findData, where a match stops the same popup from being
     * shown again; it is reset whenever the OCR lists are cleared.
     */
    private var cachedTextBlock: Text.TextBlock? = null // 上次展示的文本块，不重复翻译

    private var mImageReader: ImageReader? = null
    private var captureThread: HandlerThread? = null
    private var ocrThread: HandlerThread? = null
    /**
     * Cached for the current ocrThread; getOCRHandler drops it when a new thread is created.
     */
    private var ocrHandler: Handler? = null

    /**
     * Walks the host's OCR language order and returns true at the first language whose cached
     * blocks contain a hit. Codes other than en, zh, kr and jp are skipped, and a missing instance
     * or order yields false. True also comes back when the hit was suppressed as a repeat, so
     * callers do not rescan for it.
     */
    private fun checkOCRResult(x: Float, y: Float, isBottom: Boolean, isRight: Boolean, viewHeight: Int, viewWidth: Int): Boolean {
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->checkOCRResult, x: ${x}, y: ${y}, isBottom: $isBottom, isRight: $isRight, viewHeight: $viewHeight, viewWidth: $viewWidth")
        QyFloatTranslate.curInstance()?.getOcrSort()?.forEach {
            when (it) {
                "en" -> {
                    // A null from findData moves on to the next language, because return@forEach
                    // acts like continue here.
                    findData("en", mTResultLatin, x, y, isBottom, isRight, viewHeight, viewWidth) ?: return@forEach
                    return true
                }

                "zh" -> {
                    findData("chinese", mTResultChinese, x, y, isBottom, isRight, viewHeight, viewWidth) ?: return@forEach
                    return true
                }

                "kr" -> {
                    findData("korean", mTResultKorean, x, y, isBottom, isRight, viewHeight, viewWidth) ?: return@forEach
                    return true
                }

                "jp" -> {
                    findData("japanese", mTResultJapanese, x, y, isBottom, isRight, viewHeight, viewWidth) ?: return@forEach
                    return true
                }
            }
        }

        return false
    }

    /**
     * Tests each block against a probe that spans from (x, y) to a reference point (px, py); a
     * block matches when that span overlaps its bounding box. Example: x=100, viewWidth=40 and
     * isRight=false give px=120, so a block with left 110 and right 300 matches horizontally,
     * since 120>=110 and 100<=300. Blocks without a bounding box never match, and the first match
     * in list order wins.
     */
    private fun findData(tag: String, mTResult: List<Text.TextBlock>?, x: Float, y: Float, isBottom: Boolean, isRight: Boolean, viewHeight: Int, viewWidth: Int): Text.TextBlock? {
        if (mTResult == null) return null

        val width = viewWidth.toFloat()
        val height = viewHeight.toFloat()
        // isRight uses the view's right edge, otherwise its horizontal centre; isBottom does the
        // same vertically.
        val px = if (isRight) x + width else x + width / 2
        val py = if (isBottom) y + height else y + height / 2
        val data = mTResult.firstOrNull { data ->
            data.boundingBox?.let { rect -> px >= rect.left && x <= rect.right && py >= rect.top && y <= rect.bottom } ?: false
        }
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->findData, tag: $tag, found: ${data?.text}")
        // The found block is returned even when it is not shown, so a repeat hit still ends the
        // language search.
        data?.let {
            // 找到翻译的文本
            // 判断翻译区域是否相同
            val isSame = (it.text == cachedTextBlock?.text && it.boundingBox == cachedTextBlock?.boundingBox)
            // 如果翻译区域相同，则不显示拖动翻译视图
            // 含天城文virama符号的文本，不响应点击翻译
            val finalData = if (isSame || it.text.contains("\u094d")) null else it
            finalData?.let {
                // Remembered before showing, so the next hit on the same text and box is ignored.
                cachedTextBlock = finalData
                // 展示拖动翻译视图
                QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->dragTranslate findData tag:$tag, text:${finalData.text}")
                // The popup gets the status bar height along with the block's text and box, which
                // are in screenshot bitmap pixels.
                QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onShowDragTranslationFloat(floatService.mStatusBarHeight, finalData.text, finalData.boundingBox)
            }
        }

        return data
    }

    /**
     * Rescans the newest frame when no cached block matched. The entrance button is shown again,
     * OCR runs off the main thread, and once all recognizers have reported, checkOCRResult is
     * retried on the main thread with the same probe.
     */
    private fun dragScreenshot(x: Float, y: Float, isBottom: Boolean, isRight: Boolean, viewHeight: Int, viewWidth: Int) {
        FloatingX.controlOrNull("TAG_FLOAT_ENTRANCE_BTN")?.show()

        // No frame means capture has produced no image yet; the drag is dropped after the device
        // details are logged.
        val bitmap = screenshotBitmapQueue.get()
        if (bitmap == null) {
            QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->dragScreenshot, null bitmap")
            logNullBitmap(true)
            return
        }

        // Work queued here runs on the single OCR thread, so scans run one at a time and
        // clearPendingOCRTasks can drop those not yet started.
        getOCRHandler().post { runCatching {
            // Recognizer clients for Latin, Japanese, Korean and Chinese scripts are created for
            // each scan.
            val latinRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            val japaneseRecognizer = TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
            val koreanRecognizer = TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
            val chineseRecognizer = TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())

            // 同步执行多语言识别任务
            val latch = CountDownLatch(4)
            // Success replaces this script's cached list; failure only counts down and keeps the
            // older list.
            latinRecognizer.process(InputImage.fromBitmap(bitmap, 0)).addOnFailureListener { latch.countDown() }.addOnSuccessListener { result -> mTResultLatin = result.textBlocks; latch.countDown() }
            japaneseRecognizer.process(InputImage.fromBitmap(bitmap, 0)).addOnFailureListener { latch.countDown() }.addOnSuccessListener { result -> mTResultJapanese = result.textBlocks; latch.countDown() }
            koreanRecognizer.process(InputImage.fromBitmap(bitmap, 0)).addOnFailureListener { latch.countDown() }.addOnSuccessListener { result -> mTResultKorean = result.textBlocks; latch.countDown() }
            chineseRecognizer.process(InputImage.fromBitmap(bitmap, 0)).addOnFailureListener { latch.countDown() }.addOnSuccessListener { result -> mTResultChinese = result.textBlocks; latch.countDown() }
            // An interrupted wait is swallowed, and processing continues with whatever results
            // have arrived.
            runCatching { latch.await() }
            // Recycled after the wait, once the recognizers have normally finished reading the
            // pixels.
            bitmap.recycle()
            QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->ocr finished, mTResultLatin: ${mTResultLatin != null}, mTResultJapanese: ${mTResultJapanese != null}, mTResultKorean: ${mTResultKorean != null}, mTResultChinese: ${mTResultChinese != null}， ocrSort: ${QyFloatTranslate.curInstance()?.getOcrSort()}")
            // The hit test and any popup run on the main thread.
            Handler(Looper.getMainLooper()).post { checkOCRResult(x, y, isBottom, isRight, viewHeight, viewWidth) }
        }.onFailure { QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->google ocr failed, errMsg: ${it.message}") } }
    }

    /**
     * Removes OCR scans that are queued but not yet started. A scan already running finishes and
     * still posts its result check. Calling this also creates the OCR thread if none exists.
     */
    fun clearPendingOCRTasks() {
        getOCRHandler().removeCallbacksAndMessages(null)
    }

    /**
     * Starts the capture thread on first use and returns a new Handler on each call. If the thread
     * failed to start, its looper is null and the main looper is used instead.
     */
    private fun getCaptureHandler(): Handler {
        if (captureThread == null) {
            captureThread = HandlerThread("TranslateScreenCapture")
            runCatching { captureThread?.start() }
        }
        return Handler(captureThread?.looper ?: Looper.getMainLooper())
    }

    /**
     * Starts the OCR thread lazily and reuses one handler for it. Clearing ocrHandler when a new
     * thread is made stops a handler bound to a looper that onDestroy quit from being reused,
     * since onDestroy nulls the thread but not the handler.
     */
    private fun getOCRHandler(): Handler {
        if (ocrThread == null) {
            ocrThread = HandlerThread("TranslateOCR")
            runCatching { ocrThread?.start() }
            ocrHandler = null
        }
        return ocrHandler ?: Handler(ocrThread?.looper ?: Looper.getMainLooper()).also { ocrHandler = it }
    }

    /**
     * 处理翻译结果
     */
    private fun handleTranslateResult(isSuccess: Boolean, errMsg: String?, isOverLimit: Boolean? = false) {
        // The finished callback always fires. A toast follows only on failure with a non-null
        // message, and isOverLimit is only logged.
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->handleTranslateResult-->isSuccess:$isSuccess errMsg:$errMsg isOverLimit:$isOverLimit")
        QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onFinishFullTranslate(floatService.floatEntranceBtnV)
        if (!isSuccess && errMsg != null) {
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onShowToast(errMsg)
        }
    }

    /**
     * Tears down in dependency order: the projection, then the virtual display that mirrors into
     * the reader's surface, then the reader, then the OCR and capture threads, and finally the
     * caches. Quitting a thread does not interrupt a scan already running.
     */
    fun onDestroy() {
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->onDestroy")
        mMediaProjection?.stop()
        mMediaProjection = null
        mVirtualDisplay?.release()
        mVirtualDisplay = null
        mImageReader?.close()
        mImageReader = null
        runCatching {
            ocrThread?.quit()
            ocrThread = null
        }
        runCatching {
            captureThread?.quit()
            captureThread = null
        }
        mTResultLatin = null
        mTResultJapanese = null
        mTResultKorean = null
        mTResultChinese = null
        cachedTextBlock = null
        screenshotBitmapQueue.clear()
    }

    /**
     * 清除OCR翻译结果缓存数据
     */
    fun clearOCRResult() {
        // Forces the next drag to rescan and lets the last shown block be shown again.
        mTResultLatin = null
        mTResultJapanese = null
        mTResultKorean = null
        mTResultChinese = null
        cachedTextBlock = null
    }

    /**
     * Returns early for an up event; otherwise it tells the host that the drag has ended.
     */
    fun dragEndTranslate(isUpEvent: Boolean) {
        if (isUpEvent) return
        QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onFinishDragEndTranslate()
    }

    @SuppressLint("WrongConstant")
    fun dragTranslate(x: Float, y: Float, isBottom: Boolean, isRight: Boolean, viewHeight: Int, viewWidth: Int) {
        // Without capture permission, the drag is dropped and a silent, forced permission request
        // is made instead. With permission, cached OCR blocks are tried first, and a screenshot
        // plus OCR pass runs only when none matches.
        val hasPermission = QyFloatTranslate.curInstance()?.checkCapturePermission() == true
        if (hasPermission) {
            // 先判断是否已经有翻译结果，有则直接展示
            // 没有则进行截屏、ocr翻译的过程，并保存缓存结果
            if (checkOCRResult(x, y, isBottom, isRight, viewHeight, viewWidth)) return
            QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->not found result, still need scanning")
            dragScreenshot(x, y, isBottom, isRight, viewHeight, viewWidth)
        } else {
            QyFloatTranslate.curInstance()?.requestCapturePermission(requestBringToFront = false, forceCheck = true, silentRequestCapture = true)
        }
    }

    /**
     * Takes the newest queued frame, hands it to screenShotCallBack and can save it through the
     * host. finalSaveCallBack reports (null, message) for a missing context, an empty message when
     * no frame is queued, (null, null) after a silent permission request, and save results as "ok"
     * or a failure text. isSavePic must be non-null on every path that reaches it.
     */
    @SuppressLint("WrongConstant")
    fun executeScreenshot(
        isTranslate: Boolean = false,
        isSavePic: Boolean? = true,
        isIgnorePerCheck: Boolean? = false,
        screenShotCallBack: ((Bitmap) -> Unit)? = null,
        finalSaveCallBack: ((File?, String?) -> Unit)? = null
    ) {
        // Nothing is captured without a usable activity.
        if (QyFloatTranslate.curInstance()?.getCurUseActivity(false) == null) {
            finalSaveCallBack?.invoke(null, "截图必要上下文异常，请重试")
            return
        }

        // 不忽略判断权限，则进行权限判断
        if (isIgnorePerCheck != true) {
            // 权限没有走权限请求逻辑
            if (QyFloatTranslate.curInstance()?.checkCapturePermission() != true) {
                // The callback fires 300 ms later with no file and no message, so callers see a
                // quiet failure.
                QyFloatTranslate.curInstance()?.requestCapturePermission(isSavePic!!, silentRequestCapture = true)
                QyFloatToolUtils.getInstance().delayExecute(300) { finalSaveCallBack?.invoke(null, null) }
                return
            }
        }

        // This second check runs even when isIgnorePerCheck is true. Here the request is not
        // silent, and no callback is invoked.
        if (QyFloatTranslate.curInstance()?.checkCapturePermission() != true) {
            QyFloatTranslate.curInstance()?.requestCapturePermission(isSavePic!!)
            return
        }

        try {
            QyFloatTranslate.curInstance()?.hideLoadingOnce()
            val bitmap = screenshotBitmapQueue.get()
            if (bitmap == null) {
                QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->executeScreenshot, null bitmap")
                logNullBitmap(false)
                // An empty message sets a missing frame apart from the other failures.
                finalSaveCallBack?.invoke(null, "")
            } else {
                // The frame goes to the caller before any save. With isSavePic false, no further
                // callback fires on success.
                screenShotCallBack?.invoke(bitmap)
                if (isSavePic!!) {
                    QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onScreenShotPicSaveToAlbum(bitmap) { _, _, file ->
                        finalSaveCallBack?.invoke(file, if (file != null) "ok" else "screenshot file save fail")
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Messages mentioning java.util.Set.add or MediaProjection, compared ignoring case,
            // are taken as a lost projection. The translate UI is closed if this was a
            // translation, permission is reset and silently requested again, and finalSaveCallBack
            // is skipped.
            if (ex.message?.contains("java.util.Set.add", true) == true || ex.message?.contains("MediaProjection", true) == true) {
                if (isTranslate) QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onFinishFullTranslate(floatService.floatEntranceBtnV)
                QyFloatTranslate.curInstance()?.resetCapturePermission()
                // 权限重新申请
                QyFloatTranslate.curInstance()?.requestCapturePermission(isSavePic!!, silentRequestCapture = true)
                return
            }
            // Any other exception reports a generic failure.
            finalSaveCallBack?.invoke(null, "Translation failed, please try again")
        }
    }

    /**
     * Runs single-shot or region translation after host pre-checks. The finished callback fires
     * first to reset the entrance button. Then an activity check or onExecTranslatePreCheck can
     * stop the flow with a toast, and the host's interface translation decides the path.
     */
    fun executeTranslate(isIgnorePerCheck: Boolean = false) {
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->executeTranslate")
        QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onFinishFullTranslate(floatService.floatEntranceBtnV)

        // 判断当前是否获取到可截屏的界面
        if (QyFloatTranslate.curInstance()?.getCurUseActivity(false) == null) {
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onShowToast("截图必要上下文异常，请重试")
            return
        }

        QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onExecTranslatePreCheck { errMsg ->
            if (errMsg?.isNotBlank() == true) {
                QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onShowToast(errMsg)
                return@onExecTranslatePreCheck
            }
            // 启动翻译模式
            // 先展示翻译中
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onStartFullTranslation(floatService.floatEntranceBtnV)
            // Only Single mode shows a loading overlay, sized to the screenshot width.
            if (QyFloatTranslate.curInstance()?.getMode() == QyFloatTranslate.Mode.Single) {
                QyFloatTranslate.curInstance()?.addLoading(QyFloatTranslate.curInstance()?.getCurActivity(), floatService.mScreenshotWidth)
            }

            // 执行翻译
            // 根据不同翻译类型去做不同操作
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onExecInterfaceTranslation(QyFloatTranslate.curInstance()?.getBindTag(), null) { _, errMsgStr, _ ->
                QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->executeTranslate-->onExecInterfaceTranslation-->errMsgStr:$errMsgStr")
                // With no error, Single mode captures and translates the full screen while other
                // modes open region selection. With an error, executeTranslateCore runs whatever
                // the mode.
                if (errMsgStr.isNullOrBlank()) {
                    // 没有错误 那么再根据类型去执行对应的场景
                    if (QyFloatTranslate.curInstance()?.getMode() == QyFloatTranslate.Mode.Single) {
                        // 是单次截图翻译模式
                        executeTranslateCore(isIgnorePerCheck)

                    } else {
                        // 是框选翻译模式
                        QyFloatTranslate.curInstance()?.showRegionSelectView()
                    }
                } else {
                    executeTranslateCore(isIgnorePerCheck)
                }
            }
        }
    }

    /**
     * Captures one frame, crops it to rect and translates the crop, then invokes onEnd to request
     * the next frame. onEnd runs whenever realtime translation is still running when the result
     * arrives, with or without an error, so stopping it ends the loop. If no frame is taken, only
     * finalSaveCallBack's log runs and onEnd is not called.
     */
    internal fun executeTranslateRealtime(rect: Rect, isIgnorePerCheck: Boolean = false, onEnd: () -> Unit) {
        if (QyFloatTranslate.curInstance()?.getMode() == QyFloatTranslate.Mode.Realtime) {
            // In Realtime mode, the previous overlay blocks are cleared before the new capture.
            QyFloatTranslate.curInstance()?.clearBlockForTextView()
        }
        // The rect is shifted down by the status bar height before cropping. For example, rect (0,
        // 100, 500, 300) with a 60 px bar crops (0, 160, 500, 360) from the full-screen frame.
        executeScreenshot(isTranslate = true, isSavePic = false, isIgnorePerCheck = isIgnorePerCheck, screenShotCallBack = { bitmap ->
            // 根据rect进行裁切bitmap,再去翻译
            val clipRect = Rect(rect)
            clipRect.offset(0, floatService.mStatusBarHeight)
            val clipBitmap = BitmapUtils.clipBitmap(bitmap, clipRect)

            // 获取文字后翻译文字结果
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onExecTranslateForFullScreen(clipBitmap) { textInfoList, sumResult, errMsg ->
                // 此处只需负责根据结果信息的反馈去做处理即可
                if (errMsg.isNullOrBlank() && QyFloatTranslate.curInstance()?.isRealtimeTranslateRunning() == true) {
                    // Realtime mode draws blocks at the rect's top-left corner; other modes, such
                    // as RealtimeFixed, get only the combined text.
                    if (QyFloatTranslate.curInstance()?.getMode() == QyFloatTranslate.Mode.Realtime) {
                        QyFloatTranslate.curInstance()?.addBlockForTextView(QyFloatTranslate.curInstance()?.getCurActivity(), floatService.mStatusBarHeight, textInfoList, isFinishLoading = false, x = rect.left, y = rect.top)
                    } else {
                        // 此处也有可能是RealtimeFixed模式
                        // 则统一回填结果即可
                        // 区域翻译结果回调填充结果
                        QyFloatTranslate.curInstance()?.updateRegionTranslateResult(sumResult)
                    }

                    // 处理完毕 请求下一帧
                    onEnd.invoke()
                } else {
                    if (QyFloatTranslate.curInstance()?.isRealtimeTranslateRunning() == true) {
                        if (QyFloatTranslate.curInstance()?.getMode() == QyFloatTranslate.Mode.RealtimeFixed) {
                            // An error in RealtimeFixed mode blanks the shown result.
                            QyFloatTranslate.curInstance()?.updateRegionTranslateResult("")
                        }
                        // 处理完毕 请求下一帧
                        onEnd.invoke()
                    }

                    QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->executeTranslateRealtime, translate failed, errMsg: $errMsg")
                }
            }
        }, finalSaveCallBack = { _, errMsg ->
            // 此处只需负责根据结果信息的反馈去做处理即可
            QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->executeTranslateRealtime, finalSaveCallback, errMsg: $errMsg")
        })
    }

    /**
     * Translates a whole frame. Success draws text blocks over the current activity, failure
     * reports through handleTranslateResult, and either way loading is cleared and the finished
     * callback fires. With isSavePic false, finalSaveCallBack runs only on failure paths, where
     * file is always null.
     */
    private fun executeTranslateCore(isIgnorePerCheck: Boolean = false) {
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->executeTranslateCore")
        executeScreenshot(isTranslate = true, isSavePic = false, isIgnorePerCheck = isIgnorePerCheck, screenShotCallBack = { bitmap ->
            // 获取文字后翻译文字结果
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onExecTranslateForFullScreen(bitmap) { textInfoList, _, errMsg ->
                // 此处只需负责根据结果信息的反馈去做处理即可
                if (errMsg.isNullOrBlank()) {
                    QyFloatTranslate.curInstance()?.addBlockForTextView(QyFloatTranslate.curInstance()?.getCurActivity(), floatService.mStatusBarHeight, textInfoList)
                } else {
                    // 不进行进一步操作即可 通过error进行提示
                    handleTranslateResult(false, errMsg)
                }

                // 关闭loading
                QyFloatTranslate.curInstance()?.clearLoading()
                QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onFinishFullTranslate(floatService.floatEntranceBtnV)
            }
        }, finalSaveCallBack = { file, errMsg ->
            // 此处只需负责根据结果信息的反馈去做处理即可
            if (file == null) {
                // 不进行进一步操作即可 通过error进行提示
                handleTranslateResult(false, errMsg)
            }

            // 关闭loading
            QyFloatTranslate.curInstance()?.clearLoading()
            QyFloatTranslate.curInstance()?.getOnFloatTranslateAssistCallBack()?.onFinishFullTranslate(floatService.floatEntranceBtnV)
        })
    }

    /**
     * Sets up capture once. It gets the projection from the service's stored permission result,
     * creates an RGBA reader and a virtual display that mirrors the screen into it, then attaches
     * the frame listener. Nothing happens without permission or when a projection already exists.
     * Any exception, including a missing stored permission intent, resets permission and silently
     * requests it again.
     */
    @SuppressLint("WrongConstant")
    fun initImageReader() {
        try {
            val hasPermission = QyFloatTranslate.curInstance()?.checkCapturePermission()
            QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->initImageReader, hasPermission: $hasPermission, mImageReader: ${mImageReader != null}")
            if (hasPermission != true) return

            if (mMediaProjection == null) {
                mMediaProjection = TranslateBallFloatService.MEDIA_PROJECTION_MANAGER?.getMediaProjection(TranslateBallFloatService.mResultCode, TranslateBallFloatService.mResultIntent!!)
                if (mMediaProjection == null) QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->initImageReader, null media projection")
                // 在创建虚拟显示之前注册一个空回调
                mMediaProjection?.registerCallback(object : MediaProjection.Callback() {
                    override fun onStop() {}
                }, null)

                // 创建虚拟显示
                val isLand = QyFloatToolUtils.getInstance().isLandscape()
                // In landscape the stored width and height trade places, so 1080 and 2400 give a
                // 2400 x 1080 display.
                val width = if (isLand) floatService.mScreenshotHeight else floatService.mScreenshotWidth
                val height = if (isLand) floatService.mScreenshotWidth else floatService.mScreenshotHeight
                val dpi = Resources.getSystem().displayMetrics.densityDpi
                // Up to three images can be held at once; the listener's acquireLatestImage drops
                // older ones.
                mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3)
                mMediaProjection?.let {
                    // The reader's surface receives the mirrored display at the system density.
                    mVirtualDisplay = it.createVirtualDisplay("ImageReader", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader?.surface, null, null)
                }
                // If the projection could not be obtained, the reader still exists but receives no
                // frames.
                setImageReaderListener()
            }
        } catch (ex: Exception) {
            QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate-->initImageReader Exception:${ex.message}")
            QyFloatTranslate.curInstance()?.resetCapturePermission()
            // 权限重新申请
            QyFloatTranslate.curInstance()?.requestCapturePermission(true, silentRequestCapture = true)
        }
    }

    /**
     * Rebuilds the reader for the current orientation while keeping the same projection and
     * display. The display's surface is detached before the old reader closes, so nothing renders
     * into a closed surface. The display is then resized and pointed at the new reader.
     */
    fun resizeVirtualDisplay() {
        mVirtualDisplay?.setSurface(null)
        mImageReader?.close()
        mImageReader = null
        val isLand = QyFloatToolUtils.getInstance().isLandscape()
        QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->recreateVirtualDisplay, isLandscape: ${isLand}, mMediaProjection: ${mMediaProjection != null}")
        val width = if (isLand) floatService.mScreenshotHeight else floatService.mScreenshotWidth
        val height = if (isLand) floatService.mScreenshotWidth else floatService.mScreenshotHeight
        val dpi = Resources.getSystem().displayMetrics.densityDpi
        mVirtualDisplay?.resize(width, height, dpi)
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3)
        mVirtualDisplay?.surface = mImageReader?.surface
        setImageReaderListener()
    }

    /**
     * Copies the newest frame into a bitmap and queues it; the null handler makes the listener run
     * on the calling thread's looper. Rows may be padded: width 1080, pixelStride 4 and rowStride
     * 4352 give 32 bytes of padding, so the bitmap is made 1088 px wide to match the buffer layout
     * and then cropped back to 1080.
     */
    private fun setImageReaderListener() {
        mImageReader?.setOnImageAvailableListener({ reader ->
            runCatching {
                // acquireLatestImage drops older pending images so only the newest is converted,
                // and use closes the image to free its slot.
                val image = reader.acquireLatestImage()
                QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->onImageAvailable, acquire latest image, image: ${image != null}, time: ${System.currentTimeMillis()}")
                image?.use {
                    val width = it.width
                    val height = it.height
                    val planes = it.planes
                    val byteBuffer: ByteBuffer = planes[0].buffer
                    val pixelStride = planes[0].pixelStride
                    val rowStride = planes[0].rowStride
                    val rowPadding = rowStride - pixelStride * width
                    var bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
                    bitmap.copyPixelsFromBuffer(byteBuffer)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                    // The cropped bitmap goes into the queue read by the screenshot and drag
                    // paths.
                    screenshotBitmapQueue.put(bitmap)
                }
            }.onFailure { ex ->
                QyFloatToolUtils.getInstance().logPrintln("ScreenShotTranslate->onImageAvailable, failed to acquire latest image, time: ${System.currentTimeMillis()}, error: ${ex.message}")
            }
        }, null)
    }

    // 截图为空时打印设备信息
    private fun logNullBitmap(isDrag: Boolean) {
        // Device model, codename and Android version are logged to help trace devices where
        // capture yields no frame.
        val model = Build.MODEL
        val device = Build.DEVICE
        val sdkInt = Build.VERSION.SDK_INT
        val release = Build.VERSION.RELEASE
        QyFloatToolUtils.getInstance().logPrintln("FloatTranslateFailed==>${if (isDrag) "Drag" else "FullScreen"}, null bitmap, model: $model, device: $device, sdk: $sdkInt, release: $release", isOOM = false)
    }
}
