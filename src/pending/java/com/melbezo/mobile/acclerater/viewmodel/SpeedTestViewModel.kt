package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.SavedStateHandle
import app.speedtest.SpeedTestBean
import com.melbezo.mobile.acclerater.tool.JsonUtils

/**
 * The speed test page's view model. The activity's default factory hands the page's intent extras
 * to the state handle, where JumpTools.jumpToSpeedTest put the bean as JSON.
 */
class SpeedTestViewModel(private val state: SavedStateHandle) : BaseViewModel() {

    @get:JvmName("speedTestBeanLazy")
    private val speedTestBean: SpeedTestBean? by lazy {
        JsonUtils.fromJson(state.get<String>("ParamSpeedTestBean"), SpeedTestBean::class.java)
    }

    fun getSpeedTestBean(): SpeedTestBean? = speedTestBean
}
