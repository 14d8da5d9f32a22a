package com.renvatec.dravotia

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.melbezo.mobile.acclerater.R
import com.renvatec.teldarex.core.TeldaRexService
import nativelibs.NativeLibraries
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import unnamed.TeldaRexServiceTest
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import android.os.Looper
import backend.BackendRule
import backend.ReportEndpoints
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.UserExpandInfoBean
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.v.MainActivity
import com.melbezo.mobile.acclerater.viewmodel.MainViewModel
import com.melbezo.mobile.acclerater.viewmodel.SelectServerViewModel
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The SDK's data jobs against the backend stand-in: node loading, reports, log upload, GeoIP route file. */
@RunWith(RobolectricTestRunner::class)
class QyAccDataTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /** Signs in as a guest at the stand-in, as BoostFlowTest does; the account holds a subscription. */
    private fun signIn() {
        val c = URL("http://127.0.0.1:18089/api/common_bll/v1/guest_login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"device_id":"data-device"}""".toByteArray())
        val data = Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java).getAsJsonObject("data")
        UserManager.saveUser(data.get("uid").asString, null, data.get("login_credential").asString, "Data", null, syncAccount = false)
        val future = System.currentTimeMillis() / 1000 + 3600
        MMKV.defaultMMKV().encode("KeyUserExpandInfo", Gson().toJson(
            Gson().fromJson("""{"mobile_subscription_info":{"expire_at":$future}}""", UserExpandInfoBean::class.java)))
    }

    /** Catalogue game 1001 (Sky Arena) or 1003 (Castle Tactics) with zoneId chosen. */
    private fun game(gameId: Int, zoneId: Int): GameListBean.Game {
        val pkg = if (gameId == 1001) "skyarena" else "castletactics"
        return Gson().fromJson(
            """{"game_id":$gameId,"app_name":"com.example.$pkg","en_name":"$pkg","cn_name":"$pkg",
               "zone_info":[{"zone_id":$zoneId,"id":$zoneId,"name":"Zone","en_name":"Zone"}]}""",
            GameListBean.Game::class.java).apply { selectedZoneInfo = zone_info!![0] }
    }

    private fun awaitOnMain(timeoutMillis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the callback" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun theServerScreenListsTheZoneNodesFromTheNodeLibrary() {
        val model = SelectServerViewModel()
        model.parseIntent(Intent().putExtra(SelectServerViewModel.KEY_GAME, game(1001, 11)))
        awaitOnMain(10_000) { model.nodeListLiveData().value != null }
        assertEquals(listOf("Asia-1", "Asia-2"), model.nodeListLiveData().value!!.map { it?.host_name })
    }

    @Test
    fun aFailedBoostSendsItsAttemptReport() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val game = game(1003, 33).also { CacheGameAccListTool.getInstance().replaceList(listOf(it)) }
        AccAccelerateManager.getInstance().startAccWithSource(game, act = activity)
        // the class's tests share the stand-in: this boost's report is the one for game 1003
        val isThisGame = { r: ReportEndpoints.Report -> r.body.get("game")?.asInt == 1003 }
        awaitOnMain(30_000) { backend.server.reports.reports().any(isThisGame) }
        val report = backend.server.reports.reports().single(isThisGame)
        assertEquals("/api/data_report/client/submit_try_acct", report.path)
        assertEquals(0, report.body.get("is_success").asInt)
    }

    /**
     * Boosts zone 11 (its node 127.0.0.1:20011 answers the UDP pings) up to CONNECTED on the teldarex-lib stand-in, as
     * BoostFlowTest does, then stops it as the accelerate screen does: the stop sends the session's quality report and
     * uploads the VPN service's log.
     */
    @Test
    @Config(shadows = [TeldaRexServiceTest.ShadowTunBuilder::class, TeldaRexServiceTest.ShadowTunDescriptor::class])
    fun stoppingAConnectedBoostSendsItsQualityReportAndUploadsTheVpnLog() {
        NativeLibraries.load("teldarex-lib")
        signIn()
        ShadowVpnService.setPrepareResult(null)
        val app = RuntimeEnvironment.getApplication()
        val vpn = Robolectric.buildService(TeldaRexService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TeldaRexService::class.java),
            vpn.get().onBind(Intent("com.renvatec.libsdk.teldarex.START_SERVICE")))
        QyAccelerator.getInstance().qyAccConfig?.apply { aesDecryptPwd = "standin-split-k1"; aesDecryptIvS = "standin-split-iv" }
        DatagramSocket(20011, InetAddress.getByName("127.0.0.1")).use { echo ->
            Thread {
                val buffer = ByteArray(64)
                while (!echo.isClosed) {
                    runCatching { DatagramPacket(buffer, buffer.size).also { echo.receive(it); echo.send(it) } }
                }
            }.apply { isDaemon = true }.start()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val game = game(1001, 11).also { CacheGameAccListTool.getInstance().replaceList(listOf(it)) }
            AccAccelerateManager.getInstance().startAccWithSource(game, act = activity)
            awaitOnMain(20_000) { activity.window.decorView.findViewById<View>(R.id.sureBtnT) != null }
            activity.window.decorView.findViewById<View>(R.id.sureBtnT).performClick()
            var started: Intent? = null
            awaitOnMain(30_000) {
                started = shadowOf(app).nextStartedService
                started?.component?.className == TeldaRexService::class.java.name
            }
            shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
                service = ComponentName(app, TeldaRexService::class.java); pid = 4242; process = app.packageName + ":teldarex" }))
            vpn.withIntent(started).startCommand(0, 1)
            awaitOnMain(20_000) { QyAccelerator.getInstance().run { isCurAccSuccess() && !isCurAccStartIng() } }
        }
        QyAccelerator.getInstance().stopQyGameAccelerate("execAccStop")
        val isQuality = { r: ReportEndpoints.Report -> r.path == "/api/data_report/client/acct_quality" }
        awaitOnMain(20_000) { backend.server.reports.reports().any(isQuality) }
        val quality = backend.server.reports.reports().first(isQuality)
        assertEquals(1001, quality.body.get("game").asInt)
        awaitOnMain(10_000) { backend.server.uploads().isNotEmpty() }
        val log = backend.server.uploads().single()
        assertEquals("/api/common_bll/v1/external/all_log/action/upload", log.path)
        assertEquals("basic", log.fields["log_type"])
    }

    /**
     * The main screen of a signed-out user starts the SDK's GeoIP update: it asks extra/info for the route file and
     * downloads it from this machine. (Restoring the database from the file needs lib7-Zip-JBinding, which has no
     * Linux arm64 build: there it ends in the SDK's "7z err" log line; on x86-64 the db is kept.)
     */
    @Test
    fun theMainScreenOfASignedOutUserDownloadsTheGeoIpRouteFile() {
        UserManager.logout()
        MainViewModel().initData()
        awaitOnMain(10_000) { backend.server.reports.routeFilesServed().isNotEmpty() }
        awaitOnMain(10_000) { !java.io.File(RuntimeEnvironment.getApplication().filesDir, "geoIp/remote").list()!!.any { it.startsWith("tmp") } }
    }
}
