package com.melbezo.mobile.acclerater.playerassistant.tools

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.ToolTargetLanConfigItem
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Per-game state of the hook (SelvaNor) tools: which tools are switched on and which target
 * language each tool translates into. Kept in MMKV per game id, so it outlives a reload of the
 * game's hook config list.
 */
class SelvaNorManager private constructor() {

    companion object {
        private const val KEY_TOOL_TARGET_LAN = "KeySelvaNorToolTargetLan_"
        private const val KEY_TOOL_SWITCH = "KeySelvaNorToolSwitch_"
        private const val KEY_HOOK_ENABLED = "KeySelvaNorHookEnabled_"

        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SelvaNorManager() }

        @JvmStatic
        fun getInstance(): SelvaNorManager = holder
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

    // Hook files of one game live in their own folder under the app's files dir
    fun getGameRootDir(gameId: Int): File = File(App.context.filesDir, "selvanor/$gameId")

    fun getHookZipFile(gameId: Int): File = File(getGameRootDir(gameId), "hook.zip")

    fun getResourceZipFile(gameId: Int): File = File(getGameRootDir(gameId), "resource.zip")

    // A file matches when it exists and its md5 equals the server's, case ignored
    fun verifyZipFile(path: String?, md5: String?): Boolean {
        if (path.isNullOrEmpty() || !FileUtils.isFileExists(path)) return false
        return FileUtils.getFileMD5ToString(path).equals(md5, ignoreCase = true)
    }

    /**
     * Downloads the hook zip and, when given, the resource zip of a game, skipping a file that is
     * already on disk. Callbacks run on the main thread; onProgress gets the url being fetched,
     * the percent of totalBytes, the speed text, the bytes done and totalBytes.
     */
    fun downloadHookFiles(
        gameId: Int,
        hookUrl: String,
        resourceUrl: String?,
        totalBytes: Long,
        onDownloadStart: () -> Unit,
        onProgress: (String, Float, String, Long, Long) -> Unit,
        onDownloadCompleted: () -> Unit,
        onDownloadError: () -> Unit,
        onDownloadCanceled: () -> Unit
    ) {
        val files = listOfNotNull(hookUrl to getHookZipFile(gameId), resourceUrl?.let { it to getResourceZipFile(gameId) })
            .filter { !it.second.exists() }
        ThreadUtils.runOnUiThread(onDownloadStart)
        ThreadUtils.getIoPool().execute {
            val startTime = System.currentTimeMillis()
            var done = 0L
            try {
                for ((url, target) in files) {
                    FileUtils.createOrExistsDir(target.parentFile)
                    val part = File(target.path + ".part")
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code} for $url")
                        val total = if (totalBytes > 0) totalBytes else response.body!!.contentLength()
                        response.body!!.byteStream().use { input ->
                            part.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    val seconds = ((System.currentTimeMillis() - startTime) / 1000f).coerceAtLeast(0.001f)
                                    val speed = String.format("%.2fKB/s", done / 1024f / seconds)
                                    val percent = if (total > 0) done * 100f / total else 0f
                                    val progressDone = done
                                    ThreadUtils.runOnUiThread { onProgress(url, percent, speed, progressDone, total) }
                                }
                            }
                        }
                    }
                    part.renameTo(target)
                }
                ThreadUtils.runOnUiThread(onDownloadCompleted)
            } catch (e: InterruptedException) {
                ThreadUtils.runOnUiThread(onDownloadCanceled)
            } catch (e: Exception) {
                ThreadUtils.runOnUiThread(onDownloadError)
            }
        }
    }

    // Whether the hook runs for this game at its next launch
    fun setHookEnabled(packageName: String?, gameId: Int, enabled: Boolean) {
        MMKV.defaultMMKV().encode(KEY_HOOK_ENABLED + gameId, enabled)
    }

    fun isHookEnabled(gameId: Int): Boolean = MMKV.defaultMMKV().decodeBool(KEY_HOOK_ENABLED + gameId, false)

    // No game is hooked until its next launch switches the hook on again (the space page calls this
    // when it starts); only games with hook files can have been switched on
    fun resetHookState() {
        File(App.context.filesDir, "selvanor").listFiles().orEmpty().forEach { dir ->
            dir.name.toIntOrNull()?.let { MMKV.defaultMMKV().remove(KEY_HOOK_ENABLED + it) }
        }
    }

    // Removes a game's hook files (the game left the space) and its hook switch
    fun clearFiles(gameId: Int) {
        MMKV.defaultMMKV().remove(KEY_HOOK_ENABLED + gameId)
        FileUtils.delete(getGameRootDir(gameId))
    }

    /**
     * Unpacks the game's hook and resource zips into its folder and writes the launch parameters
     * there as launch_config.json, then calls next on the main thread.
     */
    fun prepareOpenGame(
        gameId: Int,
        packageName: String,
        otherPackageNames: List<String>?,
        customParams: String?,
        selvaNorInfo: List<String>?,
        hookZipPath: String?,
        resourceZipPath: String?,
        hookMd5: String?,
        resourceMd5: String?,
        toolTargetLan: String,
        deviceInfo: String,
        next: () -> Unit
    ) {
        ThreadUtils.getIoPool().execute {
            val root = getGameRootDir(gameId)
            try {
                if (isHookEnabled(gameId)) {
                    hookZipPath?.takeIf { FileUtils.isFileExists(it) }?.let { ZipUtils.unzipFile(it, File(root, "hook").path) }
                    resourceZipPath?.takeIf { FileUtils.isFileExists(it) }?.let { ZipUtils.unzipFile(it, File(root, "resource").path) }
                }
                val config = mapOf(
                    "package_name" to packageName, "other_package_names" to otherPackageNames, "custom_params" to customParams,
                    "selva_nor_info" to selvaNorInfo, "hook_md5" to hookMd5, "resource_md5" to resourceMd5,
                    "tool_target_lan" to toolTargetLan, "device_info" to deviceInfo, "hook_enabled" to isHookEnabled(gameId)
                )
                FileIOUtils.writeFileFromString(File(root, "launch_config.json"), gson.toJson(config))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ThreadUtils.runOnUiThread(next)
        }
    }
}
