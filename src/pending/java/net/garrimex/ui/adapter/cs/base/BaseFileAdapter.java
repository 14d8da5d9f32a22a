/*
 * Binds file-attachment messages. convert runs the base binding, then the action and quotation
 * container, then the attachment container's background and preview tap, then the file name, size
 * and icons. Subclasses supply the layout and view type and can narrow the file-name width by
 * overriding getRightfulMaxWidthForFileName. getScaledSize caps the scale factor at 1.3 for both
 * icon sizes and width reserves, so large text settings cannot push the icons past that bound.
 */
package net.garrimex.ui.adapter.cs.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.f_2;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import rt.c_2;

public abstract class BaseFileAdapter extends BaseMsgAdapter {

    public BaseFileAdapter(Context context, f_2 fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        // Only FileMessage instances get attachment views; other messages stop after the base
        // binding.
        if (message instanceof FileMessage) {
            final FileMessage fileMessage = (FileMessage) message;
            setupContainerWithActionAndQuotation(holder, message);
            setupAttachmentContainer(holder, fileMessage);
            renderAttachment(holder, fileMessage);
        }
    }

    private void renderAttachment(ViewHolder holder, final FileMessage fileMessage) {
        TextView tvFileName = holder.getView(getViewId("garrimex_tv_file_name"));
        // The width cap is set before the text, so a long name is limited to the space left after
        // padding, icons, the portrait and any quotation.
        tvFileName.setMaxWidth(getRightfulMaxWidthForFileName(fileMessage));
        Styles.reRenderTextView(tvFileName, fileMessage.getFileName(),
                Styles.getColorWithAlpha(c_2.a_2.i, 0.8), true, 14);

        TextView tvFileSize = holder.getView(getViewId("garrimex_tv_file_size"));
        Styles.reRenderTextView(tvFileSize, fileMessage.getFileSize(),
                Styles.getColorWithAlpha(c_2.a_2.i, 0.8), true, 14);

        ImageView ivFileIcon = holder.getView(getViewId("garrimex_iv_file"));
        // Icons are 36x45 dp and 23x20 dp before scaling; with a factor of 1.5, capped to 1.3, the
        // file icon becomes 46.8x58.5 dp.
        renderImageViewWithFixedWidthAndHeight(ivFileIcon, "garrimex_svg_ic_file", 36, 45);

        ImageView ivDownload = holder.getView(getViewId("garrimex_iv_download"));
        renderImageViewWithFixedWidthAndHeight(ivDownload, "garrimex_svg_ic_download", 23, 20);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message content is handed to the browser opener, so the download tap opens
                // whatever the content holds.
                AppInfoUtil.openWithBrowser(mContext, fileMessage.getContent());
            }
        });
    }

    private void setupAttachmentContainer(ViewHolder holder, final FileMessage message) {
        RelativeLayout rlSendFileMsg = holder.getView(ResResolver.getViewId("garrimex_rl_file_container"));
        // A quoted message gets a flat tint at 20% alpha instead of a bubble; a message that is
        // neither agent nor user keeps the background a recycled view already had.
        if (isCarriedQuotedMessage(message)) {
            rlSendFileMsg.setBackgroundColor(Styles.getColorWithAlpha(c_2.a_2.i, 0.2f));
        } else {
            if (message.isAgentMessage()) {
                rlSendFileMsg.setBackground(getAdminBackgroundDrawable(isCurrentRtl, false));
            } else if (message.isUserMessage()) {
                rlSendFileMsg.setBackground(getUserBackgroundDrawable(isCurrentRtl, false));
            }
        }
        rlSendFileMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is checked at tap time, and the preview opens only when it equals 1; taps
                // in any other status are ignored.
                if (message.getMsgStatus() == 1) {
                    PreviewInfo previewInfo = PreviewInfo.get(message.getContent(), message.getFileName());
                    PreviewActivity.startAct(mFragment, previewInfo);
                }
            }
        });
    }

    /**
     * Reserves side padding of 10+20 dp, a scaled 36 dp, and 20 dp + scaled 23 dp + 60 dp. On a
     * 360 dp screen with factor 1 that gives 360-30-36-103 = 191 dp; a visible portrait takes 50
     * dp more (141), and a quotation another 20 dp (121).
     */
    protected int getRightfulMaxWidthForFileName(Message message) {
        int paddingLeftAndRight = dip2px(mContext, 10) + dip2px(mContext, 20);
        int timeAndPayLoadSize = dip2px(mContext, getScaledSize(36));
        int loadIconAndPadding = dip2px(mContext, 20) + dip2px(mContext, getScaledSize(23))
                + dip2px(mContext, 60);
        int maxWidth = Styles.getScreenWidth(mContext)
                - paddingLeftAndRight
                - timeAndPayLoadSize
                - loadIconAndPadding;
        // isPortraitVisible is overridable, so subclasses that force the portrait on always get
        // the 50 dp reduction here.
        if (isPortraitVisible()) {
            maxWidth = maxWidth - dip2px(mContext, 40) - dip2px(mContext, 10);
        }
        if (isCarriedQuotedMessage(message)) {
            maxWidth = maxWidth - Styles.dpToPx(mContext, 20f);
        }
        return maxWidth;
    }

    protected float getScaledSize(float size) {
        // A factor below 1.3 is used as is; otherwise 1.3 applies, so 23 with a factor of 2
        // becomes 29.9.
        return size * Math.min(1.3F, c_2.a_2.a);
    }

    protected void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String name, int width, int height) {
        // The view must already have layout params, because they are read and resized in place
        // below.
        imageView.setImageDrawable(
                Styles.getClickableDrawable(mContext, name, Styles.getColor(c_2.a_2.j), false));
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = dip2px(mContext, getScaledSize(width));
        layoutParams.height = dip2px(mContext, getScaledSize(height));
        // Setting the params back makes the view take the new width and height on its next layout.
        imageView.setLayoutParams(layoutParams);
    }
}
