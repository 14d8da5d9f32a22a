/*
 * Asks for screen capture permission through MediaProjectionManager and routes the outcome.
 * onCreate reads four boolean extras into fields, then either starts the capture request or, when
 * capture already checks as granted, opens the app's launch intent. onActivityResult handles
 * request 10010. It saves the result code and intent on TranslateBallFloatService and, in the
 * default mode, broadcasts ScreenPermissionResultEvent. It also notifies the callback when capture
 * was accepted and overlays are allowed, and may show the float one second later.
 */
package com.elderix.floatTranslation.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import com.elderix.floatTranslation.QyFloatTranslate
import com.elderix.floatTranslation.R
import com.elderix.floatTranslation.tools.PermissionUtils

class TranslatePermissionActivity : Activity() {
    private var isFromScreenShot = true
    /**
     * Set once in onCreate from intent extras; onActivityResult branches on these values when the
     * capture request returns.
     */
    private var isOnlyPermission = false
    private var isDragPermission = false
    /**
     * When true, onCreate requests capture whenever it is not already granted, and
     * onActivityResult skips the delayed float display.
     */
    private var mediaProjectionFlag = false;

    /**
     * Reached only when the capture result is RESULT_OK and overlay permission is present.
     */
    private fun finishActivity() {
        QyFloatTranslate.instance.onFloatTranslateAssistCallBack?.onAllPermissionGranted()
        this.finishAndRemoveTask()
    }

    private fun requestCapturePermission() {
        val mediaProjectionManager =
            applicationContext.getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Stored on the service so the manager is there alongside the result code and intent saved
        // later.
        TranslateBallFloatService.MEDIA_PROJECTION_MANAGER = mediaProjectionManager
        val intent = mediaProjectionManager.createScreenCaptureIntent()
        startActivityForResult(intent, 10010)
    }

    /**
     * Request 10010 reports all permissions granted to the callback only when capture was accepted
     * and overlay permission is present; otherwise the activity just finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Default mode only: the broadcast is limited to this app's package by setPackage.
        if (!isOnlyPermission && !isDragPermission) {
            if (requestCode == 10010 && resultCode == RESULT_OK) {
                TranslateBallFloatService.mResultCode = resultCode
                TranslateBallFloatService.mResultIntent = data
                val intent = Intent("ScreenPermissionResultEvent")
                intent.setPackage(packageName)
                sendBroadcast(intent)
            }
        }

        if (requestCode == 10010) {
            // Permission-only mode saves the result and may show the float at once, then ends
            // without the delayed display.
            if (isOnlyPermission) {
                if (resultCode == RESULT_OK) {
                    TranslateBallFloatService.mResultCode = resultCode
                    TranslateBallFloatService.mResultIntent = data
                    if (PermissionUtils.checkPermission(this) && !isDragPermission) {
                        QyFloatTranslate.curInstance()?.showTranslateFloat(this)
                    }
                }
                if (resultCode == RESULT_OK && Settings.canDrawOverlays(this)) {
                    finishActivity()
                } else {
                    this.finishAndRemoveTask()
                }
                return
            }
            // Without overlay permission the callback is never notified, even if capture was
            // accepted.
            if (!Settings.canDrawOverlays(this)) {
                this.finishAndRemoveTask()
                return
            }

            if (resultCode == RESULT_OK) {
                TranslateBallFloatService.mResultCode = resultCode
                TranslateBallFloatService.mResultIntent = data
            }

            if (resultCode == RESULT_OK) {
                finishActivity()
            } else {
                this.finishAndRemoveTask()
            }

            // When the media projection extra was set, the float is not shown here.
            if (mediaProjectionFlag) {
                return
            }
            // 延迟一秒显示悬浮球
            val thisActivity = this
            // The Runnable holds thisActivity and runs on the main looper one second later, after
            // finishing has already been requested.
            Handler(Looper.getMainLooper()).postDelayed({
                QyFloatTranslate.curInstance()?.showTranslateFloat(thisActivity)
            }, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qyft_activity_show_screenshot)

        // Missing extras fall back to these defaults, so a plain start runs the default mode.
        isFromScreenShot = intent.getBooleanExtra("PARAM_IS_FROM_SCREEN_SHOT", true)
        isOnlyPermission = intent.getBooleanExtra("PARAM_IS_ONLY_PERMISSION", false)
        isDragPermission = intent.getBooleanExtra("PARAM_IS_DRAG_PERMISSION", false)
        mediaProjectionFlag =
            intent.getBooleanExtra("PARAM_GET_MEDIA_PROJECTION", false)

        if (isOnlyPermission) {
            requestCapturePermission()
        } else {
            // With the projection extra set, a missing capture permission goes straight to the
            // request and skips the process scan.
            if (mediaProjectionFlag && !(QyFloatTranslate.curInstance()
                    ?.checkCapturePermission() == true)
            ) {
                requestCapturePermission()
                return
            }
            // Capture already granted: if a running process carries this package's name, its
            // launch intent is started and this activity is left unfinished; otherwise it
            // finishes.
            if (QyFloatTranslate.curInstance()?.checkCapturePermission() == true) {
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val pList = am.runningAppProcesses
                for (info in pList) {
                    if (info.processName == packageName) {
                        val intent =
                            packageManager.getLaunchIntentForPackage(info.processName)
                        startActivity(intent)
                        return
                    }
                }
                finish()
            } else {
                requestCapturePermission()
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after super has filled it, so a recreated activity receives no saved
        // state.
        outState.clear()
    }

}
