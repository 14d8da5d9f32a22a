/*
 * Rating panel for a task that reuses the parent evaluation view, titles it from UiConfig or a
 * fallback resource string, fills its opinion choices from TaskEvaluateHelper and hides the skip
 * option. When the parent confirms an evaluation, the score, the selected option ids joined by
 * commas and the suggestion are passed to the ITaskEventListener set through setTaskEventListener.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import net.garrimex.ui.cs.bottom.BottomEvaluateServiceView;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.task.helper.TaskEvaluateHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import config.UiConfig;

public class TaskEvaluateServiceView extends BottomEvaluateServiceView {

    private ITaskEventListener taskEventListener;

    public TaskEvaluateServiceView(Context context) {
        super(context);
        TextView tvTitle = this.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        String title = UiConfig.EvaluateConfig.rateTitle;
        Styles.reRenderTextView(tvTitle,
                TextUtils.isEmpty(title) ? ResResolver.getString("garrimex_rate_request") : title);
        tvTitle.setTextSize(16);
        this.opinionArray = TaskEvaluateHelper.INSTANCE.getOpinionArray();
        if (this.tvSkipEvaluation != null) {
            // 8 is View.GONE, so the skip option takes no space in the layout.
            this.tvSkipEvaluation.setVisibility(8);
        }
    }

    @Override
    protected int getMaxOptionCount() {
        return super.getMaxOptionCount();
    }

    @Override
    protected void onEvaluationConfirmed(int score, String suggestion) {
        if (this.taskEventListener != null) {
            // For example, selected ids "3" and "7" become "3,7"; nothing is sent when no listener
            // is set.
            String selectedOpinionIdList = String.join(",", this.selectedOptionIds);
            this.taskEventListener.onEvaluated(score, selectedOpinionIdList, suggestion);
        }
    }


    public void setTaskEventListener(ITaskEventListener taskEventListener) {
        this.taskEventListener = taskEventListener;
    }

}
