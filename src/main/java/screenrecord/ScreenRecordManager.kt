/*
 * Shared singleton that holds the screen-capture state and counts users by tag. A caller first
 * runs requestPermission, which records its tag and callback and starts the permission activity.
 * The notify methods then pass results to every registered callback. Each user calls releaseTag
 * when done, and only the last release tears down the listeners, virtual display, image reader,
 * projection and service, and clears the permission result.
 */
package screenrecord

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import com.elderix.apps.android.qysharescreenrecord.ScreenRecordPermissionActivity
import com.elderix.apps.android.qysharescreenrecord.ScreenRecordService
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object ScreenRecordManager {
    var resultCode: Int = 0
    var resultData: Intent? = null

    var imageReader: ImageReader? = null      // 截屏资源
    var virtualDisplay: VirtualDisplay? = null // 截屏采集的屏幕内容

    var projection: MediaProjection? = null// 录屏资源

    /**
     * Held weakly so the manager does not keep the service alive; releaseTag can only stop or
     * close the service after setService has been called.
     */
    private var serviceRef: WeakReference<ScreenRecordService>? = null

    /**
     * Keyed by tag; addListener keeps the first listener for a tag and ignores any later one with
     * the same tag.
     */
    val listeners: ConcurrentHashMap<String, ScreenCaptureListener> = ConcurrentHashMap()

    private val callbacks = ConcurrentHashMap<String, RecordCallback>()
    /**
     * Tags of callers that are still using capture; teardown in releaseTag runs only once this set
     * is empty.
     */
    private val requestTags: MutableSet<String> = HashSet()

    fun addListener(tag: String, listener: ScreenCaptureListener) {
        if (!listeners.containsKey(tag)) {
            listeners[tag] = listener
        }
    }

    fun isRecording(): Boolean {
        // Needs both a result intent and a nonzero code: RESULT_OK (-1) with data counts as
        // recording, RESULT_CANCELED (0) does not; releaseTag resets both.
        return resultData != null && resultCode != 0
    }

    fun releaseTag(tag: String) {
        println("QyShareScreenRecordManager tags clear: $tag  requestTags:$requestTags contains:" + requestTags.contains(tag))
        requestTags.remove(tag)
        callbacks.remove(tag)

        // With tags A and B registered, releasing A leaves B and frees nothing; releasing B
        // empties the set and runs teardown. Releasing any tag while the set is already empty also
        // runs it.
        if (requestTags.isEmpty()) {
            println("QyShareScreenRecordManager requestTags:$requestTags}")

            listeners.clear()

            try {
                // The image listener is detached first and a short pause follows, so frames stop
                // arriving before the display and reader are released.
                imageReader?.setOnImageAvailableListener(null, null)

                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                }

                // Each resource is released in its own try, so one failure does not skip the rest,
                // and its field is nulled either way.
                virtualDisplay?.let {
                    try {
                        it.release()
                    } catch (e: Exception) {
                        println("Error releasing virtualDisplay: ${e.message}")
                    }
                    virtualDisplay = null
                }

                imageReader?.let {
                    try {
                        it.close()
                    } catch (e: Exception) {
                        println("Error closing imageReader: ${e.message}")
                    }
                    imageReader = null
                }

                projection?.let {
                    try {
                        // The service is flagged as stopping before the projection stops, so the
                        // flag is already set when the stop takes effect.
                        serviceRef?.get()?.setStopping(true)
                        it.stop()
                    } catch (e: Exception) {
                        println("Error stopping mediaProjection: ${e.message}")
                    }
                    projection = null
                }

                serviceRef?.get()?.let {
                    try {
                        it.closeService()
                    } catch (e: Exception) {
                        println("Error closing service: ${e.message}")
                    }
                    serviceRef = null
                }

                // Clearing these makes isRecording return false.
                resultCode = 0
                resultData = null

                System.gc()

            } catch (e: Exception) {
                println("QyShareScreenRecordManager exception during cleanup: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    fun removeListener(tag: String) {
        listeners.remove(tag)
    }

    fun requestPermission(activity: Activity, tag: String, listener: RecordCallback) {
        val activityRef = WeakReference(activity)

        if (!requestTags.contains(tag)) {
            println("QyShareScreenRecordManager tags add: $tag")
            requestTags.add(tag)
        }

        // A repeated tag replaces its earlier callback, while the tag set keeps a single entry.
        callbacks[tag] = listener
        val intent = Intent().apply {
            component = ComponentName(
                activityRef.get()?.packageName ?: "",
                ScreenRecordPermissionActivity::class.java.name
            )
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activityRef.get()?.startActivity(intent)
    }

    fun setService(service: ScreenRecordService) {
        this.serviceRef = WeakReference(service)
    }

    fun notifyError(error: String, type: StopReason) {
        // Callbacks stay registered after an error or success; only notifyStopped clears them, so
        // later notifications reach no one until requestPermission adds a callback again.
        callbacks.values.forEach { it.onError(error,type) }
    }

    fun notifyStopped() {
        callbacks.values.forEach { it.onStopped() }
        callbacks.clear()
    }

    fun notifySuccess() {
        callbacks.values.forEach { it.success() }
    }
}
