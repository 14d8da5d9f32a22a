/*
 * Gives typed access to one app entry layout. The RecShapeLinearLayout root holds an icon, a
 * RollTextView name, a version text and four RecShapeTextView action buttons: clear, start, stop
 * and uninstall. bind is the only factory. It takes an inflated root, finds the seven children in
 * declaration order, and builds the binding only when every one exists. Otherwise it throws a
 * NullPointerException naming the first absent id. The fields are final and set once, so a holder
 * can keep the binding for the lifetime of its root view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.qy.target.view.RollTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAppBoostBinding implements ViewBinding {
    @NonNull
    private final RecShapeLinearLayout rootView;

    @NonNull
    public final RecShapeTextView clearButton;

    @NonNull
    public final ImageView iconView;

    /**
     * A RollTextView rather than a plain TextView; it is found under R.id.nameTv.
     */
    @NonNull
    public final RollTextView nameText;

    @NonNull
    public final RecShapeTextView startButton;

    @NonNull
    public final RecShapeTextView stopButton;

    @NonNull
    public final RecShapeTextView uninstallButton;

    @NonNull
    public final TextView versionText;

    private ItemAppBoostBinding(@NonNull RecShapeLinearLayout rootView,
                                @NonNull RecShapeTextView clearButton, @NonNull ImageView iconView,
                                @NonNull RollTextView nameText, @NonNull RecShapeTextView startButton,
                                @NonNull RecShapeTextView stopButton, @NonNull RecShapeTextView uninstallButton,
                                @NonNull TextView versionText) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.iconView = iconView;
        this.nameText = nameText;
        this.startButton = startButton;
        this.stopButton = stopButton;
        this.uninstallButton = uninstallButton;
        this.versionText = versionText;
    }

    @Override
    @NonNull
    public RecShapeLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAppBoostBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The order is clearBtn, iconIv, nameTv, startBtn, stopBtn, uninstallBtn, versionTv. With
        // both start and stop missing, only startBtn is named.
        missingId: {
            id = R.id.clearBtn;
            RecShapeTextView clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.iconIv;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.nameTv;
            RollTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.startBtn;
            RecShapeTextView startButton = ViewBindings.findChildViewById(rootView, id);
            if (startButton == null) {
                break missingId;
            }

            id = R.id.stopBtn;
            RecShapeTextView stopButton = ViewBindings.findChildViewById(rootView, id);
            if (stopButton == null) {
                break missingId;
            }

            id = R.id.uninstallBtn;
            RecShapeTextView uninstallButton = ViewBindings.findChildViewById(rootView, id);
            if (uninstallButton == null) {
                break missingId;
            }

            id = R.id.versionTv;
            TextView versionText = ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }

            // Four arguments share the RecShapeTextView type, so swapping two would compile but
            // wire the wrong button to a field. The order here must match the constructor's clear,
            // start, stop, uninstall sequence.
            return new ItemAppBoostBinding((RecShapeLinearLayout) rootView, clearButton, iconView,
                    nameText, startButton, stopButton, uninstallButton, versionText);
        }
        // This line is reached only after a break, and getResourceName turns the remaining id into
        // its readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
