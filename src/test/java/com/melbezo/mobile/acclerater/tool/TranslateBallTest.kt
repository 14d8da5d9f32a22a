/*
 * Drives the floating translator from permission grant to a drawn result. The test grants the
 * overlay and capture permissions and calls showTranslator, which asks for FloatTranslateService
 * to start. Because Robolectric does not run started services, the test builds that service from
 * the recorded intent, then checks that the ball overlay is shown. It hands a bitmap straight to
 * the service's FloatTranslateHelper, waits for the result overlay, and checks both the upload
 * path and the drawn text. The class-wide BackendRule serves the translation request, and tearDown
 * dismisses the translator so no overlay carries into the next test.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.android.components.translator.core.FloatTranslateHelper
import com.qy.android.components.translator.core.FloatTranslateService
import com.qy.android.components.translator.view.FullscreenTransResultTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.ClassRule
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

/** The translation ball: its float opens, and a screen capture goes to the server and its answer is drawn over the screen. */
@RunWith(RobolectricTestRunner::class)
class TranslateBallTest {
    companion object {
        @ClassRule
        @JvmField
        val backend = BackendRule()
    }

    /**
     * Dismisses the float after each test, so the single() in overlays-based checks never sees a
     * window left by an earlier test.
     */
    @After
    fun tearDown() = FloatTranslateManager.dismissTranslator()

    /**
     * Reads every view added through the shadow WindowManager and keeps only overlay windows, so
     * the activity's own window is never counted.
     */
    private fun overlays(): List<View> {
        val wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)
        return (Shadow.extract<Any>(wm) as ShadowWindowManagerImpl).views.filter {
            (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
    }

    @Test
    fun theBallOpensAndACaptureIsTranslatedByTheServerAndDrawn() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Settings.canDrawOverlays reports true from here on, before showTranslator runs.
        ShadowSettings.setCanDrawOverlays(true)
        QYFloatTranslator.instance.onCapturePermissionGranted(Activity.RESULT_OK, Intent())
        // Asks for the Text mode with "en" as the only target language; that language is what
        // later appears in the drawn answer.
        FloatTranslateManager.showTranslator(activity, QYFloatTranslator.FullscreenTransType.Text, linkedSetOf("en"), 7)
        // Runs the main-thread work posted during the next second, including the request that
        // starts the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Takes the intent that showTranslator started and creates the service from it, because
        // Robolectric only records started services.
        val service = Robolectric.buildService(FloatTranslateService::class.java, shadowOf(app).nextStartedService).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also proves that exactly one overlay, the ball holding R.id.btn, is on screen.
        assertNotNull(overlays().single().findViewById<View>(R.id.btn))

        // Robolectric gives no MediaProjection, so no frame reaches the capture: the picture is handed to the step that follows it.
        val helper = FloatTranslateService::class.java.getDeclaredField("translateHelper").apply { isAccessible = true }.get(service) as FloatTranslateHelper
        // A 64x32 blue picture; its size is what the server echoes back in the drawn text.
        helper.screenshotTranslate(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })

        // Polls the main thread until the result overlay has been added.
        BackendRule.awaitOnMain { overlays().any { it is FullscreenTransResultTextView } }
        assertEquals("/api/translate_bff/external/v1/img_translate", backend.server.uploads().last().path)
        val drawn = overlays().filterIsInstance<FullscreenTransResultTextView>().single().getChildAt(0) as TextView
        // The answer joins the target language and the picture size: "en" from showTranslator and
        // 64x32 from the bitmap give "en: 64x32".
        assertEquals("en: 64x32", drawn.text.toString())
    }
}
