/*
 * Copies QyNetRequester's domain-to-backup-key and backup-key-to-URL maps into QyReqRequester so
 * both use the same backup domains; BackupDomainListener passes it as its callback.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.qy.req.requester.QyReqRequester

object EnableBackupDomainAction : () -> Unit {
    override fun invoke() {
        QyReqRequester.getInstance().enableBackupDomainAbility(
                QyNetRequester.getInstance().domainCorrespondBackUpKeyMap,
                QyNetRequester.getInstance().backUpKeyCorrespondBackUpUrlMap
        )
    }

}
