/*
 * Installs a single APK, or the APK entries of a zip archive, through the platform
 * PackageInstaller, one task at a time. startInstall records the task in the shared currentTask
 * and hands it to submitTask. On a single-thread executor, submitTask checks the install
 * permission, unpacks the archive into a per-task cache folder and reads the package name. It then
 * reads each APK's split name in coroutines and renames the file to match. The last coroutine to
 * finish posts installWithPackageInstaller, which writes every file into a session and commits it.
 * onInstallResult and cancelInstall end the task through finishTask or the same reporting path,
 * and progress runs 10, 10–50, 50–80, 80 and then 90.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall.apks.apksInstall

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.melbezo.mobile.acclerater.vs.model.StrResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler
import net.dongliu.apk.parser.ApkFile
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.zip.ZipFile
import javax.xml.parsers.SAXParserFactory
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.text.Charsets
import com.blankj.utilcode.util.FileUtils

class ApksInstaller private constructor(private val context: Context) {

    /**
     * Every method except onRejected runs on the main thread, because it is reached through a
     * mainHandler post. onRejected is called at once on the thread that called startInstall.
     */
    interface InstallCallback {
        fun onProgress(taskId: String, progress: Int, message: String)
        fun onPackageName(taskId: String, packageName: String)
        fun onError(taskId: String, errorMsg: String)
        fun onCompleted(taskId: String, message: String, packageName: String)
        fun onRejected(reason: String)
    }

    /**
     * Executor, coroutine and main threads all read and write a task's fields, and status serves
     * as the cancellation flag that each stage polls. callbackIds are keys into the shared
     * callbacks map, and only callbacks registered under those keys hear about this task. tempDir
     * stays null unless an archive is unpacked.
     */
    data class InstallTask(
        val taskId: String,
        val apksPath: String,
        val callbackIds: MutableSet<String> = mutableSetOf(),
        var status: InstallStatus = InstallStatus.PENDING,
        var progress: Int = 0,
        var message: String = "",
        var tempDir: File? = null
    )

    /**
     * A task is PENDING when created and becomes PROCESSING once the executor picks it up.
     * cancelInstall moves it to CANCELLED, and finishTask moves it to COMPLETED or FAILED.
     */
    enum class InstallStatus {
        PENDING,
        PROCESSING,
        COMPLETED,
        FAILED,
        CANCELLED
    }

    /**
     * This state belongs to the class, not to an instance, so a callback that is registered once
     * serves every later task that lists its id.
     */
    companion object {
        // 单例管理
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ApksInstaller? = null
        // 当前正在处理的安装任务
        @Volatile
        private var currentTask: InstallTask? = null
        // 回调管理
        private val callbacks = ConcurrentHashMap<String, InstallCallback>()

        /**
         * The lock is double-checked so only one instance is ever built. It keeps the application
         * context rather than the caller's context, so the singleton never holds a reference to an
         * Activity.
         */
        fun getInstance(context: Context): ApksInstaller {
            return instance ?: synchronized(this) {
                instance ?: ApksInstaller(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Registering again under an existing id replaces the earlier callback. Registering does
         * not attach the callback to any task, because a task only picks up the id passed to
         * startInstall.
         */
        fun registerCallback(callbackId: String, callback: InstallCallback) {
            callbacks[callbackId] = callback
        }

    }

    /**
     * The SupervisorJob keeps a failing split-name or install coroutine from cancelling the others
     * in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * This lock guards doneSet and apkRenameList, which several split-name coroutines update at
     * the same time.
     */
    private val lock = Any()
    /**
     * Only the preparation in submitTask runs here. The session writing runs later in scope,
     * outside this executor.
     */
    private val executor = Executors.newSingleThreadExecutor() // 单线程执行器，确保同一时间只处理一个任务
    private val mainHandler = Handler(Looper.getMainLooper()) // 主线程Handler，用于执行回调

    /**
     * Each report method checks the id against currentTask at the moment of the call and drops the
     * event if it does not match. The post captures the task object, so dispatch still happens
     * after currentTask is cleared.
     */
    private fun reportError(taskId: String, errorMsg: String) {
        currentTask?.let {
            if (it.taskId != taskId) return
            mainHandler.post { dispatchError(it, taskId, errorMsg) }
        }
    }

    /**
     * The latest progress and message are stored on the task before the post, so the task always
     * holds the last reported state.
     */
    private fun reportProgress(taskId: String, progress: Int, message: String) {
        currentTask?.let {
            if (it.taskId != taskId) return
            it.progress = progress
            it.message = message
            mainHandler.post { dispatchProgress(it, taskId, progress, message) }
        }
    }

    private fun reportPackageName(taskId: String, pkgName: String) {
        currentTask?.let {
            if (it.taskId != taskId) return
            mainHandler.post { dispatchPackageName(it, taskId, pkgName) }
        }
    }

    private fun reportCompleted(taskId: String, message: String, packageName: String) {
        currentTask?.let {
            if (it.taskId != taskId) return
            mainHandler.post { dispatchCompleted(it, taskId, message, packageName) }
        }
    }

    /**
     * An id that has no registered callback, or one that was replaced, is skipped without error.
     */
    private fun dispatchError(task: InstallTask, taskId: String, errorMsg: String) {
        task.callbackIds.forEach { callbacks[it]?.onError(taskId, errorMsg) }
    }

    private fun dispatchProgress(task: InstallTask, taskId: String, progress: Int, message: String) {
        task.callbackIds.forEach { callbacks[it]?.onProgress(taskId, progress, message) }
    }

    private fun dispatchPackageName(task: InstallTask, taskId: String, pkgName: String) {
        task.callbackIds.forEach { callbacks[it]?.onPackageName(taskId, pkgName) }
    }

    private fun dispatchCompleted(task: InstallTask, taskId: String, message: String, packageName: String) {
        task.callbackIds.forEach { callbacks[it]?.onCompleted(taskId, message, packageName) }
    }

    /**
     * Returns the unpacked .apk files in the order of the zip entries. It returns an empty list
     * when the archive has no .apk entries or when cancellation is seen partway through.
     */
    private fun extractApks(task: InstallTask): List<File> {
        val apkFiles = mutableListOf<File>()
        // The folder is named after the task id, so different tasks never share unpacked files,
        // and cleanupTempDir removes the whole folder.
        task.tempDir = File(context.cacheDir, "apks_temp_${task.taskId}").apply { mkdirs() }
        val apksFile = File(task.apksPath)
        if (!apksFile.exists()) {
            throw FileNotFoundException("APKS文件不存在: ${task.apksPath}")
        }

        ZipFile(apksFile).use { zipFile ->
            val totalEntries =
                zipFile.entries().toList().count { !it.isDirectory && it.name.endsWith(".apk") }
            var processedEntries = 0

            zipFile.entries().toList().forEach { entry ->
                if (task.status == InstallStatus.CANCELLED) return emptyList()
                if (!entry.isDirectory && entry.name.endsWith(".apk")) {
                    // Path separators are flattened, so "splits/base.apk" becomes
                    // "splits_base.apk" directly inside tempDir. Two entries that flatten to the
                    // same name overwrite each other.
                    val extractedFile = File(
                        task.tempDir,
                        entry.name.replace("/", "_").replace("\\", "_")
                    ).apply {
                        if (parent != null && !parentFile!!.exists()) {
                            parentFile!!.mkdirs()
                        }
                    }
                    BufferedInputStream(zipFile.getInputStream(entry)).use { input ->
                        BufferedOutputStream(FileOutputStream(extractedFile)).use { output ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                // Cancellation is checked for every 8 KB chunk. A file that was
                                // partly written stays behind until the temp folder is deleted.
                                if (task.status == InstallStatus.CANCELLED) return emptyList()
                                output.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                    apkFiles.add(extractedFile)
                    processedEntries++
                    val progress =
                        processedEntries * 40 / totalEntries + 10
                    reportProgress(
                        task.taskId,
                        progress,
                        "正在解析APKS文件: $processedEntries/$totalEntries"
                    )
                }
            }
        }
        return apkFiles
    }


    //读取APK包名
    private fun readApkPackageName(apkFilePath: String): String {
        // Reads the manifest through the apk-parser library. A null or empty package name comes
        // back as "".
        val apkMeta = ApkFile(apkFilePath).apkMeta
        val pkg = apkMeta.packageName
        if (!pkg.isNullOrEmpty()) {
            return pkg
        }
        return ""
    }

    //读取APK文件的split名称
    private suspend fun readSplitName(apkFilePath: String): StrResult = suspendCoroutine { continuation ->
        try {
            // The distribution-namespace prefix is removed from the manifest text before the
            // attributes are read.
            var xmlStr =
                ApkFile(apkFilePath).manifestXml.replace("http://schemas.android.com/apk/distribution:", "")
            val isContains = xmlStr.contains("split=")
            if (isContains) {
                val factory = SAXParserFactory.newInstance()
                val parser = factory.newSAXParser()
                val handler = object : DefaultHandler() {
                    override fun startElement(
                        uri: String?,
                        localName: String?,
                        qName: String,
                        attributes: Attributes
                    ) {
                        if (qName.equals("manifest", ignoreCase = true)) {
                            // 从<manifest>元素中提取必要信息
                            val manifestSplitName: String = attributes.getValue("split")
                            continuation.resume(StrResult(manifestSplitName))
                        }
                    }

                    override fun endElement(uri: String, localName: String, qName: String) {
                    }
                }
                parser.parse(
                    InputSource(
                        xmlStr.toByteArray(
                            Charsets.UTF_8
                        ).inputStream()
                    ), handler
                )
            } else {
                continuation.resume(StrResult(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            continuation.resume(StrResult(""))
        }
    }

    /**
     * The session entry takes the file's name, so a renamed split file appears in the session
     * under its split name. The write runs on the Default dispatcher.
     */
    private suspend fun writeApkToSession(
        session: PackageInstaller.Session,
        apkFile: File,
        task: InstallTask
    ) = withContext(Dispatchers.Default) {
        // The offset is 0 and the declared length is the full file size, so each APK is streamed
        // into the session in one pass.
        session.openWrite(apkFile.name, 0, apkFile.length()).use { sessionStream ->
            apkFile.inputStream().use { fileStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var lastCheckTime = System.currentTimeMillis()
                while (fileStream.read(buffer).also { bytesRead = it } != -1) {
                    sessionStream.write(buffer, 0, bytesRead)
                    // Cancellation is polled at most about once every 100 ms by wall clock and not
                    // on every chunk. The thrown exception makes the caller abandon the session.
                    if (System.currentTimeMillis() - lastCheckTime > 100) {
                        if (task.status == InstallStatus.CANCELLED) {
                            throw Exception("安装被取消")
                        }
                        lastCheckTime = System.currentTimeMillis()
                        Thread.yield()
                    }
                }
                sessionStream.flush()
            }
        }
    }

    private fun hasInstallPermission(): Boolean {
        // Before Android O there is no per-app install permission to query, so the check passes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    private fun cleanupTempDir(task: InstallTask) {
        // Only unpacked archives have a tempDir. A single .apk path is used where it is, so this
        // cleanup never touches it.
        task.tempDir?.takeIf { it.exists() }?.deleteRecursively()
    }

    /**
     * Children are deleted first so a directory is empty when its own delete runs. The boolean
     * results of delete are ignored.
     */
    private fun File.deleteRecursively() {
        if (isDirectory) {
            listFiles()?.forEach { it.deleteRecursively() }
        }
        delete()
    }

    /**
     * The permission check, unpacking and package-name read run on the single executor thread. The
     * split-name reads are then handed to coroutines, and the install is posted to the main
     * thread.
     */
    private fun submitTask(task: InstallTask) {
        executor.execute {
            try {
                // 检查任务是否已被取消
                if (task.status == InstallStatus.CANCELLED) {
                    return@execute
                }
                
                // 设置初始状态为处理中
                task.status = InstallStatus.PROCESSING
                
                if (!hasInstallPermission()) {
                    // A missing permission ends the task as FAILED before any file is touched.
                    finishTask(task, InstallStatus.FAILED, "没有安装应用权限")
                    return@execute
                }
                
                reportProgress(task.taskId, 10, "开始解析APKS文件...")
                
                if (task.status == InstallStatus.CANCELLED) return@execute
                // A path that ends in .apk, in any letter case, is installed as-is. Any other path
                // is treated as a zip archive.
                val apkList = if (task.apksPath.endsWith(".apk", ignoreCase = true)) {
                    // 如果是单个APK文件，直接使用
                    listOf(File(task.apksPath))
                } else {
                    // 如果是APKS文件，解压处理
                    extractApks(task)
                }
                if (apkList.isEmpty()) {
                    finishTask(task, InstallStatus.FAILED, "APKS文件解析失败或为空")
                    return@execute
                }
                if (task.status == InstallStatus.CANCELLED) return@execute
                // The package name comes from the first file in the list, which for an archive is
                // the first .apk entry in zip order.
                val packageName = readApkPackageName(apkList[0].path)
                var doneSet = 0
                val apkRenameList = mutableListOf<File>() // 使用新的列表存储重命名后的文件
                
                // Each coroutine can finish in any order, so apkRenameList may be ordered
                // differently from apkList. The coroutine that brings doneSet up to apkList.size
                // is the one that posts the install.
                for (apk in apkList) {
                    scope.launch {
                        val result = readSplitName(apk.path)
                        synchronized(lock) {
                            doneSet++
                            if (result.str.isNotEmpty()) {
                                // A split named "feature_a" has its file renamed to
                                // "feature_a.apk" in the same folder, and the list keeps the new
                                // path. Files with no split name keep their names.
                                FileUtils.rename(apk, result.str + ".apk")
                                apkRenameList.add(File(apk.parent, result.str + ".apk"))
                            } else {
                                apkRenameList.add(apk)
                            }
                            if (doneSet == apkList.size) {
                                mainHandler.post {
                                    // Cancellation is checked again because it may have happened
                                    // while the split names were being read.
                                    if (task.status != InstallStatus.CANCELLED) {
                                        // 使用重命名后的列表进行安装
                                        installWithPackageInstaller(task, apkRenameList, packageName)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch only covers the steps that run on the executor thread, such as the
                // FileNotFoundException from extractApks. The coroutines launched above run after
                // this block has returned.
                finishTask(task, InstallStatus.FAILED, "安装失败: ${e.message}")
            }
        }
    }

    private fun finishTask(
        task: InstallTask,
        status: InstallStatus,
        message: String,
        pkgName: String? = null
    ) {
        // This is the same monitor that startInstall and cancelInstall use. The outcome is
        // reported before currentTask is cleared, because the report methods drop events once the
        // id no longer matches.
        synchronized(this) {
            task.status = status
            when (status) {
                // If no package name was passed, callbacks receive an empty string in its place.
                InstallStatus.COMPLETED -> reportCompleted(task.taskId, message, pkgName ?: "")
                InstallStatus.FAILED -> reportError(task.taskId, message)
                InstallStatus.CANCELLED -> reportError(task.taskId, "安装已取消: $message")
                else -> {}
            }

            // 清理临时文件
            cleanupTempDir(task)

            // 如果是当前任务完成了，清除当前任务
            if (currentTask?.taskId == task.taskId) {
                currentTask = null
            }
        }
    }

    private fun installWithPackageInstaller(
        task: InstallTask,
        apkFiles: List<File>,
        packageName: String
    ) {
        // On Android S and later the session asks for user confirmation. On Android O and later it
        // records the reason as a user-initiated install.
        scope.launch {
            val session: PackageInstaller.Session
            try {
                val packageInstaller = context.packageManager.packageInstaller
                val params =
                    PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.setInstallReason(PackageManager.INSTALL_REASON_USER)
                }
                val sessionId = packageInstaller.createSession(params)
                session = packageInstaller.openSession(sessionId)
            } catch (e: Exception) {
                // If the session cannot be created or opened, the task fails before any data is
                // written.
                finishTask(task, InstallStatus.FAILED, "安装失败: ${e.message}")
                return@launch
            }

            try {
                try {
                    apkFiles.forEachIndexed { index, apkFile ->
                        if (task.status == InstallStatus.CANCELLED) {
                            // This only skips the current iteration, but every later iteration
                            // skips as well once the status is CANCELLED. The check after the loop
                            // then abandons the session.
                            return@forEachIndexed
                        }

                        writeApkToSession(session, apkFile, task)

                        // Session writing takes progress from 50 to 80. With 3 files the values
                        // are 60, 70 and 80.
                        val currentProgress = 50 + ((index + 1) * 30 / apkFiles.size)
                        reportProgress(
                            task.taskId,
                            currentProgress,
                            "正在处理APK文件 ${index + 1}/${apkFiles.size}"
                        )
                    }
                    if (task.status == InstallStatus.CANCELLED) {
                        session.abandon()
                        return@launch
                    }

                    // The result broadcast goes to InstallResultReceiver and carries the task id
                    // and the source path. The request code is the task id's hash, and
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that
                    // has the same code.
                    val intent = Intent(context, InstallResultReceiver::class.java).apply {
                        putExtra("task_id", task.taskId)
                        putExtra("apk_path", task.apksPath)
                        putExtra("unique_id", UUID.randomUUID().toString())
                    }
                    // On Android S and later the PendingIntent must be mutable so the installer
                    // can add its status extras to the intent.
                    val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Android 12+ 需要明确指定可变性
                        PendingIntent.getBroadcast(
                            context,
                            task.taskId.hashCode(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or
                                    PendingIntent.FLAG_MUTABLE
                        )
                    } else {
                        // Android 11及以下版本
                        PendingIntent.getBroadcast(
                            context,
                            task.taskId.hashCode(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    }

                    reportProgress(task.taskId, 80, "启动安装应用...")
                    reportPackageName(task.taskId, packageName)
                    // commit returns at once, and the install outcome arrives later through the
                    // broadcast.
                    session.commit(pendingIntent.intentSender)
                } catch (e: Exception) {
                    session.abandon()
                    finishTask(task, InstallStatus.FAILED, "安装失败因为：${e.message}")
                } finally {
                    // The session is closed in every case, after either a commit or an abandon.
                    session.close()
                }
                // If the inner block failed, finishTask has already cleared currentTask, so this
                // report is dropped.
                reportProgress(task.taskId, 90, "正在安装应用...")
            } catch (e: Exception) {
                finishTask(task, InstallStatus.FAILED, "安装失败: ${e.message}")
            }
        }
    }

    /**
     * The outcome applies only to the current task when its id matches taskId. A result that
     * arrives for any other task, or with no current task, is ignored.
     */
    fun onInstallResult(taskId: String, resultCode: Int, extras: Bundle?) {
        currentTask?.takeIf { it.taskId == taskId }?.let { task ->
            when (resultCode) {
                PackageInstaller.STATUS_SUCCESS -> {
                    // When the install succeeds, the package name is taken from the installer's
                    // extras and not from the name read earlier.
                    val pkgName = extras?.getString("android.content.pm.extra.PACKAGE_NAME") ?: ""
                    finishTask(task, InstallStatus.COMPLETED, "安装成功", pkgName)
                }

                PackageInstaller.STATUS_FAILURE_ABORTED -> {
                    finishTask(task, InstallStatus.FAILED, "安装被用户取消")
                }

                PackageInstaller.STATUS_FAILURE_BLOCKED -> {
                    finishTask(task, InstallStatus.FAILED, "安装被阻止")
                }

                PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                    finishTask(task, InstallStatus.FAILED, "安装冲突")
                }

                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> {
                    finishTask(task, InstallStatus.FAILED, "应用不兼容")
                }

                PackageInstaller.STATUS_FAILURE_INVALID -> {
                    finishTask(task, InstallStatus.FAILED, "无效的APK文件")
                }

                PackageInstaller.STATUS_FAILURE_STORAGE -> {
                    finishTask(task, InstallStatus.FAILED, "存储空间不足")
                }

                else -> {
                    // Any status not listed above fails the task, using the installer's message or
                    // a fallback text.
                    val message =
                        extras?.getString(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "未知错误"
                    finishTask(task, InstallStatus.FAILED, "安装失败: $message")
                }
            }
        }
    }

    /**
     * Only a PENDING or PROCESSING task can be cancelled, and the call returns false otherwise. The error is
     * reported before currentTask is cleared, so callbacks still receive it.
     */
    fun cancelInstall(reason: String): Boolean {
        // With no current task there is nothing to cancel. The status check happens under the same
        // monitor as finishTask.
        val task = currentTask ?: return false
        synchronized(this) {
            if (task.status != InstallStatus.PROCESSING && task.status != InstallStatus.PENDING) {
                return false
            }
            task.status = InstallStatus.CANCELLED
            reportError(task.taskId, "安装已取消: $reason")
            // The temp folder is deleted here, while an executor or coroutine stage may still be
            // running. Those stages stop the next time they poll the CANCELLED status.
            cleanupTempDir(task)
            currentTask = null
        }
        return true
    }

    fun startInstall(
        apksPath: String,
        callbackId: String?,
        forceReplace: Boolean
    ): String? {
        // While a task is PENDING or PROCESSING, a new request is rejected through its own callback unless
        // forceReplace is set. The nested cancelInstall takes the same monitor again, and a JVM
        // monitor allows that re-entry.
        synchronized(this) {
            if (currentTask?.status == InstallStatus.PROCESSING || currentTask?.status == InstallStatus.PENDING) {
                if (!forceReplace) {
                    callbackId?.let { callbacks[it]?.onRejected("已有安装任务正在进行中") }
                    return null
                }
                cancelInstall("被新任务强制替换")
            }
            
            // 创建新任务
            val taskId = UUID.randomUUID().toString()
            val task = InstallTask(taskId, apksPath).apply {
                // Only the callback id given to this call is attached. Other registered callbacks
                // do not hear about this task.
                callbackId?.let { callbackIds.add(it) }
            }
            
            // currentTask is set before the task is submitted, so the executor's first progress
            // report already finds a matching task.
            currentTask = task
            submitTask(task)
            return taskId
        }
    }
}
