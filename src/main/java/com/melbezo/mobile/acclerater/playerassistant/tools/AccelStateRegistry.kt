/*
 * Fetches a configured list of suite packages from the network, downloads their APKs as one Aria
 * group task, installs each into the virtual space and reports every state change to registered
 * listeners. A single lazily created instance holds the shared state: the config list, the
 * download directory, the last progress value and a downloading flag. Control runs from
 * initializeGoogleSuite through an optional config fetch into the download, whose completion
 * handler starts installation on an IO thread. The config must be loaded before downloading, and
 * downloadPath is set by the download before the install reads it. Separate calls open the
 * account-add screen inside the space or uninstall the configured packages.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadReceiver
import com.arialyy.aria.core.scheduler.TaskSchedulers
import com.arialyy.aria.util.CommonUtil
import com.arialyy.aria.util.RecordUtil
import com.blankj.utilcode.util.FileUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.SpaceGoogleSuiteConfigModel
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager.getStringRes
import com.melbezo.mobile.acclerater.tool.AppServiceManager.logLongMessage
import com.melbezo.mobile.acclerater.tool.GroupTaskCallbackListener
import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.QyNetRequester
import com.zygote.raybox.utils.RxApi
import tj.ApiService
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import java.util.concurrent.CountDownLatch
import com.blankj.utilcode.util.ThreadUtils

/**
 * 谷歌套件的下载、安装与校验
 */
class AccelStateRegistry private constructor() {

    /**
     * Every progress, success and failure event is sent to each listener in this list, in the
     * order they were added.
     */
    private val callbacks: MutableList<AccelStateListener> by lazy {
        mutableListOf()
    }

    /**
     * Stays null until a fetch succeeds; a failed fetch leaves the previous value in place. The
     * download, install, installed check, login launch and uninstall all iterate this list.
     */
    var configList: List<SpaceGoogleSuiteConfigModel.Data>? = null

    /**
     * Resolved once on first use, so every download directory sits under the same cache path.
     */
    private val apkDir by lazy {
        "${App.context.externalCacheDir?.absolutePath}/GoogleSuiteApks/"
    }

    /**
     * Empty until a download starts; installGoogleSuite reads the APKs from this directory.
     */
    private var downloadPath = ""
    /**
     * Percent from 0 to 100. It is reset to 0 on stop, cancel or failure, and set to 100 on
     * completion.
     */
    var progress = 0.0
    /**
     * Set true when the group task starts and cleared on stop, cancel or failure, or after
     * installation finishes. Completion does not clear it, so it stays true while packages
     * install.
     */
    var isDownloading: Boolean = false

