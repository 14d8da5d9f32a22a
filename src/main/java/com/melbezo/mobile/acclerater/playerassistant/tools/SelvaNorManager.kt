package com.melbezo.mobile.acclerater.playerassistant.tools

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.model.ToolTargetLanConfigItem
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Per-game state of the hook (SelvaNor) tools: which tools are switched on and which target
 * language each tool translates into. Kept in MMKV per game id, so it outlives a reload of the
 * game's hook config list.
 */
class SelvaNorManager private constructor() {

    companion object {
        private const val KEY_TOOL_TARGET_LAN = "KeySelvaNorToolTargetLan_"
        private const val KEY_TOOL_SWITCH = "KeySelvaNorToolSwitch_"

        private const val HOOK_ZIP_NAME = "hook.zip"
        private const val RESOURCE_ZIP_NAME = "resource.zip"
        private const val LAUNCH_CONFIG_NAME = "launch_config.json"

        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SelvaNorManager() }

        @JvmStatic
        fun getInstance(): SelvaNorManager = holder
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val httpClient by lazy { OkHttpClient() }

    // Games whose hook is switched on for the next launch; cleared by resetHookState
    private val hookEnabledGames = mutableSetOf<Int>()

    // <files>/selva_nor/<gameId>: the game's hook zip, resource zip, dictionaries and launch config
    fun getGameRootDir(gameId: Int): File = File(Utils.getApp().filesDir, "selva_nor/$gameId").also { it.mkdirs() }

    fun getHookZipFile(gameId: Int): File = File(getGameRootDir(gameId), HOOK_ZIP_NAME)

    fun getResourceZipFile(gameId: Int): File = File(getGameRootDir(gameId), RESOURCE_ZIP_NAME)

    // True when the zip exists and its md5 is the expected one (case is ignored)
    fun verifyZipFile(path: String?, md5: String?): Boolean {
        if (path.isNullOrEmpty() || md5.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.isFile) return false
        return FileMd5Util.md5OfFile(file)?.equals(md5, ignoreCase = true) == true
    }

    fun clearFiles(gameId: Int) {
        synchronized(hookEnabledGames) { hookEnabledGames.remove(gameId) }
        File(Utils.getApp().filesDir, "selva_nor/$gameId").deleteRecursively()
    }

    fun setHookEnabled(packageName: String?, gameId: Int, enabled: Boolean) {
        synchronized(hookEnabledGames) { if (enabled) hookEnabledGames.add(gameId) else hookEnabledGames.remove(gameId) }
    }

    fun isHookEnabled(gameId: Int): Boolean = synchronized(hookEnabledGames) { gameId in hookEnabledGames }

    // No game is hooked until its launch switches the hook on again
    fun resetHookState() {
        synchronized(hookEnabledGames) { hookEnabledGames.clear() }
    }

