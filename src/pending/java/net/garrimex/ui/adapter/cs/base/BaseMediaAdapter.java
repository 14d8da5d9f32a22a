/*
 * Binds image and video file messages. convert records which message each holder currently shows,
 * then picks a view state from the message status. For a message ready to display, it loads an
 * image or an existing video thumbnail at once. Otherwise it prepares the thumbnail on a
 * background pool and loads it back on the UI thread. The recorded binding lets that late UI step
 * skip a holder that has since been rebound to another message.
 */
package net.garrimex.ui.adapter.cs.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.f_2;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

public abstract class BaseMediaAdapter extends BaseMsgAdapter {

  /**
   * The cached pool adds threads as needed, so several thumbnails can be prepared at once.
   */
  private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

  /**
   * Message currently bound to each holder; only touched on the UI thread.
   */
  private final Map<ViewHolder, Message> mBoundMessages = new WeakHashMap<>();

  public BaseMediaAdapter(Context context, f_2 fragmentManager) {
    super(context, fragmentManager);
  }

  @Override public void convert(final ViewHolder holder, final Message msg, int position) {
    super.convert(holder, msg, position);
    // Recorded before any branch, so every bind, including non-file messages, replaces the
    // holder's entry and voids any thumbnail callback still pending for it.
    mBoundMessages.put(holder, msg);

    if (msg instanceof FileMessage) {
      final FileMessage fileMessage = (FileMessage) msg;
      setupContainerWithActionAndQuotation(holder, msg);
      // Hidden first because a recycled holder may still show the retry button from an earlier
      // failed message.
      holder.setVisible(getViewId("garrimex_iv_msg_retry"), false);
      final GarriMexLoadingImageView clFile =
          holder.getView(ResResolver.getViewId("garrimex_iv_holder"));

      // Statuses 4 and 2 only reset the loading view; no image is loaded for them.
      if (fileMessage.getMsgStatus() == 4
          || fileMessage.getMsgStatus() == 2) {
        clFile.resetStatus();
      } else if (fileMessage.getMsgStatus() == 3) {
        // failed: show the retry button
        clFile.updateLoadingStatus(false);
        holder.setVisible(getViewId("garrimex_iv_msg_retry"), true);
        // The retry listener captures this bind's position and message.
        holder.setOnClickListener(getViewId("garrimex_iv_msg_retry"),
            getFileRetryListener(position, msg));
      } else {
        // Images and videos that already have a thumbnail load directly on the UI thread; the rest
        // first need their thumbnail prepared.
        if (fileMessage.isImageMessage() || fileMessage.getVideoThumbnail() != null) {
          loadUpImageView(holder, fileMessage);
        } else if (mExecutorService != null) {
          mExecutorService.execute(new Runnable() {
            @Override public void run() {
              fileMessage.prepareVideoThumbnail();
              // Checked after the thumbnail work, so a finishing Activity skips the UI step; a
              // context that is not an Activity is never blocked here.
              if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                GarriMexLog.e("You cannot start a load for a destroyed activity, interrupt current invoke.");
                return;
              }
              ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                @Override public void run() {
                  // An identity check: if the holder now shows a different message, loading this
                  // thumbnail would put the old video's picture on the new row.
                  if (mBoundMessages.get(holder) != fileMessage) {
                    return;
                  }
                  loadUpImageView(holder, fileMessage);
                }
              });
            }
          });
        }
      }
    }
  }
}
