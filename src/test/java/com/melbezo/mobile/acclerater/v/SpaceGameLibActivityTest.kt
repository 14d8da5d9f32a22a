/*
 * Opens SpaceGameLibActivity through CodeTestActivity's action list and checks three things: the
 * games the server offers, the jump to AccelerateActivity, and the two ways a game gets into the
 * virtual space (importing the copy on the phone or downloading it). openLibrary waits for the
 * view model's adapter to fill and lays the list out at 1080 by 4000 so its rows exist. shownTexts
 * and popups walk the view tree to read what is on screen. The install tests sign a guest in
 * first, then poll the game bean and VirtualSpaceTool until the install is done.
 */
package com.melbezo.mobile.acclerater.v

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.widget.ImportingPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** The space game library, opened from the developer page, with the space the stand-in opens. */
@RunWith(RobolectricTestRunner::class)
class SpaceGameLibActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /**
     * A RecyclerView binds rows only within its laid-out height, so this tall exact size makes the
     * rows exist as children for getChildAt.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }

    private fun openLibrary(): SpaceGameLibActivity {
        val developer = Robolectric.buildActivity(CodeTestActivity::class.java).setup().get()
        // Typing the action name filters the developer list, so the wanted action becomes its
        // first row.
        developer.findViewById<EditText>(R.id.searchFuncEt).setText("虚拟空间游戏库")
        shadowOf(Looper.getMainLooper()).idle()
        val actions = developer.findViewById<RecyclerView>(R.id.listV)
        layout(actions)
        actions.getChildAt(0).findViewById<TextView>(R.id.textTv).performClick()
        // The click only records the start request; the test builds the started activity itself
        // from this intent.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SpaceGameLibActivity::class.java.name, next.component?.className)
        val activity = Robolectric.buildActivity(SpaceGameLibActivity::class.java, next).setup().get()
        // The library fills from the server asynchronously; the list is laid out after that, so
        // its rows are bound with data.
        BackendRule.awaitOnMain { activity.viewModel.adapter.data.isNotEmpty() }
        layout(activity.binding.recyclerView)
        return activity
    }

    /**
     * Collects the text of every visible TextView under the view, depth first; isShown also checks
     * the ancestors, so a hidden parent hides its whole subtree.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Finds every ImportingPopup in the tree whatever its visibility, so an empty result means the
     * popup is gone from the window, not just hidden.
     */
    private fun popups(view: View): List<ImportingPopup> = when (view) {
        is ImportingPopup -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { popups(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theLibraryListsTheSpaceGamesTheServerOffers() {
        val activity = openLibrary()
        val texts = shownTexts(activity.binding.recyclerView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Island Quest", "Star League")))
    }

    @Test
    fun tappingAGameOpensItsAcceleratePageAsASpaceGame() {
        val activity = openLibrary()
        // Row 0 must be game 2001, which the extras checked below confirm.
        activity.binding.recyclerView.getChildAt(0).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AccelerateActivity::class.java.name, next.component?.className)
        assertEquals(2001, next.getIntExtra("page_jump_id", -1))
        assertTrue(next.getBooleanExtra("page_jump_is_space_game", false))
        // Builds the page and runs the looper for a second so its start-up work runs; the test
        // fails only if that throws.
        Robolectric.buildActivity(AccelerateActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** The import of a game on the phone installs it in the space. */
    @Test
    fun importingAGameFromThePhoneInstallsItInTheSpace() {
        // Stays null until the login callback answers, so the wait below can tell "no answer yet"
        // from a result.
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        BackendRule.awaitOnMain { signedIn != null }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.islandquest"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.islandquest"
                // writeApk puts an APK for this package name in the cache directory, so sourceDir
                // points at a real file.
                sourceDir = BackendRule.writeApk(java.io.File(app.cacheDir, "base.apk"), packageName).path
            }
        })
        val activity = openLibrary()
        val game = activity.viewModel.adapter.data.first { it.en_name == "Island Quest" }
        val row = activity.binding.recyclerView.getChildAt(activity.viewModel.adapter.data.indexOf(game))
        // Before any tap the row already offers import, which shows the installed package was
        // matched to this game.
        assertTrue(shownTexts(row).contains(activity.getString(R.string.space_import_11100)))

        row.findViewById<View>(R.id.btnContainer).performClick()
        // Waits for downloadStatus 7 and then for every ImportingPopup to leave the window, so the
        // assertions run after the import has ended.
        BackendRule.awaitOnMain { game.downloadStatus == 7 }
        BackendRule.awaitOnMain { popups(activity.window.decorView).isEmpty() }
        assertTrue(VirtualSpaceTool.instance.isPackageInstalled("com.example.islandquest"))
        assertTrue(game.canStart)
    }

    /** A game downloaded from the library, on a phone with room for it, installs in the space. */
    @Test
    fun downloadingAGameFromTheLibraryInstallsItInTheSpace() {
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        BackendRule.awaitOnMain { signedIn != null }
        // Registers 100 000 blocks with 50 000 free and 50 000 available for "/", so a free-space
        // check there finds room.
        ShadowStatFs.registerStats("/", 100_000, 50_000, 50_000)
        val activity = openLibrary()
        val game = activity.viewModel.adapter.data.first { it.en_name == "Island Quest" }
        val row = activity.binding.recyclerView.getChildAt(activity.viewModel.adapter.data.indexOf(game))
        // a tap on the button's word, as a finger gives it
        val label = row.findViewById<View>(R.id.btnText)
        // Maps the label's bounds into the row's coordinates, so the touch lands on the label's
        // centre.
        val at = Rect(0, 0, label.width, label.height).also { (row as ViewGroup).offsetDescendantRectToMyCoords(label, it) }
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make a tap, sent through the row so the
        // row's own touch handling decides which view gets the click.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0))
        // canStart turns true once the downloaded game is installed, and the last line reads the
        // package back from the space.
        BackendRule.awaitOnMain { game.canStart }
        assertEquals("com.example.islandquest", VirtualSpaceTool.instance.getPackageInfo("com.example.islandquest")?.packageName)
    }
}
