/*
 * Handles the result of uploading a VPN log file: success deletes the file, failure deletes it
 * only when it is oversized, and both paths reset reporter.isUploadVpnLog to false.
 */
package unnamed

import com.qy.req.requester.listener.QyReqRequesterAllCallback

import java.io.File

/**
 * 日志删除回调
 */
class LogDeleteCallback(
    private val logFile: File,
    private val reporter: VpnStatisticsReporter
) : QyReqRequesterAllCallback {

    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报失败!($httpCode)${errMsg}")
        try {
            // 8 * 1024 * 1024 is 8,388,608 bytes, so a log at or below that size survives a failed
            // upload.
            if (logFile.length() > 8 * 1024 * 1024) {
                logFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        reporter.isUploadVpnLog = false
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
        try {
            logFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        reporter.isUploadVpnLog = false
    }
}
