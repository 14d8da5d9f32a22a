/*
 * Checks whether a game supports a real-time translation dictionary, downloads its .dict file into
 * the game's directory, and mirrors the download state onto the game's tool entry.
 * checkDictionarySupport posts a JSON scan request. If the matching result reports exist, it calls
 * fetchDictionaryUrl, which reads url and update_time and passes a path from getDictionaryFilePath
 * to startDownloading. Each download callback updates status, progress and speed on the tool entry
 * and posts RefreshGameItemEvent. On completion, older .dict files are deleted on an IO thread,
 * and a quick test popup opens if a persisted flag is on. The loading dialog shown by
 * checkDictionarySupport is dismissed on its failure branches or inside fetchDictionaryUrl's
 * callbacks.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import tj.ApiService
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.model.RealTimeTranslationConfigCheckRequestModel
import com.melbezo.mobile.acclerater.model.RealTimeTranslationConfigCheckResultModel
import com.melbezo.mobile.acclerater.popup.QuicklyTestTranslationDictionaryPopup
import com.melbezo.mobile.acclerater.tool.AppServiceManager.getStringRes
import com.melbezo.mobile.acclerater.tool.AppServiceManager.logLongMessage
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.logException
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import app.event.RefreshGameItemEvent
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import java.util.Locale
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ThreadUtils

/**
 * The constructor is private, so callers share the one instance from getInstance.
 */
class UpdateTranslationDictionaryTool private constructor() {

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls to getInstance
         * still create a single instance.
         */
        private val instanceLazy: Lazy<UpdateTranslationDictionaryTool> = lazy { UpdateTranslationDictionaryTool() }

