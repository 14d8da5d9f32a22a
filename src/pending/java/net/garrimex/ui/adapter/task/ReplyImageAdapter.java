/*
 * Shows image replies in the task-reply layout through the shared media binding, with the portrait
 * always shown.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;

import androidx.fragment.app.f_2;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseMediaAdapter;
import net.garrimex.utils.ResResolver;

public class ReplyImageAdapter extends BaseMediaAdapter {

  public ReplyImageAdapter(Context context, f_2 fragmentManager) {
    super(context, fragmentManager);
  }

  @Override public int getItemViewLayoutId() {
    return ResResolver.getLayoutId("garrimex_ada_task_reply_image");
  }

  @Override protected boolean isPortraitVisible() {
    return true;
  }

  @Override public boolean isForViewType(Message msg, int position) {
    // Two type codes, 103 and 201, map to this adapter; everything else in the binding comes from
    // the media base.
    return msg.getMsgType() == 103 || msg.getMsgType() == 201;
  }
}