    /**
     * Downloads the hook zip and (when given) the resource zip of a game into its root dir; files
     * already on disk are kept. Progress is reported on the main thread as a percent of totalBytes.
     */
    fun downloadHookFiles(
        gameId: Int,
        hookUrl: String?,
        resourceUrl: String?,
        totalBytes: Long,
        onDownloadStart: () -> Unit,
        onProgress: (downloadTask: String, progressPercent: Float, speed: String, progressSize: Long, totalSize: Long) -> Unit,
        onDownloadCompleted: () -> Unit,
        onDownloadError: () -> Unit,
        onDownloadCanceled: () -> Unit
    ) {
        val jobs = listOfNotNull(
            hookUrl?.takeIf { it.isNotEmpty() }?.let { it to getHookZipFile(gameId) },
            resourceUrl?.takeIf { it.isNotEmpty() }?.let { it to getResourceZipFile(gameId) }
        ).filter { !it.second.exists() }
        mainHandler.post(onDownloadStart)
        thread {
            val startTime = System.currentTimeMillis()
            var done = 0L
            try {
                for ((url, target) in jobs) {
                    val part = File(target.path + ".part")
                    httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code} for $url")
                        val total = if (totalBytes > 0) totalBytes else body.contentLength().coerceAtLeast(1)
                        body.byteStream().use { input ->
                            part.outputStream().use { output ->
                                val buffer = ByteArray(64 * 1024)
                                var lastReport = 0L
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    val now = System.currentTimeMillis()
                                    if (now - lastReport >= 200) {
                                        lastReport = now
                                        val percent = (done * 100f / total).coerceAtMost(100f)
                                        val speed = formatSpeed(done * 1000 / (now - startTime).coerceAtLeast(1))
                                        val size = done
                                        mainHandler.post { onProgress(url, percent, speed, size, total) }
                                    }
                                }
                            }
                        }
                    }
                    if (!part.renameTo(target)) throw java.io.IOException("cannot move ${part.path}")
                }
                mainHandler.post(onDownloadCompleted)
            } catch (e: InterruptedException) {
                mainHandler.post(onDownloadCanceled)
            } catch (e: Exception) {
                jobs.forEach { File(it.second.path + ".part").delete() }
                mainHandler.post(onDownloadError)
            }
        }
    }

    private fun formatSpeed(bytesPerSecond: Long): String =
        if (bytesPerSecond >= 1024 * 1024) String.format(Locale.US, "%.2fMB/s", bytesPerSecond / 1024f / 1024f)
        else String.format(Locale.US, "%.2fKB/s", bytesPerSecond / 1024f)

    /**
     * Writes what the hook reads when the game starts in the virtual space (its packages, the
     * checked tools, the zips and their md5, the tools' target languages, the device language) into
     * the game's launch config, then runs next on the main thread. Zips whose md5 no longer match
     * are left out, so the hook never loads a damaged file.
     */
    fun prepareOpenGame(
        gameId: Int,
        packageName: String,
        otherPackageNames: List<String>?,
        customParams: Any?,
        toolKeys: List<String>,
        hookZipPath: String?,
        resourceZipPath: String?,
        hookZipMd5: String?,
        resourceZipMd5: String?,
        toolTargetLanJson: String,
        deviceLanguage: String?,
        next: () -> Unit
    ) {
        thread {
            val config = linkedMapOf<String, Any?>(
                "game_id" to gameId,
                "package_name" to packageName,
                "other_package_names" to otherPackageNames.orEmpty(),
                "hook_enabled" to isHookEnabled(gameId),
                "custom_params" to customParams,
                "tool_keys" to toolKeys,
                "hook_zip" to hookZipPath?.takeIf { verifyZipFile(it, hookZipMd5) },
                "resource_zip" to resourceZipPath?.takeIf { verifyZipFile(it, resourceZipMd5) },
                "tool_target_lan" to toolTargetLanJson,
                "device_language" to deviceLanguage
            )
            try {
                File(getGameRootDir(gameId), LAUNCH_CONFIG_NAME).writeText(gson.toJson(config))
            } catch (e: Exception) {
                // The game still starts, without hook settings
            }
            mainHandler.post(next)
        }
    }

    private val gson = Gson()

    // The target languages set for this game's tools, one item per tool key
    fun getToolTargetLanConfig(gameId: Int): List<ToolTargetLanConfigItem> {
        val json = MMKV.defaultMMKV().decodeString(KEY_TOOL_TARGET_LAN + gameId) ?: return emptyList()
        return try {
            gson.fromJson<List<ToolTargetLanConfigItem>>(json, object : TypeToken<List<ToolTargetLanConfigItem>>() {}.type)
                ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Sets (or replaces) the target language of one tool for this game
    fun setToolTargetLanCode(gameId: Int, toolKey: String, lanCode: String) {
        val items = getToolTargetLanConfig(gameId).filterNot { it.toolKey == toolKey } +
                ToolTargetLanConfigItem(toolKey, lanCode)
        MMKV.defaultMMKV().encode(KEY_TOOL_TARGET_LAN + gameId, gson.toJson(items))
    }

    // A tool is off for a game until the user switches it on
    fun isToolSwitchChecked(gameId: Int, toolKey: String?): Boolean {
        return MMKV.defaultMMKV().decodeBool("$KEY_TOOL_SWITCH${gameId}_$toolKey", false)
    }

    fun setToolSwitchChecked(gameId: Int, toolKey: String?, checked: Boolean) {
        MMKV.defaultMMKV().encode("$KEY_TOOL_SWITCH${gameId}_$toolKey", checked)
    }
}
