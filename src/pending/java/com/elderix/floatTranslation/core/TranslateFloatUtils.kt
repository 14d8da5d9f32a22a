/*
 * Drives a screen-translation floating entry and the overlay windows that show translated results.
 * showTranslateFloat starts TranslateFloatService and, if the float tagged "mTagFloatBtnEntrance"
 * is not showing a second later, starts it again. Screen-capture permission lives in static fields
 * of TranslateFloatService: requestCapturePermission asks for it, checkCapturePermission tests it
 * and resetCapturePermission clears it. OCR results are drawn by addTextView into a full-screen
 * layer, and a transparent layer above it closes everything through clearAllView. mWindowManager
 * is set by starting the service and cleared by dismiss, and every window add or remove here goes
 * through it.
 */
package com.elderix.floatTranslation.core

import aa.LogUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ActivityUtils
import com.lzf.easyfloat.EasyFloat
import com.elderix.floatTranslation.FloatTranslation
import com.elderix.floatTranslation.event.CloseTranslateFloatEvent
import com.elderix.floatTranslation.models.BaiduOcrResult
import com.elderix.floatTranslation.views.BackImageView

import eu.EventBus

import java.util.ArrayList

import r8.HandlerUtils
import com.blankj.utilcode.util.ScreenUtils

class TranslateFloatUtils {

    /**
     * Taken from the activity passed to startScreenShotService. While it is null, every addView
     * and removeView call below is skipped without error.
     */
    var mWindowManager: WindowManager? = null
    /**
     * Each result layer made by addTextView is kept here so clearAllView can remove it from the
     * window; the list is emptied there afterwards.
     */
    var views: MutableList<View> = ArrayList()
    /**
     * The topmost full-screen layer that catches taps and key presses while results are showing.
     */
    var imageView: BackImageView? = null
    var imageViewBg: ImageView? = null
    /**
     * Set to 1 each time requestCapturePermission runs.
     */
    var requestCapturePermissionNum = 0

