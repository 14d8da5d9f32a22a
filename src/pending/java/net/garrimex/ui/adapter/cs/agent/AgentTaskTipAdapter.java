/*
 * Renders a bot task-tip message as a bubble holding the tip text and a "view details" link.
 * convert lets the base adapter bind the shared parts first, then styles the container and both
 * text views. Tapping the link posts a page-hopping event to the event bus, carrying the tip's
 * task id in a bundle, so the navigation itself happens wherever that event is handled.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.f_2;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import rt.c_2;

public class AgentTaskTipAdapter extends BaseMsgAdapter {

  public AgentTaskTipAdapter(Context context, f_2 fragmentManager) {
    super(context, fragmentManager);
  }

  @Override public int getItemViewLayoutId() {
    return ResResolver.getLayoutId("garrimex_ada_msg_agent_task_tip");
  }

  @Override public void convert(ViewHolder holder, Message msg, int position) {
    super.convert(holder, msg, position);

    // Messages that are not BotMessage get only the base binding, and the tip views keep whatever
    // a recycled holder last showed.
    if (msg instanceof BotMessage) {
      final BotMessage botMessage = (BotMessage) msg;
      LinearLayout llFaqContainer =
          holder.getView(getViewId("garrimex_agent_faq_container"));

      // Uses the same agent bubble background as other agent messages, mirrored according to
      // isCurrentRtl.
      llFaqContainer.setBackground(
          getAdminBackgroundDrawable(isCurrentRtl, false));

      TextView tvTip = holder.getView(getViewId("garrimex_tv_task_tip"));
      // The tip text is drawn in the shared text color at 80% alpha; the link below uses a
      // separately parsed color.
      Styles.reRenderTextView(tvTip,
          botMessage.getContent(), Styles.getColorWithAlpha(c_2.a_2.i, 0.8));

      TextView tvLearnMore = holder.getView(getViewId("garrimex_tv_learn_more"));
      Styles.reRenderTextView(tvLearnMore,
          ResResolver.getString("garrimex_view_details"),  Color.parseColor(c_2.a_2.k));

      tvLearnMore.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The tip is read when the link is tapped, not when the row is bound, and a message
          // without a tip makes the tap do nothing.
          TaskTip quickOptionTaskTip = botMessage.getTaskTip();
          if (quickOptionTaskTip != null) {
            Bundle bundle = new Bundle();
            bundle.putString("task_code", quickOptionTaskTip.getTaskId());
            // jump to the page for this task
            EventBus.getDefault().post(
                new PageHoppingEvent(1010, bundle));
          }
        }
      });
    }
  }

  @Override public boolean isForViewType(Message msg, int position) {
    // This adapter is chosen for message type 106 alone; the position is ignored.
    return msg.getMsgType() == 106;
  }
}
