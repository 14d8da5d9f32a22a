package com.melbezo.mobile.acclerater.viewmodel

import app.selvanor.GameLibraryAdapter2
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.tool.AppServiceManager

/**
 * The space game library: the games the server offers for the virtual space, shown in [adapter].
 */
class SpaceGameLibViewModel : BaseViewModel() {

    val adapter by lazy { GameLibraryAdapter2() }

    fun loadData() {
        setState(MultiStateView.ViewState.LOADING)
        AppServiceManager.fetchTopGames({ list ->
            adapter.setList(list)
            setState(if (list.isEmpty()) MultiStateView.ViewState.EMPTY else MultiStateView.ViewState.CONTENT)
        }, { _, _, _, _ ->
            setState(MultiStateView.ViewState.ERROR)
        })
    }
}
