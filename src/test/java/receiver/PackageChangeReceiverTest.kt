/*
 * Follows a game through install and removal while MainActivity runs, checking GameStore's
 * installed-game map keyed by game id, which App's package receiver updates. installSkyArena first
 * has the boost tab scan installed apps so that the server's game packages are stored in MMKV,
 * then installs Sky Arena in the shadow package manager, broadcasts the change by hand and waits
 * for InstallSuccessActivity. The last test checks GameManager.compareVersions directly.
 */
package receiver

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import app.event.TabSwitchEvent
import backend.BackendRule
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.v.InstallSuccessActivity
import com.melbezo.mobile.acclerater.v.MainActivity
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A game installed while the main screen runs joins the installed games and opens the install-success page, and leaves them when removed: App registers the package receiver. */
@RunWith(RobolectricTestRunner::class)
class PackageChangeReceiverTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /** The user opens the boost page and comes back to it (it scans the installed apps against the server's game packages), then Sky Arena is installed. */
    private fun installSkyArena(): String {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Switching to the boost tab and pausing and resuming the activity makes the page scan
        // twice, as the doc comment describes.
        EventBus.getDefault().post(TabSwitchEvent(BottomNavigation.TabFlag.ACC))
        shadowOf(Looper.getMainLooper()).idle()
        main.pause().resume()
        // The scan stores the server's game packages under allAppGamePackage; installing before
        // that is stored would give the receiver nothing to match.
        BackendRule.awaitOnMain { !MMKV.defaultMMKV().decodeString("allAppGamePackage", "").isNullOrEmpty() }
        val pkg = "com.example.skyarena"
        // The shadow package manager only records the package, so the PACKAGE_ADDED broadcast
        // below is sent by hand with a package: URI.
        shadowOf(App.context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            applicationInfo = ApplicationInfo().apply { packageName = pkg; name = "Sky Arena" }
        })
        App.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        // the install page opens from the install callback, after the game store's lookup on an IO thread
        val started = mutableListOf<String?>()
        BackendRule.awaitOnMain {
            // nextStartedActivity hands out one recorded start per call, so the sequence drains
            // them all on each poll, and started keeps names across polls so an early start is not
            // lost.
            generateSequence { shadowOf(App.instance).nextStartedActivity }.forEach { started += it.component?.className }
            InstallSuccessActivity::class.java.name in started
        }
        return pkg
    }

    @Test
    fun anInstalledCatalogueGameIsLookedUpAtTheServerAndKept() {
        val pkg = installSkyArena()
        // 1001 is the catalogue id the backend lookup must map the installed package to.
        assertEquals(pkg, GameStore.instance.getInstallGameMap()[1001]?.local_pkg_name)
    }

    @Test
    fun aRemovedGameWithADownloadTaskLeavesTheBoostList() {
        val pkg = installSkyArena()
        // its download task, as the download list keeps it
        GameStore.instance.getDownloadGameMap()[1001] = GameListBean.Game(app_name = pkg, game_id = 1001).apply { downloadTaskId = 1 }
        shadowOf(App.context.packageManager).removePackage(pkg)
        App.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg")))
        // The wait is the assertion: it times out unless the removal clears game 1001 from the
        // installed map.
        BackendRule.awaitOnMain { GameStore.instance.getInstallGameMap()[1001] == null }
    }

    /** The update flag as GameManager sets it: the catalogue's version name, then its version code, against the installed game's. */
    @Test
    fun onlyANewerCatalogueVersionIsAnUpdate() {
        // compareVersions returns 1 only when the catalogue side is newer; both codes default to
        // 0, so they tie unless given.
        fun update(catalogue: String, installed: String, catalogueCode: Long = 0, installedCode: Long = 0) =
            GameManager.compareVersions(catalogue, installed, catalogueCode, installedCode) == 1
        assertTrue(update("1.2.1", "1.2"))
        // Parts compare as numbers, not text: 10 beats 9.
        assertTrue(update("1.2.10", "1.2.9"))
        assertFalse(update("2.0", "2.0.5"))
        // Equal names, 1.2 and 1.2.0, are no update while the codes tie, but a higher catalogue
        // code (3 against 2) makes one in the next line.
        assertFalse(update("1.2", "1.2.0"))
        assertTrue(update("1.2", "1.2.0", 3, 2))
    }
}
