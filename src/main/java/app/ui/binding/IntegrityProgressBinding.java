/*
 * Binds a progress layout made of a LinearLayout root and a single progress bar, either from an
 * existing view or by inflating its layout resource first. Both inflate overloads end in bind, so
 * the same missing-view check applies whichever path creates the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class IntegrityProgressBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ProgressBar progressBar;

    private IntegrityProgressBinding(@NonNull LinearLayout root, @NonNull ProgressBar progressBar) {
        this.root = root;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static IntegrityProgressBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // This is the only required child; if no view below the root has this id, the
            // exception message carries its resource name.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new IntegrityProgressBinding((LinearLayout) rootView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static IntegrityProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IntegrityProgressBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        // attachToRoot is always false here; when attachToParent is true the root is added through
        // addView instead, which needs parent to be non-null.
        View root = inflater.inflate(R.layout.layout_google_integrity_check_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
