/*
 * Runs screen capture as a foreground service. On start it posts a notification, creates a
 * MediaProjection from the grant stored in ScreenRecordManager and mirrors the display into an
 * ImageReader. Frames are read on a dedicated HandlerThread, copied into Bitmaps and passed to
 * every listener registered with the manager. Configuration changes are forwarded to the same
 * listeners. The manager also holds the projection, reader and virtual display, and setStopping
 * and closeService let a session be ended from outside.
 */
package com.elderix.apps.android.qysharescreenrecord

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import screenrecord.ScreenRecordManager
import screenrecord.StopReason

/**
 * 录屏前台服务: 持有 MediaProjection, 把每一帧转成 Bitmap 分发给 ScreenRecordManager 的监听者
 */
class ScreenRecordService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 2359
        private const val CHANNEL_ID = "qy_share_screen_record"
    }

    @Volatile
    private var stopping = false
    private var frameThread: HandlerThread? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The callback is registered with mainHandler, so onStop runs on the main thread.
     */
    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            // 非本方主动停止(例如系统或用户在状态栏结束录屏)时通知各请求方
            if (!stopping) mainHandler.post { ScreenRecordManager.notifyStopped() }
        }
    }

    fun setStopping(stopping: Boolean) {
        this.stopping = stopping
    }

    fun closeService() {
        // quitSafely lets frames already queued on the thread finish before the thread ends.
        frameThread?.quitSafely()
        frameThread = null
        // Removes the notification together with the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ScreenRecordManager.setService(this)
        try {
            // The foreground service with the media projection type must be running before
            // getMediaProjection on recent Android versions, which is why this order is used.
            showNotification()
            startCapture()
            ScreenRecordManager.notifySuccess()
        } catch (e: Exception) {
            // Any failure, including a missing or expired grant, is reported with
            // PERMISSION_DENIED.
            ScreenRecordManager.notifyError(e.message ?: "screen capture failed", StopReason.PERMISSION_DENIED)
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun startCapture() {
        // error throws IllegalStateException, which onStartCommand catches and reports.
        val data = ScreenRecordManager.resultData ?: error("no screen capture grant")
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val projection = manager.getMediaProjection(ScreenRecordManager.resultCode, data)
            ?: error("screen capture grant no longer valid")
        // The flag is reset so that a stop during this new session is reported again.
        stopping = false
        projection.registerCallback(projectionCallback, mainHandler)
        ScreenRecordManager.projection = projection
        val metrics = resources.displayMetrics
        // Frames match the screen's pixel size. With two buffers and acquireLatestImage, older
        // frames are dropped when the listener falls behind.
        val reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
        // Frame conversion runs on this thread, so listeners receive frames off the main thread.
        val thread = HandlerThread("QyShareScreenRecord").also { it.start() }
        frameThread = thread
        reader.setOnImageAvailableListener({ r ->
            runCatching {
                // use closes the Image and returns its buffer to the reader, and a null result
                // means no frame is ready. Any exception drops that frame.
                r.acquireLatestImage()?.use { image ->
                    val plane = image.planes[0]
                    // Rows may be wider than the image. For width 1080, pixel stride 4 and row
                    // stride 4352, the padding is 32 bytes, so the padded bitmap is 1088 wide and
                    // is then cropped to 1080.
                    val rowPadding = plane.rowStride - plane.pixelStride * image.width
                    val padded = Bitmap.createBitmap(
                        image.width + rowPadding / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888
                    )
                    padded.copyPixelsFromBuffer(plane.buffer)
                    val frame = Bitmap.createBitmap(padded, 0, 0, image.width, image.height)
                    // All listeners share the same Bitmap and are called on the frame thread.
                    ScreenRecordManager.listeners.values.forEach { it.onBitmapCaptured(frame) }
                }
            }
        }, Handler(thread.looper))
        ScreenRecordManager.imageReader = reader
        // Frames start arriving once the virtual display mirrors the screen into the reader's
        // surface.
        ScreenRecordManager.virtualDisplay = projection.createVirtualDisplay(
            "QyShareScreenRecord", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, null
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The reader and display keep the size set in startCapture; only the listeners are told of
        // the change.
        ScreenRecordManager.listeners.values.forEach { it.onConfigurationChanged(newConfig) }
    }

    private fun showNotification() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so repeating this on every
            // start changes nothing.
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder
            .setSmallIcon(android.R.drawable.ic_menu_zoom)
            .setContentTitle("Screen capture")
            .setOngoing(true)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // From Android Q the foreground service type must be given, here media projection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }
}
