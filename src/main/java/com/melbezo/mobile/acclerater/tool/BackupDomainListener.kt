/*
 * Turns on backup-domain switching in the network requester when the SDK-init lifecycle step is
 * left. Failures are reported through BackupDomainErrorCallback, and EnableBackupDomainAction runs
 * as the follow-up.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.AppConfig
import com.renvatec.dravotia.utils.OnQyAccAssistantSimpleListener
import com.qy.net.requester.QyNetRequester

class BackupDomainListener: OnQyAccAssistantSimpleListener() {

    override fun onExecLifecycleInitReqSdk(isEnter: Boolean) {
        // Only the exit call (isEnter false) does the work, so the entry call is ignored.
        if(isEnter) return
        QyNetRequester.getInstance().enableBackupDomainAbility(
                AppConfig.baseUrls,
                "/api/multi_platform_manage_bff/v1/disaster/backup_domain/list",
                hashMapOf("https://cbs.melbezo.com" to "CBS_DOMAIN","https://report.melbezo.com" to "DATA_REPORT","https://h5m.melbezo.com" to "CLIENT_H5_M"),
                true,
                onceResultCallback = BackupDomainErrorCallback,
                callback = EnableBackupDomainAction)
    }

}