        fun getInstance() = instanceLazy.value
    }

    /**
     * getDictionaryFilePath and the post-download cleanup both build their paths here, so new
     * files and deleted files live in the same folder. A game root of "<root>" gives
     * "<root>/real_time_translation_dictionary".
     */
    private fun buildDictionaryDir(gameId: Int): String {
        val gameRootPath = SelvaNorManager.getInstance().getGameRootDir(gameId).path
        return "$gameRootPath/real_time_translation_dictionary"
    }

    /**
     * Status codes as this code sets them: 1 while downloading, 2 after completion, and 0 after a
     * pause or an error. Progress is a percentage and speed is display text.
     */
    private fun startDownloading(game: GameListBean.Game, downloadUrl: String, filePath: String) {
        logLongMessage("UpdateTranslationDictionaryTool-->startDownloading-->downloadUrl: $downloadUrl, filePath: $filePath")
        // Download state lives on the game's tool entry of type "update_translation_dictionary";
        // every callback looks it up again and posts RefreshGameItemEvent so the UI redraws from that
        // entry. If the game has no such entry, only the event is posted.
        val quiklyTestModel =
            game.mGameToolsList?.find { it.tool_model_type == "update_translation_dictionary" }
        quiklyTestModel?.download_status = 1 // 下载中
        quiklyTestModel?.download_progress = 0f
        // This is the same text the progress callback shows when speed is 0, so the row looks the
        // same before the first progress report.
        quiklyTestModel?.download_speed = "0.00KB/s"
        EventBus.getDefault().post(RefreshGameItemEvent(game))

        // Progress is reported at most once a second with no cap on the count, and the path is
        // fixed before start so completion writes to filePath.
        FileDownloader.getImpl().create(downloadUrl).setPath(filePath).setCallbackProgressMinInterval(1000)
            .setCallbackProgressTimes(Int.MAX_VALUE).setListener(object : FileDownloadSampleListener() {
                // Pausing resets progress to 0 instead of keeping soFarBytes, so the row shows no
                // partial progress while paused.
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    logLongMessage("UpdateTranslationDictionaryTool-->paused")
                    val quiklyTestModel =
                        game.mGameToolsList?.find { it.tool_model_type == "update_translation_dictionary" }
                    quiklyTestModel?.download_status = 0 // 下载暂停
                    quiklyTestModel?.download_progress = 0f
                    quiklyTestModel?.download_speed = ""
                    EventBus.getDefault().post(RefreshGameItemEvent(game))
                }

                // The refresh event is posted before the cleanup task is queued. The UI therefore
                // sees status 2 while older files may still be on disk.
                override fun completed(task: BaseDownloadTask?) {
                    logLongMessage("UpdateTranslationDictionaryTool-->completed")
                    val quiklyTestModel =
                        game.mGameToolsList?.find { it.tool_model_type == "update_translation_dictionary" }
                    quiklyTestModel?.download_status = 2 // 下载成功
                    quiklyTestModel?.download_progress = 0f
                    quiklyTestModel?.download_speed = ""
                    EventBus.getDefault().post(RefreshGameItemEvent(game))

                    // Clear the other dictionary files off the main thread now that the new one is in place
                    val dictionaryDir = buildDictionaryDir(game.getRealGameId())
                    // The Boolean result carries no information; the task exists only to run the
                    // deletion on an IO thread.
                    ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Boolean>() {
                        override fun doInBackground(): Boolean {
                            // Deleting every other .dict file keeps exactly one dictionary
                            // per game, named by its update_time.
                            FileUtils.deleteFilesInDirWithFilter(dictionaryDir) { file ->
                                file.name.endsWith(
                                    ".dict"
                                ) && file.name != File(filePath).name
                            }
                            return true
                        }

                        override fun onSuccess(result: Boolean) {
                        }
                    })

                    // The popup gets the path just downloaded and opens without waiting for the
                    // cleanup task. The flag is read again at every completion, so a change
                    // through setQuicklyTestEnabled applies to the next download.
                    if (isQuicklyTestEnabled()) {
                        showQuicklyTestPopup(game, filePath)
                    }
                }

                // A failed download shows the same toast as a failed request, then puts the entry
                // back to status 0, the same state as a pause.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    logLongMessage("UpdateTranslationDictionaryTool-->error-->${e?.message}")
                    ToastHelper.showTextToast(
                        getStringRes(
                            R.string.translate_dict_update_waiting_11600
                        )
                    )

                    val quiklyTestModel =
                        game.mGameToolsList?.find { it.tool_model_type == "update_translation_dictionary" }
                    quiklyTestModel?.download_status = 0 // 下载错误
                    quiklyTestModel?.download_progress = 0f
                    quiklyTestModel?.download_speed = ""
                    EventBus.getDefault().post(RefreshGameItemEvent(game))
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    logLongMessage("UpdateTranslationDictionaryTool-->progress-->soFarBytes: $soFarBytes, totalBytes: $totalBytes")
                    // Without a task the speed cannot be read, so the callback returns and leaves
                    // the entry as it was.
                    task ?: return

                    // Formatting with Locale.US keeps a dot separator, so toFloat can parse the
                    // two-decimal text back. Example: 512 of 2048 bytes gives "25.00" and then
                    // 25.0f. A totalBytes of 0 makes this a float division by zero, which does not
                    // throw.
                    val curProgress = String.format(
                        Locale.US, "%.2f", soFarBytes.toFloat() * 100 / totalBytes
                    ).toFloat()
                    // task.speed is treated as KB/s here: values above 1024 are divided into MB/s,
                    // and 1536 shows "1.50MB/s". These two formats use the default locale, so a
                    // comma decimal separator can appear, unlike the progress value above.
                    val speed = when {
                        task.speed > 1024 -> String.format("%.2fMB/s", task.speed / 1024f)
                        task.speed > 0 -> String.format("%.2fKB/s", task.speed.toFloat())
                        else -> "0.00KB/s"
                    }
                    logLongMessage("UpdateTranslationDictionaryTool-->progress-->progress: $curProgress, speed: $speed")

                    // The entry is looked up again on every callback instead of being captured
                    // once.
                    val quiklyTestModel: GameToolsBean.ItemTool.ToolModel? =
                        game.mGameToolsList?.find { it.tool_model_type == "update_translation_dictionary" }
                    quiklyTestModel?.download_status = 1 // 下载中
                    quiklyTestModel?.download_progress = curProgress
                    quiklyTestModel?.download_speed = speed
                    EventBus.getDefault().post(RefreshGameItemEvent(game))
                }
            }).start()
    }

    /**
     * updateTime goes into the file name unchanged. For update time "abc", the path is
     * "<dictionary dir>/abc.dict". Two responses with the same update_time therefore target the
     * same file.
     */
    fun getDictionaryFilePath(gameId: Int, updateTime: String): String {
        val dictionaryDir = buildDictionaryDir(gameId)
        return "$dictionaryDir/$updateTime.dict"
    }

    /**
     * Only checkDictionarySupport calls this, after support is confirmed, while its loading dialog
     * is still showing. The query values match that check's scan info: real game id, "android",
     * app_name, "realtime" and the target language.
     */
    private fun fetchDictionaryUrl(game: GameListBean.Game) {
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java, { retrofitService ->
                retrofitService.getVocabularyUrl(
                    game.getRealGameId().toString(),
                    "android",
                    game.app_name,
                    "realtime",
                    game.getRealtimeTranslateTargetLan()
                )
            }, "https://api.service.example", isSelfLoadingShow = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<String> {
                override fun onSuccess(data: String?, reqFlagParam: Any?) {
                    // Dismissing at entry removes the dialog on both the download path and the
                    // fall-through failure path.
                    AdNavigator.dismissLoadingDialog()
                    try {
                        logLongMessage(
                            "UpdateTranslationDictionaryTool-->getTranslationDictionary-->onResponse-->data: $data"
                        )
                        // Null or empty data skips to the failure toast. getString throws
                        // JSONException when "url" or "update_time" is missing; the catch below
                        // logs it, and the toast then follows.
                        if (!data.isNullOrEmpty()) {
                            val json = JSONObject(data)
                            val downloadUrl = json.getString("url")
                            val updateTime = json.getString("update_time")
                            // Old .dict files are deleted only after the new one has downloaded,
                            // so a bad response or failed download leaves the current dictionary
                            // in place. The return skips the shared failure toast below.
                            if (!downloadUrl.isNullOrEmpty()) {
                                val dictionaryDir = buildDictionaryDir(game.getRealGameId())
                                // The folder must exist before the downloader writes filePath into
                                // it.
                                FileUtils.createOrExistsDir(dictionaryDir)

                                // Download the new dictionary; old files are cleared once it completes
                                val filePath =
                                    getDictionaryFilePath(game.getRealGameId(), updateTime)
                                startDownloading(game, downloadUrl, filePath)
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // A logged exception falls through to the same toast as an empty response,
                        // so the user always gets feedback on this path.
                        e.logException(
                            "UpdateTranslationDictionaryTool-->getTranslationDictionary-->error: ${e.message}"
                        )
                    }
                    AdNavigator.dismissLoadingDialog()
                    ToastHelper.showTextToast(
                        getStringRes(
                            R.string.translate_dict_update_waiting_11600
                        )
                    )
                }

                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    logLongMessage("UpdateTranslationDictionaryTool-->getTranslationDictionary-->onFailure")
                    AdNavigator.dismissLoadingDialog()
                    ToastHelper.showTextToast(
                        getStringRes(
                            R.string.translate_dict_update_waiting_11600
                        )
                    )
                    return false
                }

            }
        )
    }

    /**
     * Entry point of the flow. It sends one scan entry for this game, and a null app_name is sent
     * as an empty string here. fetchDictionaryUrl passes app_name as it is.
     */
    fun checkDictionarySupport(game: GameListBean.Game) {
        val requestModel = RealTimeTranslationConfigCheckRequestModel(
            scan_infos = listOf(
                RealTimeTranslationConfigCheckRequestModel.ScanInfo(
                    app_type = "android",
                    game_id = game.getRealGameId().toString(),
                    package_name = game.app_name ?: "",
                    translate_type = "realtime",
                    target_lang = game.getRealtimeTranslateTargetLan()
                )
            )
        )

        val postJson = JsonUtils.toJson(requestModel)
        // The loading dialog is not yet shown at this point, so this early return has nothing to
        // dismiss.
        if (postJson.isNullOrEmpty()) {
            ToastHelper.showTextToast(
                getStringRes(
                    R.string.translate_dict_update_waiting_11600
                )
            )
            return
        }

        // The dialog stays up until a failure branch below dismisses it or fetchDictionaryUrl's
        // callback does.
        AdNavigator.showLoadingDialog()
        val requestBody = postJson.toRequestBody("application/json; charset=utf-8".toMediaType())

        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java, { retrofitService ->
                retrofitService.checkSupportGameConfig(requestBody)
            }, "https://api.service.example", isSelfLoadingShow = false,
            curNetRequesterResultCallback = object :
                QyNetRequester.QyNetRequesterAllCallback<RealTimeTranslationConfigCheckResultModel> {
                override fun onSuccess(
                    data: RealTimeTranslationConfigCheckResultModel?, reqFlagParam: Any?
                ) {
                    if (data == null) {
                        AdNavigator.dismissLoadingDialog()
                        ToastHelper.showTextToast(
                            getStringRes(
                                R.string.translate_dict_update_waiting_11600
                            )
                        )
                        return
                    }
                    // The response holds a list, so the entry is matched on the game id string. No
                    // match, or an exist that is null or false, counts as unsupported and shows
                    // the not-supported toast.
                    val result =
                        data.scan_info_results?.find { it.game_id == game.getRealGameId().toString() }
                    val supported = result?.exist == true
                    if (supported) {
                        // The dialog is deliberately left showing on this branch;
                        // fetchDictionaryUrl dismisses it once its own request returns.
                        fetchDictionaryUrl(game)
                    } else {
                        AdNavigator.dismissLoadingDialog()
                        ToastHelper.showTextToast(
                            getStringRes(
                                R.string.translate_dict_not_support_11600
                            )
                        )
                    }
                }

                // A network failure shows the generic retry toast rather than the not-supported
                // one.
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    AdNavigator.dismissLoadingDialog()
                    ToastHelper.showTextToast(
                        getStringRes(
                            R.string.translate_dict_update_waiting_11600
                        )
                    )
                    return false
                }
            }
        )
    }

    /**
     * The flag is stored in the default MMKV instance and reads as false until it has been set.
     */
    fun isQuicklyTestEnabled(): Boolean {
        val isEnabled =
            MMKV.defaultMMKV().decodeBool("isEnabledQuicklyTestTransDict", false)
        return isEnabled
    }

    /**
     * Written under the same key that isQuicklyTestEnabled reads, so the setting persists across
     * launches.
     */
    fun setQuicklyTestEnabled(isEnabled: Boolean) {
        MMKV.defaultMMKV().encode("isEnabledQuicklyTestTransDict", isEnabled)
    }

    /**
     * The popup is attached to whatever activity is on top when the download completes, not to the
     * screen that started the download.
     */
    fun showQuicklyTestPopup(game: GameListBean.Game, filePath: String) {
        CommonDialog.show(
            QuicklyTestTranslationDictionaryPopup(
                ActivityUtils.getTopActivity(), game, filePath
            )
        )
    }
}
