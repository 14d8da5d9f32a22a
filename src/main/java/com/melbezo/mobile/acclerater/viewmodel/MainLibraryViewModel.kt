/*
 * Pages through the games of one tag. initGamesData stores the tag, sets LOADING and requests the
 * current page of pageSize items; loadMoreGamesData requests the next page without changing the
 * view state. fetchGames takes the selected_tag_games of the first tag in the reply marked
 * is_selected == 1 and passes them through GameStore's checkIfExistGamesList. It hands the caller
 * null when no tag is set, the request fails or no selected tag has games.
 */
package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameTagListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.qy.net.requester.QyNetRequester
import logging.AppLogger
import kotlinx.coroutines.launch
import tj.ApiService

class MainLibraryViewModel : BaseViewModel() {
    /**
     * Set by initGamesData; while null, fetchGames answers null without a request, so
     * loadMoreGamesData only fetches after initGamesData.
     */
    private var selectedTag: GameTagListBean.Tag? = null
    val gamesLiveData by lazy { MutableLiveData<ArrayList<GameListBean.Game>?>(null) }

    private val pageSize = 10
    /**
     * One-based page for the next request; after a non-empty first load it is 2, so
     * loadMoreGamesData asks for page 2.
     */
    private var page = 1

    private fun fetchGames(callback: (List<GameListBean.Game>?) -> Unit) {
        // The elvis branch returns the callback's Unit result, so the callback gets null and no
        // request is made.
        val tagId = selectedTag?.tag_id ?: return callback(null)
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getAllGameByTag(tagId, page, pageSize)
                }
            },
            null,
            false,
            null,
            null,
            null,
            object : QyNetRequester.QyNetRequesterAllCallback<GameTagListBean> {
                override fun onSuccess(data: GameTagListBean?, reqFlagParam: Any?) {
                    AppLogger.debug("MainLibraryViewModel-->getGamesData-->onSuccess: $data")
                    data?.tag_list?.forEach {
                        if (it.is_selected == 1) {
                            // A selected tag with a null games list is skipped and the loop goes
                            // on to the next tag.
                            val games = it.selected_tag_games ?: return@forEach
                            GameStore.instance
                                .checkIfExistGamesList(games, false, callback)
                            // Leaves onSuccess so the callback(null) below is not also called; the
                            // caller's callback goes to checkIfExistGamesList instead.
                            return
                        }
                    }
                    callback(null)
                }

                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    AppLogger.error("MainLibraryViewModel-->getGamesData-->onFailure: $errCode $errMsg")
                    callback(null)
                    return false
                }

            }
        )
    }

    /**
     * page is not reset here, so a second call for another tag keeps the current page number.
     */
    fun initGamesData(tag: GameTagListBean.Tag) {
        AppLogger.debug("MainLibraryViewModel-->getGamesData-->tag: $tag")
        selectedTag = tag
        viewModelScope.launch {
            setViewState(MultiStateView.ViewState.LOADING)
            fetchGames {
                if (it.isNullOrEmpty()) {
                    setViewState(MultiStateView.ViewState.EMPTY)
                } else {
                    setViewState(MultiStateView.ViewState.CONTENT)
                    gamesLiveData.value = ArrayList(it)
                    // Advances only on a non-empty result, so after an empty or failed reply the
                    // same page is asked for again.
                    page++
                }
            }
        }
    }

    fun loadMoreGamesData(next: () -> Unit) {
        AppLogger.debug("MainLibraryViewModel-->loadMoreGamesData")
        //加载更多
        viewModelScope.launch {
            fetchGames {
                if (it.isNullOrEmpty()) {
                    // An empty or failed page only shows the bottom-reached toast; the view state
                    // stays as it was.
                    ToastHelper.showTextToast(
                        AppServiceManager.getStringRes(R.string.slide_bottom)
                    )
                } else {
                    // Posts only the newly fetched page as the new value; earlier pages are not
                    // part of it.
                    gamesLiveData.value = ArrayList(it)
                    page++
                }
                // Runs on both branches, so the caller learns the load finished whether or not
                // games arrived.
                next()
            }
        }
    }
}
