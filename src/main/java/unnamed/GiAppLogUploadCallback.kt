/*
 * Finishes a log upload for an AcctReportCollector. A success removes the log file, a failure
 * removes it only above 8 MiB, and both paths set logUploading back to false.
 */
package unnamed

import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File

class GiAppLogUploadCallback(
    val logFile: File,
    val reporter: AcctReportCollector,
) : QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报失败!(${httpCode})${errMsg}")
        try {
            // The limit is 8,388,608 bytes. length() returns 0 for a missing file, so nothing is
            // deleted in that case.
            if (logFile.length() > 8 * 1024 * 1024) {
                logFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        reporter.logUploading = false
        return false
    }

    override fun onSuccess(
        data: String?,
        reqFlagParam: Any?,
        resExtendData: Any?
    ) {
        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
        try {
            // Delete errors are printed and swallowed so that the flag below is always reset.
            logFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        reporter.logUploading = false
    }
}
