/*
 * Asks for screen capture permission through the system capture intent, hands the result on,
 * stores it and then closes itself. onCreate reads three boolean extras and either starts the
 * request or, if capture permission is already held, launches the app's own launch intent instead.
 * requestCapturePermission keeps the manager in MediaProjectionHelper and starts the system screen
 * for result. onActivityResult builds a ScreenPermissionResultEvent for every result, then writes
 * a granted result into TranslateFloatService's companion fields and may show the translate float.
 */
package com.elderix.floatTranslation.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.appcompat.app.d_2

import com.lzf.easyfloat.permission.PermissionUtils
import com.elderix.floatTranslation.FloatTranslation
import com.elderix.floatTranslation.R
import com.elderix.floatTranslation.event.ScreenPermissionResultEvent

import eu.c_2

/**
 *  description : 弹出截屏权限页面
 */
class ShowScreenshotActivity : d_2() {
    /**
     * Read from the "ParamFlag" extra, default true; only copied into the
     * ScreenPermissionResultEvent.
     */
    private var isFromScreenShot = true
    /**
     * When true, onCreate always requests permission and onActivityResult shows the float right
     * away, but only if PermissionUtils.checkPermission passes.
     */
    private var isOnlyPermission = false
    /**
     * Read from the GetMediaProjection extra; when true, the delayed float display after a result
     * is skipped.
     */
    private var mediaProjectionFlag = false
    private fun finishActivity() {
        finishAndRemoveTask()
    }

    private fun requestCapturePermission() {
        val manager =
            applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        // Stored before launching so that MediaProjectionHelper.getManager returns this manager
        // once the result comes back.
        MediaProjectionHelper.MEDIA_PROJECTION_MANAGER = manager
        startActivityForResult(manager.createScreenCaptureIntent(), TranslateFloatService.REQUEST_MEDIA_PROJECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The event is built before the request code check, so it also carries denials and foreign
        // request codes.
        c_2.c().k(ScreenPermissionResultEvent(isFromScreenShot, requestCode, resultCode, data))

        if (requestCode != TranslateFloatService.REQUEST_MEDIA_PROJECTION) return
        if (isOnlyPermission) {
            if (resultCode == RESULT_OK) {
                TranslateFloatService.mResultCode = resultCode
                TranslateFloatService.mResultIntent = data
                // A granted result alone is not enough here; the float, the popup dismissal and
                // showCallBack all wait for this check too.
                if (PermissionUtils.checkPermission(this)) {
                    TranslateFloatUtils.getInstance().showTranslateFloat(this)
                    FloatTranslation.run {
                        mPermissionPopup?.dismiss()
                        showCallBack?.invoke()
                    }

                }
            }
            finishActivity()
        } else {
            // Without overlay permission the activity finishes without storing the result, even
            // when capture was granted.
            if (!Settings.canDrawOverlays(this)) {
                finishActivity()
                return
            }
            if (resultCode == RESULT_OK) {
                TranslateFloatService.mResultCode = resultCode
                TranslateFloatService.mResultIntent = data
            }
            finishActivity()
            // The float is shown 1000 ms after finishActivity, with the finished activity passed
            // as its context.
            if (!mediaProjectionFlag) {
                val activity = this
                Handler(Looper.getMainLooper()).postDelayed({
                    TranslateFloatUtils.getInstance().showTranslateFloat(activity)
                }, 1000)
            }

        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super drops the saved state, so a recreated activity gets an empty
        // bundle.
        outState.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_screenshot)

        isFromScreenShot = intent.getBooleanExtra("ParamFlag", true)
        isOnlyPermission = intent.getBooleanExtra("isOnlyPermission", false)
        mediaProjectionFlag = intent.getBooleanExtra(TranslateFloatService.GetMediaProjection, false)
        val mediaProjection = mediaProjectionFlag
        // Order of checks: only-permission first, then the GetMediaProjection flag without
        // permission, then permission already held, otherwise a fresh request.
        if (isOnlyPermission) {
            requestCapturePermission()
        } else if (mediaProjection && !TranslateFloatUtils.getInstance().checkCapturePermission()) {
            requestCapturePermission()
        } else if (TranslateFloatUtils.getInstance().checkCapturePermission()) {
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcesses = am.runningAppProcesses

            // Finds this app's own process by name and starts its launch intent; if no process
            // matches, the activity just finishes.
            for (processInfo in runningAppProcesses) {
                if (processInfo.processName == packageName) {
                    startActivity(packageManager.getLaunchIntentForPackage(processInfo.processName))
                    return
                }
            }
            finish()
        } else {
            requestCapturePermission()
        }
    }


}
