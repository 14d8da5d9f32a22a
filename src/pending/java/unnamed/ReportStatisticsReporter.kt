package unnamed

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAccMobileAttemptBean
import com.renvatec.dravotia.bean.QyAccMobileQualityBean
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import fileutil.FileHashUtil
import java.io.File

class ReportStatisticsReporter {

	/**
	 * 尝试上报回调
	 */
	class AttemptReportCallback(
		private val isSubChannel: Boolean?,
		private val reporter: ReportStatisticsReporter,
		private val clearErrorDetail: Boolean?,
		private val context: Context,
		private val recordValue: String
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
			// A sub-channel report only logs. It never touches the reporter's beans, its
			// committing flag or the saved record.
			if (isSubChannel) {
				return
			}

			// Keeps a copy of the attempt bean taken through serialize and deserialize, so that
			// later changes to the live bean do not reach the cached one.
			reporter.setCachedAttemptBean(
				helper.deserializeObject(
					helper.serializeObject(reporter.getAttemptBean())
				) as QyAccMobileAttemptBean?
			)

			// With clearErrorDetail the live bean is kept and only its error message is blanked,
			// in both the live and cached copies. Otherwise the live bean is dropped.
			if (clearErrorDetail == true) {
				reporter.getAttemptBean()?.error_detail?.error_msg = ""
				reporter.getCachedAttemptBean()?.error_detail?.error_msg = ""
			} else {
				reporter.setAttemptBean(null)
			}

			reporter.setAttemptCommitting(false)
			// Calling saveRecord with no value after a success overwrites the stored failure
			// record under this key, while the failure path stores recordValue.
			reporter.saveRecord(context, reporter.getAttemptFailRecordKey())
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

			// The committing flag is cleared on both success and failure, so the next report is
			// not blocked after an error.
			reporter.setAttemptCommitting(false)

			reporter.saveRecord(
				context, reporter.getAttemptFailRecordKey(), recordValue
			)

			// Always returns false, whatever the error code.
			return false
		}
	}

	/**
	 * 质量上报回调
	 */
	class QualityReportCallback(
		private val attemptFlag: Boolean?,
		private val isSubChannel: Boolean?,
		private val reporter: ReportStatisticsReporter,
		private val context: Context,
		private val json: String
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
			// Sub-channel reports and reports with attemptFlag set leave the quality bean, the
			// committing flag and the saved record untouched.
			if (isSubChannel || attemptFlag == true) {
				return
			}

			// The copy is taken before the live quality bean is set to null on the next line. If
			// the order were swapped, the cache would hold null.
			reporter.setCachedQualityBean(
				helper.deserializeObject(
					helper.serializeObject(reporter.getQualityBean())
				) as QyAccMobileQualityBean?
			)
			reporter.setQualityBean(null)

			reporter.setQualityCommitting(false)

			reporter.saveRecord(context, reporter.getQualityFailRecordKey())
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

			reporter.setQualityCommitting(false)

			// The same json that was sent is saved under the quality failure key.
			reporter.saveRecord(
				context, reporter.getQualityFailRecordKey(), json
			)

			return false
		}
	}

	/**
	 * 日志上报回调
	 */
	class LogUploadCallback(
		private val file: File,
		private val reporter: ReportStatisticsReporter
	) : QyReqRequesterAllCallback {
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
			try {
				// The file is deleted after the server accepts it, so the same log is not uploaded
				// twice.
				file.delete()
			} catch (e: Exception) {
				e.printStackTrace()
			}

			reporter.setLogUploading(false)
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
				// A failed log is kept for a later retry unless it is larger than 8 MiB (8 * 1024
				// * 1024 = 8388608 bytes). In that case it is deleted.
				if (file.length() > 8 * 1024 * 1024) {
					file.delete()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			reporter.setLogUploading(false)

			return false
		}
	}

	/**
	 * 质量上报任务
	 */
	class QualityReportTask(
		private val json: String,
		private val attemptFlag: Boolean?,
		private val isSubChannel: Boolean?,
		private val reporter: ReportStatisticsReporter,
		private val context: Context
	) : () -> Unit {
		override fun invoke() {
			// If no accelerator instance or config exists, the address is null and the URL becomes
			// the string "null/api/client/acct_quality".
			QyReqRequester.getInstance().execReqApiRequest(
				QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport
						+ "/api/client/acct_quality",
				QyReqRequester.ReqNetType.PostByRaw,
				mapOf(
					"json" to json
				),
				mapOf(
					"Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
						?: "")
				),
				QyAccelerator.getInstanceOrNull()?.curSaasConfig,
				isEncrypt = false,
				callback = QualityReportCallback(
					attemptFlag,
					isSubChannel,
					reporter,
					context,
					json
				)
			)
		}
	}

	/**
	 * 日志上报任务
	 */
	class LogUploadTask(
		private val file: File,
		private val reporter: ReportStatisticsReporter
	) : () -> Unit {
		override fun invoke() {
			QyReqRequester.getInstance().execReqApiRequest(
				QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressExtra0
						+ "/api/common_bll/v1/external/all_log/action/upload",
				QyReqRequester.ReqNetType.UploadByPost,
				hashMapOf(
					"log_type" to "basic",
					"encrypted" to "0"
				),
				mapOf(
					"Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
						?: "")
				),
				QyAccelerator.getInstanceOrNull()?.curSaasConfig,
				uploadFileName = file.name,
				uploadFileData = FileHashUtil.computeHash(file),
				isEncrypt = false,
				callback = ReportStatisticsReporter.LogUploadCallback(
					file,
					reporter
				)
			)
		}
	}
}
