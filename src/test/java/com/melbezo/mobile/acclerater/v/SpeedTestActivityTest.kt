/*
 * Opens SpeedTestActivity with the intent that JumpTools builds from a SpeedTestBean. With no
 * network, the page only fills the game, zone and node header and never enters the loading state.
 * With a Wi-Fi gateway and a node address, it shows delay, jitter and loss, and runs again after a
 * retest. Each test initialises MMKV before calling JumpTools. awaitOnMain alternates looper time
 * and real sleep until the results appear.
 */
package com.melbezo.mobile.acclerater.v

import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import app.speedtest.SpeedTestBean
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedTestActivityTest {

    @Test
    fun theBeanJumpToolsPassesFillsTheHeaderAndNoNetworkStartsNoTest() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        JumpTools.jumpToSpeedTest(SpeedTestBean(gameName = "Game", zoneName = "Zone", nodeName = "Node 1"))
        val intent = shadowOf(app).nextStartedActivity
        // The network is removed after the intent is built but before the activity starts, so the
        // page finds no network when it starts.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java, intent).setup().get()

        assertEquals("Game", activity.binding.gameNameT.text.toString())
        assertEquals("Zone", activity.binding.gameZoneT.text.toString())
        assertEquals("Node 1", activity.binding.textNodeName.text.toString())
        // A page state other than LOADING shows that no test was started.
        assertNotEquals(MultiStateView.ViewState.LOADING, activity.viewModel.pageState.value)
    }

    /** Runs the main looper (the pings answer on it) until [done] holds. */
    private fun awaitOnMain(timeoutMillis: Long, done: () -> Boolean) {
        // The deadline uses the wall clock because idleFor only advances the looper's own clock.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the speed test" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep lets work on other threads move on between looper steps.
            Thread.sleep(50)
        }
    }

    /** The gateway of the device's Wi-Fi (here 127.0.0.1) and the boosted node (the stand-in catalogue's, on 127.0.0.1) are pinged with the system's ping. */
    @Test
    fun theTestShowsMeasuredDelayLossAndJitterOfTheGatewayAndTheNodeAndRetestsOnClick() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { gateway = 0x0100007F })
        JumpTools.jumpToSpeedTest(SpeedTestBean(gameName = "Sky Arena", zoneName = "Asia", nodeName = "Asia-1", accIp = "127.0.0.1"))
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val ui = activity.binding
        // Runs two rounds: the first checks the results and clicks retest, and the second waits
        // for and checks the new results.
        repeat(2) {
            awaitOnMain(30_000) { ui.resInfoLy.visibility == View.VISIBLE }
            for (measured in listOf(ui.textDelayOne, ui.textFluctuationOne, ui.textDelayTwo, ui.textDelayNode, ui.textFluctuationNode, ui.textDelayMinDelay)) {
                // Each measured value must end in a whole number of ms, such as "x: 12ms".
                assertTrue(measured.text.toString(), measured.text.matches(Regex(".*: \\d+ms")))
            }
            assertEquals("Packet loss: 0%", ui.textLostNode.text.toString())
            if (it == 0) {
                ui.reTestBtn.performClick()
                // The result block hides at once on retest, so the second round's wait only
                // succeeds once the new run's results are shown.
                assertEquals(View.GONE, ui.resInfoLy.visibility)
            }
        }
    }
}
