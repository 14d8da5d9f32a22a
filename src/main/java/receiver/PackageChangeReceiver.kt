/*
 * Takes the package name from the intent's data URI and hands it on by action; an intent without
 * data, or with another action, is ignored.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melbezo.mobile.acclerater.tool.gametools.GameManager

/**
 * Package installs, updates and removals on the device (registered by
 * GameManager.registerPackageReceiver): installed or updated packages go to
 * GameManager.addInstalledGame, removed ones (not part of an update) to removeLocalPackage.
 */
class PackageChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val packageName = intent.data?.schemeSpecificPart ?: return
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED -> GameManager.addInstalledGame(packageName)
            Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_FULLY_REMOVED -> {
                // A removal sent while a package is being updated carries EXTRA_REPLACING, and the
                // update's own add or replace broadcast follows, so the package is kept.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) GameManager.removeLocalPackage(packageName)
            }
        }
    }
}
