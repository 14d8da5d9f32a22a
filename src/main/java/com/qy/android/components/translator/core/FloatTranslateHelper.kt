/*
 * Captures the screen through a MediaProjection virtual display that feeds an ImageReader, and
 * uses single frames for two flows: fullscreen translation and drag translation. captureOnce arms
 * a flag and stores a callback. The reader listener converts the next frame to a Bitmap and hands
 * it over on the main thread, or a timeout hands over null. Fullscreen translation runs a host
 * pre-check, hides the entrance button, captures, then shows a result overlay and a back mask.
 * Drag translation runs four ML Kit recognizers on a resized frame on the OCR thread, then matches
 * the button position against the returned text blocks in screen coordinates. initMediaProjection
 * must run before captures can yield frames, and preloadTextRecognizers must run before
 * dragTranslate can recognize anything.
 */
package com.qy.android.components.translator.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.Text.TextBlock
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.android.components.translator.model.ScreenshotTransResultItemBitmap
import com.qy.android.components.translator.model.ScreenshotTransResultItemText
import com.qy.android.components.translator.translator
import com.qy.android.components.translator.utils.QYTranslatorUtils
import com.qy.android.components.translator.utils.WindowViewHelper
import com.qy.android.components.translator.view.FullscreenTransResultBitmapView
import com.qy.android.components.translator.view.FullscreenTransResultTextView
import com.qy.android.components.translator.view.InterceptBackEventView
import java.util.concurrent.CountDownLatch

/**
 * Owns the projection, the capture surfaces, the capture and OCR threads and the overlay views for
 * one FloatTranslateService; onDestroy releases all of them.
 */
