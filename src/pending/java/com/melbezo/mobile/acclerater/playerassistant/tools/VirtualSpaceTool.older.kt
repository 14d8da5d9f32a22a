/*
 * Prepares the RxApi virtual space: the nested task brings every module apk in a model to its
 * expected version, and checkToLoadRxPatch loads the patch apk. Each module entry is skipped as
 * already installed, installed from a local apk whose MD5 matches, or downloaded with Aria and
 * installed on completion. A CountDownLatch sized to the model holds the background thread until
 * every entry has counted down once, and one shared flag collects any failure. The other methods
 * wrap RxApi queries, and the two installed checks combine them with the module database in
 * AppRuntime.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import android.util.Log
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.AriaManager
import com.arialyy.aria.core.download.DownloadReceiver
import com.arialyy.aria.core.scheduler.TaskSchedulers
import com.arialyy.aria.core.task.DownloadTask
import com.blankj.utilcode.util.FileUtils
import com.melbezo.mobile.acclerater.model.RxModuleApksListModel
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.TaskCallbackListener
import com.zygote.raybox.core.vo.RxInstalledAppInfo
import com.zygote.raybox.utils.RxApi
import java.io.File
import java.util.concurrent.CountDownLatch
import com.blankj.utilcode.util.ThreadUtils

class VirtualSpaceTool private constructor() {
    /**
     * Calling VirtualSpaceTool() from outside resolves to this invoke operator, since the
     * constructor is private; every call builds a new instance, so patchLoaded belongs to one
     * instance only.
     */
    companion object Factory : () -> VirtualSpaceTool {
        override fun invoke(): VirtualSpaceTool = VirtualSpaceTool()
    }

    /**
     * Set only after RxApi loaded the patch; once true, checkToLoadRxPatch answers true at once
     * without touching files.
     */
    private var patchLoaded = false

    /**
     * Module apks are kept here as <package name>.apk; the task reads this directory through the
     * tool it was given.
     */
    private var rxDir = File(DeployUtils.sdcardDir, DeployUtils.rx_folder_name)

    // -----------------------------------------------------------rayBox-----------------------------------------------------------
    //虚拟空间模块的安装
    class CheckToInstallModuleApksTask(
        private val model: RxModuleApksListModel,
        private val tool: VirtualSpaceTool,
        private val callback: ((Boolean) -> Unit)?
    ) :
        ThreadUtils.SimpleTask<Boolean>() {

        // Passes the background result to the optional callback; a null callback just drops it.
        override fun onPostExecute(result: Boolean) {
            AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->onSuccess: $result")
            callback?.invoke(result)
        }

        override fun doInBackground(): Boolean {
            // Starts true and is only ever set to false: by an invalid name, a failed or missing
            // install, or a stopped, cancelled or failed download. The download handlers set it
            // too.
            var isSuccessed = true
            // Each entry must count down exactly once: by the skip, the invalid-name branch,
            // action, or a stop, cancel or fail handler. With three entries, one already installed
            // and two downloaded, await returns after both downloads have run action. An empty
            // model gives a zero count, so await returns at once and the result is true.
            val waiter = CountDownLatch(model.size)
            val rxDir = tool.rxDir
            for (item in model) {
                val installedAppInfo = tool.getInstalledAppInfo(item.apk_package_name)

                // An entry counts as installed only when the enabled check passes and both the
                // version code, compared as a string, and the version name equal the model's.
                if (tool.isPackageInstalledIfEnabled(item.apk_package_name) && installedAppInfo != null && installedAppInfo.versionCode.toString() == item.apk_version_code && installedAppInfo.versionName == item.apk_version_name) {
                    AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->not install repeatedly:${item.apk_package_name}")
                    waiter.countDown()
                    continue
                }
                val localResFile = File(rxDir, "${item.apk_package_name}.apk")
                // Canonical paths resolve separators and .. in the package name: a name such as
                // a/b puts the file in rxDir/a, whose parent is not rxDir, so the entry fails
                // without a download.
                if (!isDirectChildOf(rxDir, localResFile)) {
                    AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->invalid package name:${item.apk_package_name}")
                    isSuccessed = false
                    waiter.countDown()
                    continue
                }
                // Shared by the local-file path and the download-complete handler; it counts the
                // latch down itself, so its callers must not count again.
                val action: () -> Unit = {
                    if (FileUtils.E(localResFile)) {
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->install-->starting ${item.apk_package_name}")
                        val installResult = tool.installPackage(localResFile.path)
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->install-->result:${installResult?.result()} ${item.apk_package_name}")
                        // A null result or any result other than 0 fails the entry.
                        if (installResult != null && installResult.result() == 0) {
                            FileUtils.k(localResFile)
                        } else {
                            isSuccessed = false
                        }
                    } else {
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->install-->apk file not exists")
                        isSuccessed = false
                    }
                    waiter.countDown()
                }

                if (FileUtils.E(localResFile)) {
                    // The MD5 comparison ignores case; on a match the local apk is installed and
                    // the download below is skipped.
                    if (FileMd5Util.computeMd5(localResFile).equals(
                            item.apk_md5,
                            true
                        )
                    ) {
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->${item.apk_package_name} md5 is same")
                        action()
                        continue
                    } else {
                        FileUtils.k(localResFile)
                    }
                }
                AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->start downloading:${item.apk_downlaod_url}")
                // Clears any Aria record for this file path before a new download task is created
                // for the same path.
                AriaManager.getInstance().delRecord(1, localResFile.path, true)
                FileUtils.j(localResFile)

                var receiver: DownloadReceiver? = null
                var listener: TaskCallbackListener? = null
                // receiver and listener are vars declared first so that each handler can
                // unregister both after it fires; the handlers refer to listener while it is being
                // built.
                listener = TaskCallbackListener(
                    null,
                    null,
                    null,
                    null,
                    null,
                    { _: DownloadTask? ->
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->download-${item.apk_downlaod_url}-->onTaskStop")
                        // Stop, cancel and fail each mark failure and count down once, since
                        // action never runs for them.
                        isSuccessed = false
                        waiter.countDown()
                        receiver?.unRegister()
                        TaskSchedulers.getInstance().unRegister(listener)
                        receiver = null
                    },
                    { _: DownloadTask? ->
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->download-${item.apk_downlaod_url}-->onTaskCancel")
                        isSuccessed = false
                        waiter.countDown()
                        receiver?.unRegister()
                        TaskSchedulers.getInstance().unRegister(listener)
                        receiver = null
                    },
                    { _: DownloadTask, _: Exception? ->
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->download-${item.apk_downlaod_url}-->onTaskFail")
                        isSuccessed = false
                        waiter.countDown()
                        receiver?.unRegister()
                        TaskSchedulers.getInstance().unRegister(listener)
                        receiver = null
                    },
                    { _: DownloadTask? ->
                        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->download-${item.apk_downlaod_url}-->onTaskComplete")
                        // action installs the apk and counts down; the receiver and listener are
                        // unregistered afterwards.
                        action()
                        receiver?.unRegister()
                        TaskSchedulers.getInstance().unRegister(listener)
                        receiver = null
                    })
                receiver = Aria.download(listener)
                // Registration comes before load and create, which start the download for this URL
                // and path.
                receiver?.register()
                val entityId =
                    receiver?.load(item.apk_downlaod_url)
                        ?.setFilePath(localResFile.path)
                        ?.ignoreCheckPermissions()
                        ?.create()
                // A null task id is stored as 0.
                listener.entityId = entityId ?: 0
            }
            // Blocks the background thread with no timeout until every entry has counted down;
            // only then is the shared flag returned.
            waiter.await()
            return isSuccessed
        }

        private fun isDirectChildOf(dir: File, file: File): Boolean {
            // canonicalFile may throw IOException, which then leaves this method and the task.
            return file.canonicalFile.parentFile == dir.canonicalFile
        }
    }

    //虚拟空间的loadRxPatch
    fun checkToLoadRxPatch(
        callback: (Boolean) -> Unit
    ) {
        // Within one instance the patch is loaded once; later calls return true at once.
        if (patchLoaded) {
            callback(true)
            return
        }
        // A file already present in the cache is loaded as it is, with no download or checksum.
        val localResFile = File(cacheDir, "RxPatch.apk")
        if (FileUtils.E(localResFile)) {
            AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToLoadRxPatch-->loaded rxPatch")
            RxApi.get().loadRxPatch()
            patchLoaded = true
            callback(true)
            return
        }

        var receiver: DownloadReceiver? = null
        var listener: TaskCallbackListener? = null

        AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToInstallModuleApks-->start downloading:${AppRuntime.simpleParam.loadRxPatchUrl}")
        // The handlers mirror the module task's: stop, cancel and fail report false, and
        // completion loads the patch when the file exists; each handler unregisters both receiver
        // and listener.
        listener = TaskCallbackListener(
            null,
            null,
            null,
            null,
            null,
            { _: DownloadTask? ->
                AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToLoadRxPatch-->onTaskStop")
                callback(false)
                receiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(listener)
                receiver = null
            },
            { _: DownloadTask? ->
                AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToLoadRxPatch-->onTaskCancel")
                callback(false)
                receiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(listener)
                receiver = null
            },
            { _: DownloadTask, _: Exception? ->
                AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToLoadRxPatch-->onTaskFail")
                callback(false)
                receiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(listener)
                receiver = null
            },
            { _: DownloadTask? ->
                AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToLoadRxPatch-->onTaskComplete")
                // The callback gets true only in this branch.
                if (localResFile.exists()) {
                    AppServiceManager.logLongMessage("VirtualSpaceTool-->checkToLoadRxPatch-->loaded rxPatch 2")
                    RxApi.get().loadRxPatch()
                    patchLoaded = true
                    callback(true)
                }
                receiver?.unRegister()
                TaskSchedulers.getInstance().unRegister(listener)
                receiver = null
            }
        )
        receiver = Aria.download(listener)
        receiver?.register()
        val entityId =
            receiver?.load(AppRuntime.simpleParam.loadRxPatchUrl)?.setFilePath(localResFile.path)?.ignoreCheckPermissions()?.create()
        // A null task id is stored as 0.
        listener.entityId = entityId ?: 0
    }

    // ------------------------------------------------------------rayBox wrapper----------------------------------------------------------------

    fun getPackageInfo(targetPkgName: String) =
        RxApi.get().getPackageInfo(0, targetPkgName)

    fun getInstalledAppInfo(targetPkgName: String) =
        RxApi.get().getInstalledAppInfo(targetPkgName, 0)

    fun installPackage(packageName: String) =
        RxApi.get().installRxPackage(packageName)

    fun onAppLaunched(uid: Int, pkgName: String, userId: Int) =
        RxApi.get().onAppLaunched(uid, pkgName, userId)

    fun getAllInstalledApps():List<RxInstalledAppInfo> = RxApi.get().allInstalledApps

    //虚拟空间 检查目标是否安装
    fun isPackageInstalledIfEnabled(targetPkgName: String, ignoreModule: Boolean = false): Boolean {
        // Any exception from RxApi or the database lands in the catch, which leaves flag false.
        var flag = false
        var state = 0
        try {
            val packageInfo = getPackageInfo(targetPkgName)
            // ignoreModule set to true, like a module package name, sends the check to the module
            // database instead of RxApi's enabled flag.
            if ((ignoreModule || AppRuntime.isModulePkg(targetPkgName))) {

                // The highest module_status among the rows naming this package decides: statuses 0
                // and 2 give state 2 and true; no rows leave 0 and false.
                for (item in AppRuntime.db.getModuleApkDao().getModuleByInstalledApk(targetPkgName)) {
                    if (state < item.module_status) {
                        state = item.module_status
                    }
                }
                flag = state != 0

            } else {
                val pkg = getInstalledAppInfo(targetPkgName)
                // Outside the module path the package needs both package info and installed info,
                // and must be enabled.
                if (packageInfo != null && pkg != null && getInstalledAppInfo(targetPkgName)!!.enabled) {
                    flag = true
                }
            }
        } catch (e: Exception) {
            flag = false
        }
        return flag
    }

    fun installedAllModulePkg(needCheckSelected: Boolean = false): Boolean {
        var status = true
        val installedApk = AppRuntime.getModuleInstalledApk(needCheckSelected)
        // Packages for which isDownFail1 is true, and official module packages missing from the
        // Android 11 supported list, are not checked. return@forEach only moves to the next item;
        // status never returns to true, and an empty list gives true.
        installedApk.forEach { item ->
            if (!AppRuntime.isDownFail1(item.apk_package_name) && !(item.apk_package_name in AppRuntime.simpleParam.official_module_packages && item.apk_package_name !in AppRuntime.simpleParam.android_11_supported_module_ids)) {
                val installedApp = getInstalledAppInfo(item.apk_package_name)

                // Same test as the task's skip condition: enabled install, matching version code
                // as a string and matching version name.
                if (!isPackageInstalledIfEnabled(item.apk_package_name) || installedApp == null ||
                    installedApp.versionCode.toString() != item.apk_version_code ||
                    installedApp.versionName != item.apk_version_name) {
                    status = false
                    return@forEach
                }
            }
        }

        Log.e("tag66680", "$status")
        return status
    }

}
