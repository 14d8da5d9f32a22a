/*
 * Binds a tab item layout, a LinearLayout root with one text view, and can inflate that layout
 * itself. The inflate overloads create the view and then delegate to bind, which requires the text
 * view to be present below the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class TabItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView tabItemText;

    private TabItemBinding(@NonNull LinearLayout root, @NonNull TextView tabItemText) {
        this.root = root;
        this.tabItemText = tabItemText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TabItemBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // If tabItemTv is absent, the break skips construction and that id's resource name goes
        // into the exception.
        missingId: {
            id = R.id.tabItemTv;
            TextView tabItemText = ViewBindings.findChildViewById(rootView, id);
            if (tabItemText == null) {
                break missingId;
            }

            return new TabItemBinding((LinearLayout) rootView, tabItemText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TabItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {
        // Inflates without attaching, then adds the root to parent only on request; parent must
        // therefore be non-null whenever attachToParent is true, while a null parent with false is
        // allowed and is what the single-argument overload uses.
        View root = inflater.inflate(R.layout.item_boost_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
