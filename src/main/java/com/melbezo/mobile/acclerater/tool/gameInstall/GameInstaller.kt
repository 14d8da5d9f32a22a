/*
 * Routes a local package file to an install path chosen by its extension. XAPK archives are
 * unpacked into a per-flag folder under the external cache, and the APK found there is handed on;
 * APKS bundles and plain APKs go straight to the ApksInstaller singleton. Progress and outcome
 * reach the caller through one InstallListener, while OnNextListener is passed through to dialogs
 * on HarmonyOS. Each APKS or APK install registers a callback under the path's hash string and
 * then starts the task with that same string, so both calls must see the identical path. The
 * remaining helpers delete files and read system properties or probe classes to tell HarmonyOS and
 * MIUI apart.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.gameInstall.apks.apksInstall.ApksInstaller
import logging.AppLogger
import com.blankj.utilcode.util.SPUtils
import java.io.File

object GameInstaller {
    @JvmStatic
    fun startInstall(
        context: Activity,
        path: String?,
        onlyFlag: String?,
        installListener: InstallListener,
        onButtonListener: OnNextListener,
    ) {
        // 检查文件路径
        if (path.isNullOrEmpty()) {
            // A null or empty path is reported as a non-storage error with -1 as the size, the
            // only place in this code that uses -1.
            installListener.onError(false, -1, "文件路径为空")
            return
        }
        val file = File(path)
        // 检查文件是否存在
        if (!file.exists()) {
            // A missing file gets its own callback rather than onError.
            installListener.onFileNotFound()
            return
        }
        // 检查文件类型
        when {
            // Extension matching is case-sensitive, so only an all-lower or all-upper suffix
            // matches; a path that matches no branch, such as one ending in '.APK' or '.Apk',
            // returns without any listener call.
            path.endsWith(".xapk") || path.endsWith(".XAPK") -> {
                // The preference defaults to true when it was never written, so on HarmonyOS the
                // dialog shows unless that key was stored as false. In that branch nothing is
                // extracted here: the dialog's first callback only reports onInstallReady, and
                // onButtonListener is handed to the dialog.
                if (isHarmonyOs() && SPUtils.getInstance().getBoolean(
                        "show_lowAndroidDialog_harmony",
                        true
                    )
                ) {
                    AdNavigator.showHarmonyOpenDialog(
                        true,
                        {
                            notifyInstallStarted(installListener)
                        }, onButtonListener
                    )
                } else {
                    // Construction alone does the work: the init block starts extraction, so the
                    // instance is not kept.
                    XapkInstaller(
                        file,
                        onlyFlag,
                        context,
                        installListener
                    )
                }
            }

            path.endsWith(".apks") || path.endsWith(".APKS") -> {
                if (isHarmonyOs() && SPUtils.getInstance().getBoolean(
                        "show_lowAndroidDialog_harmony",
                        true
                    )
                ) {
                    AdNavigator.showHarmonyOpenDialog(
                        true,
                        {
                            notifyInstallStartedFromDialog(installListener)

                        }, onButtonListener
                    )
                } else {
                    // Unlike the plain APK branch, this path reports onInstallStarted, not
                    // onInstallReady, before handing off.
                    installApksWithDialog(
                        context, path,
                        installListener,
                        onButtonListener
                    )
                }
            }

            path.endsWith(".apk") -> {
                // Plain APKs are reported ready first and then go straight to installApks, which
                // sets forceReplace.
                installListener.onInstallReady()
                installApks(
                    path,
                    context,
                    installListener
                )
            }
        }
    }

    private fun notifyInstallStarted(installer: InstallListener) {
        installer.onInstallReady()
    }

    private fun notifyInstallStartedFromDialog(installer: InstallListener) {
        installer.onInstallReady()
    }


    /**
     * Unpacks an XAPK in its constructor. Once extraction finishes, it copies the archive's
     * Android folder to shared storage, installs the APK found at the top level and removes the
     * copied data and metadata files. Every listener call is posted to the UI thread, while the
     * copy and install themselves run on the thread that calls onDone.
     */
    private class XapkInstaller(
        private val zipFile: File,
        var flag: String?,
        val activity: Activity,
        val listener: InstallListener?
    ) {
        /**
         * Holds the last top-level .apk found after extraction; it stays null if none exists, and
         * then no install starts.
         */
        var apkPath: String? = null

        init {
            extractAndInstall()
        }

        private fun extractAndInstall() {
            // An empty flag is replaced by the current time in milliseconds, giving such an
            // install its own folder; a caller-given flag reuses the same folder, which the next
            // step wipes before extracting.
            if (flag.isNullOrEmpty()) {
                flag = System.currentTimeMillis().toString()
            }
            // 安装前先清一次缓存
            deleteRecursively(activity.externalCacheDir!!.path + "/XAPK_Installer/$flag")
            // 安装缓存路径
            val outPath = activity.externalCacheDir!!.path + "/XAPK_Installer/" + flag + "/"
            val outDir = File(outPath).also { if (!it.exists()) it.mkdir() }

            // extractZip starts HookUnzipTask with the output folder, and every result comes back
            // through this listener.
            extractZip(activity, zipFile.toString(), outDir.toString(), object : ExtractListener {
                override fun onStart() {
                    listener?.let { installer ->
                        activity.runOnUiThread { notifyPrepared(installer) }
                    }
                }

                override fun onProgress(progress: Int) {
                    // 回调进度
                    listener?.let { installer ->
                        activity.runOnUiThread { notifyExtractProgress(installer, progress) }
                    }
                }

                // Order matters here: onInstallStarted, the copy, onInstallReady, onApkFound and
                // the install follow one another. Cleanup runs only after installApks has been
                // called, and it leaves the .apk files in the cache folder.
                override fun onDone() {
                    // 解压完成，安装缓存转移到外存
                    listener?.let { installer ->
                        activity.runOnUiThread { notifyExtractDone(installer) }
                    }

                    try {
                        // flag is already set before extraction starts, so the paths built below
                        // point at the same folder the cache was extracted into.
                        if (flag.isNullOrEmpty()) {
                            flag = System.currentTimeMillis().toString()
                        }
                        val internalFiles = File(
                            "${activity.externalCacheDir!!.path}/XAPK_Installer/$flag/Android"
                        )
                        // Files under the archive's Android folder land in the matching subfolders
                        // of the shared storage root's Android directory; an exception from the
                        // copy skips the install and reports onError.
                        val externalPath = "${Environment.getExternalStorageDirectory()}/Android/"
                        FileUtils.copyRecursively(internalFiles, File(externalPath), null)

                        // 解压完毕可安装
                        listener?.let { installer ->
                            activity.runOnUiThread { notifyInstallReady(installer) }
                        }

                        // 遍历缓存，获取apk路径
                        val filesFolder =
                            File("${activity.externalCacheDir!!.path}/XAPK_Installer/$flag")
                        // listFiles returns null if the folder can't be read; neither onApkFound
                        // nor an install then happens, but cleanup still runs.
                        val files = filesFolder.listFiles()
                        if (files != null) {
                            for (item in files) {
                                // Only top-level files are checked and each match overwrites
                                // apkPath, so with several APKs the last one in the unsorted
                                // listFiles order wins.
                                if (item.toString().endsWith(".apk")) {
                                    apkPath = item.toString()
                                }
                            }
                            // notifyApkFound reads apkPath when the posted task runs and stays
                            // silent if it is still null.
                            listener?.let { installer ->
                                activity.runOnUiThread { notifyApkFound(this@XapkInstaller, installer) }
                            }
                            apkPath?.let {
                                // installApks is called directly on the current thread, not
                                // through runOnUiThread.
                                listener?.let { installer ->
                                    installApks(it, activity, installer)
                                }
                            }
                        }
                        // 删除缓存
                        deleteRecursively(activity.externalCacheDir!!.path + "/XAPK_Installer/$flag/Android")
                        deleteFile(activity.externalCacheDir!!.path + "/XAPK_Installer/$flag/manifest.json")
                        deleteFile(activity.externalCacheDir!!.path + "/XAPK_Installer/$flag/icon.xml")
                        deleteFile(activity.externalCacheDir!!.path + "/XAPK_Installer/$flag/icon.png")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception in the copy, scan, install call or cleanup ends up as a
                        // non-storage error carrying the exception message.
                        listener?.let { installer ->
                            activity.runOnUiThread { notifyExtractError(installer, e) }
                        }
                    }
                }

                override fun onNoSpace(size: Long) {
                    // The size from the extractor is passed on as remainNeedSize with isStorage
                    // true, the only storage error raised in this code.
                    listener?.let { installer ->
                        activity.runOnUiThread { notifyNoSpace(installer, size) }
                    }
                }

                override fun onUnzipFailed() {
                    listener?.let { installer ->
                        activity.runOnUiThread { notifyUnzipFailed(installer) }
                    }
                }

            })
        }

        private fun notifyNoSpace(it: InstallListener, size: Long) {
            it.onError(true, size, "xapk安装失败：空间不足")
        }

        private fun notifyUnzipFailed(installer: InstallListener) {
            installer.onError(false, 0, "xapk安装失败：解压失败")
        }

        private fun notifyExtractProgress(installer: InstallListener, progress: Int) {
            installer.onProgress(progress)
        }

        private fun notifyPrepared(installer: InstallListener) {
            installer.onPrepare()

        }

        private fun notifyExtractDone(installer: InstallListener) {
            // The end of extraction is reported as onInstallStarted, ahead of the data copy and
            // ahead of onInstallReady.
            installer.onInstallStarted()
        }

        private fun notifyInstallReady(installer: InstallListener) {
            installer.onInstallReady()
        }

        private fun notifyApkFound(
            installer: XapkInstaller,
            listener: InstallListener
        ) {
            installer.apkPath?.let {
                listener.onApkFound(it)
            }
        }

        private fun notifyExtractError(listener: InstallListener, e: Exception) {
            listener.onError(false, 0, "xapk安装失败：${e.message}")
        }
    }

    // 安装监听器
    interface InstallListener {
        fun onPrepare()
        fun onProgress(progress: Int)
        fun onSuccess(message: String, packageName: String)
        fun onInstallReady()
        fun onInstallStarted()
        fun onFileNotFound()
        /**
         * isStorage is true only in the no-space case, where remainNeedSize holds the size from
         * ExtractListener.onNoSpace; other callers pass 0, or -1 for an empty path.
         */
        fun onError(isStorage: Boolean, remainNeedSize: Long, errorMsg: String)
        fun onApkFound(path: String)
    }

    // 弹窗按钮的监听器
    fun interface OnNextListener {
        fun next()
    }

    fun interface OnCloseListener {
        fun onClose()
    }


    /**
     * Events from extractZip's task; XapkInstaller maps each one to an InstallListener call on the
     * UI thread.
     */
    interface ExtractListener {
        fun onStart()
        fun onProgress(progress: Int)
        fun onDone()
        fun onNoSpace(size: Long)
        fun onUnzipFailed()
    }

    @JvmStatic
    fun extractZip(
        context: Context?,
        zipFileString: String?,
        outPathString: String?,
        listener: ExtractListener?
    ) {
        // The context, paths and listener are passed unchanged to HookUnzipTask, and start() is
        // called at once.
        HookUnzipTask(context, zipFileString, outPathString, listener).start()
    }

    @JvmStatic
    fun deleteRecursively(path: String): Boolean {
        val file = File(path)
        // Children are removed first because File.delete fails on a non-empty folder; results for
        // subfolders are ignored, and the return value is that of deleting the top path, which is
        // false when it never existed.
        if (file.exists()) {
            val files = file.listFiles() ?: return true
            files.forEach {
                if (it.isDirectory)
                    deleteRecursively(it.absolutePath)
                else
                    it.delete()
            }
        }
        return file.delete()
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        // Returns true only when the path is non-null, the file exists and the delete succeeds;
        // every other case gives false.
        path?.let {
            val file = File(it)
            if (file.exists()) {
                return file.delete()
            }
        }
        return false
    }


    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getSystemProperty(propName: String?): String? {
        var line: String? = null
        try {
            // android.os.SystemProperties is a hidden class, so it is reached by reflection. A
            // missing class or method, or a null result failing the String cast, throws and leaves
            // line as null.
            val classType = Class.forName("android.os.SystemProperties")
            val getter = classType.getDeclaredMethod("get", String::class.java)
            line = getter.invoke(null, propName) as String
        } catch (ignored: Exception) {
        }
        return line
    }

    /**
     * 判断当前系统是否是鸿蒙系统
     *
     * @return bool 当前系统是否是鸿蒙系统
     */
    @JvmStatic
    fun isHarmonyOs(): Boolean {
        var res = false
        try {
            // Detection rests only on whether this class can be loaded; any failure to load it
            // counts as not HarmonyOS.
            Class.forName("ohos.utils.system.SystemCapability")
            res = true
        } catch (ignored: Exception) {
        }
        return res
    }

    /**
     * 判断当前系统是否是miui
     *
     * @return bool 是否是miui
     */
    @JvmStatic
    fun isMiui(): Boolean {
        // A null or empty property value means not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
    }

    /**
     * miui是否开启x-opt模式
     *
     * @return Boolean miui是否开启x-opt模式
     */
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun isMiuiXOptEnabled(): Boolean {
        val miuiOpt = getSystemProperty("persist.sys.miui_optimization")
        // The condition holds for any non-empty value other than "true". For example, "0" or
        // "false" returns true at once, while "true" or an empty value falls through to the
        // reflection check.
        if (!TextUtils.isEmpty(miuiOpt) && ("0" == miuiOpt || "true" != miuiOpt)) {
            return true
        }
        var res = false
        try {
            // If the class or method is absent or the call fails, the result stays false.
            val classType = Class.forName("android.miui.AppOpsUtils")
            val getter = classType.getDeclaredMethod("isXOptMode")
            res = getter.invoke(null) as Boolean
        } catch (ignored: Exception) {
        }
        return res
    }

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun isMiuiXOptDisabled(): Boolean {
        // InstallCallbackAdapter uses this to decide whether to show the MIUI dialog.
        return !isMiuiXOptEnabled()
    }


    @JvmStatic
    fun installApks(path: String, context: Context, installListener: InstallListener): String? {
        // The task id is path.hashCode() as a string, so a hash of -123 gives "-123". The same
        // string is passed to startInstall below so that the callback matches that task, and a
        // second call for the same path registers under the same id.
        ApksInstaller.registerCallback(path.hashCode().toString(), object :
            ApksInstaller.InstallCallback {
            override fun onError(taskId: String, errorMsg: String) {
                AppLogger.log("APKSInstaller-->onError:${errorMsg}")
                installListener?.onError(false, 0, errorMsg)


            }

            override fun onCompleted(taskId: String, message: String, packageName: String) {
                AppLogger.log("APKSInstaller-->onSuccess taskId:$taskId message:$message packageName:$packageName")
                installListener?.onSuccess(message, packageName)

            }

            override fun onPackageName(taskId: String, packageName: String) {
                AppLogger.log("APKSInstaller-->startInstall: taskId $taskId packageName $packageName")
                // The package-name event is what this code reports to the listener as
                // onInstallStarted.
                installListener?.onInstallStarted()

            }

            override fun onRejected(reason: String) {
                // 任务被拒绝
                AppLogger.log("APKSInstaller-->onTaskRejected: $reason")
                installListener?.onError(false, 0, reason)

            }

            // Progress is only logged and never forwarded to the listener.
            override fun onProgress(
                taskId: String, progress: Int, message: String
            ) {
                // 进度回调
                AppLogger.log("APKSInstaller-->onProgress: $progress, message: $message")
            }

        })
        // This path passes forceReplace = true; installApksWithDialog passes false and uses the
        // dialog-aware adapter instead.
        return ApksInstaller.getInstance(context).startInstall(
            apksPath = path, callbackId = path.hashCode().toString(), forceReplace = true
        )
    }

    /**
     * 使用 ApksInstaller 安装apks包，带带权限说明弹窗
     * @param path 安装包路径
     * @param installListener 安装监听器
     */
    private fun installApksWithDialog(
        activity: Activity,
        path: String,
        installListener: InstallListener,
        onButtonListener: OnNextListener
    ) {
        // Uses the same id scheme as installApks, so callback and task are matched by the path's
        // hash string.
        val taskId = path.hashCode().toString()
        // onInstallStarted is sent here before registration and sent again when ApksInstaller
        // reports the package name.
        installListener.onInstallStarted()
        // 获取 ApksInstaller 单例并开始安装
        ApksInstaller.registerCallback(
            taskId,
            InstallCallbackAdapter(installListener, activity, onButtonListener)
        )
        ApksInstaller.getInstance(activity).startInstall(
            apksPath = path, callbackId = taskId, forceReplace = false
        )

    }

    private fun notifyTaskError(installListener: InstallListener, errorMsg: String) {
        installListener.onError(false, 0, errorMsg)
    }

    private fun notifyTaskErrorDialog(installListener: InstallListener, errorMsg: String) {
        installListener.onError(false, 0, errorMsg)
    }

    /******安装任务回调**/
    private class InstallCallbackAdapter(
        private val installListener: InstallListener,
        private val activity: Activity,
        private val onNextListener: OnNextListener
    ) : ApksInstaller.InstallCallback {


        override fun onError(taskId: String, errorMsg: String) {
            AppLogger.log("APKSInstaller-->onError:${errorMsg}")
            // On HarmonyOS the error reaches the listener only through the dialog's first
            // callback; if the activity is finishing or destroyed, no dialog is shown and no
            // onError is sent.
            if (isHarmonyOs()) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    AdNavigator.showHarmonyOpenDialog(
                        false, {
                            notifyTaskError(installListener, errorMsg)
                        }, onNextListener
                    )
                }
            } else if (isMiui() && isMiuiXOptDisabled()) {
                // Reached on MIUI when X-Opt is reported off; the error again travels only through
                // the dialog callback, under the same activity check.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    AdNavigator.showMiuiOpenDialog {
                        notifyTaskErrorDialog(installListener, errorMsg)
                    }
                }
            } else {
                // Other systems get the error directly, with no dialog.
                installListener.onError(false, 0, errorMsg)
            }
        }

        override fun onCompleted(taskId: String, message: String, packageName: String) {
            AppLogger.log("APKSInstaller-->onSuccess taskId:$taskId  message:$message packageName:$packageName")
            installListener.onSuccess(message, packageName)

        }

        override fun onPackageName(taskId: String, packageName: String) {
            AppLogger.log("APKSInstaller-->startInstall: taskId $taskId packageName $packageName")
            installListener.onInstallStarted()

        }

        override fun onRejected(reason: String) {
            // 任务被拒绝
            AppLogger.log("APKSInstaller-->onTaskRejected: $reason")
            installListener.onError(false, 0, reason)

        }

        /**
         * As in installApks, progress is logged only.
         */
        override fun onProgress(taskId: String, progress: Int, message: String) {

            // 进度回调
            AppLogger.log("APKSInstaller-->onProgress: $progress, message: $message")
        }

    }
}
