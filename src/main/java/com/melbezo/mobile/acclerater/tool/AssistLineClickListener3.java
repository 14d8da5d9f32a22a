/*
 * Binds clicks on one assist-line tab to a fixed set of arguments. The constructor stores the
 * group, line and tab indexes, the action object, the edit-screen binding, the group config and a
 * callback in final fields. onClick hands them all, plus the clicked view, to one static method on
 * AssistLineActions.
 */
package com.melbezo.mobile.acclerater.tool;

import android.view.View;

import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel;

import kotlin.jvm.functions.Function0;

import app.ui.binding.FloatGameAssistLinesEditBinding;

public final class AssistLineClickListener3 implements View.OnClickListener {
    public final int groupIndex;
    public final int lineIndex;
    public final AssistLineActions actions;
    public final FloatGameAssistLinesEditBinding binding;
    public final int tabIndex;
    public final GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig groupConfig;
    public final Function0 callback;

    public AssistLineClickListener3(int groupIndex, int lineIndex, AssistLineActions actions, FloatGameAssistLinesEditBinding binding, int tabIndex, GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig groupConfig, Function0 callback) {
        this.groupIndex = groupIndex;
        this.lineIndex = lineIndex;
        this.actions = actions;
        this.binding = binding;
        this.tabIndex = tabIndex;
        this.groupConfig = groupConfig;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every click passes the same captured values, so a listener built for one line and tab
        // always acts on that line and tab. Changing the target means building a new listener.
        AssistLineActions.onLineTabClickBridge(this.groupIndex, this.lineIndex, this.actions, this.binding, this.tabIndex, this.groupConfig, this.callback, view);
    }
}
