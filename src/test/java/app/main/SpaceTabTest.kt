/*
 * Covers the boost page's Space tab against the shared backend: games on the phone or in the
 * virtual space, launching from the accelerate page, removal, the first-visit guide, and linking
 * an account in the suite manager. Helpers write APKs with BackendRule.writeApk and install them
 * either on the shadow package manager or through VirtualSpaceTool. openSpace signs in as a guest,
 * opens the second bottom tab and its second inner tab, waits for the space's game list and lays
 * it out at a fixed size. shownTexts and rowOf read only visible text, so rows are found by what a
 * user would see.
 */
package app.main

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.playerassistant.tools.AccelStateRegistry
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.popup.SpaceGuidePopup
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.v.MainActivity
import com.melbezo.mobile.acclerater.v.SpaceSuiteManagerActivity
import com.melbezo.mobile.acclerater.v.shownToastText
import com.zygote.raybox.utils.RxApi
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
import java.io.File

/** The boost page of the main screen, signed in, with the space the stand-in opens: its Space tab and the space's jobs. */
@RunWith(RobolectricTestRunner::class)
class SpaceTabTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each APK is written to the cache directory under its package name, so installing the same
     * package twice rewrites the same file.
     */
    private fun apk(packageName: String) = BackendRule.writeApk(File(app.cacheDir, "$packageName.apk"), packageName)

    /** Installs [packageName] on the phone, with its APK. */
    private fun phoneGame(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        // sourceDir points at a real APK, so code that reads the installed package's file finds
        // one.
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; sourceDir = apk(packageName).path }
    })

    /** Installs [packageName] in the space. */
    private fun spaceApp(packageName: String) = assertEquals(0, VirtualSpaceTool.instance.installPackage(apk(packageName).path)!!.result())

    /**
     * A hidden view yields nothing for itself and its children; texts are gathered depth first in
     * child order.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first direct child of the list whose visible texts include the name; first()
     * throws NoSuchElementException when no row shows it.
     */
    private fun rowOf(list: ViewGroup, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { name in shownTexts(it) }

    /** Signs in, opens the main screen's boost page and its Space tab, and waits for the space's list. */
    private fun openSpace(): Pair<MainBoostFragment, MainSpaceFragment> {
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        BackendRule.awaitOnMain { signedIn != null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Index 1 opens the boost page, whose fragment is looked up by the tag "f1".
        activity.binding.tabNavigationBar.allTabTitleViewList[1].performClick()
        val page = activity.supportFragmentManager.findFragmentByTag("f1") as MainBoostFragment
        // A tab count of two means the Space tab has been added; the second tab is then selected
        // and its fragment is found by the same tag among the page's child fragments.
        BackendRule.awaitOnMain { page.binding.tabLayout.tabCount == 2 }
        page.binding.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val space = page.childFragmentManager.findFragmentByTag("f1") as MainSpaceFragment
        BackendRule.awaitOnMain { !space.viewModel.gameList.value.isNullOrEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        // Measuring and laying out at 1080 by 4000 makes the list create all its rows, so row
        // lookups and visibility checks see them.
        space.binding.gameList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        space.binding.gameList.layout(0, 0, 1080, 4000)
        return page to space
    }

    @Test
    fun theBoostPageShowsTheSpaceTabWhoseListOffersTheSpaceGamesOnThePhone() {
        phoneGame("com.example.islandquest")
        phoneGame("com.example.starleague")
        val (page, space) = openSpace()
        assertTrue(page.viewModel.virtualSpaceEnabled.value!!)
        assertEquals(app.getString(R.string.space_translator_12120),
            page.binding.tabLayout.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tabItemTv).text.toString())
        val texts = shownTexts(space.binding.gameList)
        // The collected texts serve as the failure message, so a miss shows what was displayed.
        assertTrue(texts.toString(), texts.containsAll(listOf("Island Quest", "Star League")))
    }

    /** Its accelerate page shows the game's notice (asked for by its id without the space offset). */
    @Test
    fun aGameInTheSpaceLaunchesFromItsAcceleratePage() {
        spaceApp("com.example.islandquest")
        val (_, space) = openSpace()
        // The started intent is reused to build the accelerate activity directly, as the app would
        // have opened it.
        rowOf(space.binding.gameList, "Island Quest").findViewById<View>(R.id.gameActionBtn).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AccelerateActivity::class.java.name, next.component?.className)
        val page = Robolectric.buildActivity(AccelerateActivity::class.java, next).setup().get()
        // The wait matches the notice text the backend returns for this game.
        BackendRule.awaitOnMain { page.binding.gameTipsMsg.text.toString() == "Island Quest event" }

        page.binding.accBtnArea.startGameRy.performClick()
        // Polls until the space reports the package running for user 0; the fake phone info should
        // then carry "ja" as the system language.
        BackendRule.awaitOnMain { RxApi.get().isAppRunning("com.example.islandquest", 0, true) }
        assertEquals("ja", RxApi.get().fakePhoneInfo?.systemLanguage)
    }

    @Test
    fun swipeToRemoveUninstallsAGameFromTheSpace() {
        spaceApp("com.example.islandquest")
        val (_, space) = openSpace()
        // removeLyt is the action under the row's swipe, so clicking it directly removes the game
        // without a swipe gesture.
        rowOf(space.binding.gameList, "Island Quest").findViewById<View>(R.id.removeLyt).performClick()
        // Waits for the view model's list to drop the game, then checks both the space and the
        // shown list.
        BackendRule.awaitOnMain { space.viewModel.gameList.value.orEmpty().none { it.en_name == "Island Quest" } }
        assertFalse(VirtualSpaceTool.instance.isPackageInstalled("com.example.islandquest"))
        assertFalse(shownTexts(space.binding.gameList).contains("Island Quest"))
    }

    /** The guide of a first visit offers the Google suite: "Initialize now" downloads it and installs it in the space. */
    @Test
    fun initializeNowInTheGuideInstallsTheGoogleSuiteInTheSpace() {
        CommonDialog.dismiss("SpaceGuide") // a guide an earlier test left open
        spaceApp("com.example.starleague")
        val (_, space) = openSpace()
        val decor = space.requireActivity().window.decorView as ViewGroup
        // The guide is a popup added straight to the decor view; single() fails if none or several
        // are showing.
        val guide = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<SpaceGuidePopup>().single()
        guide.binding!!.initializeButton.performClick()
        // Allows up to 30 seconds for the suite to download and install; the guide dismisses
        // itself when the install is done.
        BackendRule.awaitOnMain(30_000) { guide.isDismiss }
        // Every package listed in AccelStateRegistry.googlePackages must now be installed in the
        // space.
        assertTrue(AccelStateRegistry.googlePackages.all { VirtualSpaceTool.instance.isPackageInstalled(it) })
    }

    /** A game that needs the Google check asks for the enabler first; with the suite installed the enabler opens its manager. */
    @Test
    fun theSuiteManagerLinksAndUnlinksAGoogleAccountInTheSpace() {
        spaceApp("com.example.starleague")
        val (_, space) = openSpace()
        // Tapping the game's area while the enabler is missing shows a toast instead of launching
        // the game.
        rowOf(space.binding.gameList, "Star League").findViewById<View>(R.id.areaLy).performClick()
        assertEquals(app.getString(R.string.space_enabler_not_installed_tips_11100), shownToastText())

        // With these three packages in the space, the enabler button opens the suite manager.
        listOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending").forEach { spaceApp(it) }
        space.binding.enablerButton.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SpaceSuiteManagerActivity::class.java.name, next.component?.className)
        // The controller is kept so the activity can later be paused and resumed.
        val controller = Robolectric.buildActivity(SpaceSuiteManagerActivity::class.java, next).setup()
        val button = controller.get().binding.googleLinkButton
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.space_link_11100), button.text.toString())
        button.performClick()
        // The link button launches the services package inside the space.
        BackendRule.awaitOnMain { RxApi.get().isAppRunning("com.google.android.gms", 0, true) }

        RxApi.get().addGoogleAccount("ann@mail.example") // the user signs in there
        // Pausing and resuming makes the activity read the account list again, which turns the
        // button into unlink.
        controller.pause().resume()
        BackendRule.awaitOnMain { button.text.toString() == app.getString(R.string.space_unlink_11100) }
        // Leaves time between the two clicks on the same button.
        Thread.sleep(500)
        button.performClick()
        BackendRule.awaitOnMain { button.text.toString() == app.getString(R.string.space_link_11100) }
        // Unlinking empties the space's account list.
        assertTrue(RxApi.get().googleEmailList.isEmpty())
    }
}
