/*
 * Shows text replies in the task-reply layout. After the base binding, the content container is
 * emptied and refilled with the rich-text view that slicer builds from the message.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.fragment.app.f_2;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;

public class ReplyTextAdapter extends BaseMsgAdapter {

  public ReplyTextAdapter(Context context, f_2 fragmentManager) {
    super(context, fragmentManager);
  }

  @Override public int getItemViewLayoutId() {
    return ResResolver.getLayoutId("garrimex_ada_task_reply_container");
  }

  @Override protected boolean isPortraitVisible() {
    // Forces the portrait on for every text reply row.
    return true;
  }

  @Override public void convert(ViewHolder holder, Message msg, int position) {
    super.convert(holder, msg, position);
    LinearLayout llContent = holder.getView(getViewId("garrimex_ll_content"));
    // Holders are recycled, so without clearing, each bind would add another rich-text view under
    // the earlier one.
    llContent.removeAllViews();
    llContent.addView(slicer.getRichTextMsg(msg));
  }

  @Override public boolean isForViewType(Message msg, int position) {
    // Two type codes, 100 and 200, map to this adapter.
    return msg.getMsgType() == 100 || msg.getMsgType() == 200;
  }
}
