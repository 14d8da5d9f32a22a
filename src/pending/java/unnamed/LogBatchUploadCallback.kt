/*
 * Handles one upload result in a chain that sends pendingFiles one at a time. Success deletes the
 * uploaded file and reports UploadLogSuccess. Failure renames the file to backupFile when logName
 * is non-blank and reports UploadLogFailure with the HTTP code and message. Either way the
 * listener gets the file's absolute path, and helper.forwardLogUpload is called with index + 1 to
 * move on to the next file.
 */
package unnamed

import com.renvatec.dravotia.QyAccelerator.QyLogUploadStatus
import com.qy.req.requester.listener.QyReqRequesterAllCallback

import java.io.File

/**
 * 批量日志上传回调
 */
class LogBatchUploadCallback(
    private val currentFile: File,
    private val statusListener: ((QyLogUploadStatus, String) -> Unit),
    private val helper: QyAccSdkHelper,
    private val index: Int,
    private val pendingFiles: List<File>,
    private val logName: String?,
    private val backupFile: File
) : QyReqRequesterAllCallback {
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        if (logName?.isNotBlank() == true) {
            currentFile.renameTo(backupFile)
        }
        // The message is stored on UploadLogFailure itself through setCurMsg before the status is
        // passed to the listener.
        QyLogUploadStatus.UploadLogFailure.also {
            it.setCurMsg("上传日志失败!($httpCode)${errMsg}")
        }.let {
            statusListener.invoke(
                it,
                currentFile.absolutePath
            )
        }
        helper.forwardLogUpload(
            index + 1,
            pendingFiles,
            logName,
            statusListener
        )
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        try {
            currentFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        statusListener.invoke(
            QyLogUploadStatus.UploadLogSuccess,
            currentFile.absolutePath
        )
        helper.forwardLogUpload(
            index + 1,
            pendingFiles,
            logName,
            statusListener
        )
    }
}
