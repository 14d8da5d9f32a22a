package unnamed

import com.renvatec.dravotia.bean.QyAccOnlineTreasureAttemptBean
import com.renvatec.dravotia.bean.QyAccOnlineTreasureQualityBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File

/**
 * 加速报文
 */
class QyAccReportRecorder {

	/**
	 * 参数map的类型标记
	 */
	class TreasureInfoMap : TypeHolder<Map<String, Any>>()

	// ---------------上报相关Start--------------

	/**
	 * 尝试上报
	 */
	class TreasureAttemptReportCallback(
		private val isSubChannel: Boolean?,
		private val reporter: QyAccReportRecorder,
		private val clearErrorDetail: Boolean?
	) : QyReqRequesterAllCallback {
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			helper.logMessage(
				"=======>${if (isSubChannel) "子通道" else ""}加速尝试上报成功"
			)
			if (isSubChannel) {
				return
			}

			// The copy made through serialize and deserialize keeps the backup apart from later
			// changes to the live attempt bean.
			reporter.setAttemptBackup(
				helper.deserializeObject(
					helper.serializeObject(reporter.getAttemptBean())
				) as QyAccOnlineTreasureAttemptBean?
			)

			// With clearErrorDetail the bean is kept and only the error messages of the live bean
			// and the backup are blanked. Otherwise the live bean is released.
			if (clearErrorDetail == true) {
				reporter.getAttemptBean()?.error_detail?.error_msg = ""
				reporter.getAttemptBackup()?.error_detail?.error_msg = ""
			} else {
				reporter.setAttemptBean(null)
			}

			// Both success and failure reset the error-reported flag, so a later attempt report
			// can be sent. Unlike ReportStatisticsReporter, nothing is saved for a retry.
			reporter.setErrorReported(false)
		}

		override fun onFailure(
			errCode: Int,
			errMsg: String?,
			httpCode: Int,
			reqFlagParam: Any?
		): Boolean {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			helper.logMessage(
				"=======>${if (isSubChannel) "子通道" else ""}加速尝试上报失败!($httpCode)$errMsg"
			)
			if (isSubChannel) {
				return false
			}

			reporter.setErrorReported(false)

			return false
		}
	}

	/**
	 * 质量上报
	 */
	class TreasureQualityReportCallback(
		private val attemptFlag: Boolean?,
		private val isSubChannel: Boolean?,
		private val reporter: QyAccReportRecorder
	) : QyReqRequesterAllCallback {
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			val label = if (isSubChannel) "子通道" else ""
			helper.logMessage("===($attemptFlag)===>${label}加速质量上报成功")
			// When a report is a sub-channel report or has attemptFlag set, the quality bean, the
			// backup and the stop-reported flag are left as they are.
			if (isSubChannel || attemptFlag == true) {
				return
			}

			// The backup is taken before the quality bean is cleared, since the copy reads the
			// live bean.
			reporter.setQualityBackup(
				helper.deserializeObject(
					helper.serializeObject(reporter.getQualityBean())
				) as QyAccOnlineTreasureQualityBean?
			)
			reporter.setQualityBean(null)

			reporter.setStopReported(false)
		}

		override fun onFailure(
			errCode: Int,
			errMsg: String?,
			httpCode: Int,
			reqFlagParam: Any?
		): Boolean {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			val label = if (isSubChannel)
				"子通道"
			else ""
			helper.logMessage(
				"===($attemptFlag)===>${label}加速质量上报失败!($httpCode)$errMsg"
			)
			if (isSubChannel || attemptFlag == true) {
				return false
			}

			reporter.setStopReported(false)

			return false
		}
	}

	/**
	 * 日志上传
	 */
	class TreasureLogUploadCallback(
		private val file: File,
		private val reporter: QyAccReportRecorder
	) : QyReqRequesterAllCallback {
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
			try {
				file.delete()
			} catch (e: Exception) {
				e.printStackTrace()
			}

			reporter.setLogUploaded(false)
		}

		override fun onFailure(
			errCode: Int,
			errMsg: String?,
			httpCode: Int,
			reqFlagParam: Any?
		): Boolean {
			QyAccSdkHelper.getInstance()
				.logMessage("=======>加速日志上报失败!($httpCode)$errMsg")
			try {
				// On failure the file is kept for a retry, unless it is over 8 MiB (8388608
				// bytes).
				if (file.length() > 8 * 1024 * 1024) {
					file.delete()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			// The log-uploaded flag is reset whether the upload fails or succeeds, so the next
			// upload is allowed.
			reporter.setLogUploaded(false)

			return false
		}
	}

	// ---------------上报相关End--------------
}
