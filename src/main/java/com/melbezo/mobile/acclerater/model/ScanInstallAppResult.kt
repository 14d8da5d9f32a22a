/*
 * Callback interface whose one method hands the implementer a list of BeanAppPackageData.
 */
package com.melbezo.mobile.acclerater.model

interface ScanInstallAppResult {
    fun onScanInstallAppResult(data: List<BeanAppPackageData>)
}
