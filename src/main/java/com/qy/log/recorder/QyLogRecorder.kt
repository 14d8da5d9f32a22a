package com.qy.log.recorder

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.Executors

/**
 * 应用自身日志记录：写入本地日志文件（按大小轮换），并通过QyLogUtilsTool.doUpload上报到日志服务器
 */
class QyLogRecorder private constructor() {

    companion object {
        private var mInstance: QyLogRecorder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyLogRecorder {
            if (mInstance == null) {
                mInstance = QyLogRecorder()
            }
            return mInstance!!
        }

        @get:JvmName("instanceOf")
        val instance: QyLogRecorder
            get() = getInstance()
    }

    /**
     * 日志上报过程回调
     */
    interface OnLogUploadEventCallback {
        fun onLogUploadStart(hintMsg: String?)

        fun onLogUploadEnd(isSuccess: Boolean, curUploadNum: Int, sumUploadNum: Int, errFlag: Int?, errMsg: String?)
    }

    internal var application: Application? = null

    internal var curActivity: Activity? = null

    internal var qyLogConfigs: QyLogConfigs? = null

    /**
     * 是否正在上报日志
     */
    internal var isCommitLogging = false

    /**
     * 本次上报失败的文件数
     */
    internal var commitHappenErrNum = 0

    /**
     * 本次已开始上报的文件数
     */
    private var commitStartedNum = 0

    /**
     * 是否记录日志
     */
    private var isDirectRecordLog = false

    /**
     * 当前写入的日志文件下标
     */
    private var curLogFileIndex = 0

    private val writeExecutor = Executors.newSingleThreadExecutor()

    private var floatBtnView: QyLogUtilsTool.DragFloatBtnView? = null

