/*
 * Turns PackageInstaller status broadcasts into either the system confirmation screen or a result
 * for ApksInstaller, matched by the task_id extra.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall.apks.apksInstall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/**
 * Receives the install session's result: when the system asks for the user's confirmation its
 * screen is opened, any other status goes to ApksInstaller.onInstallResult.
 */
class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a status extra counts as STATUS_FAILURE.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION") val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
            // NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        // A missing task_id is passed on as an empty string.
        ApksInstaller.getInstance(context).onInstallResult(intent.getStringExtra("task_id").orEmpty(), status, intent.extras)
    }
}
