package com.melbezo.mobile.acclerater.v

import android.net.ConnectivityManager
import app.speedtest.SpeedTestBean
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedTestActivityTest {

    @Test
    fun theBeanJumpToolsPassesFillsTheHeaderAndNoNetworkStartsNoTest() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        JumpTools.jumpToSpeedTest(SpeedTestBean(gameName = "Game", zoneName = "Zone", nodeName = "Node 1"))
        val intent = shadowOf(app).nextStartedActivity
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java, intent).setup().get()

        assertEquals("Game", activity.binding.gameNameT.text.toString())
        assertEquals("Zone", activity.binding.gameZoneT.text.toString())
        assertEquals("Node 1", activity.binding.textNodeName.text.toString())
        assertNotEquals(MultiStateView.ViewState.LOADING, activity.viewModel.pageState.value)
    }
}
