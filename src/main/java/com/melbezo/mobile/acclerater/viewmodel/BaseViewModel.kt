package com.melbezo.mobile.acclerater.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.kennyc.view.MultiStateView

/**
 * Base of the pages' view models: the page state the page's MultiStateView shows and the
 * lifecycle hooks the pages call.
 */
abstract class BaseViewModel : ViewModel() {

    private val mPageState = MutableLiveData<MultiStateView.ViewState>()

    // 页面状态
    val pageState: LiveData<MultiStateView.ViewState>
        get() = mPageState

    fun setViewState(state: MultiStateView.ViewState) {
        if (Looper.myLooper() == Looper.getMainLooper()) mPageState.value = state
        else mPageState.postValue(state)
    }

    fun setState(state: MultiStateView.ViewState) = setViewState(state)

    fun setPageState(state: MultiStateView.ViewState) = setViewState(state)

    // 页面创建后初始化数据
    open fun initData() {}

    // 页面初始化（Activity 创建、Fragment 首次加载时）
    open fun onInit() {}

    // 页面进入前台
    open fun onStart() {}

    open fun refresh() {}

    // 页面 onResume 时刷新
    open fun refreshOnResume() {}

    // 页面展示时上报
    open fun reportGameShow() {}
}
