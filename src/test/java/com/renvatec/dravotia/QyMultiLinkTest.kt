package com.renvatec.dravotia

import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.view.View
import backend.BackendRule
import backend.BackendServer
import com.melbezo.mobile.acclerater.tool.BoostFlowTest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.UserExpandInfoBean
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.v.MainActivity
import com.qy.library.common.DravoTiaProfile
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.renvatec.teldarex.core.TeldaRexService
import com.tencent.mmkv.MMKV
import nativelibs.NativeLibraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import unnamed.TeldaRexServiceTest
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

/** Boosting the catalogue's multi-link zone (Street Racer 1002, zone 22) from the main screen, signed in with a subscription. */
@RunWith(RobolectricTestRunner::class)
class QyMultiLinkTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    private fun signIn() {
        val c = URL("http://127.0.0.1:18089/api/common_bll/v1/guest_login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"device_id":"multi-link-device"}""".toByteArray())
        val data = Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java).getAsJsonObject("data")
        // The user is saved locally with syncAccount false, and the credential from the login
        // answer is the one the backend is told to subscribe.
        UserManager.saveUser(data.get("uid").asString, null, data.get("login_credential").asString, "Multi", null, syncAccount = false)
        BackendServer.subscribe(data.get("login_credential").asString, System.currentTimeMillis() / 1000 + 3600)
        // The JSON goes through UserExpandInfoBean and back, so the stored string is the bean's
        // own Gson form, holding only the fields the bean declares; its expiry matches the
        // backend's, one hour ahead in Unix seconds.
        MMKV.defaultMMKV().encode("KeyUserExpandInfo", Gson().toJson(Gson().fromJson(
            """{"mobile_subscription_info":{"expire_at":${System.currentTimeMillis() / 1000 + 3600}}}""", UserExpandInfoBean::class.java)))
    }

    /**
     * Same polling as in the other flow test: each round advances the main looper by 20 ms and
     * sleeps 20 ms of real time until done holds or the timeout passes.
     */
    private fun awaitOnMain(timeoutMillis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the callback" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Boosts zone 22 up to the VPN service's start, [vpnBinder] standing for the service's binder, then runs [then]
     * with the started-service intent. The entry node's port 20061 answers UDP pings and takes TCP connections.
     */
    private fun boostMultiLinkZone(vpnBinder: IBinder, then: (Intent) -> Unit) {
        NativeLibraries.load("lormeVo-lib")
        signIn()
        ShadowVpnService.setPrepareResult(null)
        val app = RuntimeEnvironment.getApplication()
        // Binding TeldaRexService returns vpnBinder: a plain Binder in the first test, which needs
        // only the start intent, and the service's real binder in the second, which connects.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TeldaRexService::class.java), vpnBinder)
        // A single zone, with zone_id and id both 22, carrying multilink 1, which is the only
        // value UnifiedAcctDetailBeanTest shows counting as multi-link.
        val game = Gson().fromJson("""{"game_id":1002,"app_name":"com.example.streetracer","en_name":"Street Racer","cn_name":"Street Racer",
               "zone_info":[{"zone_id":22,"id":22,"name":"Asia Multi-link","en_name":"Asia Multi-link","multilink":1}]}""",
            GameListBean.Game::class.java).apply {
            // The only zone is preselected, and the game cache is replaced with just this game, so
            // the flow only knows Street Racer.
            selectedZoneInfo = zone_info!![0]
            CacheGameAccListTool.getInstance().replaceList(listOf(this))
        }
        val localhost = InetAddress.getByName("127.0.0.1")
        // A backlog of 50 lets TCP connects to 20061 complete and queue without accept ever being
        // called; both sockets close when the block ends, after then has run.
        ServerSocket(20061, 50, localhost).use { _ ->
            DatagramSocket(20061, localhost).use { echo ->
                Thread {
                    val buffer = ByteArray(64)
                    while (!echo.isClosed) {
                        runCatching { DatagramPacket(buffer, buffer.size).also { echo.receive(it); echo.send(it) } }
                    }
                }.apply { isDaemon = true }.start()
                val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                CommonDialog.dismiss(AccBootingBottomPopup::class.java.name) // a booting popup an earlier test left open
                // Runs the dismissal and any work the setup posted before the boost starts.
                shadowOf(Looper.getMainLooper()).idle()
                AccAccelerateManager.getInstance().startAccWithSource(game, act = activity)
                // The boost shows a confirmation popup; the wait ends once its sure button is in
                // the window, and the click lets the boost go on to start the service.
                awaitOnMain(20_000) { activity.window.decorView.findViewById<View>(R.id.sureBtnT) != null }
                activity.window.decorView.findViewById<View>(R.id.sureBtnT).performClick()
                var started: Intent? = null
                // Each poll consumes one started-service intent, so an intent for another service
                // is dropped and polling continues until TeldaRexService's arrives.
                awaitOnMain(30_000) {
                    started = shadowOf(app).nextStartedService
                    started != null && started!!.component?.className == TeldaRexService::class.java.name
                }
                // then runs while both sockets are still open, so any connect or ping it triggers
                // still reaches port 20061.
                then(started!!)
            }
        }
    }

    /** The paths' answer puts Seoul first (entry -> Seoul relay, 12 ms, against 21 ms to Tokyo through Seoul). */
    @Test
    fun aMultiLinkZoneStartsTheVpnWithTheAreaOfItsShortestPath() {
        // A bare Binder is enough here, since the test only reads the start intent's profile.
        boostMultiLinkZone(Binder()) { started ->
            val profile = started.getSerializableExtra("profile") as DravoTiaProfile
            // The selected area comes from the path ranking the doc comment describes, and the
            // node address from the entry node on this host.
            assertEquals("seoul", profile.selectZoneFlag)
            assertEquals("127.0.0.1", profile.nodeIp)
        }
    }

    /** Once the boost connects, the timing task (started on success) ticks, and the speed ping and the node-delay task report the node's delay. */
    @Test
    @Config(shadows = [TeldaRexServiceTest.ShadowTunBuilder::class, TeldaRexServiceTest.ShadowTunDescriptor::class])
    fun aConnectedBoostsTimingAndSpeedPingTasksReachTheirListeners() {
        // teldarex-lib is loaded here because this test runs the real service; boostMultiLinkZone
        // loads lormeVo-lib itself.
        NativeLibraries.load("teldarex-lib")
        val vpn = Robolectric.buildService(TeldaRexService::class.java).create()
        val app = RuntimeEnvironment.getApplication()
        val seconds = ArrayList<Long>()
        val delays = ArrayList<Float>()
        // Records the running second of every tick of the timing task.
        val timing = object : QyAccelerator.OnQyAccTimingTaskCallBack {
            override fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String) {
                seconds.add(curSecond)
            }

            override fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean) {}
        }
        val speedPing = object : QyAccelerator.OnQyAccSpeedPingTaskCallBack {
            override fun qyAccSpeedPingTaskOnceResult(isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float,
                                                      lostCount: Long, delayAvg: Float, lostRate: Float, complexPromotion: Int) {
                // Only successful rounds are recorded, as their average delay.
                if (isSuccess) delays.add(delayAvg)
            }

            override fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean) {}
        }
        // Both listeners are bound before the boost, so they are already in place when the timing
        // task starts on success.
        QyAccelerator.instance.bindQyAccTimingTaskListener(timing)
        QyAccelerator.instance.bindQyAccSpeedPingTaskListener(speedPing)
        // onBind returns a nullable binder; !! makes a missing binder fail here rather than inside
        // the flow.
        boostMultiLinkZone(vpn.get().onBind(Intent("com.renvatec.libsdk.teldarex.START_SERVICE"))!!) { started ->
            BoostFlowTest().connect(vpn, started)
            // The start of AccelerateActivity is the point after which the ping task is started.
            awaitOnMain(20_000) { shadowOf(app).nextStartedActivity?.component?.className == AccelerateActivity::class.java.name }
            assertTrue(QyAccelerator.instance.startAccNodePingTask(QyAccSpeedTest.SpeedPingType.UdpNotAddNodeDelay, null, null, null))
            // Two ticks are needed so their order can be compared, plus at least one successful
            // ping round.
            awaitOnMain(20_000) { seconds.size >= 2 && delays.isNotEmpty() }
            // The ping task is stopped and both listeners unbound before the checks, so no further
            // callbacks change the lists while they are read.
            QyAccelerator.instance.stopAccNodePingTask()
            QyAccelerator.instance.unbindQyAccTimingTaskListener(timing)
            QyAccelerator.instance.unbindQyAccSpeedPingTaskListener(speedPing)
            // The timing task's count must strictly increase between its first two ticks.
            assertTrue(seconds[1] > seconds[0])
            assertTrue(delays[0] >= 0f)
            // the node-delay task, as the node lists run it for each node
            var nodeDelay: Float? = null
            // A node built from just an address and the UDP ping port is enough for the delay
            // task; it pings the echo on 20061.
            QyAccelerator.instance.execNodeDelayAndLostTask(QyAcctNodeBean.Node(public_ip = "127.0.0.1", udping_port = 20061),
                QyAccSpeedTest.SpeedPingType.UdpNotAddNodeDelay, null, object : QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack {
                    override fun execStart() {}

                    override fun execOnceNodeDelayAndLost(isSuccess: Boolean, pingIpStr: String?, pingCount: Long, lostCount: Long, delayAvg: Float,
                                                          lostRate: Float, delayMin: Float?, delayMax: Float?, delayMdev: Float?) {
                        // Any failure or any lost packet maps to -1, so the assertion below needs
                        // a lossless run.
                        nodeDelay = if (isSuccess && lostCount == 0L) delayAvg else -1f
                    }
                })
            awaitOnMain(10_000) { nodeDelay != null }
            assertTrue(nodeDelay!! >= 0f)
        }
    }
}
