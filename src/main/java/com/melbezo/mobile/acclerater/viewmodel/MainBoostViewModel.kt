/*
 * Decides whether the virtual-space entry is shown and exposes the answer as virtualSpaceEnabled,
 * which starts at false. initData runs the base setup and then fetchVirtualSpaceConfig, which
 * skips the network when VirtualSpaceTool reports the feature disabled. Otherwise it requests the
 * channel config through QyNetRequester. A response with data updates the LiveData and also stores
 * two flags in the default MMKV; a null body or a failure turns the entry off.
 */
package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melbezo.mobile.acclerater.model.SpaceEntryConfigBean
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import tj.ApiService

/**
 * 加速主界面的ViewModel
 * 管理虚拟空间入口配置
 */
class MainBoostViewModel : BaseViewModel() {

    // 虚拟空间入口是否开启
    val virtualSpaceEnabled: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    /**
     * 获取虚拟空间配置
     */
    private fun fetchVirtualSpaceConfig() {
        // The local switch wins over any server value, so no request is made and the flag stays
        // false.
        if (VirtualSpaceTool.getInstance().isVirtualSpaceDisabled()) {
            virtualSpaceEnabled.value = false
            return
        }

        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getVirtualSpaceChannelConfig()
                }
            },
            null,
            false,
            null, null, null,
            object : QyNetRequester.QyNetRequesterAllCallback<SpaceEntryConfigBean?> {
                override fun onSuccess(
                    data: SpaceEntryConfigBean?,
                    reqFlagParam: Any?
                ) { // 请求成功
                    if (data != null) {
                        // Only an is_open of exactly 1 turns the entry on; 0, 2 or any other value
                        // gives false. The same boolean is then cached under
                        // "virtual_space_config".
                        virtualSpaceEnabled.value = data.is_open == 1
                        MMKV.defaultMMKV().encode("virtual_space_config", data.is_open == 1)
                        // True only when google_account_show equals "ALL" exactly, with case
                        // counted; a null or "all" stores false.
                        MMKV.defaultMMKV().encode(
                            "virtual_space_config_account",
                            "ALL" == data.google_account_show
                        )
                    } else {
                        // An empty response counts as closed, and both cached flags are
                        // overwritten with false.
                        virtualSpaceEnabled.value = false
                        MMKV.defaultMMKV().encode("virtual_space_config", false)
                        MMKV.defaultMMKV().encode("virtual_space_config_account", false)
                    }

                }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        // Only the in-memory flag is cleared here; the MMKV values from an earlier
                        // success are left as they were.
                        virtualSpaceEnabled.value = false

                        return false

                }
            }
        )

    }


    /**
     * 初始化数据
     * 加载虚拟空间配置
     */
    override fun initData() {
        super.initData()

        fetchVirtualSpaceConfig()
    }

}
