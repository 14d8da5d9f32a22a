/*
 * Builds a multi-type list of reply messages by registering five item delegates: text, image,
 * video, file and evaluation. Each delegate gets the same context and the same second constructor
 * argument. References are kept only to the image, video and file delegates, so
 * setOnAdapterEventWrapper can forward one event wrapper to those three; the text and evaluation
 * delegates never receive it.
 */
package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.f_2;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.task.ReplyEvaluationAdapter;
import net.garrimex.ui.adapter.task.ReplyFileAdapter;
import net.garrimex.ui.adapter.task.ReplyImageAdapter;
import net.garrimex.ui.adapter.task.ReplyTextAdapter;
import net.garrimex.ui.adapter.task.ReplyVideoAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;

public class TaskReplyListAdapter extends MultiItemTypeAdapter<Message> {
    private final ReplyImageAdapter replyImageAdapter;

    private final ReplyVideoAdapter replyVideoAdapter;

    private final ReplyFileAdapter replyFileAdapter;

    public TaskReplyListAdapter(Context context, f_2 fragmentManager) {
        super(context);
        addItemViewDelegate(new ReplyTextAdapter(context, fragmentManager));
        replyImageAdapter = new ReplyImageAdapter(context, fragmentManager);
        addItemViewDelegate(replyImageAdapter);
        replyVideoAdapter = new ReplyVideoAdapter(context, fragmentManager);
        addItemViewDelegate(replyVideoAdapter);
        replyFileAdapter = new ReplyFileAdapter(context, fragmentManager);
        addItemViewDelegate(replyFileAdapter);
        addItemViewDelegate(new ReplyEvaluationAdapter(context, fragmentManager));
    }

    public void setOnAdapterEventWrapper(OnAdapterEventWrapper eventWrapper) {
        // The three fields are final and always set in the constructor, so these null checks never
        // fail once construction is done, and all three delegates get the same wrapper.
        if (replyImageAdapter != null) {
            replyImageAdapter.setOnAdapterEventWrapper(eventWrapper);
        }
        if (replyVideoAdapter != null) {
            replyVideoAdapter.setOnAdapterEventWrapper(eventWrapper);
        }
        if (replyFileAdapter != null) {
            replyFileAdapter.setOnAdapterEventWrapper(eventWrapper);
        }
    }
}
