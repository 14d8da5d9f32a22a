/*
 * Shows the system screen capture consent screen and hands the outcome to ScreenRecordManager. If
 * a session is already running, requesters are told of success without asking again. Otherwise a
 * granted result is stored in the manager and the capture service is started, while a refusal is
 * reported as an error. The activity finishes in every case.
 */
package com.elderix.apps.android.qysharescreenrecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import screenrecord.ScreenRecordManager
import screenrecord.StopReason

/**
 * 透明页: 申请录屏授权, 同意后启动录屏服务, 拒绝则通知所有请求方
 */
class ScreenRecordPermissionActivity : Activity() {

    companion object {
        private const val REQUEST_CODE_CAPTURE = 10086
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ScreenRecordManager.isRecording()) {
            // 已有录屏会话, 各请求方共用
            ScreenRecordManager.notifySuccess()
            finish()
            return
        }
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_CAPTURE) return
        // Both RESULT_OK and a non-null result intent are required, and the service reads this
        // stored pair to create the projection.
        if (resultCode == RESULT_OK && data != null) {
            ScreenRecordManager.resultCode = resultCode
            ScreenRecordManager.resultData = data
            val intent = Intent(this, ScreenRecordService::class.java)
            // From Android O, a service started this way must call startForeground soon, which the
            // service does before it starts capturing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent) else startService(intent)
        } else {
            ScreenRecordManager.notifyError("screen capture permission denied", StopReason.PERMISSION_DENIED)
        }
        // Finishing in both branches leaves no visible activity behind.
        finish()
    }
}
