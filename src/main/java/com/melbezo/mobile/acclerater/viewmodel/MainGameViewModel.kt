/*
 * Loads the game tag list and the game list banner ad, then builds one GameListFragment tab per
 * tag. execRefresh sets LOADING and requests the tags. On success or failure it fetches banner ads
 * before choosing the content or empty state. It calls the caller's next callback last.
 */
package com.melbezo.mobile.acclerater.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.main.GameListFragment
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameTagListBean
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.qy.net.requester.QyNetRequester
import kotlinx.coroutines.launch
import tj.ApiService

class MainGameViewModel : BaseViewModel() {
    /**
     * Null until a request returns a non-empty tag list; each later such success posts a list of
     * new fragments.
     */
    val tabsLiveData by lazy { MutableLiveData<List<Fragment>?>(null) }

    //逻辑数据
    val tags = mutableListOf<GameTagListBean.Tag>()

    //广告数据
    val adsLiveData by lazy { MutableLiveData<List<ClientAdDataBean.Data.AdData>?>(null) }

    /**
     * Passes a no-op completion; call execRefresh directly when work must follow the state change.
     */
    override fun refresh() {
        execRefresh {
        }
    }

    fun execRefresh(next: () -> Unit) {
        viewModelScope.launch {//开启协程
            setViewState(MultiStateView.ViewState.LOADING)
            QyNetRequester.getInstance().execNetApiRequest(
                ApiService::class.java,
                object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                        return retrofitService.getAllGameTagList()
                    }
                },
                null,
                false,
                null,
                null,
                null,
                object : QyNetRequester.QyNetRequesterAllCallback<GameTagListBean> {
                    override fun onSuccess(data: GameTagListBean?, reqFlagParam: Any?) {
                        // The tag result waits for the ad reply, so adsLiveData is set before the
                        // tabs and the view state change.
                        loadBannerAds {
                            val list = data?.tag_list
                            // A null body, a null tag_list or an empty list all end in EMPTY and
                            // leave tags and tabsLiveData unchanged.
                            if (list.isNullOrEmpty()) {
                                setViewState(MultiStateView.ViewState.EMPTY)
                            } else {
                                setViewState(MultiStateView.ViewState.CONTENT)
                                val tabs = mutableListOf<Fragment>()
                                tags.clear()
                                for (tag in list) {
                                    tabs.add(GameListFragment.newInstance(tag))
                                    tags.add(tag)
                                }
                                tabsLiveData.value = tabs
                            }
                            next.invoke()
                        }
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        // The banner ads are still requested after a failed tag request.
                        loadBannerAds {
                            setViewState(MultiStateView.ViewState.EMPTY)
                            next.invoke()
                        }
                        return false
                    }

                })
        }
    }


    private fun loadBannerAds(next: () -> Unit) {
        AdBannerHelper.fetchAdvertData(
            {
                // Reads the entry under key 0L, then the list under the banner type's name; the
                // value is null if either level is missing.
                adsLiveData.value =
                    it?.get(0L)?.get("mobile_game_list_banner_v2")
                next.invoke()
            },
            "0",
            AdvType.mobile_game_list_banner_v2
        )
    }
}
