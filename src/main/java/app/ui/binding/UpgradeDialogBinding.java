/*
 * Binds an upgrade dialog whose RelativeLayout root holds a shaped background layout, a content
 * layout, a benefits image, a close button, and confirm and later buttons. bind resolves the six
 * children in a fixed order and returns a binding only when every one is found. Otherwise it
 * throws with the resource name of the first missing id. The two container layouts are bound
 * alongside the controls.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class UpgradeDialogBinding implements ViewBinding {
    /**
     * Unlike the children, the root is a plain RelativeLayout; bind casts rootView to that type,
     * so a layout with a different top-level view cannot be bound.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final RecShapeLinearLayout backgroundLayout;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final RecShapeTextView confirmButton;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView upgradeBenefitsImage;

    @NonNull
    public final RecShapeTextView laterButton;

    private UpgradeDialogBinding(@NonNull RelativeLayout root,
                                 @NonNull RecShapeLinearLayout backgroundLayout,
                                 @NonNull ImageView closeButton,
                                 @NonNull RecShapeTextView confirmButton,
                                 @NonNull LinearLayout contentLayout,
                                 @NonNull ImageView upgradeBenefitsImage,
                                 @NonNull RecShapeTextView laterButton) {
        this.root = root;
        this.backgroundLayout = backgroundLayout;
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.contentLayout = contentLayout;
        this.upgradeBenefitsImage = upgradeBenefitsImage;
        this.laterButton = laterButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static UpgradeDialogBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // The two layouts are looked up before the controls; if bgLyt is missing, the error
            // names bgLyt even when close or confirm are also absent.
            id = R.id.bgLyt;
            RecShapeLinearLayout backgroundLayout = ViewBindings.findChildViewById(rootView, id);
            if (backgroundLayout == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.confirm;
            // confirmButton and laterButton must be RecShapeTextView instances in the layout; the
            // generic lookup casts on assignment, so a plain TextView there throws
            // ClassCastException rather than the missing-view NullPointerException.
            RecShapeTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.contentLyt;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.iv_dialog_upgrade_benefits;
            ImageView upgradeBenefitsImage = ViewBindings.findChildViewById(rootView, id);
            if (upgradeBenefitsImage == null) {
                break missingId;
            }

            id = R.id.later;
            RecShapeTextView laterButton = ViewBindings.findChildViewById(rootView, id);
            if (laterButton == null) {
                break missingId;
            }

            return new UpgradeDialogBinding((RelativeLayout) rootView, backgroundLayout, closeButton,
                    confirmButton, contentLayout, upgradeBenefitsImage, laterButton);
        }
        // Only this path reads id after the block; a successful bind returns from inside it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
