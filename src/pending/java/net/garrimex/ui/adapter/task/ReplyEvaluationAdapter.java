/*
 * Renders a user's evaluation reply in the task-reply layout, with a rating bar set to the
 * message's grade, the evaluation text beneath it, and the portrait always shown.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.f_2;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import rt.c_2;

public class ReplyEvaluationAdapter extends BaseMsgAdapter {

  public ReplyEvaluationAdapter(Context context, f_2 fragmentManager) {
    super(context, fragmentManager);
  }

  @Override public int getItemViewLayoutId() {
    return ResResolver.getLayoutId("garrimex_ada_task_reply_evaluation");
  }

  @Override protected boolean isPortraitVisible() {
    // Forces the portrait on for every evaluation row.
    return true;
  }

  @Override public void convert(ViewHolder holder, Message msg, int position) {
    // Even the base binding runs only for UserMessage items; any other message leaves the holder
    // untouched.
    if (msg instanceof UserMessage) {
      UserMessage userMessage = (UserMessage) msg;
      super.convert(holder, userMessage, position);

      GarriMexRatingBar rbEvaluate = holder.getView(ResResolver.getViewId("garrimex_rating_bar"));
      rbEvaluate.setCurrGrade(userMessage.getEvaluateGrade());

      TextView tvEvaluation = holder.getView(ResResolver.getViewId("garrimex_tv_evaluation"));
      // The boolean argument is true only when the content is neither null nor empty, so
      // evaluations without text pass false.
      Styles.reRenderTextView(tvEvaluation, msg.getContent(), Styles.getColor(c_2.a_2.i),
          !TextUtils.isEmpty(msg.getContent()), 15);
    }
  }

  @Override public boolean isForViewType(Message msg, int position) {
    // Selected for message type 205 alone.
    return msg.getMsgType() == 205;
  }
}
