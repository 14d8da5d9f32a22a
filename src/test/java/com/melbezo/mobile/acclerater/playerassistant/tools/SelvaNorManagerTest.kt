/*
 * Tests SelvaNorManager once MMKV is initialised. SelvaNorManagerTest covers the tool switches and
 * target language codes, which are keyed by game id and tool key. SelvaNorHookFilesTest serves a
 * hook zip from a local HttpServer and downloads it through downloadHookFiles. It then checks the
 * zip with verifyZipFile and clears it with clearFiles. Finally it launches the game with
 * prepareOpenGame to see when the hook is unpacked. Each hook test uses its own game id (41, 42,
 * 43) and clears that id's files first.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import org.robolectric.RuntimeEnvironment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelvaNorManagerTest {

    @Before
    fun setUp() {
        // MMKV must be initialised with the application before any MMKV instance is used, so this
        // runs before each test touches the manager.
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun toolStateIsKeptPerGameAndTool() {
        val manager = SelvaNorManager.getInstance()
        // A switch that was never set reads false.
        assertFalse(manager.isToolSwitchChecked(7, "translate"))
        manager.setToolSwitchChecked(7, "translate", true)
        assertTrue(manager.isToolSwitchChecked(7, "translate"))
        // The switch is keyed by both game and tool, so neither game 8 nor game 7's scope sees
        // game 7's translate.
        assertFalse(manager.isToolSwitchChecked(8, "translate"))
        assertFalse(manager.isToolSwitchChecked(7, "scope"))

        // setting a tool's language again replaces it; other tools keep theirs
        manager.setToolTargetLanCode(7, "translate", "en")
        manager.setToolTargetLanCode(7, "ocr", "ru")
        manager.setToolTargetLanCode(7, "translate", "ar")
        // Mapping to toolKey → lanCode makes the check independent of the list's order.
        val lans = manager.getToolTargetLanConfig(7).associate { it.toolKey to it.lanCode }
        assertEquals(mapOf("translate" to "ar", "ocr" to "ru"), lans)
        // A game with no codes set gives an empty list.
        assertTrue(manager.getToolTargetLanConfig(8).isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class SelvaNorHookFilesTest {

    private lateinit var server: com.sun.net.httpserver.HttpServer
    /**
     * 200,000 bytes of a fixed repeating pattern, so the download can be compared byte for byte
     * and its MD5 worked out in the test.
     */
    private val hookBytes = ByteArray(200_000) { (it % 251).toByte() }

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Port 0 lets the system pick a free port; url() reads it back from server.address.
        server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        // Declaring the exact byte count sends a fixed-length body of hookBytes.
        server.createContext("/hook.zip") { ex ->
            ex.sendResponseHeaders(200, hookBytes.size.toLong())
            ex.responseBody.use { it.write(hookBytes) }
        }
        // A length of -1 sends no body at all, so this path answers only 404.
        server.createContext("/missing.zip") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        server.start()
    }

    @org.junit.After
    fun tearDown() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    // Runs the download and idles the main looper until one of the end callbacks arrives
    private fun download(gameId: Int, hookPath: String, progress: MutableList<Float>): String {
        // Set by whichever end callback fires; null means the download is still running.
        var end: String? = null
        // The expected size passed is hookBytes.size, the same length the server declares.
        SelvaNorManager.getInstance().downloadHookFiles(
            gameId, url(hookPath), null, hookBytes.size.toLong(),
            onDownloadStart = {},
            onProgress = { _, percent, _, _, _ -> progress.add(percent) },
            onDownloadCompleted = { end = "completed" },
            onDownloadError = { end = "error" },
            onDownloadCanceled = { end = "canceled" }
        )
        // Polls for up to 10 s, idling the main looper on each pass because the end callbacks
        // arrive there. If end is still null, "timeout" is returned and the callers' assertEquals
        // fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (end == null && System.currentTimeMillis() < deadline) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return end ?: "timeout"
    }

    @Test
    fun hookZipIsDownloadedAndCheckedByMd5() {
        val manager = SelvaNorManager.getInstance()
        // Removes any files game 41 kept from an earlier run before downloading.
        manager.clearFiles(41)
        val progress = mutableListOf<Float>()
        assertEquals("completed", download(41, "/hook.zip", progress))
        val zip = manager.getHookZipFile(41)
        // The zip lands at getHookZipFile(41) holding exactly the served bytes.
        assertTrue(zip.readBytes().contentEquals(hookBytes))
        // Every reported percent lies within 0 to 100.
        assertTrue(progress.all { it in 0f..100f })

        // Lower-case hex MD5 of the served bytes, two digits per byte.
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(hookBytes).joinToString("") { "%02x".format(it) }
        // The upper-cased digest still verifies, so the comparison ignores hex case.
        assertTrue(manager.verifyZipFile(zip.path, md5.uppercase()))
        // A well-formed digest of other content is rejected.
        assertFalse(manager.verifyZipFile(zip.path, "0123456789abcdef0123456789abcdef"))
        // The resource zip was never downloaded, so verifying it fails even with the right digest.
        assertFalse(manager.verifyZipFile(manager.getResourceZipFile(41).path, md5))

        manager.clearFiles(41)
        // clearFiles deletes the downloaded zip.
        assertFalse(zip.exists())
    }

    @Test
    fun failedDownloadLeavesNoFile() {
        val manager = SelvaNorManager.getInstance()
        manager.clearFiles(42)
        // A 404 ends in the error callback and leaves no hook zip behind.
        assertEquals("error", download(42, "/missing.zip", mutableListOf()))
        assertFalse(manager.getHookZipFile(42).exists())
    }

    @Test
    fun launchUnpacksTheHookOnlyWhileItIsSwitchedOn() {
        val manager = SelvaNorManager.getInstance()
        manager.clearFiles(43)
        // The root directory must exist before a one-entry zip, hook.json holding {}, is written
        // at the hook zip path without any download.
        manager.getGameRootDir(43).mkdirs()
        java.util.zip.ZipOutputStream(manager.getHookZipFile(43).outputStream()).use {
            it.putNextEntry(java.util.zip.ZipEntry("hook.json"))
            it.write("{}".toByteArray())
            it.closeEntry()
        }
        // Calls prepareOpenGame for game 43 with the hook zip path and the translate tool, then
        // waits up to 5 s on the main looper for its ready callback.
        fun launch() {
            var ready = false
            manager.prepareOpenGame(43, "com.example.game", null, null, listOf("translate"),
                manager.getHookZipFile(43).path, null, null, null, "[]", "en") { ready = true }
            val deadline = System.currentTimeMillis() + 5_000
            while (!ready && System.currentTimeMillis() < deadline) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(ready)
        }
        manager.setHookEnabled(null, 43, true)
        // resetHookState clears the switch set just above, so the first launch runs with the hook
        // off.
        manager.resetHookState()
        assertFalse(manager.isHookEnabled(43))
        launch()
        // With the hook off, nothing is unpacked into the game's hook directory.
        assertFalse(java.io.File(manager.getGameRootDir(43), "hook/hook.json").exists())

        manager.setHookEnabled(null, 43, true)
        // With the hook switched on again, the launch unpacks hook.json to hook/hook.json under
        // the game root.
        launch()
        assertTrue(java.io.File(manager.getGameRootDir(43), "hook/hook.json").exists())
        // launch_config.json in the game root records hook_enabled true for this launch.
        val config = com.google.gson.JsonParser.parseString(java.io.File(manager.getGameRootDir(43), "launch_config.json").readText()).asJsonObject
        assertTrue(config["hook_enabled"].asBoolean)
    }
}
