/*
 * Wraps a loading-state layout whose root is a LinearLayout and which exposes no child views.
 * Binding only checks the root for null and casts it, and both inflate overloads inflate the
 * layout and then pass the result to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.melbezo.mobile.acclerater.R;

public final class LoadingStateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    private LoadingStateBinding(@NonNull LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static LoadingStateBinding bind(@NonNull View rootView) {
        // This explicit check is needed because there are no child lookups that would otherwise
        // fail on a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new LoadingStateBinding((LinearLayout) rootView);
    }

    @NonNull
    public static LoadingStateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingStateBinding inflate(@NonNull LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets parent shape the root's layout params;
        // attaching is done below with addView, which throws NullPointerException if
        // attachToParent is true and parent is null.
        View rootView = inflater.inflate(R.layout.layout_state_no_msg_loading, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }
}
