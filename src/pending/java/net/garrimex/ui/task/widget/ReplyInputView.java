/*
 * Bottom reply bar for a task screen that turns typed text and picked attachments into calls on
 * one OnUserInputListener. requestPermission asks under code 1002, the code on onPermissionResult,
 * and that result either opens the shared AttachmentPicker hosted by the fragment given to
 * setHostFragment or shows a denial alert. Picked paths are classified by getMsgTypeByPath against
 * the upload switches in UiConfig, and confirmed files are forwarded to the listener. The picker
 * host is read from the field when the permission result arrives, so setHostFragment has to be
 * called before an attachment is requested.
 */
package net.garrimex.ui.task.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.RequestAlertHelper;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.ui.cs.bottom.BottomManualInputView;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import config.UiConfig;

public class ReplyInputView extends BottomManualInputView {

    private OnUserInputListener listener;
    private Fragment hostFragment;

    public interface OnUserInputListener {
        void onUserSend(String string);
        void onUserConfirmAttachment(int type, File file);
    }

    public ReplyInputView(Context context) {
        super(context);
        // The tools layout comes from the parent class and may be absent, so it is recolored only
        // when present, with alpha 1.0 applied to the configured color.
        if (this.vToolsLayout != null) {
            this.vToolsLayout.setBackgroundColor(
                    Styles.getColorWithAlpha(UiConfig.PlaceholderViewModel.backgroundColor, 1.0)
            );
        }
        this.setPadding(0, 0, 0, Styles.dpToPx(context, 10F));
        // Clearing the focus listener drops whatever focus handling the parent installed on the
        // input field.
        this.etInput.setOnFocusChangeListener(null);
    }

    public void setHostFragment(Fragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    @Override
    public Fragment getHostFragment() {
        return hostFragment;
    }

    @Override
    protected void requestPermission(int attachmentType) {
        // 1002 matches the requestCode on onPermissionResult below; changing one without the other
        // separates the request from its handler.
        requestPermission(1002, attachmentType);
    }

    @Permission(requestCode = 1002)
    private void onPermissionResult(Permission.Result result, IPermissionCallback socialCallBack, int type) {
        // GRANTED and NONE both open the picker for the requested type with this view as its
        // listener; the three refusal states show an alert carrying the callback, and any other
        // value does nothing.
        switch (result) {
            case GRANTED:
            case NONE:
                AttachmentPicker.INSTANCE.setPickerHost(hostFragment)
                        .setAttachmentPickerListener(this)
                        .launchPicker(type);
                break;
            case DENIED:
            case RATIONAL:
            case GO_SETTING:
                RequestAlertHelper.showPermissionDeniedAlert(getContext(), result, socialCallBack);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Parent click handling runs first; for the send button the trimmed text, possibly empty,
        // goes to the listener, and the field is cleared even when no listener is set.
        if (view.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            CharSequence char_sequence = etInput.getText();
            String string = char_sequence.toString().trim();
            if (this.listener != null) {
                this.listener.onUserSend(string);
            }
            etInput.setText("");
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    public void setOnUserInputListener(OnUserInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMessageTypeConfirmed(int type, File file) {
        // A null file is dropped silently, so the listener only ever receives non-null files.
        if (file == null) {
            return;
        }
        if (this.listener != null) {
            this.listener.onUserConfirmAttachment(type, file);
        }
    }

    @Override
    protected int getMsgTypeByPath(String string) {
        // Each category is checked only when its upload switch is on, and an optional query string
        // after the extension is allowed. Example: "a.PNG?x=1" gives 201, "b.heic" 204, "c.mov"
        // 204, "d.mp4" 202; with images disabled "a.png" falls through to the file check.
        if (UiConfig.UploadConfig.imageEnabled && RegexUtil.isMatch(string, "(?i).+\\.(png|jpg|jpeg|gif|heic|bmp)(?:\\?[^\\s\"']*)?")) {
            return RegexUtil.isMatch(string, "(?i).+\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?") ? 201 : 204;
        }
        if (UiConfig.UploadConfig.videoEnabled && RegexUtil.isMatch(string, "(?i).+\\.(mp4|avi|3gp|mov|mpeg|mpg|m4v|webm|mkv|rmvb|mov|wmv|flv)(?:\\?[^\\s\"']*)?")) {
            return RegexUtil.isMatch(string, "(?i).+\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?") ? 202 : 204;
        }
        if (UiConfig.UploadConfig.fileEnabled) {
            if (this.isSupportedFileType(string)) {
                return 204;
            }
        }
        // -1 means no enabled category accepted the path.
        return -1;
    }
}
