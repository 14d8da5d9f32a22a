/*
 * Connects Aria downloads to the app's game download list through one lazily created singleton.
 * Its start, resume, pause and close methods register a task listener before each Aria call, and
 * record task ids in one of two sets chosen by a type code. Aria then calls back into a
 * BaseDownloadListener. The base class turns every callback into an overridable log hook. The
 * GameDownloadListener subclass uses those hooks to find the game for the task id, set its status,
 * progress and speed, save it, post a RefreshGameItemEvent and send analytics.
 */
package com.melbezo.mobile.acclerater.tool

import android.text.format.Formatter
import app.event.RefreshGameItemEvent
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DTaskWrapper
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.download.target.HttpNormalTarget
import com.arialyy.aria.core.task.DownloadTask
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import logging.AppLogger
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.FileUtils

class FileDownloaderUtils private constructor() {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * build a single instance.
         */
        private val instance: Lazy<FileDownloaderUtils> = lazy {
            FileDownloaderUtils()
        }

        fun getInstance(): FileDownloaderUtils {
            return instance.value
        }
    }

    /**
     * Created on first access and then reused, so every caller that passes this property shares
     * one GameDownloadListener.
     */
    val downloadListener: BaseDownloadListener by lazy {
        GameDownloadListener()
    }

    /**
     * Holds the task ids started or resumed with type 1. Pausing or closing with type 1 removes
     * them. Ids given any type other than 1 or 2 are not recorded in either set.
     */
    private val typeOneIds: HashSet<Long> by lazy {
        HashSet<Long>()
    }

    private val typeTwoIds: HashSet<Long> by lazy {
        HashSet<Long>()
    }

    /**
     * Each Aria callback only forwards to a matching open log method. Subclasses override the log
     * method rather than the callback, and call super to keep the default log line.
     */
    abstract class BaseDownloadListener : DownloadTaskListener {
        open fun logPre(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onPre: ${task?.key}")
        }

        override fun onPre(task: DownloadTask?) {
            logPre(task)
        }

        open fun logTaskPre(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskPre: ${task?.key}")
        }

        override fun onTaskPre(task: DownloadTask?) {
            logTaskPre(task)
        }

        open fun logTaskResume(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskResume: ${task?.key}")
        }

        override fun onTaskResume(task: DownloadTask?) {
            logTaskResume(task)
        }

        open fun logTaskStart(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskStart: ${task?.key}")
        }

        override fun onTaskStart(task: DownloadTask?) {
            logTaskStart(task)
        }

        open fun logTaskRunning(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskRunning: ${task?.key}")
        }

        override fun onTaskRunning(task: DownloadTask?) {
            logTaskRunning(task)
        }

        open fun logTaskStop(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskStop: ${task?.key}")
        }

        override fun onTaskStop(task: DownloadTask?) {
            logTaskStop(task)
        }

        open fun logTaskCancel(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskCancel: ${task?.key}")
        }

        override fun onTaskCancel(task: DownloadTask?) {
            logTaskCancel(task)
        }

        /**
         * Logs the exception through logException before writing the summary line, so the stack
         * trace comes before the message.
         */
        open fun logTaskFail(task: DownloadTask?, e: Exception?) {
            e?.logException()
            AppLogger.log("FileDownloaderListenerLog-->onTaskFail: ${task?.key} ${e?.message}")
        }

        override fun onTaskFail(task: DownloadTask?, e: Exception?) {
            logTaskFail(task, e)
        }

        /**
         * The log text says onWait even though the hook is for unsupported break points. Anyone
         * searching logs for this callback must look for that tag.
         */
        open fun logNoSupportBreakPoint(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onWait: ${task?.key}")
        }

        override fun onNoSupportBreakPoint(task: DownloadTask?) {
            logNoSupportBreakPoint(task)
        }

        open fun logTaskComplete(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onTaskComplete: ${task?.key}")
        }

        override fun onTaskComplete(task: DownloadTask?) {
            logTaskComplete(task)
        }

        open fun logWait(task: DownloadTask?) {
            AppLogger.log("FileDownloaderListenerLog-->onWait: ${task?.key}")
        }

        override fun onWait(task: DownloadTask?) {
            logWait(task)
        }
    }

    /**
     * Overrides the start, resume, running, stop, wait, fail, complete and pre hooks to update the
     * game found by the task's entity id. The cancel and no-break-point callbacks keep the base
     * behaviour and only log.
     */
    class GameDownloadListener : BaseDownloadListener() {
        override fun logPre(task: DownloadTask?) {
            AppLogger.log("FileDownloadLoaderUtils2-->onPre task :$task")
            // Nothing is done for a null task except the base log line, which super prints at the
            // end of this method.
            if (task != null) {
                //根据downloadTaskId查找游戏实体
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    AppLogger.log("FileDownloadLoaderUtils2->onPre it :$it")
                    if (it != null) {
                        // Status 14 is set on pre. If the captured object still holds 14 ten
                        // seconds later, the task is given up.
                        it.downloadStatus = 14
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils2"))
                        //10秒后再检测一下状态
                        DeviceUtils.delay(10 * 1000L){
                            // Reads the same object captured when the callback ran. The task is
                            // cancelled only if nothing has changed that object's status from 14
                            // in the meantime.
                            if (it.downloadStatus == 14){
                                //取消掉下载任务
                                task.cancel()
                                // The game's download state is reset and the game is taken off the
                                // download list before the UI event is posted. The refreshed item
                                // therefore shows the cleared state alongside the failure toast.
                                it.resetDownloadState()
                                GameStore.instance.removeFromDownloadList(it)
                                EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils2.1"))
                                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.download_fail))
                            }
                        }
                    }
                }
            }
            // Unlike the other hooks, the base log line is written after the lookup has been
            // started, not before it.
            super.logPre(task)
        }

        override fun logTaskResume(task: DownloadTask?) {
            super.logTaskResume(task)
            if (task != null) {
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        // A resume uses the same status 3 as start and running, but it leaves
                        // progress and speed untouched.
                        it.downloadStatus = 3
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils3"))
                    }
                }
            }
        }

        override fun logTaskStart(task: DownloadTask?) {
            super.logTaskStart(task)
            if (task != null) {
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        it.downloadStatus = 3
                        // Clears progress and speed so that values left from an earlier run are
                        // not shown until the first running callback fills them in.
                        it.downloadProgress = 0
                        it.downloadSpeed = ""

                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils4"))
                    }
                }
            }
        }

        override fun logTaskRunning(task: DownloadTask?) {
            super.logTaskRunning(task)
            if (task != null) {
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        it.downloadStatus = 3
                        val context = App.context
                        // Bytes per second are formatted for the app context with a "/s" suffix,
                        // giving a string in the style "1.5 MB/s".
                        it.downloadSpeed = "${Formatter.formatFileSize(
                            context,
                            task.speed
                        )}/s"

                        // 获取当前下载进度百分比
                        var mProgress =
                            task.currentProgress.toFloat()
                        val fileSize =
                            task.fileSize
                        // Integer percentage of bytes done. For example, 512 of 2048 bytes gives
                        // 0.25 × 100 = 25, and toInt truncates, so 2047 of 2048 gives 99, not 100.
                        val progress = (mProgress / fileSize * 100).toInt()
                        it.downloadProgress = progress
                        AppLogger.log(
                            "FileDownloaderListenerLog-->onTaskRunning-->downloadTaskId:${task.downloadEntity.id} speed:${it.downloadSpeed}  progress:${it.downloadProgress}  ${Formatter.formatFileSize(
                                context,
                                task.currentProgress
                            )}/${Formatter.formatFileSize(
                                context,
                                fileSize
                            )}"
                        )

                        // Each running tick saves the game and posts a UI event, so this work
                        // happens as often as Aria reports progress.
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils8"))
                    }
                }
            }
        }

        override fun logTaskStop(task: DownloadTask?) {
            super.logTaskStop(task)
            if (task != null) {
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        // A stop callback stores status 4 without changing progress, so the last
                        // percentage stays visible.
                        it.downloadStatus = 4
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils5"))
                    }
                }
            }
        }

        override fun logWait(task: DownloadTask?) {
            super.logWait(task)
            if (task != null) {
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        // A task queued by Aria gets status 2.
                        it.downloadStatus = 2
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils1"))
                    }
                }
            }
        }

        override fun logTaskFail(task: DownloadTask?, e: Exception?) {
            super.logTaskFail(task, e)
            if (task != null) {
                // When the exception message contains this exact text, a storage toast is shown in
                // addition to the normal failure handling. All other failures show no toast here.
                if (e?.message?.contains("内存空间不足") == true) {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.storage_not_enough_11100))
                }
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        // The failure status 6 is saved and posted before analytics, so the UI
                        // updates even if tracking is slow.
                        it.downloadStatus = 6
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils6"))

                        // An update failure and a fresh download failure go to different events. A
                        // null message is sent as the text "null", because toString on a null
                        // String? returns that.
                        if (it.update) {
                            AnalyticsTracker.trackEventOnce(
                                "game_update_fail",
                                mapOf("errorMsg" to e?.message.toString())
                            )
                        } else {
                            AnalyticsTracker.trackEventOnce(
                                "game_download_fail",
                                mapOf("errorMsg" to e?.message.toString())
                            )
                        }
                        if (it.is_virtual_game) {
                            AnalyticsTracker.trackEventOnce("space_failed_download")
                        }
                        // The download-time trace keyed by game_id is cancelled, not stopped, so a
                        // failed run records no duration.
                        EventTimer.cancelTrace(
                            eventID = "performance_game_download_time",
                            uniqueId = "${it.game_id}"
                        )
                    }
                }
                // Sent for every non-null failed task, even when no game matches the task id,
                // because it sits outside the lookup callback.
                AnalyticsTracker.trackEventOnce(
                    "download_interrupted",
                    mapOf("failedReason" to e?.message.toString())
                )
            }
        }

        override fun logTaskComplete(task: DownloadTask?) {
            super.logTaskComplete(task)
            if (task != null) {
                GameStore.instance.findGameByTaskId(task.downloadEntity.id) {
                    if (it != null) {
                        // The duration trace is stopped before the status changes, so it measures
                        // up to the moment completion is reported.
                        EventTimer.stopTrace(
                            eventID = "performance_game_download_time",
                            uniqueId = "${it.game_id}"
                        )
                        // Status 5 with progress forced to 100 marks the game finished, whatever
                        // the last running tick showed.
                        it.downloadStatus = 5
                        it.downloadProgress = 100
                        GameStore.instance.updateGameInDownloadList(it)
                        //发送事件通知更新UI
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "FileDownloadLoaderUtils7"))
                        // The update and fresh-download paths each send their own done event. The
                        // space success event goes only to games flagged is_virtual_game.
                        if (it.update) {
                            if (it.is_virtual_game) {
                                AnalyticsTracker.trackFirebaseEvent(
                                    "space_update_success",
                                    mapOf("client_type" to "25")
                                )
                            }
                            AnalyticsTracker.trackEventOnce("game_update_done")
                        } else {
                            AnalyticsTracker.trackEventOnce("game_download_done")
                            if (it.is_virtual_game) {
                                AnalyticsTracker.trackFirebaseEvent(
                                    "space_download_success",
                                    mapOf("client_type" to "25")
                                )
                            }
                        }

                        // 下载完成的时候要手动停止trace
                        PerformanceTracer.stopTrace("performance_upgrade_time")
                        // Both traces are stopped on every completion, whether it was an update or
                        // a download.
                        PerformanceTracer.stopTrace("performance_download_time")
                        // Installation starts only after the game has been saved and the UI event
                        // posted.
                        GameStore.instance.startInstall(it)
                    }
                }
            }
        }

        /**
         * These overrides dispatch the same way as the base class: each callback calls its log
         * hook.
         */
        override fun onPre(task: DownloadTask?) {
            logPre(task)
        }

        override fun onTaskResume(task: DownloadTask?) {
            logTaskResume(task)
        }

        override fun onTaskStart(task: DownloadTask?) {
            logTaskStart(task)
        }

        override fun onTaskRunning(task: DownloadTask?) {
            logTaskRunning(task)
        }

        override fun onTaskStop(task: DownloadTask?) {
            logTaskStop(task)
        }

        override fun onTaskFail(task: DownloadTask?, e: Exception?) {
            logTaskFail(task, e)
        }

        override fun onTaskComplete(task: DownloadTask?) {
            logTaskComplete(task)
        }

        override fun onWait(task: DownloadTask?) {
            logWait(task)
        }
    }

    /**
     * Every public operation below calls this first, so the listener is registered again on every
     * call.
     */
    fun registerListener(downloadTaskListener: DownloadTaskListener) {
        AppLogger.log("FileDownloaderUtilsLog-->registerListener")
        Aria.download(downloadTaskListener).register()
    }

    /**
     * Returns an Aria task id. If Aria already knows the URL with the same file path and that file
     * exists, the method reports completion at once and returns the existing id. No new task is
     * created and no start event is tracked.
     */
    fun startDownloading(
        isUpdate: Boolean,
        url: String,
        filePath: String,
        type: Int,
        downloadTaskListener: DownloadTaskListener
    ): Long {
        AppLogger.log("FileDownloaderUtilsLog-->startDownloading: url=$url filePath=$filePath")
        registerListener(downloadTaskListener)

        val downloadEntity = Aria.download(downloadTaskListener).getDownloadEntity(url)
        AppLogger.log("FileDownloaderUtilsLog-->startDownloading-->getDownloadEntity: $downloadEntity")
        // A null or empty entity list skips reuse and goes straight to creating a task.
        if (!downloadEntity.isNullOrEmpty()) {
            downloadEntity.forEach {
                // A URL may map to several entities. Only one whose file path matches exactly, and
                // whose file is on disk, counts as already downloaded.
                if (it.filePath == filePath) {
                    if (FileUtils.isFileExists(filePath)) {
                        AppLogger.log("FileDownloaderUtilsLog-->startDownloading-->completed ${it.id}")
                        // Completion is delivered by calling the listener directly with a task
                        // built from the stored entity. For GameDownloadListener this runs the
                        // whole completion path, including install.
                        downloadTaskListener.onTaskComplete(DownloadTask.Builder(DTaskWrapper(it)).build())

                        // Because forEach is inline, this return leaves startDownloading itself,
                        // not just the lambda.
                        return it.id
                    }
                }
            }
        }
        // The start event is sent before the task is created, so it is counted even if creation
        // then fails.
        if (isUpdate) {
            AnalyticsTracker.trackEventOnce("game_update_start")
        } else {
            AnalyticsTracker.trackEventOnce("game_download_start")
        }
        // Permission checks are skipped here. The caller must already hold storage access for
        // filePath.
        val downloadTaskId =
            Aria.download(downloadTaskListener)
                .load(url)
                .setFilePath(filePath)
                .ignoreCheckPermissions()
                .create()
        AppLogger.log("FileDownloaderUtilsLog-->startDownloading-->downloadTaskId: $downloadTaskId")
        // The new id is filed by type code. Any other code leaves it in neither set.
        if (type == 1) {
            typeOneIds.add(downloadTaskId)
        } else if (type == 2) {
            typeTwoIds.add(downloadTaskId)
        }
        return downloadTaskId
    }

    /**
     * Ids of 0 or below are ignored entirely: no Aria call and no set change. Only the listener
     * registration happens.
     */
    fun resumeDownload(
        newStart: Boolean,
        downloadTaskId: Long,
        type: Int,
        downloadTaskListener: DownloadTaskListener
    ) {
        AppLogger.log("FileDownloaderUtilsLog-->resumeDownload: newStart=$newStart downloadTaskId=$downloadTaskId")
        registerListener(downloadTaskListener)

        if (downloadTaskId > 0) {
            (Aria.download(downloadTaskListener)
                .load(downloadTaskId)
                .ignoreCheckPermissions() as HttpNormalTarget)
                .resume(true)
            // Resuming adds the id back into the set for its type, undoing the removal that pause
            // performs.
            if (type == 1) {
                typeOneIds.add(downloadTaskId)
            } else if (type == 2) {
                typeTwoIds.add(downloadTaskId)
            }
        }
    }

    fun pauseDownload(
        downloadTaskId: Long,
        type: Int,
        downloadTaskListener: DownloadTaskListener
    ) {
        AppLogger.log("FileDownloaderUtilsLog-->pauseDownload: downloadTaskId=$downloadTaskId")
        registerListener(downloadTaskListener)

        // Stops the task but keeps its record, so resumeDownload can continue it with the same id.
        if (downloadTaskId > 0) {
            (Aria.download(downloadTaskListener)
                .load(downloadTaskId)
                .ignoreCheckPermissions() as HttpNormalTarget)
                .stop()
            // The id is removed from the set for the given type. Passing a type that differs from
            // the one used at start leaves the original entry in place.
            if (type == 1) {
                typeOneIds.remove(downloadTaskId)
            } else if (type == 2) {
                typeTwoIds.remove(downloadTaskId)
            }
        }
    }

    /**
     * Cancels the Aria task, and deletes the downloaded file when removeFile is true. Non-positive
     * ids are ignored, as in resume and pause.
     */
    fun closeDownload(
        removeFile: Boolean,
        downloadTaskId: Long,
        type: Int,
        downloadTaskListener: DownloadTaskListener
    ) {
        AppLogger.log("FileDownloaderUtilsLog-->closeDownload: removeFile=$removeFile downloadTaskId=$downloadTaskId")
        registerListener(downloadTaskListener)

        if (downloadTaskId > 0) {
            (Aria.download(downloadTaskListener)
                .load(downloadTaskId)
                .ignoreCheckPermissions() as HttpNormalTarget)
                .cancel(removeFile)
            if (type == 1) {
                typeOneIds.remove(downloadTaskId)
            } else if (type == 2) {
                typeTwoIds.remove(downloadTaskId)
            }
        }
    }

    /**
     * Unlike the other methods, this has no id guard and does not register the listener. It hands
     * back whatever entity Aria loads for the given id.
     */
    fun getDownloadEntity(
        downloadTaskId: Long,
        downloadTaskListener: DownloadTaskListener
    ): DownloadEntity {
        return Aria.download(downloadTaskListener)
            .load(downloadTaskId)
            .entity
    }
}
