/*
 * Binds a navigation bar: a ConstraintLayout root holding back, customer and speed test image
 * buttons. bind checks the three buttons in that order and throws naming the first missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class NavBarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView customerButton;

    @NonNull
    public final ImageView speedTestButton;

    /**
     * Refers to the same ConstraintLayout object as the root, so either reference reaches the
     * bar's top-level layout; it is not looked up by id.
     */
    @NonNull
    public final ConstraintLayout container;

    private NavBarBinding(@NonNull ConstraintLayout root, @NonNull ImageView backButton,
                          @NonNull ImageView customerButton, @NonNull ImageView speedTestButton,
                          @NonNull ConstraintLayout container) {
        this.root = root;
        this.backButton = backButton;
        this.customerButton = customerButton;
        this.speedTestButton = speedTestButton;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static NavBarBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // Lookups run in a fixed order, so if both btnBack and btnSpeedTest are absent, only
            // btnBack is reported.
            id = R.id.btnBack;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btnCustomer;
            ImageView customerButton = ViewBindings.findChildViewById(rootView, id);
            if (customerButton == null) {
                break missingId;
            }

            id = R.id.btnSpeedTest;
            ImageView speedTestButton = ViewBindings.findChildViewById(rootView, id);
            if (speedTestButton == null) {
                break missingId;
            }

            // The root doubles as the container, so this cast and the one in the constructor call
            // must both succeed; a root of any other type throws ClassCastException before a
            // binding is built.
            ConstraintLayout container = (ConstraintLayout) rootView;

            return new NavBarBinding((ConstraintLayout) rootView, backButton, customerButton, speedTestButton,
                    container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
