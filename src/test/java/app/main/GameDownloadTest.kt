/*
 * Drives a library game's download through the real main screen against the backend rule. The
 * steps are a guest sign-in, the library tab's first game row, a storage check that first fails
 * and then passes, and a package installer callback that records the session the install step
 * finishes. BackendRule.awaitOnMain polls on the main thread until each asynchronous step has
 * landed, so the steps run strictly in this order. A separate test draws the progress button onto
 * a new bitmap canvas to show that its drawing does not throw on a canvas with no saved state.
 */
package app.main

import android.content.pm.PackageInstaller
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.selvanor.GameLibraryAdapter
import app.ui.binding.GameItemBinding
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.v.MainActivity
import com.melbezo.mobile.acclerater.widget.DownloadProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.zip.ZipFile

/** A library game's download button fetches the game's file from its download detail and commits it in a package installer session; with too little free space it shows the no-space dialog instead. */
@RunWith(RobolectricTestRunner::class)
class GameDownloadTest {

    /**
     * The rule sits in the companion so JUnit sees one static class rule, and one backend serves
     * both tests of the class.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun progressButtonDrawsOnAFreshCanvas() {
        // Measuring and laying out at 200 by 60 gives the button exactly the size of the 200 by 60
        // bitmap it draws into, with progress 50 and the label "50%" as its state.
        val button = DownloadProgressButton(RuntimeEnvironment.getApplication())
        button.setCurrentText("50%")
        button.setProgress(50f)
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 200, 60)
        // the shape restores only the canvas state it saved, so drawing on a fresh canvas does not throw
        button.draw(Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun downloadButtonRunsToTheInstallSession() {
        // Null means the login callback has not run yet; the wait below ends on either outcome, so
        // a failed login shows up later as a missing row or session.
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        BackendRule.awaitOnMain { signedIn != null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the install step go ahead without the permission for installing unknown packages
        // being requested.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the main screen holds no library fragment or more than one.
        val library = activity.supportFragmentManager.fragments.filterIsInstance<GameLibraryFragment>().single()
        BackendRule.awaitOnMain { library.childFragmentManager.fragments.any { it is GameListFragment } }
        val list = library.childFragmentManager.fragments.filterIsInstance<GameListFragment>().first().binding.recyclerView
        val rows = list.adapter as GameLibraryAdapter
        // Waits for both data and the first view holder, because the download button is taken from
        // the bound row at position 0.
        BackendRule.awaitOnMain { rows.data.isNotEmpty() && list.findViewHolderForAdapterPosition(0) != null }
        val game = rows.data[0] as GameListBean.Game
        // the download directory's storage has room (Aria checks it before it downloads)
        val saveDir = File(activity.getExternalFilesDir(null), "game_download").apply { mkdirs() }
        // registerStats takes the path, the block count, the free blocks and the available blocks:
        // 100 000 blocks with 50 000 free give the download directory room.
        ShadowStatFs.registerStats(saveDir, 100_000, 50_000, 50_000)

        // the installer's session callback tells of the session the install step commits
        val installer = activity.packageManager.packageInstaller
        // Every session reported finished is collected, whether it succeeded or not; the later
        // wait only needs one to arrive.
        val committed = mutableListOf<Int>()
        installer.registerSessionCallback(object : PackageInstaller.SessionCallback() {
            override fun onCreated(sessionId: Int) {}
            override fun onBadgingChanged(sessionId: Int) {}
            override fun onActiveChanged(sessionId: Int, active: Boolean) {}
            override fun onProgressChanged(sessionId: Int, progress: Float) {}
            override fun onFinished(sessionId: Int, success: Boolean) { committed.add(sessionId) }
        }, Handler(Looper.getMainLooper()))

        // The click goes to the clickLyt view inside the row's download button, not to the button
        // itself.
        val download = GameItemBinding.bind(list.findViewHolderForAdapterPosition(0)!!.itemView).gameDownloadButton
            .findViewById<View>(R.id.clickLyt)
        // less room than the game's file where the space check measures: the no-space dialog, and no download
        ShadowStatFs.registerStats(activity.externalCacheDir, 100_000, 0, 0)
        download.performClick()
        BackendRule.awaitOnMain { activity.window.decorView.findViewById<TextView>(R.id.commonDialogContent) != null }
        // The expected text is the no-space string formatted with the file size from the game's
        // download detail.
        assertEquals(activity.getString(R.string.no_enough_space_install, game.downloadDetailModel?.game_file_size),
            activity.window.decorView.findViewById<TextView>(R.id.commonDialogContent).text.toString())
        // A task id of 0 means no download task was created by the refused click.
        assertEquals(0L, game.downloadTaskId)

        // Gives the cache directory room again before the second click.
        ShadowStatFs.registerStats(activity.externalCacheDir, 100_000, 50_000, 50_000)
        Thread.sleep(400) // the button takes one click in 400 ms
        download.performClick()
        // Allows up to 30 seconds for the download and the session commit.
        BackendRule.awaitOnMain(30_000) { committed.isNotEmpty() }

        // the stand-in's APK-like file, whole, and the game's progress at its end
        ZipFile(AppServiceManager.getDownloadFilePath(game)).use { assertTrue(it.getEntry("AndroidManifest.xml") != null) }
        assertEquals(100, GameStore.instance.getGameById(game.game_id)!!.downloadProgress)
    }
}
