/*
 * Holds the state of a generic web page screen. attach reads the URL, title and native-back flag
 * from the launching Intent, then builds jsMap from the "REPLACE_URL_INFO" client config, which
 * maps source URLs to replacement URLs. setUrl records a page URL and applies its query flags to
 * the title bar, the status-bar font and nativeBack. updateProgress keeps the load progress from
 * going backwards unless a reset is asked for. The properties have private setters, so only these
 * methods change them.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.logException
import logging.AppLogger

/**
 * 通用WebActivity的ViewModel
 * 管理URL、标题、导航栏显示控制等WebView相关状态
 */
class WebViewModel : BaseViewModel() {

    // 由initFromIntent从Intent中读取
    var url: String? = null
        private set
    var title: String? = null
        private set
    /**
     * Stays null until one valid pair is found. It is never cleared, so a repeated attach adds
     * entries and overwrites keys that already exist.
     */
    var jsMap: MutableMap<String, String>? = null
        private set
    var nativeBack: Boolean? = true
        private set

    // 导航栏显示控制
    val titleBarVisible: MutableLiveData<Boolean> by lazy { MutableLiveData(true) }

    // 状态栏字体颜色 (true:黑色字体, false:白色字体)
    val statusBarDark: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    // 网页加载进度
    val progress: MutableLiveData<Int> by lazy { MutableLiveData(0) }

    /**
     * 解析替换URL配置信息
     */
    private fun parseReplaceUrlInfo() {
        val json = AppServiceManager.getClientConfig("REPLACE_URL_INFO")
        // The expected shape is {"list":[{"source_url":...,"replace_url":...}]}; unparseable
        // config leaves jsMap unchanged.
        val jsonObj = JsonUtils.parseJsonObject(json)
        if(jsonObj != null) {
            val jsonArr = jsonObj.optJSONArray("list")
            if(jsonArr != null && jsonArr.length() > 0) {
                for(i in 0 until jsonArr.length()) {
                    val tmpJsonObj = jsonArr.optJSONObject(i)
                    if(tmpJsonObj == null) continue
                    // optString returns an empty string for a missing key, so the blank check also
                    // drops entries without the key.
                    val sourceUrl = tmpJsonObj.optString("source_url")
                    if(sourceUrl.isNullOrBlank()) continue
                    val dstUrl = tmpJsonObj.optString("replace_url")
                    if(!dstUrl.isNullOrBlank()) {
                        if(jsMap == null) jsMap = HashMap()
                        // When source_url repeats, the later entry replaces the earlier one.
                        jsMap!![sourceUrl] = dstUrl
                    }
                }
            }
        }
        AppLogger.log("===CommWebActivity=====initReplaceUrlInfoToMap=====>"+json+"====>"+jsMap)
    }

    /**
     * 记录当前页面URL并检查其参数设置
     */
    fun setUrl(linkUrl: String?) {
        AppLogger.log("===CommWebActivity=====checkLinkUrlSettingParam=====>"+linkUrl)
        // A null or blank link leaves the earlier url and flags as they were.
        if(linkUrl.isNullOrBlank()) return
        url = linkUrl
        try {
            val linkUri = Uri.parse(linkUrl)
            if(linkUri == null) return

            // Each flag changes only when its parameter is present, and "1" is the only value that
            // counts. For example, "?htHideNavbar=1&htSysTopBarDarkFont=1" sets titleBarVisible to
            // false and statusBarDark to true, and leaves nativeBack unchanged.
            var tmpParamVal = linkUri.getQueryParameter("htHideNavbar")
            if(tmpParamVal != null) {
                titleBarVisible.value = !"1".equals(tmpParamVal)
            }
            tmpParamVal = linkUri.getQueryParameter("htSysTopBarDarkFont")
            if(tmpParamVal != null) {
                statusBarDark.value = "1".equals(tmpParamVal)
            }
            tmpParamVal = linkUri.getQueryParameter("htH5ExecBackPrevious")
           if(tmpParamVal != null) {
                // "1" sets nativeBack to false; any other value sets it to true.
                nativeBack = !"1".equals(tmpParamVal)
            }
        }
        catch (ex:Exception) {
            // Android's getQueryParameter throws on opaque URIs such as "mailto:x". The exception
            // is logged and swallowed, and flags set before the throw keep their new values.
            ex.logException()
        }
    }

    /**
     * 从Intent中获取初始参数
     */
    fun attach(activity: Activity) {
        // 从Intent中获取初始化参数
        val intentUrlVal = activity.intent.getStringExtra("ParamWebUrl")
        // Missing extras keep the current url and title. nativeBack, by contrast, is always
        // overwritten and defaults to true. The Intent URL's query flags are not applied here,
        // because setUrl is not called.
        if (intentUrlVal != null) url = intentUrlVal
        val intentTitleVal = activity.intent.getStringExtra("ParamWebTitle")
        if (intentTitleVal != null) title = intentTitleVal
        nativeBack = activity.intent.getBooleanExtra("ParamIsNativeBack", true)
        // Runs on every attach, so each call merges the current config into jsMap again.
        parseReplaceUrlInfo()
    }

    /**
     * 更新加载进度
     */
    fun updateProgress(loadProgressVal: Int, isReset: Boolean? = false) {
        // A reset sets the value directly, even a lower one. Without a reset, only a strictly
        // higher value is stored: from 60, a 40 or a 60 is ignored and an 80 is taken. A null
        // current value also blocks the update.
        if (isReset == true) progress.value = loadProgressVal
        else {
            if (progress.value != null && progress.value!! < loadProgressVal) {
                progress.value = loadProgressVal
            }
        }
    }
}
