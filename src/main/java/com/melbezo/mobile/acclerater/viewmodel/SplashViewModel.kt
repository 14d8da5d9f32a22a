/*
 * Tracks splash start-up progress with a counter in resultFlow and turns splashReady true once the
 * counter reaches 1. initData starts a collector on viewModelScope that watches the counter.
 * startSplash resets the counter, fires a server-time fetch and then initialises the client
 * config. When no config string is cached, the counter only rises inside the initClientConfig
 * callback, and virtual-space loading runs there too. When a config is already cached, readiness
 * is signalled at once and the config is still refreshed.
 */
package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.tencent.mmkv.MMKV
import logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Splash页面的ViewModel
 * 管理启动页的初始化逻辑和界面状态
 */
class SplashViewModel : BaseViewModel() {

    // Splash是否已准备就绪
    val splashReady: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    // 结果数据流
    private val resultFlow: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }


    /**
     * 初始化数据
     * 订阅结果数据流变化
     */
    override fun initData() {
        super.initData()
        AppLogger.log("SplashViewModelLog-->initData")

        // The collector runs until the ViewModel is cleared. Because a StateFlow hands its current
        // value to a new subscriber, a 1 set before collection starts is still seen while it stays
        // current.
        viewModelScope.launch {
            resultFlow.collect {
                AppLogger.log("SplashViewModelLog-->requestResultStateFlow-->collect: $it")
                // Only the exact value 1 posts true; a later rise to 2 posts nothing, and a reset
                // to 0 never sets the flag back to false.
                if (it == 1) {
                    splashReady.postValue(true)
                }
            }
        }
    }

    /**
     * 开始Splash初始化流程
     * 依次执行：获取服务器时间 -> 获取客户端配置
     */
    fun startSplash() {
        // A StateFlow skips a value equal to the current one, so a reset from 0 emits nothing.
        resultFlow.value = 0

        // 获取服务器时间
        AppLogger.log("SplashViewModelLog-->getNtpTime")
        // The result is ignored, and readiness does not wait for this call.
        AppServiceManager.fetchServerTime {}

        // 获取客户端配置
        if (MMKV.defaultMMKV().decodeString("ClientConfigInfo", "")
                ?.isNullOrBlank() != false
        ) {
            // This branch runs when the stored string is null, empty or blank, since a null from
            // decodeString makes the test null != false, which is true.
            AppServiceManager.initClientConfig({ _ ->
                requestResultStateFlow()
                // The "checkToLoadVirtualSpaceRx" trace wraps both the patch load and the module
                // APK install under one key.
                val perf = PerformanceTracer
                // 以checkToLoadVirtualSpaceRx为key开始计时
                perf.startTrace("checkToLoadVirtualSpaceRx")
                // 检查并加载虚拟空间
                VirtualSpaceTool.getInstance().checkToLoadRxPatch() {
                }
                VirtualSpaceTool.getInstance().checkAndInstallModuleApks()
                perf.stopTrace("checkToLoadVirtualSpaceRx")
            })
        } else {
            // 已有客户端配置缓存：直接更新状态
            requestResultStateFlow()
            // With a cache, readiness comes first; this refresh passes an empty callback, so the
            // virtual-space loading steps are not run on this path.
            AppServiceManager.initClientConfig { }
        }
    }

    /**
     * 更新请求结果状态
     * 计数加1，计数为1时Splash准备就绪
     */
    private fun requestResultStateFlow() {
        // Read and write are separate steps. From 0 a call gives 1 and marks the splash ready; a
        // second call gives 2.
        val tmpVal = resultFlow.value + 1
        AppLogger.log("initClientConfig-->requestResultStateFlow: $tmpVal")
        resultFlow.value = tmpVal
    }
}
