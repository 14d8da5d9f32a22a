/*
 * Shows file replies in the task-reply layout. It reuses the shared file binding with the portrait
 * on and a narrower file-name width, and it always applies the agent bubble background.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.f_2;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseFileAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class ReplyFileAdapter extends BaseFileAdapter {

  public ReplyFileAdapter(Context context, f_2 fragmentManager) {
    super(context, fragmentManager);
  }

  @Override public int getItemViewLayoutId() {
    return ResResolver.getLayoutId("garrimex_ada_task_reply_file");
  }

  @Override protected int getRightfulMaxWidthForFileName(Message message) {
    // Takes another 10 dp off the base result; when the status is not 1 it takes 27 dp more, so a
    // base of 141 dp becomes 131 dp or 104 dp.
    int maxWidth = super.getRightfulMaxWidthForFileName(message) - Styles.dpToPx(mContext, 10);
    if (message.getMsgStatus() != 1) {
      maxWidth = maxWidth - Styles.dpToPx(mContext, 10) - Styles.dpToPx(mContext, 17);
    }
    return maxWidth;
  }

  @Override protected boolean isPortraitVisible() {
    // Because the base width calculation calls this, it also always subtracts the 50 dp portrait
    // reserve there.
    return true;
  }

  @Override public void convert(ViewHolder holder, Message msg, int position) {
    super.convert(holder, msg, position);
    RelativeLayout rlSendFileMsg = holder.getView(getViewId("garrimex_rl_file_container"));
    // Runs after super.convert, replacing the quoted, agent or user background chosen there, so
    // every file reply gets the agent bubble; the preview tap listener set by the base stays.
    rlSendFileMsg.setBackground(getAdminBackgroundDrawable(isCurrentRtl, false));
  }

  @Override public boolean isForViewType(Message msg, int position) {
    // Two type codes, 105 and 204, map to this adapter.
    return msg.getMsgType() == 105 || msg.getMsgType() == 204;
  }
}
