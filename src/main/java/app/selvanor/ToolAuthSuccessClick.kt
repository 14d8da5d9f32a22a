/*
 * After authorization succeeds, reports the tool name and then simulates a tap on the switch
 * layout, so the normal click handling runs.
 */
package app.selvanor

import app.ui.binding.ToolItemBinding
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker

/**
 * 授权成功 → 上报事件 + 触发开关点击
 */
class ToolAuthSuccessClick(
    private val toolModel: GameToolsBean.ItemTool.ToolModel,
    private val binding: ToolItemBinding
) {

    fun run() {
        AnalyticsTracker.trackFacebookEvent(
            "tool_authorization_success",
            mapOf(Pair("tool_name", toolModel.tool_model_type ?: ""))
        )
        binding.toolSwitchBtnLyt.performClick()
    }
}