    /**
     * next runs on both success and failure, so the caller always continues. On failure configList
     * keeps its old value.
     */
    fun fetchGoogleSuiteConfig(showLoading: Boolean, next: () -> Unit) {
        logLongMessage("GoogleSuiteTool-->getGoogleSuiteConfig")
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getVirtualSpacePluginConfig()
                }
            },
            isSelfLoadingShow = showLoading,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<SpaceGoogleSuiteConfigModel> {
                override fun onSuccess(data: SpaceGoogleSuiteConfigModel?, reqFlagParam: Any?) {
                    // A response without data sets the list to null, which later makes the
                    // download report failure.
                    configList = data?.data
                    next()
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    next()
                    return false
                }

            }
        )
    }

    /**
     * A call made during a running download only replays the last progress to listeners, so a
     * second task is never started.
     */
    fun initializeGoogleSuite() {
        logLongMessage("GoogleSuiteTool-->initializeGoogleSuite")
        if (isDownloading) {
            for (callback in callbacks) {
                callback.onProgress(progress)
            }
            return
        }
        // If the fetch fails and no list is loaded, downlaodGoogleSuite finds no URLs and reports
        // failure.
        if (configList == null || configList!!.isEmpty()) {
            fetchGoogleSuiteConfig(true) {
                downlaodGoogleSuite()
            }
        } else {
            downlaodGoogleSuite()
        }
    }

    /**
     * Builds index-aligned URL and file-name lists. Items without a URL are skipped, so each
     * remaining URL saves to "<package_name>.apk".
     */
    private fun downlaodGoogleSuite() {
        val ariaDownloadUrls = mutableListOf<String>()
        val ariaFileNames = mutableListOf<String>()
        configList?.forEach {
            it.download_url?.let { url ->
                ariaDownloadUrls.add(url)
                ariaFileNames.add("${it.package_name}.apk")
            }

        }
        logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->urls: $ariaDownloadUrls")
        // Nothing to download is reported as a failure without registering any receiver.
        if (ariaDownloadUrls.isEmpty()) {
            for (callback in callbacks) {
                callback.onDownloadFailed()
            }
            return
        }
        // Both are declared before the listener is built so its handlers can unregister and clear
        // them, including the listener itself.
        var downloadReceiver: DownloadReceiver? = null
        var downloadGroupTaskCallbackListener: GroupTaskCallbackListener? = null
        downloadGroupTaskCallbackListener = GroupTaskCallbackListener(
            onPreCallback = {
                isDownloading = true
            },
            onTaskRunningCallback = { task ->
                logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->onTaskRunning: ${task?.percent}")
                task?.percent?.let {
                    progress = it.toDouble()
                    for (callback in callbacks) {
                        callback.onProgress(it.toDouble())
                    }
                }

            },
            onTaskStopCallback = {
                logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->onTaskStop")

                isDownloading = false
                progress = 0.0
                for (callback in callbacks) {
                    callback.onDownloadFailed()
                }
                downloadReceiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(downloadGroupTaskCallbackListener)
                downloadReceiver = null
            },
            onTaskCancelCallback = {
                logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->onTaskCancel")
                isDownloading = false
                progress = 0.0
                for (callback in callbacks) {
                    callback.onDownloadFailed()
                }
                downloadReceiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(downloadGroupTaskCallbackListener)
                downloadReceiver = null
            },
            onTaskFailCallback = { task, e ->
                logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->onTaskFail")
                isDownloading = false
                progress = 0.0
                for (callback in callbacks) {
                    callback.onDownloadFailed()
                }
                downloadReceiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(downloadGroupTaskCallbackListener)
                downloadReceiver = null
            },
            onTaskCompleteCallback = {
                logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->onTaskComplete")
                progress = 100.0
                for (callback in callbacks) {
                    callback.onProgress(progress)
                }
                downloadReceiver?.getGroupEntity(ariaDownloadUrls)?.groupHash?.let { groupHash ->
                    RecordUtil.delGroupTaskRecordByHash(groupHash,false)
                }
                downloadReceiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(downloadGroupTaskCallbackListener)
                downloadReceiver = null
                installGoogleSuite()
            }
        )
        // The receiver must be registered before resuming or creating the task so that the
        // listener gets its callbacks.
        downloadReceiver = Aria.download(downloadGroupTaskCallbackListener)
        downloadReceiver?.register()
        // The directory name is the MD5 of the whole URL list. The same list reuses one directory,
        // while any change to the list gives a new one.
        downloadPath = "${apkDir}/${CommonUtil.getMd5Code(ariaDownloadUrls)}"
        FileUtils.createOrExistsDir(downloadPath)

        val groupEntity = downloadReceiver?.getGroupEntity(ariaDownloadUrls)
        // Resumes only an existing, unfinished group. A completed or missing group falls through
        // to deleting any stale record and creating a new task.
        if (downloadReceiver?.taskExists(ariaDownloadUrls) == true && groupEntity != null && !groupEntity.isComplete) {
            downloadGroupTaskCallbackListener?.setEntityId(downloadReceiver?.getGroupEntity(ariaDownloadUrls)?.id ?: 0)
            logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->resumeAllTask")
            downloadReceiver?.resumeAllTask()
        } else {
            downloadReceiver?.getGroupEntity(ariaDownloadUrls)?.groupHash?.let { groupHash ->
                RecordUtil.delGroupTaskRecordByHash(groupHash,false)
            }
            logLongMessage("GoogleSuiteTool-->downloadingGoogleSuite-->create new task")
            // The entity id falls back to 0 if any step returns null.
            val entityId = downloadReceiver?.loadGroup(ariaDownloadUrls)
                ?.setDirPath(downloadPath)
                ?.setSubFileName(ariaFileNames)
                ?.ignoreCheckPermissions()
                ?.unknownSize()
                ?.ignoreTaskOccupy()
                ?.create() ?: 0
            downloadGroupTaskCallbackListener?.setEntityId(entityId)
        }
    }

    /**
     * If the directory is missing or the config is empty, listeners receive onDownloadFailed
     * first, and then the progress replay and install loop still run.
     */
    private fun installGoogleSuite() {
        logLongMessage("GoogleSuiteTool-->install")

        val isNeedDownload = !FileUtils.isFileExists(downloadPath) || configList.isNullOrEmpty()
        if (isNeedDownload) {
            for (callback in callbacks) {
                callback.onDownloadFailed()
            }
        }

        for (callback in callbacks) {
            callback.onProgress(progress)
        }
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Boolean>() {
            override fun doInBackground(): Boolean {
                var isInstallSuccess = true

                // The latch count equals the number of config items. Each item counts down exactly
                // once, either in the install callback or at once when its APK file is missing.
                // With an empty list the count is 0 and await returns immediately.
                val countDownLatch = CountDownLatch(
                    configList?.size ?: 0
                )
                for (item in configList ?: emptyList()) {
                    val path = "${downloadPath}/${item.package_name}.apk"
                    if (FileUtils.isFileExists(path)) {
                        VirtualSpaceTool.instance.installPackageAsync(item.package_name, path, true){ result ->
                            isInstallSuccess = isInstallSuccess && result
                            countDownLatch.countDown()
                        }
                    } else {
                        isInstallSuccess = false
                        countDownLatch.countDown()
                    }
                }
                // Blocks this IO thread until every install callback has fired.
                countDownLatch.await()
                return isInstallSuccess
            }

            // The combined result is only logged. Success is decided by re-checking that every
            // package is installed in the space.
            override fun onSuccess(result: Boolean) {
                logLongMessage("GoogleSuiteTool-->onSuccess: ${result}")
                isDownloading = false
                if (isInstalledGoogleSuite()) {
                    AnalyticsTracker.trackFirebaseEvent("space_enabler_download_success",
                        mapOf("client_type" to "25")
                    )

                    for (callback in callbacks) {
                        callback.onInstalled()
                    }
                } else {
                    for (callback in callbacks) {
                        callback.onDownloadFailed()
                    }
                }
            }
        })
    }

    /**
     * A null or empty config counts as not installed. Otherwise the suite counts as installed only
     * if every package is present. For example, two of three present gives false.
     */
    fun isInstalledGoogleSuite(): Boolean {
        logLongMessage("GoogleSuiteTool-->isInstalledGoogleSuite-->mGoogleSuiteConfigList: ${configList}")
        var isInstalled = if(configList.isNullOrEmpty()){
            false
        } else{
            val list = configList
            var isInstalled = true
            list?.forEach {
                if (!VirtualSpaceTool.instance.isPackageInstalled(it.package_name)) {
                    isInstalled = false
                }
            }
            isInstalled
        }
        logLongMessage("GoogleSuiteTool-->isInstalledGoogleSuite-->installed: $isInstalled")
        return isInstalled
    }

    /**
     * A listener added twice is kept once, so it never receives an event twice.
     */
    fun addCallback(callback: AccelStateListener) {
        if (callbacks.contains(callback)) {
            return
        }
        callbacks.add(callback)
    }

    fun removeCallback(callback: AccelStateListener) {
        callbacks.remove(callback)
    }

    /**
     * 在虚拟空间中打开谷歌账号添加页面
     */
    fun openGoogleAccountLogin() {
        // The loading text resource is chosen by whether the current language is Chinese.
        AdNavigator.showLoadingDialog(getStringRes(LanguageHelper.isChineseLanguage().let { if(it) R.string.space_starting_tips_11100 else R.string.space_starting_11100 }))
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Boolean>() {

            // Stops the configured packages and all other running apps, waits 500 ms, then starts
            // the account-add activity inside the virtual space.
            override fun doInBackground(): Boolean {
                configList?.forEach {
                    it.package_name?.let {
                        VirtualSpaceTool.instance.forceStopApp(it, false)
                    }
                }
                VirtualSpaceTool.instance.killRunningAppsExcept(null)
                Thread.sleep(500L)
                val intent = Intent().apply {
                    putExtra(
                        "account_type", "com.google"
                    )
                    setComponent(ComponentName("com.google.android.gms", "com.google.android.gms.auth.uiflows.addaccount.AccountIntroActivity"))
                }
                RxApi.get().startRxActivity(intent, 0, Bundle().apply {
                    putBoolean("enableFakePhone", false)
                    putBoolean("isDebugModel", QyLogRecorder.getInstance().isCanRecordLog())
                })
                // Holds the background task for 10 seconds so the loading dialog stays up while
                // the activity launches.
                Thread.sleep(10 * 1000L)
                return true
            }

            override fun onSuccess(result: Boolean?) {
                AdNavigator.dismissLoadingDialog()
            }
        })
    }

    /**
     * Passes true at once when nothing is configured or installed. Otherwise it uninstalls every
     * configured package, and a null name is passed as an empty string.
     */
    fun verifyGoogleSuite(callBack: (Boolean) -> Unit){
        if(configList.isNullOrEmpty() || !isInstalledGoogleSuite()){
            callBack.invoke(true)
        } else{
            var count = 0
            configList?.forEach {
                VirtualSpaceTool.instance.uninstallApp(it.package_name ?: "") {
                    count ++
                    if(count == configList!!.size){
                        val isInstall = isInstalledGoogleSuite()
                        callBack.invoke(!isInstall)
                        if(!isInstall){
                            for (callback in callbacks) {
                                callback.onNotInstalled()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object AccelStateManager {

        /**
         * The constructor is private, so this lazily created instance is the only one.
         */
        val instance by lazy { AccelStateRegistry() }

        val googlePackages = arrayListOf(
            "com.google.android.gsf",
            "com.google.android.gms",
            "com.android.vending"
        )
    }

    /**
     * onProgress carries a 0–100 percent. onInstalled follows a verified install, onNotInstalled
     * follows a verified uninstall, and onDownloadFailed covers download, stop, cancel and install
     * failures.
     */
    interface AccelStateListener {
        fun onProgress(progress: Double)
        fun onInstalled()
        fun onNotInstalled()
        fun onDownloadFailed()
    }


}
