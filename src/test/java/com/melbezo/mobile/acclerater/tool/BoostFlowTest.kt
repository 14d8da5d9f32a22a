/*
 * Runs the boost of a catalogue game end to end under Robolectric. A guest signs in at the
 * BackendRule server and startAccWithSource is called from MainActivity. awaitOnMain then drives
 * the looper while the booting popup, the VPN hint, the consent page, the TeldaRexService start
 * and the failure dialog appear in turn. The backend's zone data chooses the outcome: zone 33 of
 * game 1003 has no nodes and fails, while zone 11 of game 1001 has a node on a local UDP port that
 * this class echoes. signIn, game, awaitOnMain and boostZoneWithNodes are internal so
 * NodeChoiceTest can reuse them on its own instance. CommonDialog keeps its showing dialogs across
 * tests, so tests dismiss or clear leftovers first.
 */
package com.melbezo.mobile.acclerater.tool

import app.event.InsertAccGameEvent
import app.main.BoostFragment
import app.main.MainBoostFragment
import backend.BackendRule
import backend.BackendServer
import com.google.gson.Gson
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.UserExpandInfoBean
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.v.MainActivity
import com.qy.library.common.DravoTiaAuthActivity
import com.qy.library.common.DravoTiaProfile
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.teldarex.core.TeldaRexService
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import nativelibs.NativeLibraries
import unnamed.TeldaRexServiceTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Boosting a game from the main screen, with a subscribed user signed in at the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BoostFlowTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /** Signs in as a guest at the stand-in and keeps the session as the login screen does; the account holds a subscription. */
    internal fun signIn() {
        // Calls the guest login over plain HTTP; the JSON reply's data object carries the uid and
        // login_credential used below.
        val c = URL("http://127.0.0.1:18089/api/common_bll/v1/guest_login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"device_id":"boost-device"}""".toByteArray())
        val data = Gson().fromJson(c.inputStream.reader().readText(), com.google.gson.JsonObject::class.java).getAsJsonObject("data")
        // The login credential is both the saved session and the key BackendServer.subscribe
        // attaches the subscription to.
        UserManager.saveUser(data.get("uid").asString, null, data.get("login_credential").asString, "Boost", null, syncAccount = false)
        // Seconds rather than milliseconds: one hour from now, used both for the server's
        // subscription and for the cached expand info, so the app sees the same expiry from either
        // source.
        val future = System.currentTimeMillis() / 1000 + 3600
        BackendServer.subscribe(data.get("login_credential").asString, future)
        // Written as the app's own bean serialized by Gson, so the field names match what the app
        // reads back from MMKV.
        MMKV.defaultMMKV().encode("KeyUserExpandInfo", Gson().toJson(
            Gson().fromJson("""{"mobile_subscription_info":{"expire_at":$future}}""", UserExpandInfoBean::class.java)))
    }

    /** A catalogue game (Sky Arena 1001 or Castle Tactics 1003) on the user's boost list, with zoneId chosen. */
    internal fun game(gameId: Int, zoneId: Int): GameListBean.Game {
        // Any id other than 1001 is named Castle Tactics. The package name drops spaces and
        // lower-cases the name, so "Sky Arena" becomes com.example.skyarena.
        val name = if (gameId == 1001) "Sky Arena" else "Castle Tactics"
        return Gson().fromJson(
            """{"game_id":$gameId,"app_name":"com.example.${name.replace(" ", "").lowercase()}","en_name":"$name","cn_name":"$name",
               "zone_info":[{"zone_id":$zoneId,"id":$zoneId,"name":"Asia","en_name":"Asia"}]}""",
            GameListBean.Game::class.java).apply {
            // The only zone is pre-selected, and replaceList leaves this game as the sole entry in
            // the cached boost list.
            selectedZoneInfo = zone_info!![0]
            CacheGameAccListTool.getInstance().replaceList(listOf(this))
        }
    }

    /** Runs the main looper, its clock moving on (the boost posts delayed steps), until [done] holds. */
    internal fun awaitOnMain(timeoutMillis: Long, done: () -> Boolean) {
        // Uses a wall-clock deadline. Each round moves the looper clock on by 20 ms, so delayed
        // boost steps fire, and also sleeps 20 ms so background HTTP and UDP threads can progress.
        // A 10_000 ms timeout therefore allows at most about 500 rounds.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            // check throws IllegalStateException with this message, which fails the test.
            check(System.currentTimeMillis() < end) { "timed out waiting for the callback" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun aZoneWithNoNodesShowsTheBootingPopupThenTheFailureDialog() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AccAccelerateManager.getInstance().startAccWithSource(game(1003, 33), act = activity)
        // The waits run in order: the popup must appear first, then the failure dialog, and the
        // assertNull below shows the popup has gone by then.
        awaitOnMain(10_000) { CommonDialog.findByTag(AccBootingBottomPopup::class.java.name) != null }
        awaitOnMain(20_000) { CommonDialog.findByTag("KeyAccFailTagDialog") != null }
        assertNull(CommonDialog.findByTag(AccBootingBottomPopup::class.java.name))
    }

    /**
     * Boosts [game] (zone 11 of Sky Arena unless told) from the main screen up to the VPN service's start, [vpnBinder]
     * standing for the service's binder, then runs [then] with the started-service intent. The zone's node
     * (127.0.0.1:[port]) answers the UDP pings all along; the system already holds the app's VPN consent.
     */
    internal fun boostZoneWithNodes(vpnBinder: IBinder, game: GameListBean.Game? = null, port: Int = 20011, then: MainActivity.(Intent) -> Unit) {
        signIn()
        // A null prepare result means VpnService.prepare reports consent already given, so no
        // consent page is needed.
        ShadowVpnService.setPrepareResult(null)
        val app = RuntimeEnvironment.getApplication()
        // Makes bindService to TeldaRexService return vpnBinder, so a test can pass a plain Binder
        // or the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TeldaRexService::class.java), vpnBinder)
        // use closes the socket when the block ends; receive then throws and the echo loop stops
        // on isClosed.
        DatagramSocket(port, InetAddress.getByName("127.0.0.1")).use { echo ->
            Thread {
                val buffer = ByteArray(64)
                while (!echo.isClosed) {
                    // Each datagram is sent back unchanged to its sender; runCatching keeps the
                    // loop going past the exception raised when the socket closes.
                    runCatching { DatagramPacket(buffer, buffer.size).also { echo.receive(it); echo.send(it) } }
                }
            }.apply { isDaemon = true }.start()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            CommonDialog.dismiss(AccBootingBottomPopup::class.java.name) // a booting popup an earlier test left open
            // Lets the dismissal run before the boost starts.
            shadowOf(Looper.getMainLooper()).idle()
            AccAccelerateManager.getInstance().startAccWithSource(game ?: game(1001, 11), act = activity)
            // the VPN hint popup: the user confirms it
            awaitOnMain(20_000) { activity.window.decorView.findViewById<View>(R.id.sureBtnT) != null }
            activity.window.decorView.findViewById<View>(R.id.sureBtnT).performClick()
            var started: Intent? = null
            // nextStartedService pops intents, so other started services are consumed and skipped
            // until TeldaRexService's start is seen and kept in started.
            awaitOnMain(30_000) {
                started = shadowOf(app).nextStartedService
                started != null && started!!.component?.className == TeldaRexService::class.java.name
            }
            // then runs with the activity as receiver and inside the use block, so the node keeps
            // answering pings during the caller's checks.
            activity.then(started!!)
        }
    }

    /** Starts [vpn] with the boost's [started] intent, the system listing it running in its own process as the SDK looks it up. */
    internal fun connect(vpn: ServiceController<TeldaRexService>, started: Intent) {
        val app = RuntimeEnvironment.getApplication()
        // The running-service list gives TeldaRexService pid 4242 in the app's ":teldarex"
        // process, and it is set before startCommand so the listing is in place when the command
        // runs.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, TeldaRexService::class.java); pid = 4242; process = app.packageName + ":teldarex" }))
        // Delivers the boost's intent with flags 0 and start id 1.
        vpn.withIntent(started).startCommand(0, 1)
    }

    @Test
    fun aZoneWithNodesStartsTheVpnServiceWithAProfileForItsNode() {
        boostZoneWithNodes(Binder()) { started ->
            val profile = started.getSerializableExtra("profile") as DravoTiaProfile
            // The profile points at the local node of zone 11; the username is "guest-" followed
            // by the device id sent at sign-in.
            assertEquals("127.0.0.1", profile.nodeIp)
            assertEquals("guest-boost-device", profile.username)
        }
    }

    /**
     * The VPN service runs on the teldarex-lib stand-in; its CONNECTED ends the boost in success. The accelerate screen,
     * open while the boost connects, turns to the boosted state and shows the node's ping and loss, the route and the
     * timer; its stop button ends the boost.
     */
    @Test
    @Config(shadows = [TeldaRexServiceTest.ShadowTunBuilder::class, TeldaRexServiceTest.ShadowTunDescriptor::class])
    fun aBoostThatConnectsShowsTheNodeOnTheAccelerateScreenAndItsStopEndsIt() {
        // Loaded before the service is built, because the service runs on this native library.
        NativeLibraries.load("teldarex-lib")
        val vpn = Robolectric.buildService(TeldaRexService::class.java).create()
        val app = RuntimeEnvironment.getApplication()
        // bindService now returns the real service's binder, so the app's boost talks to this
        // service instance.
        boostZoneWithNodes(vpn.get().onBind(Intent("com.renvatec.libsdk.teldarex.START_SERVICE"))!!) { started ->
            // the game is on the boost list, as choosing its zone puts it there
            EventBus.getDefault().post(InsertAccGameEvent(game(1001, 11)))
            // the game's accelerate screen, open while the boost connects
            JumpTools.jumpToGameAcc(game(1001, 11), false)
            var opened: Intent? = null
            awaitOnMain(20_000) {
                opened = shadowOf(app).nextStartedActivity
                opened?.component?.className == AccelerateActivity::class.java.name
            }
            // Robolectric records started activities without launching them, so the screen is
            // built from the intent JumpTools started.
            val screen = Robolectric.buildActivity(AccelerateActivity::class.java, opened).setup().get()
            val ui = screen.binding
            // Connects only once the accelerate screen exists, so the screen sees the connection
            // happen while it is open.
            connect(vpn, started)
            val cards = supportFragmentManager.fragments.filterIsInstance<MainBoostFragment>().single()
                .childFragmentManager.fragments.filterIsInstance<BoostFragment>().single().binding.recyclerView
            // Looks for exactly one card with an accFlag view; with none or several, singleOrNull
            // gives null and the wait keeps going.
            val accFlag = { (0 until cards.childCount).mapNotNull { cards.getChildAt(it).findViewById<View>(R.id.accFlag) }.singleOrNull()?.visibility }
            awaitOnMain(20_000) { accFlag() == View.VISIBLE }
            awaitOnMain(5_000) { ui.accBtnArea.accSuccessLy.visibility == View.VISIBLE }
            assertEquals(View.GONE, ui.accBtnArea.accNormalRy.visibility)
            assertEquals("Sky Arena", ui.gameName.text.toString())
            assertEquals("Asia", ui.gameZoneText.text.toString())
            // the node ping task's values: the node answers every ping
            awaitOnMain(20_000) { ui.pingResult.value.text.matches(Regex("\\d+")) && ui.packetResult.value.text == "0" }
            assertTrue(ui.routeValue.value.isSelected)
            // The timer reads between one and nine seconds in hh:mm:ss form, so it has started
            // counting.
            awaitOnMain(5_000) { ui.accBtnArea.accFlagT.text.matches(Regex("00:00:0[1-9]")) }

            // stop: the stop button, then the confirm button of the dialog that asks
            ui.accBtnArea.accFlagRy.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The stop hint text finds a view inside the confirm dialog; the loop below climbs
            // from it to the dialog's root.
            var dialog: View = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it,
                AppServiceManager.getStringRes(R.string.stop_acc_hint), View.FIND_VIEWS_WITH_TEXT) }.single()
            // Walks up the parents until one holds the confirm button.
            while (dialog.findViewById<View>(R.id.commonDialogRight) == null) dialog = dialog.parent as View
            dialog.findViewById<View>(R.id.commonDialogRight).performClick()
            // Both the service stopping itself and the card losing its flag are needed before the
            // screen is checked.
            awaitOnMain(20_000) { shadowOf(vpn.get()).isStoppedBySelf && accFlag() == View.GONE }
            awaitOnMain(5_000) { ui.accBtnArea.accNormalRy.visibility == View.VISIBLE }
            assertFalse(QyAccelerator.getInstance().isCurAccSuccess())
        }
    }

    /**
     * A first boost without the system's VPN consent: the SDK's consent page, opened on the hint's confirm, does not
     * come up in time, which the SDK takes as a refusal; the booting popup gives way to the failure dialog naming it.
     */
    @Test
    fun aRefusedVpnConsentClosesTheBootingPopupWithTheFailureDialog() {
        signIn()
        // Empties the shared list so findByTag only finds dialogs this test opens.
        CommonDialog.getShowingDialogs().clear() // popups an earlier test left open; a new process holds none
        // A non-null prepare result means consent is missing, and this intent is the consent page
        // the system would show.
        ShadowVpnService.setPrepareResult(Intent("com.android.vpndialogs.ConfirmDialog"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AccAccelerateManager.getInstance().startAccWithSource(game(1001, 11), act = activity)
        awaitOnMain(20_000) { activity.window.decorView.findViewById<View>(R.id.sureBtnT) != null }
        activity.window.decorView.findViewById<View>(R.id.sureBtnT).performClick()
        awaitOnMain(20_000) { CommonDialog.findByTag("KeyAccFailTagDialog") != null }
        assertNull(CommonDialog.findByTag(AccBootingBottomPopup::class.java.name))
        // The failure dialog's text must contain the string for a missing VPN consent.
        assertTrue(CommonDialog.findByTag("KeyAccFailTagDialog")!!.findViewById<TextView>(R.id.commonDialogContent).text
            .contains(AppServiceManager.getStringRes(R.string.vpn_auth_not_desc)))
    }

    /**
     * The VPN consent was withdrawn after the hint was confirmed: the SDK's consent page asks again, and the user's
     * consent there starts the VPN service and moves the booting popup on to 50.
     */
    @Test
    fun aConsentOnTheSdksConsentPageStartsTheVpnServiceAndTheBootReaches50() {
        signIn()
        CommonDialog.getShowingDialogs().clear()
        // Records the VPN hint as already confirmed, so this test clicks no hint button.
        MMKV.defaultMMKV().encode("KeyVpnAuthHintStatus", true)
        val consent = Intent("com.android.vpndialogs.ConfirmDialog")
        ShadowVpnService.setPrepareResult(consent)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TeldaRexService::class.java), Binder())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AccAccelerateManager.getInstance().startAccWithSource(game(1001, 11), act = activity)
        var page: Intent? = null
        awaitOnMain(30_000) { page = shadowOf(app).nextStartedActivity; page?.component?.className == DravoTiaAuthActivity::class.java.name }
        // the system's consent dialog covers the page, and the user consents
        val auth = Robolectric.buildActivity(DravoTiaAuthActivity::class.java, page).setup().pause()
        // Delivers RESULT_OK for the consent intent to the page, which acts as the user's consent.
        shadowOf(auth.get()).receiveResult(consent, Activity.RESULT_OK, null)
        // Checked straight away, with no looper run, so the service start follows directly from
        // the result.
        assertEquals(TeldaRexService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        awaitOnMain(10_000) {
            (CommonDialog.findByTag(AccBootingBottomPopup::class.java.name) as AccBootingBottomPopup)
                .findViewById<TextView>(R.id.progressTxtT).text == "50"
        }
    }
}