internal class FloatTranslateHelper(
    private val translateService: FloatTranslateService
) {

    /**
     * Dismisses the whole floating translator when the projection stops for any reason other than
     * onDestroy, because onDestroy sets stopFromUser before calling stop().
     */
    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            if (!stopFromUser) {
                translator.dismiss()
            }
        }
    }

    /**
     * Scale factor returned by resizeBitmap for the last drag OCR frame. findData divides OCR
     * bounding boxes by it to map them back to screen pixels; 1 means no scaling.
     */
    private var ocrResizeRatio = 1f

    /**
     * Set by captureOnce and cleared by whichever runs first, the image listener or the timeout.
     * It is volatile because the listener reads it on the capture thread.
     */
    @Volatile
    private var captureFlag = false

    /**
     * Consumer of the next frame. The timeout compares it by identity, so an older timeout cannot
     * cancel a newer captureOnce call.
     */
    private var captureOnceCallback: ((Bitmap?) -> Unit)? = null

    private var imageReader: ImageReader? = null
    private var mediaProjection: MediaProjection? = null

    /**
     * Set only in onDestroy, so projectionCallback can tell a stop made here from an external one.
     */
    private var stopFromUser = false

    private var virtualDisplay: VirtualDisplay? = null
    private var resultView: View? = null
    private var backMask: View? = null
    /**
     * Last block handed to DragTranslateHelper. findData will not translate a block that has the
     * same text and bounding box again, so dropping the button twice on one block starts only one
     * translation.
     */
    private var cachedTextBlock: TextBlock? = null

    private var captureThread: HandlerThread? = null
    /**
     * Starts the capture thread on first access and builds a new Handler on its looper at each
     * access. If the thread has no looper because start failed, image callbacks go to the main
     * handler instead.
     */
    private val captureHandler: Handler
        get() {
            if (captureThread == null) {
                val thread = HandlerThread("TranslateScreenCapture")
                // runCatching keeps a failed start from throwing here; the looper is then null and
                // the fallback below applies.
                runCatching { thread.start() }
                captureThread = thread
            }
            captureThread?.looper?.let { looper ->
                return Handler(looper)
            }
            return QYTranslatorUtils.mainHandler
        }

    //region For DragTranslate
    private var ocrThread: HandlerThread? = null
    private var ocrHandler: Handler? = null
    /**
     * Lazily creates the OCR thread and falls back to the main looper if that thread has no
     * looper. One Handler is kept per thread, so clearPendingOCRTasks removes what was posted.
     */
    private fun getOCRHandler(): Handler {
        if (ocrThread == null) {
            val thread = HandlerThread("TranslateOCR")
            runCatching { thread.start() }
            ocrThread = thread
            // Drops any handler bound to an earlier thread, so the lines below bind one to this
            // new thread.
            ocrHandler = null
        }
        ocrHandler?.let { return it }
        ocrThread?.looper?.let { looper ->
            return Handler(looper).also { ocrHandler = it }
        }
        return Handler(Looper.getMainLooper()).also { ocrHandler = it }
    }
    /**
     * Latest recognizer outputs, one per script. The recognizer listeners write them, with null on
     * failure, and checkOCRResult reads them on the main thread; clearOCRResult and onDestroy
     * reset them.
     */
    internal var ocrResultLatin: Text? = null
    internal var ocrResultKorean: Text? = null
    internal var ocrResultJapanese: Text? = null
    internal var ocrResultChinese: Text? = null
    /**
     * Created on the OCR handler by preloadTextRecognizers; dragTranslate refuses to run until all
     * four are non-null.
     */
    private var recognizerLatin: TextRecognizer? = null
    private var recognizerKorean: TextRecognizer? = null
    private var recognizerJapanese: TextRecognizer? = null
    private var recognizerChinese: TextRecognizer? = null
    //endregion

    private fun captureOnce(
        timeout: Long = 500L,
        callback: (Bitmap?) -> Unit,
    ) {
        // Arms the listener so that the first frame after captureFlag is set goes to callback. The
        // timeout, 500 ms by default, is the longest the caller waits before it gets null.
        captureOnceCallback = callback
        captureFlag = true
        // Timeout path. If the listener has already delivered, captureOnceCallback is null or
        // belongs to a newer call, so the identity check fails and nothing happens. Example:
        // dragTranslate passes 100, so a frame must arrive within 100 ms or its callback receives
        // null.
        QYTranslatorUtils.runOnMainThread(timeout) {
            if (captureOnceCallback === callback) {
                captureFlag = false
                captureOnceCallback = null
                callback.invoke(null)
            }
        }
    }

    /**
     * For DragTranslate.
     * 找到拖拽点，并启动翻译流程
     * @param reachBottom 是否吸附在底部
     * @param reachRight 是否吸附在右侧
     * @param viewHeight 浮标高度
     * @param viewWidth 浮标宽度
     * @return 是否找到文字块
     */
    private fun checkOCRResult(
        x: Float,
        y: Float,
        reachBottom: Boolean,
        reachRight: Boolean,
        viewHeight: Int,
        viewWidth: Int,
    ): Boolean {
        // Tries the result sets in the order given by translator.ocrSort and stops at the first
        // tag for which findData returns a block; unknown tags yield null and are passed over.
        // Example: with ocrSort ["en", "zh"], Latin results are searched first and Chinese only if
        // Latin finds nothing. Only the first hit can start a translation, because findData calls
        // DragTranslateHelper itself.
        QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate checkOCRResult, x: $x, y: $y, reachBottom: $reachBottom, reachRight: $reachRight, viewHeight: $viewHeight, viewWidth: $viewWidth, ocrSort: ${translator.ocrSort}")
        translator.ocrSort.forEach { tag ->
            val foundTextBlock = when (tag) {
                "zh" -> findData(
                    tag,
                    ocrResultChinese, ocrResizeRatio,
                    x, y, reachBottom, reachRight, viewHeight, viewWidth
                )

                "jp" -> findData(
                    tag,
                    ocrResultJapanese, ocrResizeRatio,
                    x, y, reachBottom, reachRight, viewHeight, viewWidth
                )

                "kr" -> findData(
                    tag,
                    ocrResultKorean, ocrResizeRatio,
                    x, y, reachBottom, reachRight, viewHeight, viewWidth
                )

                "en" -> findData(
                    tag,
                    ocrResultLatin, ocrResizeRatio,
                    x, y, reachBottom, reachRight, viewHeight, viewWidth
                )

                else -> {
                    null
                }
            }
            if (foundTextBlock != null) {
                return true
            }
        }
        return false
    }

    /**
     * Closes each recognizer and nulls it, so a later dragTranslate fails its preload check rather
     * than using a closed client.
     */
    private fun closeTextRecognizers() {
        recognizerLatin?.close()
        recognizerLatin = null
        recognizerKorean?.close()
        recognizerKorean = null
        recognizerJapanese?.close()
        recognizerJapanese = null
        recognizerChinese?.close()
        recognizerChinese = null
    }

    /**
     * Does nothing when no mask is shown, so it can be called repeatedly.
     */
    private fun dismissBackMask() {
        backMask?.let {
            WindowViewHelper.dismiss(it)
            backMask = null
        }
    }

    /**
     * Does nothing when no result view is shown.
     */
    private fun dismissFullscreenResult() {
        resultView?.let {
            WindowViewHelper.dismiss(it)
            resultView = null
        }
    }

    /**
     * For DragTranslateHelper to work.
     * 找到真正拖拽的点，并做出对应的翻译操作
     * 当拖拽结束，吸附至两侧完成后，判断哪些 TextBlock 处于这个矩形区域内。
     * 如果有，找到拖拽结束的点在不在一个 boundingBox 内部
     * @return 找到的 TextBlock
     */
    private fun findData(
        tag: String,
        visionText: Text?, resizeRatio: Float,
        x: Float, y: Float, reachBottom: Boolean, reachRight: Boolean,
        viewHeight: Int, viewWidth: Int
    ): TextBlock? {
        // The hit area runs from the button's top-left corner (x, y) to its far edge when it is
        // docked at that side, or to its center otherwise. Example: x = 1000 and viewWidth = 120
        // give ocrRight = 1060 when not docked right, and 1120 when docked right.
        if (visionText == null) return null
        val ocrRight = if (reachRight) {
            x + viewWidth
        } else {
            x + viewWidth / 2f
        }
        val ocrBottom = if (reachBottom) {
            y + viewHeight
        } else {
            y + viewHeight / 2f
        }
        // Each box is first scaled back to screen pixels. A block matches when its box overlaps
        // the hit area on both axes, and the first match in textBlocks order wins. Blocks without
        // a bounding box are ignored.
        val found = visionText.textBlocks.mapNotNull { block ->
            block.boundingBox?.restoreRect(resizeRatio)?.let { boundingBox ->
                if (ocrRight >= boundingBox.left && x <= boundingBox.right) { // 入口按钮的右边缘，或按钮的中心点，大于文字块的左边缘，并且小于文字块的右边缘
                    if (ocrBottom >= boundingBox.top && y <= boundingBox.bottom) { // 入口按钮的下边缘，或按钮的中心点，大于文字块的上边缘，并且小于文字块的下边缘
                        block to boundingBox
                    } else null
                } else null
            }
        }.firstOrNull()
        if (found == null) {
            QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate findData, tag: $tag, found: null, boundingBox: null")
            return null
        } else {
            QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate findData, tag: $tag, found: ${found.first.text}, boundingBox: ${found.first.boundingBox}")
            val foundBlock = found.first
            val boundingBox = found.second
            val isFoundCached =
                foundBlock.text == cachedTextBlock?.text && foundBlock.boundingBox == cachedTextBlock?.boundingBox
            val isPointSymbol = foundBlock.text.contains("\u094d")
            val validBlock = if (isFoundCached || isPointSymbol) null else foundBlock
            validBlock?.let {
                cachedTextBlock = it
                // Counts lines per recognized language and sorts them most frequent first.
                // Example: three lines of one language and one of another give a map whose first
                // entry has count 3; toMap keeps that order.
                val lansCount = it.lines.groupingBy { line ->
                    line.recognizedLanguage
                }.eachCount().toList().sortedByDescending { (_, count) ->
                    count
                }.toMap()
                QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate findData tag: $tag, valid text: ${it.text}, lansCount: $lansCount")
                // Passes the box scaled to screen space, not the OCR-space box.
                DragTranslateHelper.startTranslate(it.text, boundingBox, lansCount)
            }
            return found.first
        }
    }

    /**
     * Inverse of the resize: divides each edge by the ratio and truncates toward zero. Example:
     * with ratio 0.5625, a top edge of 540 in the resized image becomes 960 on screen.
     */
    private fun Rect.restoreRect(resizeRatio: Float): Rect {
        return Rect(
            (left / resizeRatio).toInt(),
            (top / resizeRatio).toInt(),
            (right / resizeRatio).toInt(),
            (bottom / resizeRatio).toInt(),
        )
    }

    /**
     * Common failure exit of the fullscreen flow. It hides the loading overlay, brings the
     * entrance button back, shows errMsg as a toast and reports failure. The flows here pass
     * emptyCapture true only when captureOnce delivered no frame.
     */
    internal fun onFullscreenTranslateFailed(errMsg: String?, emptyCapture: Boolean = false) {
        FullscreenLoading.dismiss()
        translateService.showOrHideEntranceButton(visible = true)
        translator.callback?.onShowToast(errMsg)
        translator.callback?.onFinishFullscreenTranslate(false, emptyCapture = emptyCapture)
    }

    /**
     * Hands the screenshot to the host callback selected by fullscreenTransType. A blank error
     * message means success and shows the matching overlay; any other message goes to
     * onFullscreenTranslateFailed.
     */
    internal fun screenshotTranslate(screenshot: Bitmap) {
        when (translator.fullscreenTransType) {
            QYFloatTranslator.FullscreenTransType.Bitmap -> {
                translator.callback?.onFullscreenTranslateBitmap(screenshot) { list, _, errMsg ->
                    if (errMsg.isNullOrBlank()) { // 全屏图片翻译成功
                        showFullscreenResultBitmap(list)
                    } else { // 无内容，或发生错误。
                        onFullscreenTranslateFailed(errMsg, emptyCapture = false)
                    }
                }
            }

            QYFloatTranslator.FullscreenTransType.Text -> {
                translator.callback?.onFullscreenTranslateText(screenshot) { list, errMsg ->
                    if (errMsg.isNullOrBlank()) { // 全屏文字翻译成功
                        showFullscreenResultText(list)
                    } else { // 无内容，或发生错误。
                        onFullscreenTranslateFailed(errMsg, emptyCapture = false)
                    }
                }
            }
        }
    }

    /**
     * Drains every frame so the three-image queue of the reader does not fill up, but converts a
     * frame only while captureFlag is armed.
     */
    private fun ImageReader.setListener() {
        setOnImageAvailableListener({ img ->
            runCatching {
                if (!captureFlag) {
                    // Unarmed: acquire and close at once to free the buffer.
                    img.acquireLatestImage()?.close()
                    return@setOnImageAvailableListener
                }
                // Disarmed before the conversion, so a second frame that arrives meanwhile is
                // discarded.
                captureFlag = false
                img.acquireLatestImage()?.use { image ->
                    val width = image.width
                    val height = image.height
                    val planes = image.planes
                    val buffer = planes[0].buffer
                    val pixelStride = planes[0].pixelStride
                    val rowStride = planes[0].rowStride
                    // RGBA_8888 rows may be padded, so the bitmap is made wide enough for whole
                    // rows and then cropped. Example: width 1080, pixelStride 4 and rowStride 4352
                    // give rowPadding 32, a bitmap 1088 pixels wide, then a crop to 1080.
                    val rowPadding = rowStride - pixelStride * width
                    val bitmap =
                        Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
                    bitmap.copyPixelsFromBuffer(buffer)
                    val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                    // Delivered on the main thread, where captureOnce's timeout also runs, so the
                    // two take turns. The callback is read when this block runs, not when the
                    // frame arrived.
                    QYTranslatorUtils.runOnMainThread {
                        captureOnceCallback?.invoke(newBitmap)
                        captureOnceCallback = null
                    }
                }
            }.onFailure {
                QYTranslatorUtils.log("FloatTranslateHelper, acquireLatestImage failed", it)
            }
        }, captureHandler)
    }

    /**
     * A view that takes taps and the back key. Any existing mask is removed first, so only one is
     * shown at a time.
     */
    private fun showBackMask(onClick: () -> Unit, onBack: () -> Unit) {
        dismissBackMask()
        backMask = WindowViewHelper.show(InterceptBackEventView(translator.app).apply {
            setOnBack(onBack)
            setOnClickListener { onClick() }
        })
    }

    /**
     * Clears the loading overlay and any earlier result, shows the bitmap result, then adds a back
     * mask. A tap or a back press on the mask closes everything, restores the entrance button and
     * reports success.
     */
    private fun showFullscreenResultBitmap(result: List<ScreenshotTransResultItemBitmap>) {
        clearAllWindowViews()
        resultView = WindowViewHelper.show(
            FullscreenTransResultBitmapView(
                translator.app,
                result,
            ),
        )
        val backMaskHandler: () -> Unit = {
            clearAllWindowViews()
            translateService.showOrHideEntranceButton(visible = true)
            translator.callback?.onFinishFullscreenTranslate(true, emptyCapture = false)
        }
        showBackMask(
            onClick = backMaskHandler,
            onBack = backMaskHandler,
        )
    }

    /**
     * Same sequence as the bitmap variant, with the text result view.
     */
    private fun showFullscreenResultText(result: List<ScreenshotTransResultItemText>) {
        clearAllWindowViews()
        resultView = WindowViewHelper.show(
            FullscreenTransResultTextView(
                translator.app,
                result,
            ),
        )
        val backMaskHandler: () -> Unit = {
            clearAllWindowViews()
            translateService.showOrHideEntranceButton(visible = true)
            translator.callback?.onFinishFullscreenTranslate(true, emptyCapture = false)
        }
        showBackMask(
            onClick = backMaskHandler,
            onBack = backMaskHandler,
        )
    }

    /**
     * Removes the loading overlay, the result view and the back mask; used before a result is
     * shown and at teardown.
     */
    fun clearAllWindowViews() {
        FullscreenLoading.dismiss()
        dismissFullscreenResult()
        dismissBackMask()
    }

    /**
     * Leaves cachedTextBlock and ocrResizeRatio untouched.
     */
    fun clearOCRResult() {
        ocrResultJapanese = null
        ocrResultLatin = null
        ocrResultKorean = null
        ocrResultChinese = null
    }

    /**
     * Removes queued jobs from the OCR handler, such as a preload or a drag OCR that has not
     * started; a job already running is not interrupted. Creates the OCR thread if none exists
     * yet.
     */
    fun clearPendingOCRTasks() {
        getOCRHandler().removeCallbacksAndMessages(null)
    }

    /**
     * For DragTranslateHelper to work.
     * 根据浮标坐标和大小，找到浮标所处的矩形区域的OCR结果
     */
    fun dragTranslate(
        x: Float,
        y: Float,
        entranceButton: View,
    ) {
        // Button size and screen size are read here, before the capture delay.
        val viewWidth = entranceButton.width
        val viewHeight = entranceButton.height
        val displaySize = QYTranslatorUtils.getScreenSize(translator.app)
        val screenHeight = displaySize.y
        val screenWidth = displaySize.x
        // Waits at most 100 ms for a frame; a null frame is only logged.
        captureOnce(100) {
            if (it == null) {
                QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate, null capture.")
            } else {
                // The button counts as docked when its far edge reaches the screen edge; findData
                // then uses that edge instead of the button center.
                val reachBottom = y + viewHeight >= screenHeight
                val reachRight = x + viewWidth >= screenWidth
                // Posted to the OCR handler, whose thread blocks on the latch below. With the
                // Tasks API, listeners registered without an executor run on the main thread, and
                // that is where the latch is counted down.
                getOCRHandler().post {
                    runCatching {
                        // error() throws into runCatching, so the drag is only logged when
                        // preloading has not finished or has failed.
                        if (recognizerLatin == null || recognizerKorean == null || recognizerJapanese == null || recognizerChinese == null) {
                            error("Text recognizers not preload ok.")
                        } else {
                            val latinRecognizer = recognizerLatin!!
                            val koreanRecognizer = recognizerKorean!!
                            val japaneseRecognizer = recognizerJapanese!!
                            val chineseRecognizer = recognizerChinese!!
                            val isLandscape =
                                QYTranslatorUtils.isLandscape(translator.app)
                            // The target size for resizeBitmap follows the orientation: 1080x1920
                            // in portrait and 1920x1080 in landscape.
                            val wantWidth = if (isLandscape) 1920 else 1080
                            val wantHeight = if (isLandscape) 1080 else 1920
                            val (resizedBitmap, resizeRatio) = QYTranslatorUtils.resizeBitmap(
                                it,
                                wantWidth,
                                wantHeight
                            )
                            // Stored for findData, which later maps these results back on the main
                            // thread.
                            ocrResizeRatio = resizeRatio
                            QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate, landscape: $isLandscape, wantWidth: $wantWidth, wantHeight: $wantHeight, resizedWidth: ${resizedBitmap?.width}, resizedHeight: ${resizedBitmap?.height}, ratio: $resizeRatio")
                            val googleOCRStart = System.currentTimeMillis()
                            // One count per recognizer. Each success or failure listener counts
                            // down once, so await returns only after all four have finished and
                            // every result field has been overwritten.
                            val countDownLatch = CountDownLatch(4)
                            latinRecognizer
                                .process(InputImage.fromBitmap(resizedBitmap, 0))
                                .addOnFailureListener {
                                    ocrResultLatin = null
                                    countDownLatch.countDown()
                                }
                                .addOnSuccessListener { visionText ->
                                    ocrResultLatin = visionText
                                    countDownLatch.countDown()
                                }
                            japaneseRecognizer
                                .process(
                                    InputImage.fromBitmap(
                                        resizedBitmap, 0
                                    )
                                )
                                .addOnFailureListener {
                                    ocrResultJapanese = null
                                    countDownLatch.countDown()
                                }
                                .addOnSuccessListener { visionText ->
                                    ocrResultJapanese = visionText
                                    countDownLatch.countDown()
                                }
                            koreanRecognizer
                                .process(InputImage.fromBitmap(resizedBitmap, 0))
                                .addOnFailureListener {
                                    ocrResultKorean = null
                                    countDownLatch.countDown()
                                }
                                .addOnSuccessListener { visionText ->
                                    ocrResultKorean = visionText
                                    countDownLatch.countDown()
                                }
                            chineseRecognizer
                                .process(InputImage.fromBitmap(resizedBitmap, 0))
                                .addOnFailureListener {
                                    ocrResultChinese = null
                                    countDownLatch.countDown()
                                }
                                .addOnSuccessListener { visionText ->
                                    ocrResultChinese = visionText
                                    countDownLatch.countDown()
                                }
                            // An interrupted wait is swallowed, and the results are checked as
                            // they stand.
                            runCatching { countDownLatch.await() }
                            val googleOCRCost = System.currentTimeMillis() - googleOCRStart
                            QYTranslatorUtils.log("FloatTranslateHelper, dragTranslate, google ocr success, cost ${googleOCRCost}ms")
                            // Both bitmaps are recycled only after every recognizer has finished
                            // with them.
                            it.recycle()
                            resizedBitmap.recycle()
                            // checkOCRResult runs on the main thread, the same thread as the
                            // listeners that wrote the results.
                            QYTranslatorUtils.runOnMainThread {
                                checkOCRResult(
                                    x,
                                    y,
                                    reachBottom,
                                    reachRight,
                                    viewHeight,
                                    viewWidth
                                )
                            }
                        }
                    }.onFailure { ex ->
                        QYTranslatorUtils.log(
                            "FloatTranslateHelper, dragTranslate, google ocr failed",
                            ex,
                            debug = false
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun initMediaProjection() {
        // Uses the consent result stored on FloatTranslateService. Without it mediaProjection
        // keeps its current value, and if that is null no virtual display is created, so every
        // captureOnce times out with null.
        if (FloatTranslateService.projectionResultData != null) {
            val mediaProjectionManager =
                translator.app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            mediaProjection = mediaProjectionManager.getMediaProjection(
                FloatTranslateService.projectionResultCode,
                FloatTranslateService.projectionResultData!!,
            )
        }
        // With a null handler, onStop is delivered on the looper of the calling thread.
        mediaProjection?.registerCallback(projectionCallback, null)
        val displaySize = QYTranslatorUtils.getScreenSize(translator.app)
        val screenHeight = displaySize.y
        val screenWidth = displaySize.x
        val screenDensity = translator.app.resources.displayMetrics.densityDpi
        // The reader has the full screen size and buffers up to 3 images. Its listener is attached
        // before the display starts producing frames.
        imageReader =
            ImageReader.newInstance(
                screenWidth,
                screenHeight,
                PixelFormat.RGBA_8888,
                3,
            )
        imageReader?.setListener()
        // AUTO_MIRROR makes the virtual display mirror the default display into the reader's
        // surface.
        virtualDisplay =
            mediaProjection?.createVirtualDisplay(
                "QYTranslator",
                screenWidth,
                screenHeight,
                screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader?.surface,
                null,
                null,
            )
    }

    /**
     * stopFromUser is set before stop(), so projectionCallback.onStop does not dismiss the
     * translator.
     */
    fun onDestroy() {
        stopFromUser = true
        mediaProjection?.stop()
        mediaProjection?.unregisterCallback(projectionCallback)
        mediaProjection = null
        virtualDisplay?.release()
        virtualDisplay = null
        imageReader?.close()
        imageReader = null
        // Nulling the threads makes the next captureHandler or getOCRHandler access start fresh
        // ones.
        runCatching {
            captureThread?.quit()
            captureThread = null
        }
        runCatching {
            ocrThread?.quit()
            ocrThread = null
        }
        // Closed after the OCR thread quits; results and overlays are cleared last.
        closeTextRecognizers()
        clearOCRResult()
        clearAllWindowViews()
    }

    /**
     * 预加载文字识别器，方便后续使用。
     */
    fun preloadTextRecognizers() {
        // Runs on the OCR handler, so a dragTranslate job posted later to the same handler runs
        // after creation. A failure partway through leaves some recognizers null, and
        // dragTranslate then refuses to run.
        getOCRHandler().post {
            runCatching {
                recognizerLatin = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                recognizerJapanese =
                    TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
                recognizerKorean =
                    TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
                recognizerChinese =
                    TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
            }.onFailure {
                QYTranslatorUtils.log(
                    "FloatTranslateHelper, preloadTextRecognizers failed",
                    it,
                    debug = false
                )
            }
        }
    }

    /**
     * Rebuilds capture for a new screen size. It detaches the surface before closing the old
     * reader, resizes the display to the new size and density, then attaches a fresh reader with
     * the listener reattached. A capture armed during the swap waits for a frame from the new
     * reader or times out.
     */
    fun resizeVirtualDisplay() {
        virtualDisplay?.setSurface(null)
        imageReader?.close()
        imageReader = null
        val displaySize = QYTranslatorUtils.getScreenSize(translator.app)
        val screenHeight = displaySize.y
        val screenWidth = displaySize.x
        val screenDensity = translator.app.resources.displayMetrics.densityDpi
        virtualDisplay?.resize(screenWidth, screenHeight, screenDensity)
        imageReader =
            ImageReader.newInstance(
                screenWidth,
                screenHeight,
                PixelFormat.RGBA_8888,
                3,
            )
        imageReader?.setListener()
        virtualDisplay?.setSurface(imageReader?.surface)
    }

    /**
     * Runs the host pre-check first. On success it reports the start, hides the entrance button
     * and, 20 ms later on the main thread, shows the loading overlay and captures a frame.
     */
    fun startScreenshotTranslate() {
        translator.callback?.onTranslatePreCheck { errMsg ->
            if (errMsg.isNullOrBlank()) { // 全屏图片翻译前置条件检查成功，可以开始截图了。
                translator.callback?.onStartFullscreenTranslate()
                translateService.showOrHideEntranceButton(visible = false)
                QYTranslatorUtils.runOnMainThread(20L) {
                    FullscreenLoading.show()
                    captureOnce { screenshot ->
                        if (screenshot == null) {
                            // No frame within the default timeout: reported as an empty capture.
                            onFullscreenTranslateFailed(null, emptyCapture = true)
                        } else {
                            // onTranslate is called with empty inputs as a gate; only a blank
                            // error lets the screenshot reach screenshotTranslate.
                            translator.callback?.onTranslate(
                                emptyList(),
                                emptyMap()
                            ) { _, translateErrMsg ->
                                if (translateErrMsg.isNullOrBlank()) { // 主要逻辑成功
                                    screenshotTranslate(screenshot)
                                } else { // 无内容，或发生错误。
                                    onFullscreenTranslateFailed(translateErrMsg, emptyCapture = false)
                                }
                            }
                        }
                    }
                }
            } else { // 全屏图片翻译前置条件检查失败
                // A failed pre-check reports before loading is shown or the button is hidden, so
                // there is nothing to restore.
                translator.callback?.onShowToast(errMsg)
                translator.callback?.onFinishFullscreenTranslate(false, emptyCapture = false)
            }
        }
    }
}
