/*
 * Drives MagnifierManager.show through the screen-capture grant and checks the overlay windows it
 * adds. showAndAnswer follows the chain show starts: the activity launches
 * ScreenRecordPermissionActivity, which asks for capture with a result request, and the test
 * answers that request with a chosen code. A refusal must end in onClose with no overlay. A grant
 * starts ScreenRecordService, and once ScreenRecordManager reports a session, a floating icon
 * appears that a tap replaces with the magnifier.
 */
package com.elderix.apps.android.qyfpszoomlib

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.elderix.apps.android.qysharescreenrecord.ScreenRecordPermissionActivity
import com.elderix.apps.android.qysharescreenrecord.ScreenRecordService
import org.junit.After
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
import org.robolectric.shadows.ShadowWindowManagerImpl
import screenrecord.ScreenRecordManager
import tool.ToolAuthCallback
import tool.ToolConfig

@RunWith(RobolectricTestRunner::class)
class MagnifierTest {
    /**
     * Records events in arrival order: names from onEvent, "close" from onClose, and "shown" from
     * show's completion lambda.
     */
    private val events = mutableListOf<String>()
    private val listener = object : ToolAuthCallback {
        override fun onEvent(eventName: String) {
            events.add(eventName)
        }

        override fun onClose() {
            events.add("close")
        }
    }

    @After
    fun tearDown() = MagnifierManager.getInstance().dismiss()

    private fun overlays(): List<View> {
        val wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)
        // Only TYPE_APPLICATION_OVERLAY windows count, so the activity windows the shadow window
        // manager also tracks are ignored.
        return (Shadow.extract<Any>(wm) as ShadowWindowManagerImpl).views.filter {
            (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
    }

    /** show() asks for the capture grant; the permission screen answers with [resultCode]. */
    private fun showAndAnswer(resultCode: Int): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = MagnifierManager.getInstance()
        manager.setListener(listener)
        manager.show(activity, ToolConfig(3f, 1f, 6f)) { events.add("shown") }
        // show must have started the permission screen. Its intent is reused below to build that
        // activity.
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(ScreenRecordPermissionActivity::class.java.name, request.component?.className)
        val permission = Robolectric.buildActivity(ScreenRecordPermissionActivity::class.java, request).setup().get()
        // The permission screen's pending capture request receives the chosen result code, as if
        // the system dialog had been answered.
        val captureRequest = shadowOf(permission).nextStartedActivityForResult
        shadowOf(permission).receiveResult(captureRequest.intent, resultCode, Intent())
        return permission
    }

    @Test
    fun refusedCaptureClosesTheToolWithoutAnyOverlay() {
        showAndAnswer(Activity.RESULT_CANCELED)
        // Runs the main-thread work the refusal posted before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // On a refusal only close is reported; the shown callback does not fire.
        assertEquals(listOf("close"), events)
        assertTrue(overlays().isEmpty())
        assertFalse(MagnifierManager.getInstance().isMagnifierShowing())
    }

    @Test
    fun onceTheCaptureSessionStartsTheIconShowsAndATapOpensTheMagnifierAtTheConfiguredScale() {
        val permission = showAndAnswer(Activity.RESULT_OK)
        // A granted capture makes the permission screen start ScreenRecordService.
        assertEquals(ScreenRecordService::class.java.name, shadowOf(permission).nextStartedService.component?.className)
        // Robolectric has no MediaProjection, so the service cannot start a session here; the
        // manager is told of a started session the way the service tells it.
        ScreenRecordManager.notifySuccess()
        // Runs the main-thread work that notifySuccess posted, which shows the icon and calls the
        // shown callback.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("shown"), events)
        // After the session starts, the single overlay is the floating icon.
        val icon = overlays().single() as FloatingIconView
        icon.performClick()
        // The tap is reported as superlens_use and replaces the icon, so exactly one overlay, the
        // magnifier, remains.
        assertEquals("superlens_use", events.last())
        val magnifier = overlays().single() as MagnifierView
        // The magnifier's scale is the first ToolConfig argument, 3f.
        assertEquals(3f, magnifier.scale)
        assertTrue(MagnifierManager.getInstance().isMagnifierShowing())
    }
}
