/*
 * Handles the completion of one self-log file upload, given a success flag, a result code and info
 * text. It clears the recorder's in-progress flag and reports the outcome on the UI thread. It
 * then moves the uploaded file back to its indexed self-log location and asks the recorder to
 * upload the next index, so files go out one at a time.
 */
package com.qy.log.recorder

import java.io.File

internal class CommitSelfLogCoreCallback(
    private val curFileIndexNum: Int,
    private val maxFileIndexNum: Int,
    private val recorder: QyLogRecorder,
    private val isNeedToast: Boolean?,
    private val newLogFile: File,
    private val datePrefix: String?,
    private val useCommitServerHost: String?,
    private val useCommitServerAddr: String?,
    private val headerMap: Map<String, String>?,
    private val paramMap: Map<String, String>?,
    private val onLogUploadEventCallback: QyLogRecorder.OnLogUploadEventCallback?
) : ((Boolean, Int, String) -> Unit) {
    override fun invoke(isCommitSuccess: Boolean, result: Int, infoStr: String) {
        // Progress is 1-based: with curFileIndexNum 0 and maxFileIndexNum 3 the message shows 1/3.
        var tipMsg = "上报日志${curFileIndexNum + 1}/$maxFileIndexNum" + "记录成功"
        recorder.isCommitLogging = false
        if (isCommitSuccess) {
            // Listener calls are posted to the current activity's UI thread and are skipped when
            // no activity is set.
            recorder.curActivity?.runOnUiThread {
                onLogUploadEventCallback?.onLogUploadEnd(true, curFileIndexNum + 1, maxFileIndexNum, 1, tipMsg)
            }
        } else {
            // Failures are counted on the recorder, but the chain still moves on to the next file.
            recorder.commitHappenErrNum += 1
            tipMsg = "上报日志${curFileIndexNum + 1}/$maxFileIndexNum" + "记录失败!($result)$infoStr"
            recorder.curActivity?.runOnUiThread {
                onLogUploadEventCallback?.onLogUploadEnd(false, curFileIndexNum + 1, maxFileIndexNum, 1, tipMsg)
            }
            if (isNeedToast!!) {
                recorder.curActivity?.runOnUiThread {
                    QyLogUtilsTool.getInstance().showMessageToast(recorder.application, tipMsg, false)
                }
            }
        }
        try {
            newLogFile.renameTo(recorder.getSelfLogFile(curFileIndexNum))
        } catch (e: Exception) {
            if (recorder.qyLogConfigs?.isDebug == true) {
                e.printStackTrace()
            }
        }
        try {
            // This delete only affects newLogFile if it is still at its old path after the rename
            // above.
            newLogFile.delete()
        } catch (e: Exception) {
            if (recorder.qyLogConfigs?.isDebug == true) {
                e.printStackTrace()
            }
        }
        if (recorder.qyLogConfigs?.isDebug == true) {
            println("=======QyLogRecorder===commitSelfLogCore====>$tipMsg")
        }
        // Continue with the next log file
        recorder.commitSelfLogCore(
            datePrefix,
            isNeedToast,
            useCommitServerHost,
            useCommitServerAddr,
            headerMap,
            paramMap,
            curFileIndexNum + 1,
            maxFileIndexNum,
            onLogUploadEventCallback
        )
    }
}
