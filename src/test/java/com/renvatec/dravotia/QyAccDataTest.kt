package com.renvatec.dravotia

import android.content.Intent
import com.renvatec.teldarex.core.TeldaRexService
import nativelibs.NativeLibraries
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.TeldaRexServiceTest
import backend.BackendRule
import backend.ReportEndpoints
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.BoostFlowTest
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.v.MainActivity
import com.melbezo.mobile.acclerater.viewmodel.MainViewModel
import com.melbezo.mobile.acclerater.viewmodel.SelectServerViewModel
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The SDK's data jobs against the backend stand-in: node loading, reports, log upload, GeoIP route file. */
@RunWith(RobolectricTestRunner::class)
class QyAccDataTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /** BoostFlowTest's sign-in (a subscribed guest), catalogue games and main-looper wait. */
    private val boost = BoostFlowTest()

    private fun game(gameId: Int, zoneId: Int) = boost.game(gameId, zoneId)

    private fun awaitOnMain(timeoutMillis: Long, done: () -> Boolean) = boost.awaitOnMain(timeoutMillis, done)

    @Test
    fun theServerScreenListsTheZoneNodesFromTheNodeLibrary() {
        val model = SelectServerViewModel()
        model.parseIntent(Intent().putExtra(SelectServerViewModel.KEY_GAME, game(1001, 11)))
        awaitOnMain(10_000) { model.nodeListLiveData().value != null }
        assertEquals(listOf("Asia-1", "Asia-2"), model.nodeListLiveData().value!!.map { it?.host_name })
    }

    @Test
    fun aFailedBoostSendsItsAttemptReport() {
        boost.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AccAccelerateManager.getInstance().startAccWithSource(game(1003, 33), act = activity)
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
        val vpn = Robolectric.buildService(TeldaRexService::class.java).create()
        boost.boostZoneWithNodes(vpn.get().onBind(Intent("com.renvatec.libsdk.teldarex.START_SERVICE"))!!) { started ->
            boost.connect(vpn, started)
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

    @Test
    fun aStartThatKeepsTheGroupIdReportsUnderTheLastOne() {
        val recorder = unnamed.AcctReportRecorder()
        recorder.reportAccelerateStart(true, false, null)
        val groupId = recorder.getReportKey()
        recorder.reportAccelerateStart(false, false, null)
        assertEquals(groupId, recorder.getReportKey())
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