    /**
     * 展示截图悬浮球
     */
    fun showTranslateFloat(context: Activity? = ActivityUtils.getTopActivity()) {
        LogUtils.d("TranslateFloatLog-->showTranslateFloat")
        try {
            // The default context is the top activity at call time. Only exceptions thrown
            // synchronously by this first start are caught; the delayed block below runs outside
            // this try.
            startScreenShotService(context)
            // Runs once, 1000 ms later. If the float is still not shown, the service is stopped
            // and started again with the same activity captured at call time.
            HandlerUtils.postDelayed({
                // 悬浮球未显示时重启服务
                if (!EasyFloat.isShow("mTagFloatBtnEntrance")) {
                    val service = Intent(FloatTranslation.application, TranslateFloatService::class.java)
                    FloatTranslation.application?.applicationContext?.stopService(service)
                    startScreenShotService(context)
                }
            }, 1000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startScreenShotService(context: Activity?) {
        // With no activity there is no window manager to store, so the user gets a toast and no
        // service is started.
        if (context != null) {
            mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            FloatTranslation.application?.applicationContext?.let {
                val service = Intent(it, TranslateFloatService::class.java)
                // From Android O, a service started this way must call startForeground soon after
                // it starts, or the system stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.startForegroundService(service)
                } else {
                    it.startService(service)
                }

            }
        } else {
            FloatTranslation.showToast("上下文异常,无法启动悬浮球")
        }
    }

    /**
     * 判断是可以截屏了
     */
    fun checkCapturePermission(): Boolean {
        // Both values are required. A result code of 0 is Activity.RESULT_CANCELED, so a cancelled
        // request fails this check. After resetCapturePermission it returns false.
        return TranslateFloatService.mResultIntent != null && TranslateFloatService.mResultCode != 0
    }

    /**
     * 申请截屏权限
     */
    fun requestCapturePermission(activity: Activity?) {
        // The counter is set even when no request is launched.
        requestCapturePermissionNum = 1
        val mediaProjectionManager =
            FloatTranslation.application?.applicationContext?.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE
            ) as MediaProjectionManager?
        if (mediaProjectionManager != null) {
            // The result goes to this activity's onActivityResult with request code 10010. Nothing
            // is launched if the manager or the activity is null.
            activity?.startActivityForResult(
                mediaProjectionManager.createScreenCaptureIntent(),
                10010
            )
        }
    }

    /**
     * 重置获取的截屏权限
     */
    fun resetCapturePermission() {
        TranslateFloatService.mResultIntent = null
        TranslateFloatService.mResultCode = 0
    }

    /**
     * 添加背景蒙板
     */
    private fun addBgImageView(bitmap: Bitmap?) {
        // Any background left from an earlier call is detached first, so at most one background
        // layer is tracked.
        try {
            //移除背景蒙板
            imageViewBg?.let {
                mWindowManager?.removeView(it)
            }
            imageViewBg = ActivityUtils.getTopActivity()?.let {
                ImageView(it)
            }
            imageViewBg?.scaleType = ImageView.ScaleType.FIT_XY
            imageViewBg?.setImageBitmap(bitmap)

            val layoutParams =
                WindowManager.LayoutParams().also {
                    it.type =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
                    it.format = PixelFormat.RGBA_8888
                    // -1 is MATCH_PARENT, so the layer covers the whole window and the bitmap is
                    // stretched to fit.
                    it.width = -1
                    it.height = -1
                }

            mWindowManager?.addView(imageViewBg, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加最上层的背景事件层
     */
    private fun addNullImageView() {
        try {
            //移除透明事件层
            imageView?.let {
                mWindowManager?.removeView(it)
            }
            imageView = ActivityUtils.getTopActivity()?.let {
                BackImageView(it)
            }
            // A tap and the key callback both tear down every overlay.
            imageView?.setOnClickListener {
                clearAllView()
            }
            imageView?.setOnKeyCallBack(object : BackImageView.OnKeyCallBack {
                override fun onKeyCallBack() {
                    clearAllView()
                }
            })

            val layoutParams =
                WindowManager.LayoutParams().also {
                    it.type =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
                    it.format = PixelFormat.RGBA_8888
                    it.width = -1
                    it.height = -1
                }

            mWindowManager?.addView(imageView, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 添加翻译结果图片层
     */
    fun addTextView(mStatusBarHeight: Int, list: ArrayList<BaiduOcrResult.OcrContent>) {
        try {
            // With no top activity, nothing is added and the event layer is not created.
            val topActivity = ActivityUtils.getTopActivity() ?: return

            val rlBody = RelativeLayout(topActivity)

            list.forEach {
                // Entries without an image are skipped, so they leave no view.
                if (it.pasteImg.isNullOrEmpty()) return@forEach
                val imageview = ImageView(topActivity)
                imageview.setImageBitmap(base64ToBitmap(it.pasteImg))
                imageview.layoutParams = ViewGroup.LayoutParams(-1, -1)

                // The view size is the rectangle's extent. For example, left 100, right 300, top
                // 50, bottom 110 gives 200 by 60. A null rect or side throws here; the outer catch
                // then aborts the whole layer before it is recorded or added.
                val relativeLayout =
                    RelativeLayout.LayoutParams(
                        it.mRect?.right!! - it.mRect?.left!!,
                        it.mRect?.bottom!! - it.mRect?.top!!
                    )
                // On notch screens the status bar height comes off the left margin and top stays
                // as is; otherwise it comes off the top. With height 60 and top 200, the non-notch
                // topMargin is 140.
                if (ScreenUtils.isNotch()) {
                    relativeLayout.leftMargin = it.mRect?.left!! - mStatusBarHeight
                } else {
                    relativeLayout.leftMargin = it.mRect?.left!!
                }

                if (ScreenUtils.isNotch()) {
                    relativeLayout.topMargin = it.mRect?.top!!
                } else {
                    relativeLayout.topMargin = it.mRect?.top!! - mStatusBarHeight
                }

                rlBody.addView(imageview, relativeLayout)
            }
            // The layer is recorded before it is added, so clearAllView will also try to remove
            // it.
            views.add(rlBody)

            mWindowManager?.let { windowManager ->
                val layoutParams =
                    WindowManager.LayoutParams().also {
                        it.type =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
                        it.format = PixelFormat.RGBA_8888
                        it.width = -1
                        it.height = -1
                    }

                windowManager.addView(rlBody, layoutParams)
            }
            // Added after the result layer so it sits above it and receives taps and keys first.
            addNullImageView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun base64ToBitmap(base64Data: String?): Bitmap? {
        base64Data?.let {
            if (it.isBlank()) return null
            // Only the jpeg, png and gif data-URL prefixes are stripped. Base64.decode throws on
            // invalid input, and decodeByteArray returns null when the bytes are not an image.
            val newBase64Data = it.replace("data:image/jpeg;base64,", "")
                .replace("data:image/png;base64,", "")
                .replace("data:image/gif;base64,", "")
            val bytes = Base64.decode(newBase64Data, Base64.DEFAULT)

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        }
        return null
    }

    fun dismiss() {
        // Posts the close event, then dismisses the float. Result overlays are not removed here.
        EventBus.getDefault().post(CloseTranslateFloatEvent())
        EasyFloat.dismiss("mTagFloatBtnEntrance")
        mWindowManager = null
    }

    /**
     * 是否显示
     */
    fun isShow(): Boolean {
        return EasyFloat.isShow("mTagFloatBtnEntrance")
    }

    /**
     * 移除所有悬浮层
     */
    fun clearAllView() {
        try {
            // If any removeView throws, the remaining steps, including views.clear(), are skipped
            // and the exception is printed.
            views.forEach {
                mWindowManager?.removeView(it)
            }
            imageView?.let {
                mWindowManager?.removeView(it)
                imageView = null
            }
            imageViewBg?.let {
                mWindowManager?.removeView(it)
                imageViewBg = null
            }
            views.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        private var mInstance: TranslateFloatUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): TranslateFloatUtils {
            if (mInstance == null) {
                mInstance = TranslateFloatUtils()
            }
            return mInstance!!
        }
    }
}
