/*
 * Analytics reporter for backup-domain failures, handed to the requester as the once-result
 * callback in BackupDomainListener.
 */
package com.melbezo.mobile.acclerater.tool

object BackupDomainErrorCallback : (String?, Int) -> Unit {
    override fun invoke(errMsg: String?, reqFlag: Int) {
        reportBackupDomainError(errMsg, reqFlag)
    }

    private fun reportBackupDomainError(errMsg: String?, reqFlag: Int) {
        // Null or blank messages send no event.
        if (errMsg.isNullOrBlank()) return
        AnalyticsTracker.trackFacebookEvent("back_domain_error", mapOf("failedReason" to errMsg))
    }

}
