/*
 * Config model holding a nullable list of entries.
 */
package com.melbezo.mobile.acclerater.model

/**
 *@description:Google框架配置模型
 **/
data class SpaceGoogleSuiteConfigModel(val data: List<Data>?) {
    /**
     * Any entry's download URL, package name or title may be null.
     */
    data class Data(val download_url: String?, val package_name: String?, val title: String?)
}
