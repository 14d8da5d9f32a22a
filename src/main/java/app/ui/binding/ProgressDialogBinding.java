/*
 * Binds a progress dialog layout with a close icon, a progress bar and a progress text under a
 * RecShapeLinearLayout root. bind looks up the three children in that order beneath the given root
 * and returns a binding only when all are present. Otherwise it throws a NullPointerException
 * naming the first id that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

public final class ProgressDialogBinding implements ViewBinding {
    @NonNull
    private final RecShapeLinearLayout root;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView progressText;

    private ProgressDialogBinding(@NonNull RecShapeLinearLayout root, @NonNull ImageView closeIcon,
                                  @NonNull ProgressBar progressBar, @NonNull TextView progressText) {
        this.root = root;
        this.closeIcon = closeIcon;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @Override
    @NonNull
    public RecShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * rootView is the dialog's root; it is cast to RecShapeLinearLayout only after every child is
     * found, so a missing child is reported before any cast error.
     */
    @NonNull
    public static ProgressDialogBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.closeIv;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            // The progressBar id is also used by the integrity progress layout; each lookup is
            // scoped to the views below rootView, so the two layouts do not interfere.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressTv;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            return new ProgressDialogBinding((RecShapeLinearLayout) rootView, closeIcon, progressBar,
                    progressText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
