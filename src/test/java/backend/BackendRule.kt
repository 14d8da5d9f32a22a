/*
 * Starts a BackendServer on its default port and data file before the tests that use this rule,
 * and stops it afterwards. Tests read what the server recorded through server. The companion adds
 * two helpers: one writes the bytes the library serves as a game file, and one keeps the main
 * looper running while requests finish on other threads.
 */
package backend

import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/**
 * Runs the backend stand-in on the port the manifest's ApiHostOverride setting names, for the
 * duration of a test class.
 */
class BackendRule : ExternalResource() {
    /**
     * Set only in before(). Reading it before the rule has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var server: BackendServer
        private set

    override fun before() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT, Paths.get(BackendServer.DEFAULT_DATA_FILE))
    }

    override fun after() {
        server.stop()
    }

    companion object {
        /** Writes the stand-in's APK-like game file for [packageName] (as its library serves one) to [file]. */
        fun writeApk(file: java.io.File, packageName: String): java.io.File =
            file.apply { parentFile?.mkdirs(); writeBytes(LibraryEndpoints.gameFileBytes(0, packageName)) }

        /** Runs the main looper until [done] holds (requests answer on worker threads, callbacks on main). */
        fun awaitOnMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!done()) {
                // The deadline is checked before each pass, so a condition that already holds
                // returns at once. A miss throws IllegalStateException with this message.
                check(System.currentTimeMillis() < end) { "timed out waiting for the callback" }
                // Idling runs the main-thread callbacks that have been posted. The 20 ms sleep
                // that follows gives worker threads time to post the next ones.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
