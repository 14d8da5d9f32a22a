/*
 * Drives a game search screen: typed text goes into searchKeyFlow, initData debounces it by 500 ms
 * and hands each value to performSearch, which queries the server and publishes results through
 * LiveData. Every search response, with or without games, restarts a 2-second timer that reports
 * the search page and rotates sessionId only when the keyword changed. Saved keywords are kept as
 * a JSON list of up to five entries under the MMKV key "search_history". The same screen also
 * redeems codes: searchCdk looks a code up, shows its rewards, and after login runs exchangeCdk,
 * which ends by closing the activity.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import tj.ApiService
import com.melbezo.mobile.acclerater.tool.JsonUtils
import io.reactivex.disposables.Disposable
import java.util.UUID

class SearchViewModel : BaseViewModel() {
    companion object {
        /**
         * Companion fields are shared by every instance; keyword can only be written inside this
         * class, by performSearch.
         */
        var keyword = ""
            private set
        /**
         * Comma-joined game_id values from the last successful search, reset to "" when a response
         * has no games or the request fails.
         */
        var gameIds = ""
        var gameCount = 0
        /**
         * Replaced with a fresh UUID by the debounce timer, but only when the keyword differs from
         * lastKeyword.
         */
        var sessionId = ""
    }
    val gameListLiveData: MutableLiveData<List<GameListBean.Game>?> by lazy { MutableLiveData<List<GameListBean.Game>?>(null) }
    val searchHistoryLiveData: MutableLiveData<ArrayList<String>?> by lazy { MutableLiveData<ArrayList<String>?>(ArrayList()) }
    val loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    /**
     * Handle of the pending 2-second report timer, so a newer search can cancel it before it
     * fires.
     */
    private var searchJob: Disposable? = null
    val searchKeyFlow: MutableStateFlow<String> by lazy { MutableStateFlow("") }
    /**
     * Last keyword that got a sessionId; starts empty, so the first non-empty keyword always gets
     * a new one.
     */
    private var lastKeyword =""
    private fun loadSearchHistory() {
        // Reads the same key that saveSearchKey writes, so history survives across screen
        // openings.
        val history = MMKV.defaultMMKV().decodeString("search_history", "")
        if (history.isNullOrBlank()) {
            searchHistoryLiveData.value = ArrayList()
            loadingLiveData.value = false

        } else {
            searchHistoryLiveData.value = Gson().fromJson(history, object : TypeToken<ArrayList<String>>() {}.type)
            loadingLiveData.value = true
        }
    }
    /**
     * Reads keyword when the timer fires, not when it is scheduled, so a change to an empty
     * keyword within 2 seconds suppresses the report.
     */
    private fun debounceSearch() {
        // Each call restarts the countdown: two responses 1 second apart produce a single report,
        // 2 seconds after the second.
        cancelDebounce() // 先取消之前的倒计时
        searchJob = DeviceUtils.delay(2000) {
            if (keyword.isNotEmpty()) {
                if (keyword != lastKeyword) {
                    sessionId = UUID.randomUUID().toString()  // 仅当关键词变化时重置session
                    lastKeyword = keyword
                }
                AnalyticsTracker.reportSearchPage()
            }
        }
    }

    private fun cancelDebounce() {
        if (searchJob?.isDisposed == false) {
            searchJob?.dispose()
        }
    }

    private fun performSearch(searchKey: String) {
        AppLogger.log("SearchViewModelLog-->search: $searchKey")
        // Set before the empty check, so an empty key still clears keyword, but the previous
        // results and gameIds stay as they were.
        keyword = searchKey
        if (searchKey.isEmpty()) {
            return
        }

        QyNetRequester.getInstance().execNetApiRequest(ApiService::class.java,
            qyNetRequesterProvideMethod = { it.searchGameByKeyword(keyword = keyword) },
            isSelfLoadingShow = false, curNetRequesterResultCallback = object :
                QyNetRequester.QyNetRequesterAllCallback<com.melbezo.mobile.acclerater.model.GameListBean> {
                override fun onSuccess(data: com.melbezo.mobile.acclerater.model.GameListBean?, reqFlagParam: Any?) {
                    val games = data?.games
                    if (games != null) {
                        // The list and loading flag are updated inside this callback, while
                        // gameIds and gameCount below are set at once from the raw games.
                        GameStore.instance.checkIfExistGamesList(games, false) {
                            gameListLiveData.value = it
                            loadingLiveData.value = false
                        }

                        // 更新game_ids和数量
                        gameIds = games.map { it.game_id }.joinToString(",")
                        gameCount = games.size
                        
                        // 启动2秒倒计时，结束后按需刷新session_id并上报
                        debounceSearch()
                    } else {
                        gameListLiveData.value = null
                        loadingLiveData.value = true
                        gameIds = ""
                        gameCount = 0
                        
                        // 无结果时也启动倒计时
                        debounceSearch()
                    }
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    // Unlike the two success paths, failure clears the stored state without
                    // calling debounceSearch, so no search report is scheduled.
                    gameListLiveData.value = null
                    loadingLiveData.value = true
                    gameIds = ""
                    gameCount = 0
                    return false
                }
            })
    }
    fun saveSearchKey(key: String) {
        try {
            // If the history value is null, both contains checks compare null and neither branch
            // runs, so nothing is saved.
            if (key.isNotBlank()==true && searchHistoryLiveData.value?.contains(key)==false) {
                // Caps history at five by dropping the oldest entry: [a,b,c,d,e] plus f becomes
                // [f,a,b,c,d].
                if (searchHistoryLiveData.value?.size!! >= 5) searchHistoryLiveData.value?.removeAt(searchHistoryLiveData.value?.size!! - 1)
                searchHistoryLiveData.value?.add(0, key)
                // Posts the same list instance it just changed in place, so observers get the
                // reordered list.
                searchHistoryLiveData.postValue(searchHistoryLiveData.value)
                MMKV.defaultMMKV().encode("search_history", Gson().toJson(searchHistoryLiveData.value))
            } else if (key.isNotBlank() && searchHistoryLiveData.value?.contains(key) == true) { // 擦除之前的搜索词段 并替换到最佳位置
                // Moving an existing key to the front keeps its single copy and does not change
                // the size; the new order is stored like a new key.
                searchHistoryLiveData.value?.remove(key)
                searchHistoryLiveData.value?.add(0, key)
                searchHistoryLiveData.postValue(searchHistoryLiveData.value)
                MMKV.defaultMMKV().encode("search_history", Gson().toJson(searchHistoryLiveData.value))
            }
        } catch (e: NullPointerException) {
            AppLogger.log("saveSearchKey" + e.message)
        }

    }

    override fun initData() {
        loadSearchHistory()
        // Collection runs in viewModelScope and stops when the ViewModel is cleared.
        viewModelScope.launch {
            // StateFlow starts at "", so the first emission after 500 ms runs performSearch(""),
            // which only sets keyword to empty; equal consecutive values are not re-emitted, so
            // the same text is not searched twice in a row.
            searchKeyFlow.asStateFlow().debounce(500).collect { key ->
                performSearch(key)
            }
        }
    }

    /**
     * Blank input returns without a request; a failed request or null data shows nothing to the
     * user.
     */
    fun searchCdk(activity: Activity, keyword: String?) {
        if (keyword.isNullOrBlank()) {
            return;
        }
        QyNetRequester.getInstance().execNetApiRequest(ApiService::class.java,
            qyNetRequesterProvideMethod = { it.searchCdk(keyword = keyword) },
            isSelfLoadingShow = false, 
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<com.melbezo.mobile.acclerater.model.SearchCdkResultModel> {
                override fun onSuccess(data: com.melbezo.mobile.acclerater.model.SearchCdkResultModel?, reqFlagParam: Any?) {
                    if (data != null) {
                        AnalyticsTracker.reportClickEvent("redemption_sure_pop_show")
                        // Each award name is translated, falling back to the raw name and then to
                        // "", and names are joined with the ideographic comma: awards A and B give
                        // "A、B".
                        val rewardList = data.award_list?.joinToString("\u3001") { award ->
                            AppServiceManager.getTranslateText(award.award_name ?:"") ?: award.award_name ?:""
                        } ?: ""
                        
                        AdNavigator.showCdkRewardPopup(
                            activity = activity,
                            title = AppServiceManager.getStringRes(R.string.redeem_now),
                            msg = AppServiceManager.getStringRes(R.string.redeem_now_msg),
                            rewardStr = rewardList,
                            btnTextStr = AppServiceManager.getStringRes(R.string.i_got_it),
                            bgResId = R.drawable.icon_cdk_reward_bg,
                            onClickBtnCallback = { popupView ->
                                AnalyticsTracker.reportClickEvent("redemption_sure_pop_click", paramMap = mapOf("clickItem" to "yes"))
                                if(UserManager.checkLogin(false, true)){
                                    popupView.dismiss()
                                    // The same code and the reward text already built are passed
                                    // on, so the success popup shows the names from this lookup.
                                    exchangeCdk(activity, keyword, rewardList)
                                }else{
                                    ToastHelper.showTextToast(ActivityUtils.getTopActivity().getString(R.string.login_to_got))
                                }
                            },
                            onClickCloseCallback = {
                                AnalyticsTracker.reportClickEvent("redemption_sure_pop_click", paramMap = mapOf("clickItem" to "back"))
                            }
                        )
                    }
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    return false
                }
            })
    }
    /**
     * Suppresses the lint warning about an unused call result in this method.
     */
    @SuppressLint("CheckResult")
    private fun exchangeCdk(activity: Activity, cdk: String?, rewardName:String) {
        // Repeats the blank check so the loading dialog is never shown for an empty code.
        if (cdk.isNullOrBlank()) {
            return
        }
        // Every path that starts here must reach dismissLoadingDialog: the success path does it in
        // the refresh callback, and the failure path does it first.
        AdNavigator.showLoadingDialog(ActivityUtils.getTopActivity().getString(R.string.exchanging))
        // The code is sent as a JSON body built from ExchangeCdkRequestModel with an
        // application/json, UTF-8 content type.
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            qyNetRequesterProvideMethod = {
                it.exchangeCdk(
                    JsonUtils.toJson(
                        com.melbezo.mobile.acclerater.model.ExchangeCdkRequestModel(cdk)
                    )?.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                )
            },
            isSelfLoadingShow = false,
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<com.melbezo.mobile.acclerater.model.ExchangeCdkResultModel> {
                // The response body is not read; success is taken from the callback alone, and
                // rewardName comes from the earlier lookup.
                override fun onSuccess(data: com.melbezo.mobile.acclerater.model.ExchangeCdkResultModel?, reqFlagParam: Any?) {
                    // 刷新用户信息后再展示兑换成功弹窗
                    UserManager.refreshExpandInfo(showTip = false, logTag = "searchCdk") {
                        AdNavigator.dismissLoadingDialog()

                        // 上报兑换成功事件
                        AnalyticsTracker.reportClickEvent("redemption_supeed_pop_show")

                        AdNavigator.showCdkRewardPopup(
                            activity = activity,
                            title = AppServiceManager.getStringRes(R.string.reward_unlocked),
                            msg = AppServiceManager.getStringRes(R.string.reward_unlocked_msg),
                            rewardStr = rewardName,
                            btnTextStr = AppServiceManager.getStringRes(R.string.yes), 
                            bgResId = R.drawable.icon_cdk_reward_unlocked_bg, 
                            onClickCloseCallback = {
                                AnalyticsTracker.reportClickEvent("redemption_supeed_pop", paramMap = mapOf("clickItem" to "back"))
                            }
                        ) { popupView ->
                            AnalyticsTracker.reportClickEvent("redemption_supeed_pop", paramMap = mapOf("clickItem" to "yes"))
                            // Confirming dismisses the popup and finishes the activity passed in,
                            // leaving the search screen.
                            popupView.dismiss()
                            // 关闭页面
                            activity.finish()
                        }
                    }
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    AdNavigator.dismissLoadingDialog()
                    // A non-blank translation of the server message is shown; otherwise the
                    // generic exchange_failed string is used.
                    val translatedMsg = AppServiceManager.getTranslateText(errMsg)
                    ToastHelper.showTextToast(
                        if (translatedMsg.isNullOrBlank()) {
                            ActivityUtils.getTopActivity().getString(R.string.exchange_failed)
                        } else {
                            translatedMsg
                        }
                    )
                    
                    // 上报兑换失败事件
                    AnalyticsTracker.reportClickEvent("redemption_failed_reason", paramMap = mapOf("failedReason" to (translatedMsg ?: "")))
                    return false
                }
            }
        )
    }
}
