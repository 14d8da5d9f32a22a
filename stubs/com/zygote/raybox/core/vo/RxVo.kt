// Stand-in for the RayBox virtual-app engine's value classes (com.zygote.raybox.core.vo); the engine is never rebuilt.
package com.zygote.raybox.core.vo

import android.graphics.drawable.Drawable

class RxInstalledAppInfo(
    @JvmField val packageName: String,
    @JvmField val name: String?,
    @JvmField val versionName: String?,
    @JvmField val versionCode: Long,
    @JvmField val apkPath: String,
) {
    @JvmField var icon: Drawable? = null
    @JvmField var enabled: Boolean = true
    val longVersionCode: Long get() = versionCode
    /** Set when the package is an Xposed module; games have none. */
    @JvmField var xposedModule: String? = null
}

class RxInstallParams {
    var flags = 0
        private set

    fun installFlag(flag: Int): RxInstallParams = apply { flags = flags or flag }
}

class RxInstallResult(private val code: Int, val packageName: String?) {
    fun result(): Int = code

    override fun toString() = "RxInstallResult(result=$code, packageName=$packageName)"
}

enum class RxUninstallResult { SUCCESS, NOT_INSTALLED }
