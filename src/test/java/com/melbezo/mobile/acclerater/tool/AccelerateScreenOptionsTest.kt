/*
 * Boosts a game through TeldaRexService with a local backend, then works on the AccelerateActivity
 * that the success opens. afterConnectedBoost seeds the boost list with one game and installs its
 * package with a launcher activity. It then loads the native library, binds the service and reuses
 * BoostFlowTest's steps to boost and connect, and builds the screen from the intent the app
 * started. The tests cover the option switches and how they persist, auto-open and the launch
 * button, the tool row, and the mode button, whose switch during a boost waits for a confirm. The
 * Config installs TeldaRexServiceTest's tun builder and descriptor shadows for every test here.
 */
package com.melbezo.mobile.acclerater.tool

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.binding.SettingItemBinding
import backend.BackendRule
import com.google.gson.Gson
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.melbezo.mobile.acclerater.popup.AccModeTypeHelpBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.popup.DualChannelAccDescPopup
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.widget.AccModeTypeBtn
import com.renvatec.teldarex.core.TeldaRexService
import nativelibs.NativeLibraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.TeldaRexServiceTest
import java.time.Duration

/** The accelerate screen after a boost that connected (as in BoostFlowTest): its extra options, tools, mode button and game launch. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TeldaRexServiceTest.ShadowTunBuilder::class, TeldaRexServiceTest.ShadowTunDescriptor::class])
class AccelerateScreenOptionsTest {

    companion object {
        /**
         * One backend server serves every test in the class, so whatever it records carries over
         * from test to test.
         */
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /**
     * A getter, so each use fetches the Application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Works like BackendRule.awaitOnMain but waits 20 s by default. Each pass advances the looper
     * clock 20 ms with idleFor, so delayed posts run as well, not only those already due.
     */
    private fun awaitOnMain(timeoutMillis: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the callback" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** A tap after a pause the app's click guard takes (none in the last 400 ms), the screen drawn meanwhile. */
    private fun tap(view: View) {
        // Both the looper clock and wall time move 450 ms, past the 400 ms guard, whichever clock
        // the guard reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        Thread.sleep(450)
        view.performClick()
    }

    private inline fun <reified T : View> shown(root: View): T? = find(root, T::class.java)

    /**
     * Depth-first search that checks root first and then its children in index order. It returns
     * the first view of type that which accepts, or null.
     */
    private fun <T : View> find(root: View, type: Class<T>, which: (T) -> Boolean = { true }): T? {
        if (type.isInstance(root) && which(type.cast(root))) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, which)?.let { return it }
        return null
    }

    /** The game's package with a launcher activity, as the system holds an installed game. */
    private fun install(pkg: String) {
        // The launcher component is pkg.MainActivity; the auto-open test compares against this
        // same name.
        val launcher = ComponentName(pkg, "$pkg.MainActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        // The MAIN/LAUNCHER filter lets a launch intent for the package resolve to this activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * A subscribed guest boosts the installed game [gameId] (its boost-list entry: [extra] JSON fields) in zone [zoneId]
     * from the main screen, its node 127.0.0.1:[port] answering pings, until the VPN service connects; [then] runs on
     * the accelerate screen the success opens.
     */
    private fun afterConnectedBoost(gameId: Int, pkg: String, zoneId: Int, port: Int, extra: String = "", then: (AccelerateActivity) -> Unit) {
        // extra is placed just before zone_info, so it must end with a comma. The single zone
        // becomes selectedZoneInfo.
        val game = Gson().fromJson("""{"game_id":$gameId,"app_name":"$pkg","en_name":"G","canStart":true,$extra"zone_info":[{"zone_id":$zoneId,"id":$zoneId,"en_name":"Z"}]}""",
            GameListBean.Game::class.java).apply { selectedZoneInfo = zone_info!![0] }
        // The boost list now holds only this game.
        CacheGameAccListTool.getInstance().replaceList(listOf(game))
        install(pkg)

        // The native library is loaded before the service is built.
        NativeLibraries.load("teldarex-lib")
        val vpn = Robolectric.buildService(TeldaRexService::class.java).create()
        // onBind with the START_SERVICE action returns the binder BoostFlowTest boosts through,
        // and port is where the node answers pings. A fresh BoostFlowTest is created for each
        // helper call.
        BoostFlowTest().boostZoneWithNodes(vpn.get().onBind(Intent("com.renvatec.libsdk.teldarex.START_SERVICE"))!!, game, port) { started ->
            BoostFlowTest().connect(vpn, started)
            // nextStartedActivity removes each intent it returns, so earlier starts are drained
            // until AccelerateActivity's appears.
            var opened: Intent? = null
            awaitOnMain {
                opened = shadowOf(app).nextStartedActivity
                opened?.component?.className == AccelerateActivity::class.java.name
            }
            // The screen is built from the intent the app started, so it gets the same extras the
            // app put in.
            then(Robolectric.buildActivity(AccelerateActivity::class.java, opened).setup().get())
        }
    }

    private fun optionRow(screen: AccelerateActivity, position: Int): SettingItemBinding {
        val list = screen.binding.additionalListV
        // A row exists only after the RecyclerView binds it, so the wait lasts until the holder at
        // position is present.
        awaitOnMain { list.findViewHolderForAdapterPosition(position) != null }
        return SettingItemBinding.bind(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    @Test
    fun theDualChannelAndAutoOpenSwitchesKeepTheirStateOnTheScreen() {
        afterConnectedBoost(1001, "com.example.skyarena", 11, 20011) { screen ->
            val dual = optionRow(screen, 0)
            // Row 0 is the dual-channel switch and row 1 the auto-open switch. They start off and
            // on respectively.
            val autoOpen = optionRow(screen, 1)
            assertFalse(dual.operationSb.isChecked)
            assertTrue(autoOpen.operationSb.isChecked)

            // the first switch-on tells what dual channel does; the title's icon tells it again
            dual.operationSb.isChecked = true
            // The popup must be gone before the title tap, so the second showing can only come
            // from the title.
            awaitOnMain { shown<DualChannelAccDescPopup>(screen.window.decorView) != null }
            tap(shown<DualChannelAccDescPopup>(screen.window.decorView)!!.findViewById<View>(R.id.confirmBtn))
            awaitOnMain { shown<DualChannelAccDescPopup>(screen.window.decorView) == null }
            tap(dual.titleT)
            awaitOnMain { shown<DualChannelAccDescPopup>(screen.window.decorView) != null }
            autoOpen.operationSb.isChecked = false
            // Both choices are stored in AppServiceManager: dual channel with no game id, and
            // auto-open under game 1001.
            assertTrue(AppServiceManager.isDualChannelEnabled())
            assertFalse(AppServiceManager.isAutoOpenEnabled(1001))

            // A second screen built from the same intent reads the stored states back.
            val again = Robolectric.buildActivity(AccelerateActivity::class.java, screen.intent).setup().get()
            assertTrue(optionRow(again, 0).operationSb.isChecked)
            assertFalse(optionRow(again, 1).operationSb.isChecked)
        }
    }

    @Test
    fun aConnectedBoostAutoOpensTheGameAndTheLaunchButtonLaunchesItAgain() {
        afterConnectedBoost(1001, "com.example.skyarena", 11, 20011) { screen ->
            val launcher = ComponentName("com.example.skyarena", "com.example.skyarena.MainActivity")
            var launched: Intent? = null
            // After the boost, auto-open starts the game's launcher activity without any tap. The
            // loop drains other intents for up to 10 s while it waits.
            awaitOnMain(10_000) { launched = shadowOf(app).nextStartedActivity; launched?.component == launcher }
            assertTrue(launched!!.hasCategory(Intent.CATEGORY_LAUNCHER))

            // The launch button starts the same launcher component again.
            tap(screen.binding.accBtnArea.startGameRy)
            assertEquals(launcher, shadowOf(app).nextStartedActivity.component)
        }
    }

    @Test
    fun theGameToolRowOpensItsTool() {
        afterConnectedBoost(1001, "com.example.skyarena", 11, 20011) { screen ->
            val tools = screen.binding.gameToolList
            // The tools section is checked once the first tool row is bound.
            awaitOnMain { tools.findViewHolderForAdapterPosition(0) != null }
            assertEquals(View.VISIBLE, screen.binding.gameToolFy.visibility)
            tap(tools.findViewHolderForAdapterPosition(0)!!.itemView)
            var opened: Intent? = null
            // Started intents without ParamWebUrl are skipped until the tool's page starts.
            awaitOnMain { opened = shadowOf(app).nextStartedActivity; opened?.getStringExtra("ParamWebUrl") != null }
            assertEquals("http://127.0.0.1:18089/h5/tools/builds", opened!!.getStringExtra("ParamWebUrl"))
        }
    }

    @Test
    fun theModeButtonShowsItsHelpAndSwitchingItWhileBoostedStopsTheBoostOnConfirm() {
        // Game 1003's entry also sets negative_acct_enable to true, and it is boosted in zone 32.
        afterConnectedBoost(1003, "com.example.castletactics", 32, 20051, "\"negative_acct_enable\":true,") { screen ->
            tap(screen.binding.gameZoneLy)
            val decor = screen.window.decorView
            // Tapping the zone area shows the AccModeTypeBtn, and the wait lasts until it is
            // actually shown.
            awaitOnMain { shown<AccModeTypeBtn>(decor)?.isShown == true }
            val mode = shown<AccModeTypeBtn>(decor)!!
            assertTrue(mode.isCurLeftType)

            // The help icon opens AccModeTypeHelpBottomPopup, which sureBtnT closes again.
            tap(decor.findViewById<View>(R.id.accModeHelpImgV))
            awaitOnMain { shown<AccModeTypeHelpBottomPopup>(decor) != null }
            tap(shown<AccModeTypeHelpBottomPopup>(decor)!!.findViewById<View>(R.id.sureBtnT))

            // Tapping the right type does not switch at once; it opens a CommonDialog showing
            // changing_zone_hint.
            tap(mode.findViewById<View>(R.id.typeRightT))
            // while boosted, the switch waits for the user to confirm the boost's restart
            val hint = screen.getString(R.string.changing_zone_hint)
            // The dialog is matched by its content text, not only by its type.
            awaitOnMain { find(decor, CommonDialog::class.java) { it.findViewById<TextView>(R.id.commonDialogContent).text.toString() == hint } != null }
            // Until the dialog is confirmed, the button still shows the left type.
            assertTrue(mode.isCurLeftType)
            tap(find(decor, CommonDialog::class.java) { it.findViewById<TextView>(R.id.commonDialogContent).text.toString() == hint }!!
                .findViewById(R.id.commonDialogRight))
            // Confirming puts the game in fixed-zone mode and ends the boost; only after that does
            // the button show the right type.
            awaitOnMain { screen.viewModel.selectedGame.value!!.isFixedZoneAccMode() == true && screen.viewModel.isAccelerating.value == false }
            assertFalse(mode.isCurLeftType)
        }
    }
}
