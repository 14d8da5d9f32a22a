/*
 * Describes one app package; all four nullable fields must be passed explicitly.
 */
package com.melbezo.mobile.acclerater.model

data class BeanAppPackageData(
    var appName: String?,
    var packageName: String?,
    var version: String?,
    var versionCode: Long?
)
