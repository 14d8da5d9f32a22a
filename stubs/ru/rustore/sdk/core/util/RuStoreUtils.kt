// Part of the RuStore billing stand-in (ru.rustore.sdk, not served here).
package ru.rustore.sdk.core.util

import android.content.Context

object RuStoreUtils {
    private const val RUSTORE_PACKAGE = "ru.vk.store"

    @JvmStatic
    fun isRuStoreInstalled(context: Context): Boolean =
        runCatching { context.packageManager.getPackageInfo(RUSTORE_PACKAGE, 0) }.isSuccess
}