    /**
     * 初始化（应用启动时）
     */
    fun init(application: Application, qyLogConfigs: QyLogConfigs) {
        this.application = application
        this.qyLogConfigs = qyLogConfigs
        isDirectRecordLog = qyLogConfigs.isInitCanRecord == true || qyLogConfigs.isPreRecordLog
        if (qyLogConfigs.isInitResetLog == true) {
            deleteSelfLogFile()
        }
        if (!qyLogConfigs.userCustomInfo.isNullOrBlank()) {
            appendSelfLog(qyLogConfigs.userCustomInfo, "UserInfo")
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                curActivity = activity
                checkShowFloatBtn(activity)
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (curActivity == activity) curActivity = null
            }
        })
    }

    /**
     * 当前是否记录日志
     */
    fun isCanRecordLog(): Boolean = application != null && isDirectRecordLog

    /**
     * 打开或关闭日志记录（关闭时移除上报悬浮球）
     */
    fun updateDirectRecordLog(isRecord: Boolean) {
        isDirectRecordLog = isRecord
        if (!isRecord) {
            floatBtnView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            floatBtnView = null
        }
    }

    /**
     * 追加一条日志
     */
    fun appendSelfLog(msg: String?, tag: String? = null) {
        if (!isCanRecordLog() || msg == null) {
            return
        }
        val line = "${QyLogUtilsTool.getInstance().generateCurrentDate()} ${tag ?: "-"}: $msg\n"
        writeExecutor.execute {
            try {
                var logFile = getSelfLogFile(curLogFileIndex)
                val maxByte = qyLogConfigs?.eachLogFileMaxByte ?: 7864320f
                if (logFile.length() + line.length > maxByte) {
                    // 写满后轮换到下一个文件（loopMaxFileCount为0时只用一个文件，重新开始写）
                    curLogFileIndex = (curLogFileIndex + 1) % ((qyLogConfigs?.loopMaxFileCount ?: 0) + 1)
                    logFile = getSelfLogFile(curLogFileIndex)
                    logFile.delete()
                }
                logFile.appendText(line)
            } catch (e: Exception) {
                if (qyLogConfigs?.isDebug == true) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 下标对应的日志文件
     */
    internal fun getSelfLogFile(fileIndex: Int): File {
        val app = application!!
        val folder = File(app.getExternalFilesDir(null) ?: app.filesDir, qyLogConfigs?.logFolder ?: "LogSdk")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return File(folder, "self_log_$fileIndex.txt")
    }

    /**
     * 删除所有本地日志文件
     */
    fun deleteSelfLogFile() {
        if (application == null) return
        writeExecutor.execute {
            getSelfLogFile(0).parentFile?.listFiles()?.forEach { it.delete() }
            curLogFileIndex = 0
        }
    }

    /**
     * 上报本地日志（逐个文件上传到commitServerHost + commitServerAddr）
     */
    fun commitSelfLog(
        isNeedToast: Boolean? = true,
        isShowLoading: Boolean? = true,
        headerMap: Map<String, String?>? = null,
        paramMap: Map<String, String?>? = null,
        onCommitCallback: OnLogUploadEventCallback? = null
    ) {
        val configs = qyLogConfigs
        if (application == null || configs == null || isCommitLogging) {
            // 2: an upload is running; -5: nothing was recorded, so there is no log to upload
            onCommitCallback?.onLogUploadEnd(false, 0, 0, if (isCommitLogging) 2 else -5, "log recorder is not ready")
            return
        }
        val finalHeaderMap = (headerMap ?: configs.onLogSilentUploadCallback?.provideUploadLogHeaderMap())
            ?.filterValues { it != null }?.mapValues { it.value!! }
        val finalParamMap = (paramMap ?: configs.onLogSilentUploadCallback?.provideUploadLogParamsMap())
            ?.filterValues { it != null }?.mapValues { it.value!! }
        val hintMsg = if (isShowLoading == true) application?.getString(com.melbezo.mobile.acclerater.R.string.log_uploading) else null
        commitHappenErrNum = 0
        commitStartedNum = 0
        writeExecutor.execute {
            val maxFileIndexNum = getSelfLogFile(0).parentFile?.listFiles { file -> file.name.startsWith("self_log_") && file.name.endsWith(".txt") }
                ?.mapNotNull { it.name.removePrefix("self_log_").removeSuffix(".txt").toIntOrNull() }?.maxOrNull()?.plus(1) ?: 0
            // -5 (no need to upload, not a failure) ends before the upload starts
            if (maxFileIndexNum == 0) {
                curActivity?.runOnUiThread {
                    onCommitCallback?.onLogUploadEnd(true, 0, 0, -5, "no log to upload")
                } ?: onCommitCallback?.onLogUploadEnd(true, 0, 0, -5, "no log to upload")
                return@execute
            }
            curActivity?.runOnUiThread { onCommitCallback?.onLogUploadStart(hintMsg) } ?: onCommitCallback?.onLogUploadStart(hintMsg)
            commitSelfLogCore(
                QyLogUtilsTool.getInstance().generateCurrentDate(), isNeedToast,
                getCommitServerHost(configs.commitServerHost), configs.commitServerAddr,
                finalHeaderMap, finalParamMap, 0, maxFileIndexNum, onCommitCallback
            )
        }
    }

    /**
     * 上传第curFileIndexNum个日志文件，完成后由CommitSelfLogCoreCallback继续下一个
     */
    internal fun commitSelfLogCore(
        datePrefix: String?,
        isNeedToast: Boolean?,
        useCommitServerHost: String?,
        useCommitServerAddr: String?,
        headerMap: Map<String, String>?,
        paramMap: Map<String, String>?,
        curFileIndexNum: Int,
        maxFileIndexNum: Int,
        onLogUploadEventCallback: OnLogUploadEventCallback?
    ) {
        if (curFileIndexNum >= maxFileIndexNum || isCommitLogging) {
            return
        }
        val logFile = getSelfLogFile(curFileIndexNum)
        val newLogFile = File(logFile.parentFile, "commit_${logFile.name}")
        if (!logFile.exists() || !logFile.renameTo(newLogFile)) {
            // The start callback has fired, so a run that could take none of its files ends here
            // as a failed upload
            if (commitStartedNum == 0 && curFileIndexNum + 1 >= maxFileIndexNum) {
                curActivity?.runOnUiThread {
                    onLogUploadEventCallback?.onLogUploadEnd(false, 0, maxFileIndexNum, 1, "no log file could be read")
                } ?: onLogUploadEventCallback?.onLogUploadEnd(false, 0, maxFileIndexNum, 1, "no log file could be read")
                return
            }
            commitSelfLogCore(datePrefix, isNeedToast, useCommitServerHost, useCommitServerAddr, headerMap, paramMap,
                curFileIndexNum + 1, maxFileIndexNum, onLogUploadEventCallback)
            return
        }
        isCommitLogging = true
        commitStartedNum += 1
        QyLogUtilsTool.getInstance().doUpload(
            qyLogConfigs?.isDebug == true,
            "${useCommitServerHost ?: ""}${useCommitServerAddr ?: ""}",
            "${datePrefix}_${logFile.name}",
            newLogFile.readBytes(),
            headerMap?.toMutableMap(),
            paramMap?.toMutableMap(),
            CommitSelfLogCoreCallback(
                curFileIndexNum, maxFileIndexNum, this, isNeedToast, newLogFile, datePrefix,
                useCommitServerHost, useCommitServerAddr, headerMap, paramMap, onLogUploadEventCallback
            )
        )
    }

    /**
     * 通过系统分享本地日志（合并为一个文件后分享）
     */
    fun shareSelfLogBySystem() {
        val app = application ?: return
        val activity = curActivity ?: return
        writeExecutor.execute {
            val folder = getSelfLogFile(0).parentFile ?: return@execute
            val shareFile = File(folder, "${qyLogConfigs?.shareLogFileName ?: "QyShareLog"}.txt")
            shareFile.writeText("")
            folder.listFiles { file -> file.name.startsWith("self_log_") }?.sortedBy { it.name }?.forEach {
                shareFile.appendText(it.readText())
            }
            val shareUri: Uri = FileProvider.getUriForFile(app, "${app.packageName}.qyLogProvider", shareFile)
            activity.runOnUiThread {
                activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_STREAM, shareUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }, null))
            }
        }
    }

    /**
     * 设置中（meta-data "ApiHostOverride"）指定了API主机时，日志改为上报到该主机
     */
    private fun getCommitServerHost(commitServerHost: String?): String? {
        val app = application ?: return commitServerHost
        return try {
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("ApiHostOverride")
        } catch (e: Exception) {
            null
        } ?: commitServerHost
    }

    /**
     * 记录日志时在页面上显示上报悬浮球（关闭/分享/上传）
     */
    private fun checkShowFloatBtn(activity: Activity) {
        val configs = qyLogConfigs ?: return
        if (!configs.isShowUploadFloatBall || !isCanRecordLog()
            || configs.filterFloatBallShowActNameList?.contains(activity.javaClass.name) == true
        ) {
            return
        }
        floatBtnView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        floatBtnView = QyLogUtilsTool.DragFloatBtnView(activity).also { btnView ->
            btnView.setOnDragFloatBtnClickListener(object : OnQyDragFloatBtnClickListener {
                override fun onFloatSubBtnClick(subButton: QyLogUtilsTool.DragFloatBtnView.SubButton) {
                    when (subButton) {
                        QyLogUtilsTool.DragFloatBtnView.SubButton.Close -> {}
                        QyLogUtilsTool.DragFloatBtnView.SubButton.Share -> ShareSelfLogBySystemAction(this@QyLogRecorder).invoke()
                        QyLogUtilsTool.DragFloatBtnView.SubButton.Upload -> CommitSelfLogAction(this@QyLogRecorder).invoke()
                    }
                }
            })
            (activity.window.decorView as? ViewGroup)?.addView(btnView, btnView.getLeftOrRightShowBtnLayoutParams())
        }
    }
}
