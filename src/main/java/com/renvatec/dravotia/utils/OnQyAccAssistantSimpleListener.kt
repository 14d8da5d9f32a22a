/*
 * A no-op base for OnQyAccAssistantListener, so subclasses override only the hooks they need.
 */
package com.renvatec.dravotia.utils

import com.qy.library.common.QyAccModel

/**
 * [OnQyAccAssistantListener]设置空的默认实现类
 */
abstract class OnQyAccAssistantSimpleListener : OnQyAccAssistantListener {
    override fun onExecLifecycleInitFun(isEnter: Boolean) {}
    override fun onExecLifecycleInitResult(errMsg: String?) {}
    override fun onExecLifecycleInitReqSdk(isEnter: Boolean) {}
    /**
     * Returns null for every event code.
     */
    override fun checkSpecialSceneEventCode(eventCode: Int): String? { return null }
    /**
     * Always returns false and leaves the map untouched.
     */
    override fun customKillVpnProcesses(directlyKillPidMap: MutableMap<QyAccModel, Int>): Boolean { return false }
}
