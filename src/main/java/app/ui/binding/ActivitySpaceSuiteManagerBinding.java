/*
 * Gives typed access to the suite manager screen. Its ConstraintLayout root holds two
 * RecShapeTextView buttons and a nested search title bar. inflate inflates the layout and passes
 * the root to bind. bind resolves the two buttons and then the title bar, which it wraps in
 * SearchTitleBarBinding. An instance is returned only once all three exist. If any lookup comes
 * back null, the block is left early and a NullPointerException naming that id is thrown, so a
 * half-filled binding is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivitySpaceSuiteManagerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecShapeTextView googleLinkButton;

    @NonNull
    public final RecShapeTextView suiteUninstallButton;

    @NonNull
    public final SearchTitleBarBinding titleBar;

    private ActivitySpaceSuiteManagerBinding(@NonNull ConstraintLayout rootView,
                                             @NonNull RecShapeTextView googleLinkButton,
                                             @NonNull RecShapeTextView suiteUninstallButton,
                                             @NonNull SearchTitleBarBinding titleBar) {
        this.rootView = rootView;
        this.googleLinkButton = googleLinkButton;
        this.suiteUninstallButton = suiteUninstallButton;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySpaceSuiteManagerBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The checks run in declaration order and stop at the first null. For example, if the
        // uninstall button is missing, id equals R.id.suiteUninstallBtn when the break fires, and
        // the message ends with that resource's name.
        missingId: {
            id = R.id.googleAccountLinkBtn;
            RecShapeTextView googleLinkButton = ViewBindings.findChildViewById(rootView, id);
            if (googleLinkButton == null) {
                break missingId;
            }

            id = R.id.suiteUninstallBtn;
            RecShapeTextView suiteUninstallButton = ViewBindings.findChildViewById(rootView, id);
            if (suiteUninstallButton == null) {
                break missingId;
            }

            id = R.id.titleBarV;
            View titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }
            SearchTitleBarBinding binding_titleBar = SearchTitleBarBinding.bind(titleBar);

            // The casts to ConstraintLayout will fail with ClassCastException if the inflated
            // layout's root has a different type.
            return new ActivitySpaceSuiteManagerBinding((ConstraintLayout) rootView, googleLinkButton, suiteUninstallButton, binding_titleBar);
        }
        // getResourceName turns the numeric id into its package:type/name form, which keeps the
        // message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivitySpaceSuiteManagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySpaceSuiteManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching so that bind sees the layout root itself.
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_space_suite_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
