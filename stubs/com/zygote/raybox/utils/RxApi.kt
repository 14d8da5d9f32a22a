// Stand-in for the RayBox virtual-app engine (com.zygote.raybox.utils.RxApi), a host program no registry serves.
// It keeps installed APKs in the app's files/raybox folder and the running/accounts state in memory; nothing is
// really run inside a virtual space.
package com.zygote.raybox.utils

import android.accounts.IAccountManagerResponse
import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import com.zygote.raybox.client.phone.RxPhoneInfo
import com.zygote.raybox.core.vo.RxInstallParams
import com.zygote.raybox.core.vo.RxInstallResult
import com.zygote.raybox.core.vo.RxInstalledAppInfo
import com.zygote.raybox.core.vo.RxUninstallResult
import java.io.File

class RxApi private constructor() {

    companion object {
        const val INSTALL_OK = 0
        const val INSTALL_FAILED_INVALID_APK = -2

        private val api = RxApi()

        @JvmStatic
        fun get(): RxApi = api
    }

    private var context: Context? = null
    private val running = mutableSetOf<String>()
    private val googleAccounts = mutableListOf<String>()
    private val dataCleared = mutableSetOf<String>()
    var fakePhoneInfo: RxPhoneInfo? = null
        private set
    var patchFile: File? = null
        private set

    val rayboxVersion: String get() = "stand-in"

    val googleEmailList: List<String> get() = synchronized(googleAccounts) { googleAccounts.toList() }

    private fun ctx(): Context = context ?: ActivityThread.currentApplication().also { context = it }

    private fun appDir(): File = File(ctx().filesDir, "raybox").also { it.mkdirs() }

    fun initCore(context: Context, onReady: () -> Unit) {
        this.context = context.applicationContext ?: context
        onReady()
    }

    fun isMainProcess(): Boolean = true

    fun loadPatch(file: File) {
        patchFile = file
    }

    fun installPackage(apkPath: String, params: RxInstallParams): RxInstallResult {
        val info = ctx().packageManager.getPackageArchiveInfo(apkPath, 0)
            ?: return RxInstallResult(INSTALL_FAILED_INVALID_APK, null)
        File(apkPath).copyTo(File(appDir(), "${info.packageName}.apk"), overwrite = true)
        dataCleared.remove(info.packageName)
        return RxInstallResult(INSTALL_OK, info.packageName)
    }

    fun getInstalledApps(flags: Int): List<RxInstalledAppInfo> =
        appDir().listFiles { f -> f.name.endsWith(".apk") }.orEmpty().mapNotNull { readApp(it) }

    fun getInstalledAppInfo(packageName: String): RxInstalledAppInfo? = readApp(File(appDir(), "$packageName.apk"))

    fun getPackageInfo(packageName: String?): PackageInfo? {
        if (packageName.isNullOrEmpty()) return null
        val apk = File(appDir(), "$packageName.apk")
        return if (apk.exists()) ctx().packageManager.getPackageArchiveInfo(apk.path, 0) else null
    }

    fun isAppInstalledAsUser(packageName: String, userId: Int): Boolean = File(appDir(), "$packageName.apk").exists()

    fun wrapRxUninstallPackage(packageName: String): RxUninstallResult {
        killApp(packageName, 0)
        return if (File(appDir(), "$packageName.apk").delete()) RxUninstallResult.SUCCESS else RxUninstallResult.NOT_INSTALLED
    }

    fun deleteDataUser(packageName: String, userId: Int) {
        dataCleared.add(packageName)
    }

    fun deleteDeDataUser(packageName: String, userId: Int) {
        dataCleared.add(packageName)
    }

    fun isAppRunning(packageName: String, userId: Int, checkProcess: Boolean): Boolean =
        synchronized(running) { packageName in running }

    fun killApp(packageName: String, userId: Int) {
        synchronized(running) { running.remove(packageName) }
    }

    fun resetCoreProcess() {
        synchronized(running) { running.clear() }
    }

    /** Marks the intent's package as running; a Google sign-in intent adds no account (none is entered here). */
    fun startRxActivity(intent: Intent, userId: Int, options: Bundle?) {
        val pkg = intent.component?.packageName ?: intent.`package` ?: return
        if (isAppInstalledAsUser(pkg, userId)) synchronized(running) { running.add(pkg) }
    }

    /** A Google account signed in inside the space; only a test's own call adds one. */
    fun addGoogleAccount(account: String) {
        synchronized(googleAccounts) { googleAccounts.add(account) }
    }

    fun logoutGoogleAccount(account: String, callback: (Boolean) -> Unit, removeData: Boolean) {
        callback(synchronized(googleAccounts) { googleAccounts.remove(account) })
    }

    fun logoutGoogleAccount(account: String, response: IAccountManagerResponse) {
        synchronized(googleAccounts) { googleAccounts.remove(account) }
        response.onResult(Bundle().apply { putBoolean("booleanResult", true) })
    }

    fun setFakePhoneConfig(info: RxPhoneInfo) {
        fakePhoneInfo = info
    }

    fun getPackageObbPath(packageName: String): String = File(appDir(), "obb/$packageName").path

    private fun readApp(apk: File): RxInstalledAppInfo? {
        if (!apk.exists()) return null
        val pm = ctx().packageManager
        val info = pm.getPackageArchiveInfo(apk.path, 0) ?: return null
        val appInfo = info.applicationInfo
        appInfo?.sourceDir = apk.path
        appInfo?.publicSourceDir = apk.path
        return RxInstalledAppInfo(
            info.packageName,
            appInfo?.loadLabel(pm)?.toString() ?: info.packageName,
            info.versionName,
            info.longVersionCode,
            apk.path,
        ).apply {
            icon = appInfo?.loadIcon(pm)
        }
    }
}
