/*
 * Gives typed access to a star dialog. Its ConstraintLayout root holds a background shine image, a
 * close button, a shaped content container and a StarLayout widget. bind is the only factory. It
 * takes an inflated root, finds the four children by id in a fixed order, and passes them to the
 * private constructor. If any child is absent, it throws a NullPointerException with that child's
 * resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.StarLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogStarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view with id R.id.bgShine.
     */
    @NonNull
    public final ImageView bgShineView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final RecShapeLinearLayout contentLayout;

    @NonNull
    public final StarLayout starLayout;

    private DialogStarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgShineView,
                              @NonNull ImageView closeButton, @NonNull RecShapeLinearLayout contentLayout,
                              @NonNull StarLayout starLayout) {
        this.rootView = rootView;
        this.bgShineView = bgShineView;
        this.closeButton = closeButton;
        this.contentLayout = contentLayout;
        this.starLayout = starLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogStarBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The ids are checked in the order bgShine, btnClose, llContent, starLayout, and the first
        // null one stops the search.
        missingId: {
            id = R.id.bgShine;
            ImageView bgShineView = ViewBindings.findChildViewById(rootView, id);
            if (bgShineView == null) {
                break missingId;
            }

            id = R.id.btnClose;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.llContent;
            RecShapeLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.starLayout;
            StarLayout starLayout = ViewBindings.findChildViewById(rootView, id);
            if (starLayout == null) {
                break missingId;
            }

            // Both bgShineView and closeButton are ImageViews, so swapping them here would still
            // compile. The argument order must match the constructor's parameter order.
            return new DialogStarBinding((ConstraintLayout) rootView, bgShineView, closeButton,
                    contentLayout, starLayout);
        }
        // This line is reached only by a break, with id set to the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
