/*
 * Finishes a log upload for a VpnEventReporter. A success deletes the log file, a failure deletes
 * it only once it has grown past 8 MiB, and either way the uploading flag is reset.
 */
package unnamed

import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File

class DolphinLogUploadCallback(
    val logFile: File,
    val reporter: VpnEventReporter,
) : QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报失败!(${httpCode})${errMsg}")
        try {
            // 8 * 1024 * 1024 is 8,388,608 bytes; a smaller file stays on disk.
            if (logFile.length() > 8 * 1024 * 1024) {
                logFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is reached even when the delete throws, because the exception is caught above.
        reporter.setLogUploading(false)
        return false
    }

    override fun onSuccess(
        data: String?,
        reqFlagParam: Any?,
        resExtendData: Any?
    ) {
        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
        try {
            logFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        reporter.setLogUploading(false)
    }
}
