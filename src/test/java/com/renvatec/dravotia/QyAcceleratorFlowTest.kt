package com.renvatec.dravotia

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import backend.BackendRule
import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener
import com.renvatec.teldarex.core.TeldaRexService
import nativelibs.NativeLibraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.net.URL
import java.time.Duration

/** The LagoMobile flow through QyAccelerator's own API, from App's init, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class QyAcceleratorFlowTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /** Records what reaches a listener bound as the app binds its own. */
    private val events = mutableListOf<String>()
    private val listener = object : OnQyAccelerateSimpleListener() {
        override fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?) {
            events += "progress $progress"
        }

        override fun onAccCurrentStatus(status: QyAccelerator.QyStatus, curGamePkgName: String?, curGameZoneFlag: String?, eventCode: Int, eventMsg: String?, extraParam: Any?) {
            // AccNormal records its message rather than its code, giving entries such as
            // "AccNormal FlagForOkStopped"; every other status records the event code, as in
            // "AccFailure 220", which is the form the order checks below match.
            events += "${status.name} ${if (status == QyAccelerator.QyStatus.AccNormal) eventMsg else eventCode}"
        }

        override fun onAccEventCallBack(eventCode: Int, eventMsg: String?, extraInfo: Any?, curGamePkgName: String?, curGameZoneFlag: String?) {
            events += "event $eventCode"
        }
    }

    /**
     * Polls done until it holds. Each round advances Robolectric's paused main looper by 20 ms, so
     * posted and delayed SDK callbacks run on this test thread, then sleeps 20 ms of real time so
     * the backend, socket and SDK worker threads can progress.
     */
    private fun awaitOnMain(timeoutMillis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            // check throws IllegalStateException once the deadline passes, and the message carries
            // every event seen so far to show how far the flow got.
            check(System.currentTimeMillis() < end) { "timed out; events so far: $events" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Signs a guest of [device], subscribed until [subscribedUntil], in at the stand-in; the SDK gets its credential, the listener is bound. */
    private fun signIn(device: String, subscribedUntil: Long): QyUserInfoBean.QyUserInfoEntity {
        val c = URL("http://127.0.0.1:18089/api/common_bll/v1/guest_login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"device_id":"$device"}""".toByteArray())
        // Reads uid and login_credential from the answer's data object; a missing field fails here
        // with a null dereference rather than later in the SDK.
        val data = Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java).getAsJsonObject("data")
        val token = data.get("login_credential").asString
        // The expiry is in Unix seconds, the unit the callers compute as currentTimeMillis() /
        // 1000.
        BackendServer.subscribe(token, subscribedUntil)
        // The listener is bound before the token is handed over, so it is in place for everything
        // the SDK reports from then on; the token callback's result is ignored.
        QyAccelerator.instance.bindQyAccRelatedListener(listener)
        QyAccelerator.instance.setQyUserToken(token, null, null) { _, _ -> }
        // The entity is built from the login answer rather than read back from the SDK, and only
        // uid and credential are filled.
        return QyUserInfoBean.QyUserInfoEntity(uid = data.get("uid").asString, login_credential = token)
    }

    /** Starts Sky Arena's Asia zone (11) on the first node the SDK lists for it, as the app builds the game info. */
    private fun startSkyArena(user: QyUserInfoBean.QyUserInfoEntity) {
        var node: QyAcctNodeBean.Node? = null
        // A bare game with only the ids is enough to ask for nodes. The callback keeps the first
        // node and ignores errors, so an empty or failed load shows up as the 10 s timeout below.
        QyAccelerator.instance.loadQyNodeLibraryData(QyGameInfoBean.Game(id = 1001, zone = QyGameInfoBean.Game.ZoneInfo(id = 11)),
            object : QyUnifiedProcessStrategy.OnLoadQyNodeLibraryDataCallBack {
                override fun loadQyNodeLibraryData(isSuccess: Boolean, errCode: Int?, errMsg: String?, nodeInfoList: List<QyAcctNodeBean.Node>?, extraInfo: Any?) {
                    node = nodeInfoList?.firstOrNull()
                }
            })
        awaitOnMain(10_000) { node != null }
        // The zone is marked single-link and carries the chosen node as selectNode.
        val game = QyGameInfoBean.Game(cn_name = "Sky Arena", en_name = "Sky Arena", package_name = "com.example.skyarena", id = 1001,
            zone = QyGameInfoBean.Game.ZoneInfo(id = 11, en_name = "Asia", cn_name = "Asia", isMultiLinkZone = false, selectNode = node))
        // The zone flag is built as zone id, a literal null part, then the node's name; with a
        // node named "a1" it reads "11_null_a1".
        QyAccelerator.instance.startQyGameAccelerate(QyAcctGameInfo("com.example.skyarena", "11_null_${node!!.node_name}",
            accUserInfoEntity = user, extraParam = game))
    }

    /**
     * A lapsed subscription must end as event 220, reported first as AccFailure and then as
     * AccNormal with FlagForErrStopped, without any service being started.
     */
    @Test
    fun aLapsedSubscriptionReachesTheListenerAsError220AndStartsNoVpn() {
        // 1700000000 Unix seconds lies well before the current clock, so the backend holds this
        // token's subscription as lapsed.
        startSkyArena(signIn("lapsed-device", 1700000000))
        awaitOnMain(20_000) { "event 220" in events }
        assertTrue(events.toString(), events.containsAll(listOf("AccFailure 220", "AccNormal FlagForErrStopped")))
        // The shadow returns null here only if no startService call was recorded during the
        // attempt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertFalse(QyAccelerator.instance.isCurAccSuccess())
    }

    /** Zone 11's first node (127.0.0.1:20011) answers the UDP pings; the VPN service runs on the teldarex-lib stand-in. */
    @Test
    @Config(shadows = [TeldaRexServiceTest.ShadowTunBuilder::class, TeldaRexServiceTest.ShadowTunDescriptor::class])
    fun aConnectThenStopReachesTheListenerInOrderAndEndsTheVpnService() {
        // The native library is loaded before the service is created, and the tun builder and
        // descriptor shadows from the test config stand in for the system VPN interface.
        NativeLibraries.load("teldarex-lib")
        val app = RuntimeEnvironment.getApplication()
        // The service is created by Robolectric, and its binder is registered for bindService on
        // TeldaRexService's component, so the SDK's bind reaches this same instance.
        val vpn = Robolectric.buildService(TeldaRexService::class.java).create()
        // A null prepare result makes VpnService.prepare report that no consent dialog is needed.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TeldaRexService::class.java),
            vpn.get().onBind(Intent("com.renvatec.libsdk.teldarex.START_SERVICE")))
        // The echo answers each datagram back to its sender on a daemon thread. Leaving use closes
        // the socket, which makes receive throw; runCatching swallows that, and isClosed ends the
        // loop. Packets longer than the 64-byte buffer come back truncated.
        DatagramSocket(20011, InetAddress.getByName("127.0.0.1")).use { echo ->
            Thread {
                val buffer = ByteArray(64)
                while (!echo.isClosed) {
                    runCatching { DatagramPacket(buffer, buffer.size).also { echo.receive(it); echo.send(it) } }
                }
            }.apply { isDaemon = true }.start()
            // The subscription runs one hour past now, so the backend accepts the boost.
            startSkyArena(signIn("boost-device", System.currentTimeMillis() / 1000 + 3600))
            var started: Intent? = null
            // Each poll consumes one recorded started-service intent; the matching one is kept so
            // it can be replayed to the service below.
            awaitOnMain(30_000) { shadowOf(app).nextStartedService?.also { started = it }?.component?.className == TeldaRexService::class.java.name }
            // the system lists the service running in its own process, as the SDK looks it up
            shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
                service = ComponentName(app, TeldaRexService::class.java); pid = 4242; process = app.packageName + ":teldarex" }))
            // Delivers the SDK's own start intent to the created service as onStartCommand, with
            // flags 0 and startId 1; that lets the tunnel come up and the SDK report AccSuccess
            // 400.
            vpn.withIntent(started).startCommand(0, 1)
            awaitOnMain(20_000) { "AccSuccess 400" in events }
            assertTrue(QyAccelerator.instance.isCurAccSuccess())
        }
        // Stopping happens after the echo socket has closed; it returns true when the SDK accepts
        // the stop request.
        assertTrue(QyAccelerator.instance.stopQyGameAccelerate(null))
        // The wait requires both the 500 event and a stopSelf call by the service, so the test
        // ends with the VPN service stopped.
        awaitOnMain(20_000) { "event 500" in events && shadowOf(vpn.get()).isStoppedBySelf }
        // Progress values before the first 100 must never go down: 5, 40, 80 passes, but 5, 80, 40
        // differs from its sorted form and fails. Anything from the first value of 100 onward is
        // not checked.
        val progress = events.filter { it.startsWith("progress ") }.map { it.removePrefix("progress ").toInt() }.takeWhile { it < 100 }
        assertEquals(events.toString(), progress.sorted(), progress)
        val order = listOf("progress 5", "AccStarting 104", "progress 100", "AccSuccess 400", "event 400", "AccOkStopping 370", "event 370",
            "AccNormal FlagForOkStopped", "event 500")
        // Only the expected entries that occurred are kept, ordered by their first index in
        // events, and the result must equal the full list. A missing entry shortens the filtered
        // list, and a swapped pair changes its order; either makes the assertion fail.
        assertEquals(events.toString(), order, order.filter { it in events }.sortedBy { events.indexOf(it) })
        assertFalse(QyAccelerator.instance.isCurAccSuccess())
    }
}
