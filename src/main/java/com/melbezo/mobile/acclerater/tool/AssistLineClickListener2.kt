/*
 * Turns a click on a view into a call to AssistLinesAdapter.delegateUsingClick. The group config,
 * host, activity, list position, shared Ref.ObjectRef holder, full config and adapter are captured
 * at construction, so a click only adds the view, and the holder's current element is what the
 * click sees.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.view.View
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel
import kotlin.jvm.internal.Ref

class AssistLineClickListener2(
    val assistLinesGroup: GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig,
    val host: AssistLineActions,
    val activity: Activity,
    val position: Int,
    val extra: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>,
    val allConfig: GameAssistLinesAllConfigModel,
    val callback: AssistLinesAdapter,
) : View.OnClickListener {

    override fun onClick(v: View) {
        AssistLinesAdapter.delegateUsingClick(assistLinesGroup, host, activity, position, extra, allConfig, callback, v)
    }
}
