/*
 * Gives typed access to a contact dialog's view tree. The tree has a RecShapeRelativeLayout root
 * holding a close icon, two shaped button rows, a message text and a title text. bind is the only
 * factory, and it takes a root that is already inflated. It looks up the five children in
 * declaration order and builds the binding only when each one is found. Callers then set text and
 * click handlers through the public final fields, which are assigned once in the private
 * constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogContactBinding implements ViewBinding {
    @NonNull
    private final RecShapeRelativeLayout rootView;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final RecShapeLinearLayout telegramButtonLayout;

    @NonNull
    public final RecShapeLinearLayout vkButtonLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView titleText;

    private DialogContactBinding(@NonNull RecShapeRelativeLayout rootView,
                                 @NonNull ImageView closeIcon, @NonNull RecShapeLinearLayout telegramButtonLayout,
                                 @NonNull RecShapeLinearLayout vkButtonLayout, @NonNull TextView messageText,
                                 @NonNull TextView titleText) {
        this.rootView = rootView;
        this.closeIcon = closeIcon;
        this.telegramButtonLayout = telegramButtonLayout;
        this.vkButtonLayout = vkButtonLayout;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RecShapeRelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogContactBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // Lookups run as close icon, first button row, second button row, message, title. Only the
        // first missing view is reported, even if several are absent.
        missingId: {
            id = R.id.closeIv;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.contactWithTelegramBtnLyt;
            RecShapeLinearLayout telegramButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (telegramButtonLayout == null) {
                break missingId;
            }

            id = R.id.contactWithVkBtnLyt;
            RecShapeLinearLayout vkButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (vkButtonLayout == null) {
                break missingId;
            }

            id = R.id.msgTv;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.titleTv;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root of another type throws
            // ClassCastException here and not the NullPointerException below.
            return new DialogContactBinding((RecShapeRelativeLayout) rootView, closeIcon,
                    telegramButtonLayout, vkButtonLayout, messageText, titleText);
        }
        // The id left from the failed lookup is resolved to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
