/*
 * Holds app-wide settings that are read once, when the object is first used, mostly from manifest
 * meta-data through DeviceUtils.getMetaDataString with App.context. Those reads happen while the
 * object is being set up, so App.context must be ready before any code touches AppConfig. The API
 * base URL list comes from either the override host or one of two fixed host lists.
 */
package com.melbezo.mobile.acclerater

import com.melbezo.mobile.acclerater.tool.DeviceUtils

object AppConfig {

    var platformTag: String = "MOBILE_ANDROID_DEFAULT"

    /**
     * API主机设置（meta-data "ApiHostOverride"）：设置后所有API域名都指向该主机（如本机的后端替身）
     */
    val apiHostOverride = DeviceUtils.getMetaDataString(App.context, "ApiHostOverride")

    /**
     * 加速SDK密钥设置（meta-data）：分流配置的解密密钥与向量、通用加密密钥（加密存储的客户端配置也用它）
     */
    val accSplitFlowKey = DeviceUtils.getMetaDataString(App.context, "AccSplitFlowKey")
    val accSplitFlowIv = DeviceUtils.getMetaDataString(App.context, "AccSplitFlowIv")
    val accCommonKey = DeviceUtils.getMetaDataString(App.context, "AccCommonKey")

    /**
     * A non-blank override gives a one-element list and skips both fixed lists; otherwise
     * DeviceUtils.isSupported() picks the first three-host list, else the second.
     */
    val baseUrls: ArrayList<String> = if (apiHostOverride.isNotBlank()) {
        arrayListOf(apiHostOverride)
    } else if (DeviceUtils.isSupported()) {
        arrayListOf(
            "https://manage-dev.example",
            "https://api-test.example",
            "https://203.0.113.10"
        )
    } else {
        arrayListOf(
            "https://api.example",
            "https://api-backup.example",
            "https://203.0.113.20"
        )
    }
    val wechatKey =
        DeviceUtils.getMetaDataString(App.context, "WECHAT_KEY")

    /**
     * 防羔羊key
     */
    val captchaKey = DeviceUtils.getMetaDataString(App.context, "VerifyCaptchaKey")

    /**
     * GarriMex meta 配置
     */
    val garriMexDomain = DeviceUtils.getMetaDataString(App.context, "GarriMexDomain")
    val garriMexAppId = DeviceUtils.getMetaDataString(App.context, "GarriMexAppId")
    private val garriMexEntranceId = DeviceUtils.getMetaDataString(App.context, "GarriMexEntranceId")

    /**
     * 应用商店链接配置
     */
    val playStoreUrl = "https://play.google.com/store/apps/details?id=${App.context.packageName}"

    var defaultLimit: Int? = 1000
}
