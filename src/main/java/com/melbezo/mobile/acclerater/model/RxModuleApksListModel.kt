/*
 * A list of module APKs in which each item holds a download URL, an MD5, a package name, a version
 * code and a version name, all as nullable strings.
 */
package com.melbezo.mobile.acclerater.model

class RxModuleApksListModel : ArrayList<RxModuleApksListModel.RayBoxModuleApksListModelItem>(){
    data class RayBoxModuleApksListModelItem(
        val apk_downlaod_url: String?,
        val apk_md5: String?,
        val apk_package_name: String?,
        val apk_version_code: String?,
        val apk_version_name: String?
    )
}
