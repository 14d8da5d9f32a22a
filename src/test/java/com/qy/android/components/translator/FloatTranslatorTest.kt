/*
 * Runs the float translator from init to dismiss under Robolectric. The steps are the permission
 * check, the foreground service that shows the entrance ball as an overlay window, a tap that
 * attempts a fullscreen bitmap translation, and shutdown. The callback object records each step it
 * sees as a string in events, and the test compares that log in order. No screen capture delivers
 * a frame here, so the tap must end with a failed, empty-capture finish without calling the bitmap
 * translation, and the ball must remain as the only overlay.
 */
package com.qy.android.components.translator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.qy.android.components.translator.core.FloatTranslateService
import com.qy.android.components.translator.listener.DragResultLayoutInfo
import com.qy.android.components.translator.listener.FloatTranslatorCallback
import com.qy.android.components.translator.model.ScreenshotTransResultItemBitmap
import com.qy.android.components.translator.model.ScreenshotTransResultItemText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatTranslatorTest {
    /**
     * In this test the first entry is the permission check and the tap adds the rest.
     */
    private val events = mutableListOf<String>()
    private var entrance: View? = null

    /**
     * Every layout request is answered with android.R layouts and ids, which any Robolectric app
     * can inflate.
     */
    private val callback = object : FloatTranslatorCallback {
        override fun onCheckPermission(activity: Activity, hasOverlay: Boolean, hasCapture: Boolean, next: () -> Unit) {
            events.add("check overlay=$hasOverlay capture=$hasCapture")
            // Calling next at once lets show go on as if the user had accepted.
            next()
        }
        override fun onLog(debug: Boolean, log: String) {}
        override fun onGetFloatEntranceBtnLayoutId() = android.R.layout.simple_list_item_1
        override fun onGetDragResultLayoutInfo() = DragResultLayoutInfo(android.R.layout.simple_list_item_1, android.R.id.text1, android.R.id.text1)
        override fun onDragTranslateStart(entranceButton: View) {}
        override fun onDragTranslateEnd(entranceButton: View) {}
        override fun onGetFullscreenLoadingLayoutId() = 0
        override fun onTranslatePreCheck(next: (tips: String?) -> Unit) = next(null)
        // The translate callbacks only record that they were called and never call next. The
        // expected log shows that none of them is reached.
        override fun onFullscreenTranslateText(screenshot: Bitmap, next: (List<ScreenshotTransResultItemText>, String?) -> Unit) {
            events.add("text")
        }
        override fun onFullscreenTranslateBitmap(screenshot: Bitmap, next: (List<ScreenshotTransResultItemBitmap>, String?, String?) -> Unit) {
            events.add("bitmap")
        }
        // Keeps the ball view and wires the translator's click listener to it, so
        // entrance.performClick reaches the translator.
        override fun onFloatEntranceBtnCreated(view: View, onClick: View.OnClickListener) {
            entrance = view
            view.setOnClickListener(onClick)
        }
        override fun onTranslate(ocrTexts: List<String>, lansCount: Map<String, Int>, next: (Map<String, String>?, String?) -> Unit) {
            events.add("translate")
        }
        override fun onStartFullscreenTranslate() {
            events.add("start")
        }
        override fun onShowToast(msg: String?) {}
        override fun onFinishFullscreenTranslate(success: Boolean, emptyCapture: Boolean) {
            events.add("finish success=$success emptyCapture=$emptyCapture")
        }
    }

    /**
     * Returns the views held by Robolectric's window manager that are visible and of type
     * TYPE_APPLICATION_OVERLAY, that is, the floating windows.
     */
    private fun floatWindows(): List<View> {
        val wm = RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager::class.java)
        return (Shadow.extract<Any>(wm) as ShadowWindowManagerImpl).views.filter {
            it.visibility == View.VISIBLE &&
                (it.layoutParams as android.view.WindowManager.LayoutParams).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
    }

    @Test
    fun tappingTheBallWithoutAFrameFromTheCaptureReportsAnEmptyCaptureAndBringsTheBallBack() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Overlay permission is granted before init, so the check reports overlay=true.
        ShadowSettings.setCanDrawOverlays(true)
        translator.init(app, FloatTranslateConfig(), callback)
        // Handing over a RESULT_OK capture grant before show is what makes the check report
        // capture=true.
        translator.onCapturePermissionGranted(Activity.RESULT_OK, Intent())
        translator.show(activity, QYFloatTranslator.FullscreenTransType.Bitmap, null)

        assertEquals("check overlay=true capture=true", events.single())
        assertTrue(translator.running)
        // show starts FloatTranslateService instead of drawing the ball itself. Robolectric only
        // records started services, so the test builds that service by hand from the recorded
        // intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(FloatTranslateService::class.java.name, started.component?.className)

        val service = Robolectric.buildService(FloatTranslateService::class.java, started).create().get()
        // Runs what the service queued on the main looper before the windows are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, floatWindows().size)

        entrance!!.performClick()
        // One second of looper time lets the delayed steps of the capture attempt run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("start", "finish success=false emptyCapture=true"), events.drop(1))
        // Still exactly one overlay: the ball is shown again after the failed attempt.
        assertEquals(1, floatWindows().size)

        translator.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(translator.running)
        // dismiss stops the service through its own stopSelf, which isStoppedBySelf records.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
